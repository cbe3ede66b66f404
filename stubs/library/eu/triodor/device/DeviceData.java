// Stand-in for the maker's shared library (eu.triodor), which cannot be had: facts of the device.
package eu.triodor.device;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DeviceData {

    /**
     * The name of the screen's density bucket, as resource folders name it: ldpi, mdpi, hdpi,
     * xhdpi, xxhdpi or xxxhdpi.
     */
    public String getScreenDensityDpiName() {
        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW)
            return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM)
            return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH)
            return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH)
            return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH)
            return "xxhdpi";
        return "xxxhdpi";
    }
}
