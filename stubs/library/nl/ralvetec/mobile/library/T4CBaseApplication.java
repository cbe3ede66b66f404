// Stand-in for the maker's shared library (nl.ralvetec.mobile.library), which cannot be had: the
// application base. Sign-in is a plain stand-in: the signed-in user is the one that the settings
// (shared preferences "user") describe. Analytics only log.
package nl.ralvetec.mobile.library;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import nl.ralvetec.mobile.library.models.UserModel;

public class T4CBaseApplication extends Application {

    public static final String SETTINGS = "user";
    public static final String SETTING_SERVICE_URL = "service_url";
    public static final String SETTING_FILE_SERVER_URL = "file_server_url";
    public static final String SETTING_ROLE_ID = "role_id";
    public static final String SETTING_DATE_FORMAT = "date_format";

    private static final String TAG = "T4C";
    private static T4CBaseApplication sInstance;

    private String mAppIdentifier;
    private Class<? extends Activity> mHomeActivityClass;

    public static T4CBaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * The user the settings describe; by default a farm manager (role 13) of a service on this
     * machine's loopback.
     */
    public UserModel getAuthenticatedUser() {
        SharedPreferences settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
        UserModel user = new UserModel();
        user.ServiceURL = settings.getString(SETTING_SERVICE_URL, "http://127.0.0.1:8080");
        user.FileServerURL = settings.getString(SETTING_FILE_SERVER_URL, user.ServiceURL + "/files");
        user.Role.Id = settings.getInt(SETTING_ROLE_ID, 13);
        user.Country.DateTimeFormat = settings.getString(SETTING_DATE_FORMAT, "dd-MM-yyyy HH:mm");
        return user;
    }

    public void setAppIdentifier(String appIdentifier) {
        mAppIdentifier = appIdentifier;
    }

    public void setHomeActivityClass(Class<? extends Activity> homeActivityClass) {
        mHomeActivityClass = homeActivityClass;
    }

    public void trackApp(String name) {
        Log.i(TAG, "App " + name + " (" + mAppIdentifier + ", home " + mHomeActivityClass.getSimpleName() + ")");
    }

    public void trackEvent(String category, String action, int value) {
        Log.i(TAG, "Event " + category + "/" + action + " = " + value);
    }

    public void trackScreenView(String screen) {
        Log.i(TAG, "Screen " + screen);
    }
}
