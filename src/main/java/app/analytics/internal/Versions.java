package app.analytics.internal;

import android.os.Build;

/**
 * Checks of the device's API level.
 */
public final class Versions {

    private Versions() { /* no-op */ }

    public static boolean isAtLeast(int apiLevel) {
        // True at the given level itself, e.g. 16 on an API 16 device.
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
