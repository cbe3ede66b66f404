// Stand-in for the maker's shared library (eu.triodor), which cannot be had: fetches a picture.
package eu.triodor.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageHelper {

    /**
     * Fetches the picture at url and decodes it; null when it cannot be fetched or decoded.
     */
    public Bitmap getBitmap(Context context, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream stream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(stream);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
