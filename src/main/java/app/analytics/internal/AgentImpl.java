/*
 * Keeps one in-memory analytics state: sessions, events, timed events, intent results, errors,
 * breadcrumbs and user properties. Public entry points check the initialized flag and copy
 * parameters and timestamps on the caller's thread, then post the change to a single daemon
 * thread. The nested Task classes each wrap one such change as a Runnable that can be handed to
 * post. Activity lifecycle callbacks count started activities on the main thread and post session
 * starts and ends. Static getters read volatile session and consent fields from any thread, and
 * the crash handler records errors on whichever thread crashes, under the instance lock.
 */
package app.analytics.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.analytics.AgentCallbacks;
import app.analytics.AnalyticsModule;
import app.analytics.ConsentData;
import app.analytics.Event;
import app.analytics.EventListener;
import app.analytics.LogResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The agent's state. Changes run as tasks, in the order posted, on one background thread; the
 * static getters read the state. What is recorded stays in memory: nothing is uploaded.
 */
public final class AgentImpl {
    private static final String TAG = "AgentImpl";
    /**
     * logEventInternal refuses a map with more entries than this: 10 parameters are recorded, but
     * 11 return kFlurryEventParamsCountExceeded and nothing is posted.
     */
    public static final int MAX_PARAMS = 10;

    /**
     * While false, startSession, logEventInternal and logError only log an error; endEvent and the
     * Task classes do not check it.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Created on first use by getInstance under the class lock; the static getters and setters all
     * go through it.
     */
    private static AgentImpl instance;

    public List<AnalyticsModule> modules = new ArrayList<>();

    /**
     * A single worker runs tasks one at a time in post order, which is why the plain lists and
     * maps below take no locks when only tasks touch them; the daemon flag keeps the thread from
     * holding the process open.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "analytics-agent");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Bound to the main looper, so endSessionLater's delay and its cancelling in onActivityStarted
     * both happen on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Changed only by tasks; beginSession and recordEvent iterate over a copy.
     */
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<AgentCallbacks.Callback> callbacks = new ArrayList<>();

    // the running session
    private volatile boolean sessionStarted;
    /**
     * Volatile so the static getters see the agent thread's writes; both are null between
     * sessions.
     */
    private volatile String sessionId;
    private volatile String sessionKey;
    /**
     * Incremented by each beginSession that starts a session and never reset, not even by
     * deleteData.
     */
    private volatile int sessionCount;
    /**
     * Only read and written on the agent thread, so it is not volatile.
     */
    private long sessionStart;
    /**
     * When true, the last activity stop delays endSession by continueSessionMillis; when false, it
     * posts endSession at once.
     */
    private volatile boolean continueSession = true;
    /**
     * Written by tasks on the agent thread and read on the main thread in onActivityStopped, hence
     * volatile; the default is ten seconds.
     */
    private volatile long continueSessionMillis = 10000L;
    private int startedActivities; // main thread only
    /**
     * One fixed instance so mainHandler.removeCallbacks can cancel a pending delayed end; it posts
     * endSession because session state is changed only on the agent thread.
     */
    private final Runnable endSessionLater = () -> post(this::endSession);
    /**
     * Session-scoped: endSession copies these into the session record and then clears them, and
     * deleteData clears them too.
     */
    final Map<String, String> sessionProperties = new HashMap<>();
    final List<String> origins = new ArrayList<>();
    String originName;
    String originSessionId;

    // what is recorded
    final List<Map<String, Object>> sessions = new ArrayList<>();
    /**
     * These grow for the life of the process; only deleteData empties them.
     */
    final List<Map<String, Object>> events = new ArrayList<>();
    final List<Map<String, Object>> intentResults = new ArrayList<>();
    final List<Map<String, Object>> errors = new ArrayList<>();
    /**
     * Each error record takes a copy of this list as it stands when the error is recorded.
     */
    final List<String> breadcrumbs = new ArrayList<>();
    /**
     * Keyed by event id, so a second timed event with the same id replaces the first, which stays
     * in events without a duration.
     */
    private final Map<String, Map<String, Object>> timedEvents = new HashMap<>();

    // the user
    String userId;
    int age;
    /**
     * Starts at -1, and deleteData puts it back to -1.
     */
    byte gender = -1;
    String versionName;
    final Map<String, List<String>> userProperties = new HashMap<>();

    // privacy and settings
    private volatile ConsentData consentData;
    boolean dataSaleOptOut;
    boolean sslPinning;
    boolean sendLogs;
    /**
     * Read by crashHandler on whatever thread throws, hence volatile.
     */
    private volatile boolean crashReporting;
    private volatile Thread.UncaughtExceptionHandler previousHandler;
    private boolean handlerInstalled;
    /**
     * Records on the crashing thread itself, not through post; recordError, addBreadcrumb and
     * deleteData share the instance lock, so this call does not interleave with them.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = (thread, e) -> {
        if (crashReporting) {
            recordError("uncaught", System.currentTimeMillis(), e.getMessage(), e.getClass().getName(),
                e.getStackTrace(), new HashMap<>(), e);
        }
        // Forwarding keeps the handler that was default before installation in effect; with none,
        // nothing more runs and the thread ends.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, e);
        }
    };

    private AgentImpl() { /* no-op */ }

    public static synchronized AgentImpl getInstance() {
        if (instance == null) {
            instance = new AgentImpl();
        }
        return instance;
    }

    public static int getSessionCount() {
        return getInstance().sessionCount;
    }

    public static ConsentData getConsentData() {
        return getInstance().consentData;
    }

    /**
     * Takes effect at once on the caller's thread; ModuleRegistry.register also lands here.
     */
    public static void setConsentData(ConsentData data) {
        getInstance().consentData = data;
    }

    /**
     * Null until ApiKeyHolder.commit has copied apiKey into committedKey; a later change to apiKey
     * shows here only after another commit.
     */
    public static String getApiKey() {
        return ApiKeyHolder.getInstance().committedKey;
    }

    public static String getSessionId() {
        return getInstance().sessionId;
    }

    public static String getSessionKey() {
        return getInstance().sessionKey;
    }

    public static boolean isSessionStarted() {
        return getInstance().sessionStarted;
    }

    public static boolean isCrashReportingEnabled() {
        return getInstance().crashReporting;
    }

    /**
     * Sets the level at once, for the caller's next line, and again on the agent's thread, so that
     * it also outlasts the init tasks queued before it.
     */
    public static void setLogLevel(int logLevel) {
        AgentLog.setLevel(logLevel);
        getInstance().post(() -> AgentLog.setLevel(logLevel));
    }

    public static void setLogEnabled(boolean enabled) {
        // Unlike setLogLevel, this is not also posted, so it applies only from this call on.
        AgentLog.enabled = enabled;
    }

    /**
     * Runs the task on the agent's thread after the tasks posted before it.
     */
    public void post(Runnable task) {
        // If a task throws, the executor replaces its worker through the same factory and later
        // tasks still run.
        executor.execute(task);
    }

    public void startSession(Context context) {
        if (!initialized.get()) {
            AgentLog.e(TAG, "Invalid call to startSession. The agent is not initialized");
            return;
        }
        // If a session is already running, beginSession returns without change.
        post(this::beginSession);
    }

    /**
     * Records an event with a copy of its parameters; a timed one waits for {@link #endEvent}.
     */
    public LogResult logEventInternal(String eventId, Map<String, String> params, boolean timed, boolean timedByCaller) {
        if (!initialized.get()) {
            AgentLog.e(TAG, "Invalid call to logEvent. The agent is not initialized");
            return LogResult.kFlurryEventFailed;
        }
        // A null map counts as no parameters and passes this check.
        if (params != null && params.size() > MAX_PARAMS) {
            AgentLog.w(TAG, "Event " + eventId + " has more than " + MAX_PARAMS + " parameters");
            return LogResult.kFlurryEventParamsCountExceeded;
        }
        // Copied here so changes the caller makes after returning do not reach the recorded event.
        final Map<String, String> copy = params == null ? new HashMap<>() : new HashMap<>(params);
        final long timestamp = System.currentTimeMillis();
        // Wall-clock time is stored as the timestamp and elapsed realtime as uptime; endEvent
        // measures duration on uptime, so clock changes do not affect it.
        final long uptime = SystemClock.elapsedRealtime();
        post(() -> {
            Map<String, Object> event = recordEvent(eventId, copy, timestamp, uptime);
            if (timed) {
                timedEvents.put(eventId, event);
            }
        });
        // Returns as soon as the task is queued; the result does not depend on how the task fares.
        return LogResult.kFlurryEventRecorded;
    }

    /**
     * Ends the timed event logged as eventId (or else as eventName) and records its duration.
     */
    @SuppressWarnings("unchecked")
    public void endEvent(String eventId, String eventName, Map<String, String> params) {
        // Taken at the call, so the duration runs to this call rather than to when the task runs:
        // logged at uptime 5000 and ended at 8200 gives 3200.
        final long uptime = SystemClock.elapsedRealtime();
        final Map<String, String> copy = params == null ? new HashMap<>() : new HashMap<>(params);
        post(() -> {
            // Tried by eventId first, then by eventName; the match is removed, so a second
            // endEvent for it finds nothing.
            Map<String, Object> event = timedEvents.remove(eventId);
            if (event == null) {
                event = timedEvents.remove(eventName);
            }
            if (event == null) {
                AgentLog.w(TAG, "No timed event " + eventId + " to end");
                return;
            }
            // The params map here is the same one recordEvent stored and handed to callbacks as a
            // read-only view, so the end parameters appear in both, and a key given at both times
            // takes the end value.
            event.put("duration", uptime - (Long) event.get("uptime"));
            ((Map<String, String>) event.get("params")).putAll(copy);
        });
    }

    public void logError(String errorId, String message, String errorClass, Map<String, String> params,
                         StackTraceElement[] trace) {
        if (!initialized.get()) {
            AgentLog.e(TAG, "Invalid call to logError. The agent is not initialized");
            return;
        }
        // Unlike logEventInternal, no parameter count limit applies here.
        final Map<String, String> copy = params == null ? new HashMap<>() : new HashMap<>(params);
        final long timestamp = System.currentTimeMillis();
        // The exception slot stays null for errors logged this way.
        post(() -> recordError(errorId, timestamp, message, errorClass, trace, copy, null));
    }

    /**
     * Sessions follow the app's activities: the first one started starts a session, and when the
     * last one stops the session ends after the continue-session time (at once without it).
     */
    void watchActivities(Application app) {
        // These callbacks run on the main thread, the only thread that touches startedActivities.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                // Cancels an end that is waiting out continueSessionMillis: with the default ten
                // seconds, a stop at 0 s and a start at 4 s keep the same session, since
                // beginSession then finds it still running. An end already posted when
                // continueSession is false is not cancelled.
                mainHandler.removeCallbacks(endSessionLater);
                post(AgentImpl.this::beginSession);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The zero check keeps a stop with no matching start from taking the count below
                // zero; only the stop that reaches zero ends the session.
                if (startedActivities > 0 && --startedActivities == 0) {
                    if (continueSession) {
                        mainHandler.postDelayed(endSessionLater, continueSessionMillis);
                    } else {
                        post(AgentImpl.this::endSession);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { /* no-op */ }

            @Override
            public void onActivityResumed(Activity activity) { /* no-op */ }

            @Override
            public void onActivityPaused(Activity activity) { /* no-op */ }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { /* no-op */ }

            @Override
            public void onActivityDestroyed(Activity activity) { /* no-op */ }
        });
    }

    /**
     * Runs only on the agent thread; listeners are told after every session field is set, so a
     * listener can read the new id through the static getters.
     */
    private void beginSession() {
        if (sessionStarted) {
            return;
        }
        sessionId = UUID.randomUUID().toString();
        // A second random UUID with the hyphens removed, giving 32 hex digits.
        sessionKey = UUID.randomUUID().toString().replace("-", "");
        sessionCount++;
        sessionStart = System.currentTimeMillis();
        sessionStarted = true;
        AgentLog.i(TAG, "Session started: " + sessionId);
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted();
        }
    }

    private void endSession() {
        if (!sessionStarted) {
            return;
        }
        // Copies of the properties and origins go into the record, so clearing them below leaves
        // it intact; duration is wall-clock milliseconds since beginSession.
        sessions.add(record("id", sessionId, "key", sessionKey, "start", sessionStart,
            "duration", System.currentTimeMillis() - sessionStart, "properties", new HashMap<>(sessionProperties),
            "origins", new ArrayList<>(origins), "origin", originName, "originSessionId", originSessionId));
        sessionProperties.clear();
        origins.clear();
        originName = null;
        originSessionId = null;
        // Clearing the flag lets the next beginSession start a new session with a new id.
        sessionStarted = false;
        sessionId = null;
        sessionKey = null;
        AgentLog.i(TAG, "Session ended");
    }

    /**
     * The extra pairs go in first so the fixed keys win on a clash: an extra "id" would be
     * overwritten by the event id.
     */
    private Map<String, Object> recordEvent(String id, Map<String, String> params, long timestamp, long uptime,
                                            Object... more) {
        Map<String, Object> event = record(more);
        event.putAll(record("id", id, "params", params, "timestamp", timestamp, "uptime", uptime));
        events.add(event);
        for (AgentCallbacks.Callback callback : new ArrayList<>(callbacks)) {
            // Callbacks get a read-only view of the stored map, not a copy, so endEvent's later
            // additions show through it.
            callback.onEventLogged(id, Collections.unmodifiableMap(params));
        }
        return event;
    }

    /**
     * Synchronized because crashHandler calls it from the crashing thread while tasks may call it
     * from the agent thread.
     */
    private synchronized void recordError(String id, long timestamp, String message, String errorClass,
                                          StackTraceElement[] trace, Map<String, String> params, Throwable exception) {
        errors.add(record("id", id, "timestamp", timestamp, "message", message, "class", errorClass, "trace", trace,
            "params", params, "breadcrumbs", new ArrayList<>(breadcrumbs), "exception", exception));
    }

    /**
     * Takes the same lock as recordError, which copies this list.
     */
    private synchronized void addBreadcrumb(String breadcrumb) {
        breadcrumbs.add(breadcrumb);
    }

    /**
     * Leaves the session id, key, count, listeners, callbacks, consent and settings as they are; a
     * running session goes on and, when it ends, is recorded with only the properties and origins
     * set after this call.
     */
    private synchronized void deleteData() {
        sessions.clear();
        events.clear();
        intentResults.clear();
        errors.clear();
        breadcrumbs.clear();
        timedEvents.clear();
        sessionProperties.clear();
        origins.clear();
        originName = null;
        originSessionId = null;
        userId = null;
        age = 0;
        gender = -1;
        versionName = null;
        userProperties.clear();
    }

    private void captureUncaught(boolean capture) {
        // Asking for the current state again does nothing.
        if (capture == crashReporting) {
            return;
        }
        // A handler set on top of the crash handler keeps it in the chain; it is not installed twice.
        if (capture && !handlerInstalled) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            handlerInstalled = true;
        } else if (!capture && Thread.getDefaultUncaughtExceptionHandler() == crashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
            handlerInstalled = false;
        }
        crashReporting = capture;
    }

    private void setProperty(String name, List<String> values) {
        // A null list removes the property; otherwise a copy of the values replaces any earlier
        // ones.
        if (values == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, new ArrayList<>(values));
        }
    }

    private void addValues(String name, List<String> values) {
        // Adds each value only if absent, duplicates within values included: [a] plus [a, b, b]
        // gives [a, b].
        List<String> list = userProperties.computeIfAbsent(name, key -> new ArrayList<>());
        for (String value : values) {
            if (!list.contains(value)) {
                list.add(value);
            }
        }
    }

    private void removeValues(String name, List<String> values) {
        List<String> list = userProperties.get(name);
        if (list != null) {
            // Removes every occurrence of each value; the name stays, possibly with an empty list.
            list.removeAll(values);
        }
    }

    /**
     * Pairs keys with values in order: record("id", "x", "n", 1) gives {id=x, n=1}. Keys must be
     * Strings and the count even, or it throws; a repeated key keeps the last value.
     */
    private static Map<String, Object> record(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * A task for the agent's thread; each one below does what its name says to the agent's state.
     */
    public abstract static class Task implements Runnable {
        private final Runnable body;

        Task(Runnable body) {
            this.body = body;
        }

        /**
         * Final, so each subclass is defined only by the body passed to its constructor.
         */
        @Override
        public final void run() {
            body.run();
        }
    }

    public static final class InitModulesTask extends Task {
        public InitModulesTask(AgentImpl agent, Context context, List<AnalyticsModule> modules) {
            super(() -> {
                // Modules are initialised in list order; one that throws stops the rest.
                for (AnalyticsModule module : modules) {
                    module.init(context);
                }
            });
        }
    }

    public static final class InitLogLevelTask extends Task {
        public InitLogLevelTask(AgentImpl agent, int logLevel, Context context) {
            // The same setting that setLogLevel posts; the level in force is that of the last such
            // task to run.
            super(() -> AgentLog.setLevel(logLevel));
        }
    }

    public static final class SetSessionTimeoutTask extends Task {
        public SetSessionTimeoutTask(AgentImpl agent, long millis, EventListener listener) {
            // Also registers the listener, if one is given, for session-start notices.
            super(() -> {
                agent.continueSessionMillis = millis;
                if (listener != null) {
                    agent.listeners.add(listener);
                }
            });
        }
    }

    public static final class SetContinueSessionTask extends Task {
        public SetContinueSessionTask(AgentImpl agent, boolean continueSession, boolean crashHandlerEnabled) {
            super(() -> {
                agent.continueSession = continueSession;
                // The same task also switches crash capture on or off.
                agent.captureUncaught(crashHandlerEnabled);
            });
        }
    }

    public static final class SetContinueSessionMillisTask extends Task {
        public SetContinueSessionMillisTask(AgentImpl agent, long millis) {
            super(() -> agent.continueSessionMillis = millis);
        }
    }

    public static final class SetIncludeBackgroundSessionsTask extends Task {
        public SetIncludeBackgroundSessionsTask(AgentImpl agent, boolean include) {
            // Needs Components.getInstance() to be non-null when it runs, otherwise it throws on
            // the agent thread.
            super(() -> Components.getInstance().sessionSetting.setIncludeBackgroundSessions(include));
        }
    }

    public static final class OnStartSessionTask extends Task {
        public OnStartSessionTask(AgentImpl agent) {
            // Skips the initialized check that startSession makes.
            super(agent::beginSession);
        }
    }

    public static final class AddSessionPropertyTask extends Task {
        public AddSessionPropertyTask(AgentImpl agent, String name, String value) {
            // A later value for the same name replaces the earlier one until the session ends.
            super(() -> agent.sessionProperties.put(name, value));
        }
    }

    public static final class AddOriginTask extends Task {
        public AddOriginTask(AgentImpl agent, String originName) {
            // Duplicates are kept, in the order added.
            super(() -> agent.origins.add(originName));
        }
    }

    public static final class SetSessionOriginTask extends Task {
        public SetSessionOriginTask(AgentImpl agent, String originName, String originSessionId) {
            super(() -> {
                agent.originName = originName;
                agent.originSessionId = originSessionId;
            });
        }
    }

    public static final class RegisterListenerTask extends Task {
        public RegisterListenerTask(AgentImpl agent, EventListener listener) {
            super(() -> agent.listeners.add(listener));
        }
    }

    public static final class UnregisterListenerTask extends Task {
        public UnregisterListenerTask(AgentImpl agent, EventListener listener) {
            // Removes only the first registration if the listener was added twice.
            super(() -> agent.listeners.remove(listener));
        }
    }

    public static final class RegisterCallbackTask extends Task {
        public RegisterCallbackTask(AgentImpl agent, AgentCallbacks.Callback callback) {
            super(() -> agent.callbacks.add(callback));
        }
    }

    public static final class LogEventTask extends Task {
        public LogEventTask(AgentImpl agent, Event event, Map<String, String> params, long timestamp, long uptime) {
            // Records under the constant's name, e.g. AD_CLICK, with the map as given: no copy,
            // size limit or mandatory-parameter check.
            super(() -> agent.recordEvent(event.name(), params, timestamp, uptime));
        }
    }

    public static final class LogTimingEventTask extends Task {
        public LogTimingEventTask(AgentImpl agent, String eventId, String event, int count, double value, String tier,
                                  String unit, Map<String, String> params, long timestamp, long uptime) {
            // The timing fields go into the event record as extra keys beside id, params,
            // timestamp and uptime.
            super(() -> agent.recordEvent(eventId, params, timestamp, uptime,
                "event", event, "count", count, "value", value, "tier", tier, "unit", unit));
        }
    }

    public static final class LogIntentResultTask extends Task {
        public LogIntentResultTask(AgentImpl agent, int resultCode, Intent data, Map<String, String> params,
                                   long timestamp, long uptime) {
            // The intent is stored as its URI string, and a null intent as null.
            super(() -> agent.intentResults.add(record("resultCode", resultCode,
                "data", data == null ? null : data.toUri(0), "params", params, "timestamp", timestamp, "uptime", uptime)));
        }
    }

    public static final class LogBreadcrumbTask extends Task {
        public LogBreadcrumbTask(AgentImpl agent, String breadcrumb) {
            super(() -> agent.addBreadcrumb(breadcrumb));
        }
    }

    public static final class LogThrowableTask extends Task {
        public LogThrowableTask(AgentImpl agent, String errorId, long timestamp, String message, Throwable exception,
                                Map<String, String> params) {
            // The exception must be non-null, since its class and stack are read when the task
            // runs.
            super(() -> agent.recordError(errorId, timestamp, message, exception.getClass().getName(),
                exception.getStackTrace(), params, exception));
        }
    }

    public static final class SetCaptureUncaughtTask extends Task {
        public SetCaptureUncaughtTask(AgentImpl agent, boolean capture) {
            super(() -> agent.captureUncaught(capture));
        }
    }

    public static final class DeleteDataTask extends Task {
        public DeleteDataTask(AgentImpl agent) {
            super(agent::deleteData);
        }
    }

    public static final class SetDataSaleOptOutTask extends Task {
        public SetDataSaleOptOutTask(AgentImpl agent, boolean optOut) {
            super(() -> agent.dataSaleOptOut = optOut);
        }
    }

    public static final class SetReportLocationTask extends Task {
        public SetReportLocationTask(AgentImpl agent, boolean report) {
            super(() -> Components.getInstance().sessionOptions.captureLocation = report);
        }
    }

    public static final class SetSslPinningTask extends Task {
        public SetSslPinningTask(AgentImpl agent, boolean enable) {
            super(() -> agent.sslPinning = enable);
        }
    }

    public static final class SetSendLogsTask extends Task {
        public SetSendLogsTask(AgentImpl agent, boolean sendLogs) {
            super(() -> agent.sendLogs = sendLogs);
        }
    }

    public static final class SetUserIdTask extends Task {
        public SetUserIdTask(AgentImpl agent, String userId) {
            super(() -> agent.userId = userId);
        }
    }

    public static final class SetAgeTask extends Task {
        public SetAgeTask(AgentImpl agent, int age) {
            super(() -> agent.age = age);
        }
    }

    public static final class SetGenderTask extends Task {
        public SetGenderTask(AgentImpl agent, byte gender) {
            super(() -> agent.gender = gender);
        }
    }

    public static final class SetVersionNameTask extends Task {
        public SetVersionNameTask(AgentImpl agent, String versionName) {
            super(() -> agent.versionName = versionName);
        }
    }

    public static final class UserPropertySetTask extends Task {
        public UserPropertySetTask(AgentImpl agent, String name, String value) {
            // A null value removes the property; any other value sets it to that single value.
            super(() -> agent.setProperty(name, value == null ? null : Collections.singletonList(value)));
        }
    }

    public static final class UserPropertySetValuesTask extends Task {
        public UserPropertySetValuesTask(AgentImpl agent, String name, List<String> values) {
            super(() -> agent.setProperty(name, values));
        }
    }

    public static final class UserPropertyAddTask extends Task {
        public UserPropertyAddTask(AgentImpl agent, String name, String value) {
            super(() -> agent.addValues(name, Collections.singletonList(value)));
        }
    }

    public static final class UserPropertyAddValuesTask extends Task {
        public UserPropertyAddValuesTask(AgentImpl agent, String name, List<String> values) {
            super(() -> agent.addValues(name, values));
        }
    }

    public static final class UserPropertyRemoveTask extends Task {
        public UserPropertyRemoveTask(AgentImpl agent, String name) {
            super(() -> agent.userProperties.remove(name));
        }
    }

    public static final class UserPropertyRemoveValueTask extends Task {
        public UserPropertyRemoveValueTask(AgentImpl agent, String name, String value) {
            // Removes every occurrence of that value; the property itself stays.
            super(() -> agent.removeValues(name, Collections.singletonList(value)));
        }
    }

    public static final class UserPropertyRemoveValuesTask extends Task {
        public UserPropertyRemoveValuesTask(AgentImpl agent, String name, List<String> values) {
            super(() -> agent.removeValues(name, values));
        }
    }

    public static final class UserPropertyFlagTask extends Task {
        public UserPropertyFlagTask(AgentImpl agent, String name) {
            // Sets the property to an empty list, replacing any values it had.
            super(() -> agent.userProperties.put(name, new ArrayList<>()));
        }
    }
}
