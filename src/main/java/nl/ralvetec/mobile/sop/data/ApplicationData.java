/*
 * Static application-wide state (a demo flag, a url, a video view and a shared SOPData instance)
 * plus a picture loader. getSOPPictures builds an address from the authenticated user's file
 * server URL, a /small/ or /full/ folder and the image name. It refreshes that address through
 * HttpHelper and then fetches the bitmap with one shared ImageHelper.
 */
package nl.ralvetec.mobile.sop.data;

import android.graphics.Bitmap;
import android.widget.VideoView;

import eu.triodor.io.ImageHelper;
import eu.triodor.utils.TextUtils;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.data.BaseData;
import nl.ralvetec.mobile.library.http.HttpHelper;

public class ApplicationData extends BaseData {
    public static boolean demoMode=false;
    public static String url ;
    public static VideoView videoView;

    private static ImageHelper imageHelper = new ImageHelper();

    public static void pulse() {

    }

    public static SOPData mSOPData = new SOPData();

    public static Bitmap getSOPPictures(String image, boolean small) {
        // Stays null when the image name is empty or when refreshing the URL throws.
        Bitmap ret = null;
        String addr = small ? "/small/" : "/full/";
        if (TextUtils.isNotEmpty(image)) {
            String refreshedUrl;
            try {
                HttpHelper http = new HttpHelper(T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL + addr + image);
                refreshedUrl = http.refreshUrl();
            } catch (Exception ex) {
                ex.printStackTrace();
                return ret;
            }
            ret = imageHelper.getBitmap(null, refreshedUrl);
        }
        return ret;
    }




}
