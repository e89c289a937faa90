package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.analytics.internal.AgentImpl;
import app.analytics.internal.AgentImpl.AddOriginTask;
import app.analytics.internal.AgentImpl.AddSessionPropertyTask;
import app.analytics.internal.AgentImpl.DeleteDataTask;
import app.analytics.internal.AgentImpl.InitLogLevelTask;
import app.analytics.internal.AgentImpl.InitModulesTask;
import app.analytics.internal.AgentImpl.LogBreadcrumbTask;
import app.analytics.internal.AgentImpl.LogEventTask;
import app.analytics.internal.AgentImpl.LogIntentResultTask;
import app.analytics.internal.AgentImpl.LogThrowableTask;
import app.analytics.internal.AgentImpl.LogTimingEventTask;
import app.analytics.internal.AgentImpl.OnStartSessionTask;
import app.analytics.internal.AgentImpl.RegisterCallbackTask;
import app.analytics.internal.AgentImpl.RegisterListenerTask;
import app.analytics.internal.AgentImpl.SetAgeTask;
import app.analytics.internal.AgentImpl.SetCaptureUncaughtTask;
import app.analytics.internal.AgentImpl.SetContinueSessionMillisTask;
import app.analytics.internal.AgentImpl.SetContinueSessionTask;
import app.analytics.internal.AgentImpl.SetDataSaleOptOutTask;
import app.analytics.internal.AgentImpl.SetGenderTask;
import app.analytics.internal.AgentImpl.SetIncludeBackgroundSessionsTask;
import app.analytics.internal.AgentImpl.SetReportLocationTask;
import app.analytics.internal.AgentImpl.SetSendLogsTask;
import app.analytics.internal.AgentImpl.SetSessionOriginTask;
import app.analytics.internal.AgentImpl.SetSessionTimeoutTask;
import app.analytics.internal.AgentImpl.SetSslPinningTask;
import app.analytics.internal.AgentImpl.SetUserIdTask;
import app.analytics.internal.AgentImpl.SetVersionNameTask;
import app.analytics.internal.AgentImpl.UnregisterListenerTask;
import app.analytics.internal.AgentImpl.UserPropertyAddTask;
import app.analytics.internal.AgentImpl.UserPropertyAddValuesTask;
import app.analytics.internal.AgentImpl.UserPropertyFlagTask;
import app.analytics.internal.AgentImpl.UserPropertyRemoveTask;
import app.analytics.internal.AgentImpl.UserPropertyRemoveValueTask;
import app.analytics.internal.AgentImpl.UserPropertyRemoveValuesTask;
import app.analytics.internal.AgentImpl.UserPropertySetTask;
import app.analytics.internal.AgentImpl.UserPropertySetValuesTask;
import app.analytics.internal.AgentLog;
import app.analytics.internal.ApiKeyHolder;
import app.analytics.internal.AppContext;
import app.analytics.internal.Components;
import app.analytics.internal.ModuleNames;
import app.analytics.internal.SdkConfig;
import app.analytics.internal.SdkInitializer;
import app.analytics.internal.Versions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Static entry point for the analytics SDK. Almost every call first checks device support, then
 * whether init has completed, and then queues a task on the AgentImpl singleton instead of doing
 * the work on the caller's thread.
 */
public final class AnalyticsAgent {

    public static String sdkVersion = "!SDK-VERSION-STRING!:com.flurry.android:analytics:14.2.0";
    private static String lastApiKey = null;

    private AnalyticsAgent() { /* no-op */ }

    /**
     * Configure the parameters which will determine the behavior of the Analytics SDK.
     */
    public static class Builder {
        private ConsentData consentData;
        private EventListener listener = null;
        private boolean verboseLogging = false;
        private int maxReports = 5;
        private long sessionTimeoutMillis = 10000L;
        private boolean captureLocation = true;
        private boolean continueSession = true;
        private boolean includeBackgroundMetrics = false;
        private boolean crashHandlerEnabled = false;
        private int logLevel = LogLevel.DEFAULT;
        private List<AnalyticsModule> modules = new ArrayList<>();
        private boolean sendLogs = false;
        private boolean forceStartSession = false;

        /**
         * Default constructor
         */
        public Builder() { /* no-op */ }

        /**
         * Initializes the SDK with the given context and API key using the
         * configuration of this builder. Does nothing if the SDK is already initialized.
         *
         * @param context Your application context.
         * @param apiKey  The API key for your application.
         * @throws IllegalArgumentException if the API key is empty
         */
        public void init(@NonNull final Context context, @NonNull final String apiKey) {
            // On an unsupported device init returns quietly, even with an empty API key.
            if (!isEnabled()) {
                return;
            }
            if (TextUtils.isEmpty(apiKey)) {
                throw new IllegalArgumentException("API key not specified");
            }
            // check if already initialized
            if (AgentImpl.initialized.get()) {
                AgentLog.e("FlurryAgentImpl", "Invalid call to Init. Flurry is already initialized");
                return;
            }
            // context initialized here
            AppContext.init(context);
            ApiKeyHolder.getInstance().apiKey = apiKey;
            AgentImpl agentImpl = AgentImpl.getInstance();

            // register and init
            AgentLog.e("FlurryAgentImpl", "Initializing Flurry SDK");
            // This is only true if another thread finished init after the check above. It only
            // logs, and init carries on.
            if (AgentImpl.initialized.get()) {
                // already initialized
                AgentLog.e("FlurryAgentImpl", "Overridden call to register. Flurry is already initialized");
            }
            // The module list is stored before InitModulesTask is queued, so getModules returns it
            // even before that task runs.
            agentImpl.modules = modules;
            SdkInitializer.init();
            // initialize SDK modules
            agentImpl.post(new InitModulesTask(agentImpl, context, modules));

            // seed the components with the current config values
            SdkConfig config = SdkConfig.getInstance();
            Components components = Components.getInstance();
            if (components != null) {
                components.sessionSetting.set(config.sessionInterval);
                components.eventSetting.set(config.eventInterval);
                components.errorSetting.set(config.pollInterval);
                components.timingSetting.set(config.retryInterval);
                components.userSetting.set(config.logConfig);
                components.sessionOptions.set(config.sampleRate);
                components.sessionConfig.set(config.captureLocation);
                components.sessionPolicy.set(config.uploadEnabled);
                components.locationSetting.set(config.batchSize);
                components.consentSetting.set(config.batchInterval);
                components.consentHandler.set(config.maxEvents);
                components.moduleRegistry.set(config.crashConfig);
                components.callbackSetting.set(config.crashEnabled);
                components.logSetting.set(config.crashLimit);
                components.cacheSetting.set(config.crashUpload);
            }
            // Commit happens after the components have been seeded from SdkConfig, so the key is
            // committed against the seeded values.
            ApiKeyHolder.getInstance().commit();
            Components.getInstance().locationSetting.apply();
            Components.getInstance().sessionSetting.setIncludeBackgroundSessions(includeBackgroundMetrics);
            Components.getInstance().sessionOptions.captureLocation = captureLocation;
            if (consentData != null) {
                Components.getInstance().moduleRegistry.register(consentData);
            }
            // Verbose logging is switched both ways, so a false value from the builder turns off
            // verbose output left on by earlier code.
            if (verboseLogging) {
                AgentLog.enableVerbose();
            } else {
                AgentLog.disableVerbose();
            }
            // The maxReports value is what is passed as the log level here. It is separate from
            // logLevel, which goes to InitLogLevelTask.
            AgentLog.setLevel(maxReports);
            // These tasks are posted in this order after InitModulesTask, so the modules are
            // queued for init before any of these settings tasks.
            agentImpl.post(new SetSessionTimeoutTask(agentImpl, sessionTimeoutMillis, listener));
            agentImpl.post(new SetContinueSessionTask(agentImpl, continueSession, crashHandlerEnabled));
            agentImpl.post(new InitLogLevelTask(agentImpl, logLevel, context));
            agentImpl.post(new SetSendLogsTask(agentImpl, sendLogs));
            // mark initialized after all init tasks are queued
            AgentImpl.initialized.set(true);
            // optionally start a session right away
            if (forceStartSession) {
                AgentLog.e("FlurryAgentImpl", "Force start session");
                // This runs after initialized is set, so the session starts on a fully queued SDK.
                // It is given the application context, not the context that was passed in.
                agentImpl.startSession(context.getApplicationContext());
            }
        }

        /**
         * Sets the capture location flag (default true).
         *
         * @param captureLocation the flag value.
         */
        public Builder setCaptureLocation(boolean captureLocation) {
            this.captureLocation = captureLocation;
            return this;
        }

        /**
         * Supply the consent data.
         */
        public Builder setConsentData(@NonNull final ConsentData consentData) {
            this.consentData = consentData;
            return this;
        }

        /**
         * Set the session timeout in millis. The default value is 10 seconds.
         * Values below 5000 are ignored.
         *
         * @param millis Session timeout
         */
        public Builder setSessionTimeoutMillis(long millis) {
            // Values under 5000 are ignored and the previous value stays: 3000 leaves the default
            // 10000 unchanged. setContinueSessionMillis behaves differently and raises 3000 to
            // 5000.
            if (millis >= 5000L) {
                sessionTimeoutMillis = millis;
            }
            return this;
        }

        /**
         * Sets whether SDK logs are sent (default false).
         */
        public Builder setSendLogs(boolean sendLogs) {
            this.sendLogs = sendLogs;
            return this;
        }

        /**
         * Supply the GPP string and its section ids as consent data.
         * An empty string or empty section ids are ignored.
         */
        public Builder setGpp(@NonNull final String gpp, @NonNull final Set<Integer> ids) {
            // An invalid GPP string or empty id set leaves any consent data set earlier on this
            // builder unchanged.
            if (TextUtils.isEmpty(gpp)) {
                AgentLog.w("FlurryAgent", "GPP string is invalid.");
                return this;
            }
            if (ids == null || ids.isEmpty()) {
                AgentLog.w("FlurryAgent", "GPP section Ids is empty.");
                return this;
            }
            // make GPP settings consent data
            consentData = new GppConsent(gpp, ids);
            return this;
        }

        /**
         * Sets the continue session flag (default true).
         *
         * @param setContinue the flag value.
         */
        public Builder setContinueSession(boolean setContinue) {
            continueSession = setContinue;
            return this;
        }

        /**
         * Listen for event notifications using {@link EventListener}.
         *
         * @param listener the listener.
         */
        public Builder setListener(@NonNull final EventListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Enable {@code AgentLog} verbose logging.
         *
         * @param verboseLogging true to enable verbose logging.
         */
        public Builder setVerboseLogging(boolean verboseLogging) {
            this.verboseLogging = verboseLogging;
            return this;
        }

        /**
         * Sets the value passed to {@code AgentLog.setLevel} on init (default 5).
         *
         * @param maxReports the value.
         */
        public Builder setMaxReports(int maxReports) {
            this.maxReports = maxReports;
            return this;
        }

        /**
         * Registers a module with the Analytics Agent.
         *
         * @param module the module.
         * @throws IllegalArgumentException if the module is not a valid one.
         */
        public Builder addModule(@NonNull final AnalyticsModule module) throws IllegalArgumentException {
            // Module validity is decided by canonical class name, and an invalid module is
            // rejected at add time, not at init.
            if (!ModuleNames.isValid(module.getClass().getCanonicalName())) {
                throw new IllegalArgumentException("The Flurry module you have registered is invalid: "
                    + module.getClass().getCanonicalName());
            }
            modules.add(module);
            return this;
        }

        /**
         * Set the log level used by the Analytics Agent
         *
         * @param logLevel The level to set.
         *
         * @see LogLevel
         */
        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * Specifies whether or not background sessions are included in the metrics
         * (default false).
         *
         * @param includeBackgroundMetrics the flag value.
         */
        public Builder setIncludeBackgroundMetrics(boolean includeBackgroundMetrics) {
            this.includeBackgroundMetrics = includeBackgroundMetrics;
            return this;
        }

        /**
         * When true, the SDK will start a new session when init is called
         * (default false).
         *
         * @param forceStartSession the flag value.
         */
        public Builder setForceStartSession(boolean forceStartSession) {
            this.forceStartSession = forceStartSession;
            return this;
        }

        /**
         * Sets the crash handler flag (default false).
         *
         * @param enabled the flag value.
         */
        public Builder setCrashHandlerEnabled(boolean enabled) {
            crashHandlerEnabled = enabled;
            return this;
        }

        /**
         * No-op.
         *
         * @deprecated has no effect.
         */
        @Deprecated
        public Builder setLogEvents(boolean logEvents) {
            // Kept so existing callers still compile; the flag is dropped.
            return this; // no-op
        }

    } // Builder

    /**
     * Registers a new callback object with the Analytics Agent.
     *
     * @param callback Callback object to be registered.
     */
    public static void registerCallback(@NonNull final AgentCallbacks.Callback callback) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        agentImpl.post(new RegisterCallbackTask(agentImpl, callback));
    }

    /**
     * Sets the consent data.
     *
     * @param data the consent data.
     * @return false if the SDK is not supported on this device.
     */
    public static synchronized boolean setConsentData(@NonNull final ConsentData data) {
        if (!isSdkSupported()) {
            return false;
        }
        // getInstance is called for its side effect only; the static setter after it does the
        // work.
        AgentImpl.getInstance();
        AgentImpl.setConsentData(data);
        return true;
    }

    /**
     * Sets the GPP string and its section ids as consent data.
     *
     * @param gpp the GPP string.
     * @param ids the GPP section ids.
     * @return false if the SDK is not supported or the input is empty.
     */
    public static synchronized boolean setGpp(@NonNull final String gpp, @NonNull final Set<Integer> ids) {
        if (!isSdkSupported()) {
            return false;
        }
        if (TextUtils.isEmpty(gpp)) {
            AgentLog.w("FlurryAgent", "GPP string is invalid.");
            return false;
        }
        // Consent data is replaced only when both the string and the ids are non-empty. Otherwise
        // the previous consent data stays and false is returned.
        if (ids != null && !ids.isEmpty()) {
            AgentImpl.getInstance();
            AgentImpl.setConsentData(new GppConsent(gpp, ids));
            return true;
        }
        AgentLog.w("FlurryAgent", "GPP section Ids is empty.");
        return false;
    }

    /**
     * Specifies whether background sessions are included in the metrics.
     *
     * @param includeBackgroundSessionsInMetrics the flag value.
     */
    public static void setIncludeBackgroundSessionsInMetrics(boolean includeBackgroundSessionsInMetrics) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to setIncludeBackgroundSessionsInMetrics. Flurry is not initialized");
            return;
        }
        agentImpl.post(new SetIncludeBackgroundSessionsTask(agentImpl, includeBackgroundSessionsInMetrics));
    }

    /**
     * Determines if the SDK is supported on this device.
     */
    public static boolean isEnabled() {
        return isSdkSupported();
    }

    /**
     * The SDK needs API level 16 or higher.
     */
    private static boolean isSdkSupported() {
        // Every public entry point funnels through this check. Each call on a device older than
        // API 16 logs a warning and changes nothing.
        if (!Versions.isAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            AgentLog.w("FlurryAgent",
                String.format(Locale.getDefault(), "Device SDK Version older than %d", Build.VERSION_CODES.JELLY_BEAN));
            return false;
        }
        return true;
    }

    /**
     * Sets the log level.
     *
     * @param logLevel The level to set.
     */
    public static void setLogLevel(int logLevel) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl.getInstance();
        AgentImpl.setLogLevel(logLevel);
    }

    /**
     * Enable or disable log output.
     *
     * @param enabled <code>true</code> to enable log output;
     *                otherwise <code>false</code> to disable it.
     */
    public static void setLogEnabled(boolean enabled) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl.getInstance();
        AgentImpl.setLogEnabled(enabled);
    }

    /**
     * Sets the user id.
     *
     * @param userId the user id.
     */
    public static void setUserId(@NonNull final String userId) {
        if (!isSdkSupported()) {
            return;
        }
        // must call after initialized
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to setUserId. Flurry is not initialized");
            return;
        }
        agentImpl.post(new SetUserIdTask(agentImpl, userId));
    }

    /**
     * Set the users age
     *
     * @param age the age.
     */
    public static void setAge(final int age) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to setAge. Flurry is not initialized");
            return;
        }
        agentImpl.post(new SetAgeTask(agentImpl, age));
    }

    /**
     * Sets the user's gender. Only the values 0, 1 and -1 are accepted.
     *
     * @param gender the gender value.
     */
    public static void setGender(final byte gender) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to setGender. Flurry is not initialized");
            return;
        }
        // Any other byte value is dropped without a log message, even after init.
        if (gender == 0
            || gender == 1
            || gender == -1) {
            agentImpl.post(new SetGenderTask(agentImpl, gender));
        }
    }

    /**
     * Adds a session property.
     *
     * @param name  The name of the session property
     * @param value The value of the property
     */
    public static void addSessionProperty(@NonNull final String name, @Nullable final String value) {
        if (!isSdkSupported()) {
            return;
        }
        // An empty name is rejected before init is checked, so it logs a warning, not the
        // not-initialized error.
        if (TextUtils.isEmpty(name)) {
            AgentLog.w("FlurryAgent", "Session property name was empty");
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to addSessionProperty. Flurry is not initialized");
            return;
        }
        agentImpl.post(new AddSessionPropertyTask(agentImpl, name, value));
    }

    /**
     * Delete data collected so far.
     */
    public static void deleteData() {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to deleteData. Flurry is not initialized");
            return;
        }
        agentImpl.post(new DeleteDataTask(agentImpl));
    }

    /**
     * Sets whether location is reported.
     *
     * @param reportLocation the flag value.
     */
    public static void setReportLocation(boolean reportLocation) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to setReportLocation. Flurry is not initialized");
            return;
        }
        agentImpl.post(new SetReportLocationTask(agentImpl, reportLocation));
    }

    /**
     * Log an error together with the current stack trace.
     *
     * @param errorId    Id of the error
     * @param message    Human-readable message about the error that occurred
     * @param errorClass The class of the error
     * @param params     Map of additional parameters associated with the error
     */
    public static void logError(@NonNull String errorId, @NonNull String message, @NonNull String errorClass, @Nullable Map<String, String> params) {
        if (!isSdkSupported()) {
            return;
        }
        // Each of the three strings must be non-empty; the first empty one ends the call with a
        // warning.
        if (TextUtils.isEmpty(errorId)) {
            AgentLog.w("FlurryAgent", "String errorId passed to onError was empty.");
            return;
        }
        if (TextUtils.isEmpty(message)) {
            AgentLog.w("FlurryAgent", "String message passed to onError was empty.");
            return;
        }
        if (TextUtils.isEmpty(errorClass)) {
            AgentLog.w("FlurryAgent", "String errorClass passed to onError was empty.");
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // The first four frames are dropped so the trace starts nearer the caller. For example, 10
        // frames become 6, copied from index 4 onward. With 4 frames or fewer, the whole trace is
        // kept.
        if (stackTraceElements != null && stackTraceElements.length > 4) {
            // drop the top four frames of the trace
            StackTraceElement[] slice = new StackTraceElement[stackTraceElements.length - 4];
            System.arraycopy(stackTraceElements, 4, slice, 0, slice.length);
            stackTraceElements = slice;
        }
        AgentImpl.getInstance().logError(errorId, message, errorClass, params, stackTraceElements);
    }

    /**
     * Log a caught exception.
     *
     * @param errorId   Id of the error
     * @param message   Human-readable message about the error that occurred
     * @param exception The caught exception
     */
    public static void logException(@NonNull String errorId, @NonNull String message, @NonNull Throwable exception) {
        logException(errorId, message, exception, null);
    }

    /**
     * Log a caught exception with additional parameters.
     *
     * @param errorId   Id of the error
     * @param message   Human-readable message about the error that occurred
     * @param exception The caught exception
     * @param params    Map of additional parameters associated with the exception
     */
    public static void logException(@NonNull String errorId, @NonNull String message, @NonNull Throwable exception,
                                    @Nullable Map<String, String> params) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to onError. Flurry is not initialized");
            return;
        }
        final long timestamp = System.currentTimeMillis();
        // The caller's map is copied into a fresh HashMap, so later changes by the caller do not
        // affect the queued task. A null map becomes an empty one.
        final Map<String, String> props_t = new HashMap<>();
        if (params != null) {
            props_t.putAll(params);
        }
        agentImpl.post(new LogThrowableTask(agentImpl, errorId, timestamp, message, exception, props_t));
    }

    /**
     * Logs an intent result with additional user-provided data.
     *
     * @param resultCode The result code
     * @param data       A user-provided Intent that will be logged as additional data
     * @param params     An additional user-provided map object to include in the map of parameters
     */
    public static void logIntentResult(int resultCode, Intent data, @Nullable final Map<String, String> params) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        final long timestamp = System.currentTimeMillis();
        final long uptime = SystemClock.elapsedRealtime();
        // Same copy as in logException. This method has no init check, so the task is posted even
        // before init.
        final Map<String, String> props_t = new HashMap<>();
        if (params != null) {
            props_t.putAll(params);
        }
        agentImpl.post(new LogIntentResultTask(agentImpl, resultCode, data, props_t, timestamp, uptime));
    }

    /**
     * Gets all currently registered modules.
     */
    @NonNull
    public static List<AnalyticsModule> getModules() {
        // Returns the list stored at init, which is the builder's own list, not a copy.
        return AgentImpl.getInstance().modules;
    }

    /**
     * Returns the session count.
     */
    public static int getSessionCount() {
        AgentImpl.getInstance();
        return AgentImpl.getSessionCount();
    }

    /**
     * Gets the consent data previously set.
     */
    public static synchronized ConsentData getConsentData() {
        AgentImpl.getInstance();
        return AgentImpl.getConsentData();
    }

    /**
     * Get the API key currently associated with the application
     */
    public static String getApiKey() {
        AgentImpl.getInstance();
        return AgentImpl.getApiKey();
    }

    /**
     * Returns the current session ID.
     *
     * @return String with current session ID.
     */
    public static String getSessionId() {
        AgentImpl.getInstance();
        return AgentImpl.getSessionId();
    }

    /**
     * Returns the session key currently in use.
     */
    public static String getSessionKey() {
        if (!isSdkSupported()) {
            return null;
        }
        AgentImpl.getInstance();
        return AgentImpl.getSessionKey();
    }

    /**
     * Whether a session is currently started.
     *
     * @return boolean
     */
    public static boolean isSessionStarted() {
        if (!isSdkSupported()) {
            return false;
        }
        return AgentImpl.isSessionStarted();
    }

    /**
     * Whether crash reporting is enabled.
     *
     * @return boolean
     */
    public static boolean isCrashReportingEnabled() {
        if (!isSdkSupported()) {
            return false;
        }
        AgentImpl.getInstance();
        return AgentImpl.isCrashReportingEnabled();
    }

    /**
     * Opts in or out of data sale.
     *
     * @param disable true to opt out.
     */
    public static void setDataSaleOptOut(final boolean disable) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to setDataSaleOptOut. Flurry is not initialized");
            return;
        }
        agentImpl.post(new SetDataSaleOptOutTask(agentImpl, disable));
    }

    /**
     * Sets whether uncaught exceptions are captured.
     *
     * @param capture the flag value.
     */
    public static void setCaptureUncaughtExceptions(boolean capture) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to setCaptureUncaughtExceptions. Flurry is not initialized");
            return;
        }
        agentImpl.post(new SetCaptureUncaughtTask(agentImpl, capture));
    }

    /**
     * Sets the session continuation time in millis. Values below 5000 are raised to 5000.
     *
     * @param millis the time in millis.
     */
    public static void setContinueSessionMillis(long millis) {
        if (!isSdkSupported()) {
            return;
        }
        // This raises the value instead of rejecting it: 3000 becomes 5000, while 7000 passes
        // through unchanged. The clamp happens before the init check, so it applies only to calls
        // that get queued.
        if (millis < 5000L) {
            millis = 5000L;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to setContinueSessionMillis. Flurry is not initialized");
            return;
        }
        agentImpl.post(new SetContinueSessionMillisTask(agentImpl, millis));
    }

    /**
     * Start a new session for the supplied context.
     * Calls with an Activity context are ignored.
     */
    public static void onStartSession(@NonNull final Context context) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        // Activity contexts return before the init check, so they log only at verbose level, even
        // when the SDK is not initialized.
        if (context instanceof Activity) {
            // activity sessions are handled by the SDK itself
            AgentLog.v("FlurryAgentImpl", "Activity's session is controlled by Flurry SDK");
            return;
        }
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to onStartSession. Flurry is not initialized");
            return;
        }
        agentImpl.post(new OnStartSessionTask(agentImpl));
    }

    /**
     * Starts a session with the given context.
     *
     * @param appContext The application context to start a new session with.
     */
    public static void startSession(@NonNull final Context appContext) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl.getInstance().startSession(appContext);
    }

    /**
     * Sets the app version name.
     *
     * @param versionName The app version.
     */
    public static void setVersionName(@NonNull final String versionName) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to setVersionName. Flurry is not initialized");
            return;
        }
        agentImpl.post(new SetVersionNameTask(agentImpl, versionName));
    }

    /**
     * Register an EventListener object with the Analytics Agent.
     *
     * @param listener EventListener object to be registered.
     */
    public static void registerListener(@NonNull final EventListener listener) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to registerListener. Flurry is not initialized");
            return;
        }
        agentImpl.post(new RegisterListenerTask(agentImpl, listener));
    }

    /**
     * Unregister an EventListener earlier registered with the Analytics Agent.
     *
     * @param listener EventListener object to be unregistered.
     */
    public static void unregisterListener(@NonNull final EventListener listener) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to unregisterListener. Flurry is not initialized");
            return;
        }
        agentImpl.post(new UnregisterListenerTask(agentImpl, listener));
    }

    /**
     * Ends a timed event.
     *
     * @param eventId   the event id.
     * @param eventName the event name.
     */
    public static void endEvent(@NonNull final String eventId, @NonNull final String eventName) {
        // This is the only public call here that skips the device-support check.
        AgentImpl.getInstance().endEvent(eventId, eventName, null);
    }

    /**
     * Ends a timed event with additional parameters.
     *
     * @param eventId   the event id.
     * @param eventName the event name.
     * @param params    the parameters.
     */
    public static void endEventWithParams(@NonNull final String eventId, @NonNull final String eventName, final Map<String, String> params) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl.getInstance().endEvent(eventId, eventName, params);
    }

    /**
     * Logs a timed event.
     *
     * @param eventName Name of event to be logged.
     */
    public static void logEventTimed(@NonNull final String eventName) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl.getInstance().logEventInternal(eventName, Collections.emptyMap(), true, false);
    }

    /**
     * Logs a timed event with parameters.
     *
     * @param eventName  Name of event to be logged.
     * @param parameters to associate with this event
     */
    public static void logEventTimed(@NonNull final String eventName, @NonNull final Map<String, String> parameters) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl.getInstance().logEventInternal(eventName, parameters, true, false);
    }

    /**
     * Logs an event with its parameters. Mandatory and recommended
     * parameters of the event are checked.
     *
     * @param event  the event.
     * @param params Event Parameters
     * @return the result of logging
     */
    @NonNull
    public static LogResult logEvent(@NonNull final Event event, @Nullable final Event.EventParams params) {
        // Stays as a failure for every early return: unsupported device, null event, or not
        // initialized.
        LogResult result = LogResult.kFlurryEventFailed;
        if (!isSdkSupported()) {
            return result;
        }
        // no change when event is null
        if (event == null) {
            AgentLog.w("FlurryAgent", "Event passed to logEvent was null.");
            return result;
        }
        // null params are allowed
        if (params == null) {
            AgentLog.i("FlurryAgent", "Event parameters passed to logEvent was null.");
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to logEvent. Flurry is not initialized");
            return result;
        }
        final long timestamp = System.currentTimeMillis();
        final long uptime = SystemClock.elapsedRealtime();
        final Map<String, String> props_t = new HashMap<>();
        // check params
        final Set<Event.EventParam> mandatory = new HashSet<>(Arrays.asList(event.mandatoryParams));
        final Set<Event.EventParam> recommended = new HashSet<>(Arrays.asList(event.recommendedParams));

        if (params != null) {
            for (Map.Entry<Object, String> entry : params.getParams().entrySet()) {
                Object key = entry.getKey();
                // Only EventParam and String keys are kept; keys of any other type are dropped
                // silently. An EventParam is stored under its name, so a String key with the same
                // name ends up as one entry, and the last one iterated wins.
                if (key instanceof Event.EventParam) {
                    Event.EventParam param = (Event.EventParam) key;
                    // A parameter is matched against the mandatory set first, so if it is in both
                    // sets only the mandatory copy is removed.
                    if (mandatory.contains(param)) {
                        mandatory.remove(param);
                    } else if (recommended.contains(param)) {
                        recommended.remove(param);
                    } else {
                        AgentLog.d("FlurryAgentImpl", "Log " + event.toString() + " event - not a mandatory nor recommended parameter: " + param);
                    }
                    props_t.put(param.name, entry.getValue());
                } else if (key instanceof String) {
                    props_t.put((String) key, entry.getValue());
                }
            }
        }

        // update result when params over limit
        result = props_t.size() > AgentImpl.MAX_PARAMS ?
            LogResult.kFlurryEventParamsCountExceeded : LogResult.kFlurryEventRecorded;

        // A missing mandatory parameter outranks the count result. The event is still posted below
        // with whatever parameters it has.
        if (!mandatory.isEmpty()) {
            final String message = "Log " + event.toString() + " event - Missing mandatory parameters: " + mandatory;
            AgentLog.w("FlurryAgentImpl", message);
            result = LogResult.kFlurryEventParamsMismatched;
        }

        if (!recommended.isEmpty()) {
            final String message = "Log " + event.toString() + " event - Missing recommended parameters: " + recommended;
            AgentLog.d("FlurryAgentImpl", message);
        }

        // The event is queued whatever the result, so a mismatched or over-limit result does not
        // stop it being logged.
        agentImpl.post(new LogEventTask(agentImpl, event, props_t, timestamp, uptime));
        return result;
    }

    /**
     * Logs an event with the specified id.
     *
     * @param eventId Name of event to be logged
     * @return the result of logging
     */
    @NonNull
    public static LogResult logEventById(@NonNull final String eventId) {
        if (!isSdkSupported()) {
            return LogResult.kFlurryEventFailed;
        }
        return AgentImpl.getInstance().logEventInternal(eventId, Collections.emptyMap(), false, false);
    }

    /**
     * Logs an event with the specified id and parameters.
     *
     * @param eventId    Name of event to be logged. {@link #logEventById(String)}
     * @param parameters to associate with this event
     * @return the result of logging
     */
    @NonNull
    public static LogResult logEventByIdWithParams(@NonNull final String eventId, @NonNull final Map<String, String> parameters) {
        if (!isSdkSupported()) {
            return LogResult.kFlurryEventFailed;
        }
        // Only null is rejected here; an empty eventId is passed through.
        if (eventId == null) {
            AgentLog.w("FlurryAgent", "String eventId passed to logEvent was null.");
            return LogResult.kFlurryEventFailed;
        }
        if (parameters == null) {
            AgentLog.i("FlurryAgent", "String parameters passed to logEvent was null.");
        }
        return AgentImpl.getInstance().logEventInternal(eventId, parameters, false, false);
    }

    /**
     * Logs an event with the specified id and parameters, optionally timed.
     *
     * @param eventId    Name of event to be logged. {@link #logEventById(String)}
     * @param parameters to associate with this event
     * @param timed      true, for timed event, then call {@link #endEvent(String, String)}
     * @return the result of logging
     */
    @NonNull
    public static LogResult logEventByIdWithParamsTimed(@NonNull final String eventId, @NonNull final Map<String, String> parameters, boolean timed) {
        if (!isSdkSupported()) {
            return LogResult.kFlurryEventFailed;
        }
        if (eventId == null) {
            AgentLog.w("FlurryAgent", "String eventId passed to logEvent was null.");
            return LogResult.kFlurryEventFailed;
        }
        if (parameters == null) {
            AgentLog.i("FlurryAgent", "String parameters passed to logEvent was null.");
        }
        return AgentImpl.getInstance().logEventInternal(eventId, parameters, timed, true);
    }

    /**
     * Logs an event with the specified id, optionally timed.
     *
     * @param eventId Name of event to be logged.
     * @param timed   Specifies whether or not the event should be timed.
     * @return the result of logging
     */
    @NonNull
    public static LogResult logEventByIdTimed(@NonNull final String eventId, boolean timed) {
        if (!isSdkSupported()) {
            return LogResult.kFlurryEventFailed;
        }
        return AgentImpl.getInstance().logEventInternal(eventId, Collections.emptyMap(), timed, true);
    }

    /**
     * Logs a timing event.
     *
     * @return LogResult {@link LogResult}
     */
    @NonNull
    public static LogResult logTimingEvent(@NonNull final String eventId, @NonNull final String event, int count,
                                           double value, @NonNull final String tier, @NonNull String unit,
                                           @Nullable final Map<String, String> parameters) {
        if (!isSdkSupported()) {
            return LogResult.kFlurryEventFailed;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        final long timestamp = System.currentTimeMillis();
        final long uptime = SystemClock.elapsedRealtime();
        // The parameters are copied so the queued task is isolated from the caller's map. The
        // method returns kFlurryEventRecorded on every supported device without checking init or
        // the parameter count.
        final Map<String, String> props_t = new HashMap<>();
        if (parameters != null) {
            props_t.putAll(parameters);
        }

        agentImpl.post(new LogTimingEventTask(agentImpl, eventId, event, count, value, tier, unit, props_t, timestamp, uptime));
        return LogResult.kFlurryEventRecorded;
    }

    /**
     * Log an error together with the current stack trace, without parameters.
     */
    public static void logErrorWithoutParams(@NonNull String errorId, @NonNull String message, @NonNull String errorClass) {
        if (!isSdkSupported()) {
            return;
        }
        // Unlike logError, this method checks neither for empty strings nor for init before
        // handing the trace over.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // This trims frames the same way logError does: 4 frames are dropped, and a trace of 4 or
        // fewer frames is kept whole.
        if (stackTraceElements != null && stackTraceElements.length > 4) {
            // drop the top four frames of the trace
            StackTraceElement[] slice = new StackTraceElement[stackTraceElements.length - 4];
            System.arraycopy(stackTraceElements, 4, slice, 0, slice.length);
            stackTraceElements = slice;
        }
        AgentImpl.getInstance().logError(errorId, message, errorClass, null, stackTraceElements);
    }

    /**
     * Logs a crash breadcrumb.
     *
     * @param breadcrumb the breadcrumb, must not be empty.
     */
    public static void logBreadcrumb(@NonNull final String breadcrumb) {
        if (!isSdkSupported()) {
            return;
        }
        // Empty breadcrumbs are rejected before the init check.
        if (TextUtils.isEmpty(breadcrumb)) {
            AgentLog.w("FlurryAgent", "Crash breadcrumb cannot be empty.");
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to logBreadcrumb. Flurry is not initialized");
            return;
        }
        agentImpl.post(new LogBreadcrumbTask(agentImpl, breadcrumb));
    }

    /**
     * Add an origin.
     *
     * @param originName The origin name.
     */
    public static void addOrigin(@NonNull final String originName) {
        // No device-support check here, only the init check.
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to addOrigin. Flurry is not initialized");
            return;
        }
        agentImpl.post(new AddOriginTask(agentImpl, originName));
    }

    /**
     * Sets the session origin.
     *
     * @param originName       The origin name, must not be empty.
     * @param originSessionUID The origin session id.
     */
    public static void setSessionOrigin(@NonNull final String originName, @Nullable final String originSessionUID) {
        if (!isSdkSupported()) {
            return;
        }
        // Only originName must be non-empty; originSessionUID may be null.
        if (TextUtils.isEmpty(originName)) {
            AgentLog.w("FlurryAgent", "String originName passed to setSessionOrigin was empty.");
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to setSessionOrigin. Flurry is not initialized");
            return;
        }
        agentImpl.post(new SetSessionOriginTask(agentImpl, originName, originSessionUID));
    }

    /**
     * Enables or disables SSL pinning.
     *
     * @param enable enable or disable SSL certificate pinning.
     */
    public static void setSslPinningEnabled(boolean enable) {
        if (!isSdkSupported()) {
            return;
        }
        AgentImpl agentImpl = AgentImpl.getInstance();
        if (!AgentImpl.initialized.get()) {
            AgentLog.e("FlurryAgentImpl", "Invalid call to setSslPinningEnabled. Flurry is not initialized");
            return;
        }
        agentImpl.post(new SetSslPinningTask(agentImpl, enable));
    }

    /**
     * This class provides reserved user property names and user property operations.
     */
    public static class UserProperties {

        /**
         * Predefined property name for a registered user.
         */
        public static final String REGISTERED_USER = "Flurry.RegisteredUser";

        /**
         * Predefined property name for a purchaser.
         */
        public static final String PURCHASER = "Flurry.Purchaser";

        /**
         * Predefined property name for a subscriber.
         */
        public static final String SUBSCRIBER = "Flurry.Subscriber";

        /**
         * Predefined property name for the currency preference.
         */
        public static final String CURRENCY_PREFERENCE = "Flurry.CurrencyPreference";

        /**
         * Add a value to the property.
         *
         * @param propertyName
         * @param propertyValue
         */
        public static void addProperty(
            @NonNull final String propertyName, @NonNull final String propertyValue) {
            // UserProperties uses isEnabled, which is the same support check as the top-level
            // methods.
            if (!isEnabled()) {
                return;
            }
            AgentImpl agentImpl = AgentImpl.getInstance();
            if (!AgentImpl.initialized.get()) {
                AgentLog.e("FlurryAgentImpl", "Invalid call to UserProperties.add. Flurry is not initialized");
                return;
            }
            agentImpl.post(new UserPropertyAddTask(agentImpl, propertyName, propertyValue));
        }

        /**
         * Add values to the property.
         *
         * @param propertyName
         * @param propertyValues
         */
        public static void addPropertyValues(@NonNull final String propertyName, @NonNull final List<String> propertyValues) {
            if (!isEnabled()) {
                return;
            }
            AgentImpl agentImpl = AgentImpl.getInstance();
            if (!AgentImpl.initialized.get()) {
                AgentLog.e("FlurryAgentImpl", "Invalid call to UserProperties.add. Flurry is not initialized");
                return;
            }
            agentImpl.post(new UserPropertyAddValuesTask(agentImpl, propertyName, propertyValues));
        }

        /**
         * Flag given property.
         */
        public static void flagProperty(@NonNull String propertyName) {
            if (!isEnabled()) {
                return;
            }
            AgentImpl agentImpl = AgentImpl.getInstance();
            if (!AgentImpl.initialized.get()) {
                AgentLog.e("FlurryAgentImpl", "Invalid call to UserProperties.flag. Flurry is not initialized");
                return;
            }
            agentImpl.post(new UserPropertyFlagTask(agentImpl, propertyName));
        }

        /**
         * Remove the property matching <code>propertyName</code>.
         *
         * @param propertyName
         */
        public static void removeProperty(@NonNull final String propertyName) {
            if (!isEnabled()) {
                return;
            }
            AgentImpl agentImpl = AgentImpl.getInstance();
            if (!AgentImpl.initialized.get()) {
                AgentLog.e("FlurryAgentImpl", "Invalid call to UserProperties.remove. Flurry is not initialized");
                return;
            }
            agentImpl.post(new UserPropertyRemoveTask(agentImpl, propertyName));
        }

        /**
         * Remove the property value.
         *
         * @param propertyName
         * @param propertyValue
         */
        public static void removePropertyValue(@NonNull final String propertyName, @NonNull final String propertyValue) {
            if (!isEnabled()) {
                return;
            }
            AgentImpl agentImpl = AgentImpl.getInstance();
            if (!AgentImpl.initialized.get()) {
                AgentLog.e("FlurryAgentImpl", "Invalid call to UserProperties.remove. Flurry is not initialized");
                return;
            }
            agentImpl.post(new UserPropertyRemoveValueTask(agentImpl, propertyName, propertyValue));
        }

        /**
         * Remove the property values.
         *
         * @param propertyName
         * @param propertyValues
         */
        public static void removePropertyValues(@NonNull final String propertyName, @NonNull final List<String> propertyValues) {
            if (!isEnabled()) {
                return;
            }
            AgentImpl agentImpl = AgentImpl.getInstance();
            if (!AgentImpl.initialized.get()) {
                AgentLog.e("FlurryAgentImpl", "Invalid call to UserProperties.remove. Flurry is not initialized");
                return;
            }
            agentImpl.post(new UserPropertyRemoveValuesTask(agentImpl, propertyName, propertyValues));
        }

        /**
         * Set the property value.
         *
         * @param propertyName
         * @param propertyValue
         */
        public static void setProperty(@NonNull final String propertyName, @Nullable final String propertyValue) {
            if (!isEnabled()) {
                return;
            }
            AgentImpl agentImpl = AgentImpl.getInstance();
            if (!AgentImpl.initialized.get()) {
                AgentLog.e("FlurryAgentImpl", "Invalid call to UserProperties.set. Flurry is not initialized");
                return;
            }
            agentImpl.post(new UserPropertySetTask(agentImpl, propertyName, propertyValue));
        }

        /**
         * Set the property values.
         *
         * @param propertyName
         * @param propertyValues
         */
        public static void setPropertyValues(@NonNull final String propertyName, @Nullable final List<String> propertyValues) {
            if (!isEnabled()) {
                return;
            }
            AgentImpl agentImpl = AgentImpl.getInstance();
            if (!AgentImpl.initialized.get()) {
                AgentLog.e("FlurryAgentImpl", "Invalid call to UserProperties.set. Flurry is not initialized");
                return;
            }
            agentImpl.post(new UserPropertySetValuesTask(agentImpl, propertyName, propertyValues));
        }

    } // UserProperties

} // API
