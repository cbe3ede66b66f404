// The start, not part of the app: it starts the stand-in SOP service on a free loopback port,
// points the settings at it, launches the manifest's launcher activity under Robolectric (the
// app's host here), lets the lists load, then prints the screen's visible text and writes a PNG
// of the screen to target/start.png. Run it as the README says.
package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import sopservice.SOPService;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        SOPService service = new SOPService(Paths.get("stubs/host/data"));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(T4CBaseApplication.SETTINGS, 0).edit()
                .putString(T4CBaseApplication.SETTING_SERVICE_URL, service.start()).commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        View screen = activity.getWindow().getDecorView();
        printVisibleText(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
        service.stop();
    }

    private static void printVisibleText(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printVisibleText(((ViewGroup) view).getChildAt(i));
    }
}
