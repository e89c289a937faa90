package app.analytics.internal;

import android.util.Log;

/**
 * The agent's log. A line is written to android.util.Log when output is enabled and its priority
 * reaches the set level, or always while verbose logging is on.
 */
public final class AgentLog {
    private static volatile int level = Log.WARN;
    private static volatile boolean verbose = false;
    /**
     * Package-visible so AgentImpl.setLogEnabled can set it directly.
     */
    static volatile boolean enabled = true;

    private AgentLog() { /* no-op */ }

    public static void setLevel(int logLevel) {
        level = logLevel;
    }

    public static void enableVerbose() {
        verbose = true;
    }

    public static void disableVerbose() {
        verbose = false;
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    /**
     * Disabled output wins over verbose, and verbose ignores the level. Example: at level WARN
     * (5), an INFO line (4) is dropped unless verbose is on.
     */
    private static void log(int priority, String tag, String msg) {
        if (enabled && (verbose || priority >= level)) {
            Log.println(priority, tag, msg);
        }
    }
}
