package nl.ralvetec.mobile.sop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseActivity;
import nl.ralvetec.mobile.sop.activities.PreviewActivity;
import nl.ralvetec.mobile.sop.activities.SOPActivity;
import nl.ralvetec.mobile.sop.constants.SOPKeys;
import nl.ralvetec.mobile.sop.enums.SOPTypes;
import sopservice.SOPService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh stand-in SOP service, with the background tasks
 * run in place so that each step's answer is there when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected SOPService service;
    protected Application app;

    @Before
    public void startService() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = new SOPService(Paths.get("stubs/host/data"));
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(T4CBaseApplication.SETTINGS, 0).edit()
                .putString(T4CBaseApplication.SETTING_SERVICE_URL, service.start()).commit();
    }

    @After
    public void stopService() {
        service.stop();
    }

    protected void setRole(int roleId) {
        app.getSharedPreferences(T4CBaseApplication.SETTINGS, 0).edit()
                .putInt(T4CBaseApplication.SETTING_ROLE_ID, roleId).commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen, started as the launcher starts it. */
    protected SOPActivity startHome() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (SOPActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /** Shows the tab of type and returns its list. */
    protected static ListView showTab(SOPActivity home, SOPTypes type) {
        home.getTabHost().setCurrentTabByTag(SOPKeys.COMMON_TAB_EXT + type);
        idle();
        return (ListView) home.getTabActivity(SOPKeys.COMMON_TAB_EXT + type).findViewById(R.id.clvSOP);
    }

    /** Taps row position of the tab type on home and opens the preview it starts. */
    protected PreviewActivity openPreview(SOPActivity home, SOPTypes type, int position) {
        ListView list = showTab(home, type);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return open(PreviewActivity.class);
    }

    /** The navigation bar's button of activity that reads text, or null. */
    protected static Button navButton(BaseActivity activity, String text) {
        for (View view : activity.getNavigationBar().getTouchables())
            if (view instanceof Button && ((Button) view).getText().toString().equals(text))
                return (Button) view;
        return null;
    }

    /** The next activity the app started, which must be of type expected, started for real. */
    protected <T extends Activity> T open(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Hands the result of finished back to caller, which started it. */
    protected static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** The visible texts under view, in order, buttons left out. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE || view instanceof Button)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The first view of type under view, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The visible texts of each row of list, as the list shows them. */
    protected static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /** A finger's move across view, from (x1, y1) to (x2, y2). */
    protected static void drag(View view, float x1, float y1, float x2, float y2) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }
}
