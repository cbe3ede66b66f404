// Host glue, not part of the app: Robolectric, the app's host here, blocks what the app needs
// from the framework, and these shadows lift that.
package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;

/**
 * Shadows that let the real framework code embed activities under Robolectric (the app's host):
 * tabs with intent content, and activities started through a LocalActivityManager.
 */
public class HostShadows {

    /** Its real check needs a system context that Robolectric does not have on SDK 35. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SdkSandboxActivityAuthorityShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** Returns the real parent of an embedded activity. */
    @Implements(Activity.class)
    public static class EmbeddableActivityShadow extends ShadowActivity {
        @Implementation
        protected Activity getParent() {
            // Activity's own field: a subclass may have a field of the same name
            try {
                Field parent = Activity.class.getDeclaredField("mParent");
                parent.setAccessible(true);
                return (Activity) parent.get(realActivity);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the real ActivityGroup run. */
    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends EmbeddableActivityShadow {
    }

    /** Lets the real TabHost start its tabs' activities. */
    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    /** Lets the real TabSpec keep its intent content. */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }
}
