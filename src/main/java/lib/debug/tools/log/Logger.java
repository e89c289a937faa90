package lib.debug.tools.log;

import android.util.Log;

/**
 * The app's log, written to android.util.Log.
 */
public class Logger {
    private static final String TAG = "App";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * Logs the parts joined by spaces under the given tag.
     */
    public static void debugTag(String tag, Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            // No space before the first part or after the last.
            if (message.length() > 0) {
                message.append(' ');
            }
            // A null part appears as "null"; no parts logs an empty message.
            message.append(part);
        }
        Log.d(tag, message.toString());
    }
}
