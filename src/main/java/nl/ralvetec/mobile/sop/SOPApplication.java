package nl.ralvetec.mobile.sop;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.exceptions.UnhandledExceptionHandler;
import nl.ralvetec.mobile.sop.activities.SOPActivity;
import nl.ralvetec.mobile.sop.data.ApplicationData;
import nl.ralvetec.mobile.sop.enums.UserTypes;
import nl.ralvetec.mobile.sop.security.AuthorizationChecker;

/**
 * Application context initializer
 *
 */
public class SOPApplication extends T4CBaseApplication {

    /**
     * Used as the caller title for previews opened from the SOP list or by item id, so the preview
     * navigation bar can show it.
     */
    public static final String SOP_MENU_TITLE = "SOP";

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationData.pulse();

        //Add roles for this project
        AuthorizationChecker.addAuthority(UserTypes.FARM_MANAGER,
                new AuthorizationChecker.Authority(true, true, true, true, true));
        // Barn responsible and farm helper get a default Authority, while farm manager gets all
        // five flags set. PreviewActivity reads canEdit and canCopy from these entries for the
        // current user.
        AuthorizationChecker.addAuthority(UserTypes.BARN_RESPONSIBLE,
                new AuthorizationChecker.Authority());
        AuthorizationChecker.addAuthority(UserTypes.FARM_HELPER,
                new AuthorizationChecker.Authority());

        //Do not forget to set application identifier, this should be package name
        this.setAppIdentifier(BuildConfig.APPLICATION_ID);

        //We are setting our unhandled exception class here
        Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler());

        this.setHomeActivityClass(SOPActivity.class);

        trackApp("HowTo");
    }
}
