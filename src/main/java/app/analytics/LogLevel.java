/*
 * Integer level constants for the agent's setLogLevel; AgentLog compares them directly with
 * android.util.Log priorities, so only lines at or above the level are written.
 */
package app.analytics;

import android.util.Log;

/**
 * Log levels of the agent, as android.util.Log's.
 */
public final class LogLevel {
    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;
    public static final int DEFAULT = WARN;

    private LogLevel() { /* no-op */ }
}
