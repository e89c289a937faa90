package app.device;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DeviceInfo {

    /**
     * A short tag of this device: its maker and model, e.g. "Google_Pixel_8".
     */
    public static String getTag() {
        // Only spaces become underscores; any other character of the maker or model stays as it
        // is.
        return (Build.MANUFACTURER + "_" + Build.MODEL).replace(' ', '_');
    }
}
