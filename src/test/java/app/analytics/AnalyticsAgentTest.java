/*
 * Robolectric tests of the analytics agent's static API. Each test starts from a fresh agent
 * because setUp clears its singletons and flags. Before reading state, tests call drain, which
 * waits until the agent has run a task posted after the calls under test. State is read through
 * public getters, through private AgentImpl fields fetched by reflection, through captured log
 * lines, and through two recorders: a registered event callback that appends to heard and a
 * builder listener that counts session starts. Session timeouts are driven by advancing the main
 * looper's clock, and tearDown restores the uncaught-exception handler that the crash test swaps.
 */
package app.analytics;

import static app.analytics.AnalyticsAgent.*;
import static app.analytics.LogResult.*;
import static java.util.Collections.*;
import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.analytics.internal.AgentImpl;
import app.analytics.internal.AgentLog;
import app.analytics.internal.ApiKeyHolder;
import app.analytics.internal.Components;

import java.util.*;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAgentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before the test changes it, so tearDown can put it
     * back.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private int sessionStarts;
    /**
     * Each entry is the event id followed by its params map's toString, e.g. "buy{p0=v0}".
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * A named static nested class has a canonical name, so addModule accepts it where it rejects
     * an anonymous class.
     */
    public static class Module implements AnalyticsModule {
        Context context;

        @Override
        public void init(Context context) {
            this.context = context;
        }
    }

    @Before
    public void setUp() throws Exception {
        // MyApp initialised the agent of an earlier test: start from a fresh one
        ReflectionHelpers.setStaticField(AgentImpl.class, "instance", null);
        // Clearing these singletons makes getApiKey null again and lets the next init build a new
        // Components.
        ReflectionHelpers.setStaticField(ApiKeyHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(Components.class, "instance", null);
        // With the flag reset, Builder.init runs in full instead of logging "already initialized".
        AgentImpl.initialized.set(false);
        // Logging settings are static and would otherwise carry over between tests. WARN is the
        // level at which the warning checks below can see their lines.
        AgentImpl.setLogEnabled(true);
        AgentLog.setLevel(Log.WARN);
        AgentLog.disableVerbose();
        // Clearing the log means logged() sees only this test's lines.
        ShadowLog.reset();
    }

    @After
    public void tearDown() {
        // Puts back the handler that the crash test replaced, so later tests and the runner do not
        // use that test's collector.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    private Builder builder() {
        return new Builder().setListener(() -> sessionStarts++);
    }

    private void init() throws Exception {
        builder().init(app, "KEY");
        // Registered after init so that it hears events logged from here on.
        registerCallback((id, params) -> heard.add(id + params));
        drain();
    }

    private static void drain() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        AgentImpl.getInstance().post(latch::countDown);
        // Fails the test after 5 seconds instead of hanging when the agent never runs the posted
        // task.
        assertTrue(await(latch));
    }

    private static boolean await(CountDownLatch latch) {
        try {
            return latch.await(5, SECONDS);
        } catch (InterruptedException e) {
            // An interrupt is treated like a timeout: false fails the caller's assertTrue.
            return false;
        }
    }

    private static <T> T agent(String name) {
        // The result type is inferred from the assignment or given by a type witness such as
        // this.<List<?>>agent(...), and the cast is unchecked.
        return ReflectionHelpers.getField(AgentImpl.getInstance(), name);
    }

    private static boolean logged(String part) {
        // Substring match against every message captured since setUp.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(part));
    }

    /**
     * Example: params(2) gives {p0=v0, p1=v1}, and params(0) gives an empty map.
     */
    private static Map<String, String> params(int count) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < count; i++) {
            map.put("p" + i, "v" + i);
        }
        return map;
    }

    @Test
    public void initialisesOnceWithBuilderSettings() throws Exception {
        Module module = new Module();
        builder().addModule(module).setGpp("GPP", singleton(7)).setForceStartSession(true)
            .init(app, "KEY");
        // Module init, consent and the forced session are only checked after drain.
        drain();
        assertEquals("KEY", getApiKey());
        assertEquals(singletonList(module), getModules());
        // The module's init receives the Application passed to Builder.init.
        assertSame(app, module.context);
        assertEquals("GPP", ((GppConsent) getConsentData()).gpp);
        // setForceStartSession opens a session with no activity started, and the listener fires
        // once.
        assertTrue(isSessionStarted());
        assertEquals(1, sessionStarts);

        // A second init with another key is ignored: the first key stays and a warning is logged.
        new Builder().init(app, "OTHER");
        assertEquals("KEY", getApiKey());
        assertTrue(logged("already initialized"));
    }

    @Test
    public void supportAndInitChecks() throws Exception {
        // An anonymous class has no canonical name, so addModule rejects it.
        assertThrows(IllegalArgumentException.class, () -> builder().addModule(new AnalyticsModule() {
            @Override
            public void init(Context context) { }
        }));
        assertThrows(IllegalArgumentException.class, () -> builder().init(app, ""));
        // Before any init, event calls return the failed result and setUserId only logs an invalid
        // call.
        assertEquals(kFlurryEventFailed, logEventById("e"));
        assertEquals(kFlurryEventFailed, logEvent(Event.AD_CLICK, null));
        setUserId("u");
        assertTrue(logged("Invalid call to setUserId"));
        assertNull(getApiKey());

        int sdk = Build.VERSION.SDK_INT;
        // Fakes a device API level below the 16 the agent requires. The finally block restores the
        // real level because the field is static.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        try {
            assertFalse(isEnabled());
            // At level 15 an empty key does not throw, so the version check comes before the key
            // check, and the agent stays uninitialised.
            builder().init(app, "");
            assertFalse(AgentImpl.initialized.get());
            assertFalse(setGpp("GPP", singleton(1)));
            assertTrue(logged("Device SDK Version older than 16"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void emptyInputsAreRejectedWithWarnings() throws Exception {
        init();
        ConsentData consent = new ConsentData();
        setConsentData(consent);
        // An empty GPP string and an empty section set are both refused, and the consent set just
        // before stays in place.
        assertFalse(setGpp("", singleton(1)));
        assertFalse(setGpp("GPP", emptySet()));
        assertSame(consent, getConsentData());
        addSessionProperty("", "v");
        logBreadcrumb("");
        setSessionOrigin("", null);
        logError("", "m", "C", null);
        assertEquals(kFlurryEventFailed, logEvent(null, null));
        drain();
        for (String warning : new String[]{"GPP string is invalid", "GPP section Ids is empty",
            "Session property name was empty", "Crash breadcrumb cannot be empty", "originName passed",
            "errorId passed to onError was empty", "Event passed to logEvent was null"}) {
            assertTrue(warning, logged(warning));
        }
        // Rejected inputs leave the error, breadcrumb and property stores empty.
        assertTrue(((List<?>) agent("errors")).isEmpty());
        assertTrue(((List<?>) agent("breadcrumbs")).isEmpty());
        assertTrue(((Map<?, ?>) agent("sessionProperties")).isEmpty());
    }

    @Test
    public void sessionsFollowCallsAndActivities() throws Exception {
        init();
        // Starting an activity opens the first session through the agent's activity watching.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        drain();
        String first = getSessionId();
        assertNotNull(first);
        assertNotNull(getSessionKey());
        // A session is already running, so startSession neither counts a second session nor calls
        // the listener again.
        startSession(app);
        addSessionProperty("k", "v");
        addOrigin("origin");
        setSessionOrigin("from", "uid");
        drain();
        assertEquals(1, getSessionCount());
        assertEquals(1, sessionStarts);
        assertEquals(singletonMap("k", "v"), agent("sessionProperties"));

        activity.stop();
        // The session outlasts the stopped activity by 10 seconds: it is still open after 9
        // seconds and closed after 1 more.
        ShadowLooper.idleMainLooper(9, SECONDS);
        drain();
        assertTrue(isSessionStarted());
        ShadowLooper.idleMainLooper(1, SECONDS);
        drain();
        assertFalse(isSessionStarted());
        // The ended session's record keeps its origins and its origin name, and the session
        // properties are cleared with it.
        Map<String, Object> ended = this.<List<Map<String, Object>>>agent("sessions").get(0);
        assertEquals(singletonList("origin"), ended.get("origins"));
        assertEquals("from", ended.get("origin"));
        assertTrue(((Map<?, ?>) agent("sessionProperties")).isEmpty());

        // An Activity context does not start a session, but the Application does, giving a second
        // session with a new id.
        onStartSession(activity.get());
        drain();
        assertFalse(isSessionStarted());
        onStartSession(app);
        drain();
        assertEquals(2, getSessionCount());
        assertEquals(2, sessionStarts);
        assertNotEquals(first, getSessionId());
    }

    @Test
    public void sessionEndsAfterRaisedMinimumOrAtOnceWithoutContinue() throws Exception {
        init();
        // The 3000 ms asked for is raised to 5000 ms: the session is open at 4999 ms and closed at
        // 5000 ms.
        setContinueSessionMillis(3000);
        drain();
        Robolectric.buildActivity(Activity.class).create().start().stop();
        ShadowLooper.idleMainLooper(4999, MILLISECONDS);
        drain();
        assertTrue(isSessionStarted());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        drain();
        assertFalse(isSessionStarted());

        // Called directly to reset the agent in the middle of the test.
        setUp();
        // Without continueSession, the session ends as soon as the activity stops.
        builder().setContinueSession(false).init(app, "KEY");
        drain();
        Robolectric.buildActivity(Activity.class).create().start().stop();
        drain();
        assertEquals(1, getSessionCount());
        assertFalse(isSessionStarted());
    }

    @Test
    public void eventsAreRecordedTimedAndHeard() throws Exception {
        init();
        Event.EventParams ad = new Event.EventParams().putString(Event.EventParam.AD_TYPE, "banner");
        assertEquals(kFlurryEventRecorded, logEvent(Event.AD_CLICK, ad));
        // AD_REWARD without params gives a mismatch result, but it is still heard (as
        // "AD_REWARD{}") and stored.
        assertEquals(kFlurryEventParamsMismatched, logEvent(Event.AD_REWARD, null));
        // ad now holds 11 params: ad_type plus p0 to p9.
        params(10).forEach(ad::putString);
        // A standard event with 11 params gives the count-exceeded result but is still heard and
        // stored at index 2.
        assertEquals(kFlurryEventParamsCountExceeded, logEvent(Event.AD_IMPRESSION, ad));
        // A custom event with 11 params gives the same result but is neither heard nor stored,
        // which is why "level" sits at index 4 of events.
        assertEquals(kFlurryEventParamsCountExceeded, logEventByIdWithParams("big", params(11)));
        assertEquals(kFlurryEventRecorded, logEventByIdWithParams("buy", params(1)));
        logEventByIdWithParamsTimed("level", params(0), true);
        // Advances the fake clock by 1500 ms between the start and end of the timed event.
        ShadowLooper.idleMainLooper(1500, MILLISECONDS);
        endEventWithParams("level", "level", params(1));
        assertEquals(kFlurryEventRecorded,
            logTimingEvent("load", "page", 1, 2.5, "t", "ms", null));
        drain();
        assertEquals(6, heard.size());
        // Removed by position because the order of its 11 params in a HashMap is not fixed.
        assertTrue(heard.remove(2).startsWith("AD_IMPRESSION{"));
        // "level" is heard once, at its start, with empty params, and the null params of the
        // timing event are heard as {}.
        assertEquals(Arrays.asList("AD_CLICK{ad_type=banner}", "AD_REWARD{}", "buy{p0=v0}", "level{}", "load{}"), heard);
        Map<String, Object> level = this.<List<Map<String, Object>>>agent("events").get(4);
        // The stored event gets the 1500 ms duration and takes its params from the end call.
        assertEquals(1500L, level.get("duration"));
        assertEquals(params(1), level.get("params"));
    }

    @Test
    public void errorsKeepTraceAndBreadcrumbsAndCrashesAreCaught() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = (thread, e) -> handedOn.add(e);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // The collector is already the default handler when the crash handler is enabled, so
        // crashes are handed on to it.
        builder().setCrashHandlerEnabled(true).init(app, "KEY");
        logBreadcrumb("opened");
        logError("e1", "m", "C", singletonMap("k", "v"));
        logErrorWithoutParams("e2", "m", "C");
        IllegalStateException caught = new IllegalStateException("x");
        logException("e3", "m", caught);
        drain();
        assertTrue(isCrashReportingEnabled());
        RuntimeException crash = new RuntimeException("boom");
        // Calling the installed handler directly stands in for a crash: it is stored as an error
        // and passed to the previous handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(singletonList(crash), handedOn);

        List<Map<String, Object>> errors = agent("errors");
        // e1, e2, e3 and the crash, each carrying the earlier breadcrumb.
        assertEquals(4, errors.size());
        for (Map<String, Object> error : errors) {
            assertEquals(singletonList("opened"), error.get("breadcrumbs"));
        }
        StackTraceElement[] trace = (StackTraceElement[]) errors.get(0).get("trace");
        // Pins the recorded trace at 3 frames fewer than the stack read here, so a change in how
        // many top frames the agent drops makes this fail.
        assertEquals(Thread.currentThread().getStackTrace().length - 3, trace.length);
        assertEquals(singletonMap("k", "v"), errors.get(0).get("params"));
        assertEquals(IllegalStateException.class.getName(), errors.get(2).get("class"));
        assertSame(crash, errors.get(3).get("exception"));

        setCaptureUncaughtExceptions(false);
        drain();
        assertFalse(isCrashReportingEnabled());
        // Turning capture off puts back exactly the handler that was in place before.
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());

        // On again, then off and on under the app's own handler: a crash is recorded once, handed on.
        setCaptureUncaughtExceptions(true);
        drain();
        // The method reference wraps the agent's handler in a new object, the way an app
        // installing its own handler on top would.
        Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()::uncaughtException);
        setCaptureUncaughtExceptions(false);
        setCaptureUncaughtExceptions(true);
        drain();
        RuntimeException again = new RuntimeException("again");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), again);
        assertEquals(Arrays.asList(crash, again), handedOn);
        assertEquals(5, this.<List<?>>agent("errors").size());
    }

    @Test
    public void userDataAndProperties() throws Exception {
        init();
        setUserId("u1");
        setAge(30);
        setGender((byte) 1);
        // Gender 5 is ignored and 1 stays.
        setGender((byte) 5);
        setVersionName("1.2");
        UserProperties.setProperty("p", "a");
        UserProperties.addProperty("p", "b");
        // p goes from [a] to [a, b] to [a, b, c, d], since the duplicate b is not added. Removing
        // a and then c leaves [b, d].
        UserProperties.addPropertyValues("p", Arrays.asList("c", "d", "b"));
        UserProperties.removePropertyValue("p", "a");
        UserProperties.removePropertyValues("p", singletonList("c"));
        UserProperties.setPropertyValues("q", Arrays.asList("x", "y"));
        UserProperties.removeProperty("q");
        // A flagged property is stored with an empty value list, and the removed q is absent.
        UserProperties.flagProperty(UserProperties.SUBSCRIBER);
        drain();
        assertEquals("u1", agent("userId"));
        assertEquals(30, (int) agent("age"));
        assertEquals(1, (byte) agent("gender"));
        assertEquals("1.2", agent("versionName"));
        Map<String, List<String>> expected = new HashMap<>();
        expected.put("p", Arrays.asList("b", "d"));
        expected.put(UserProperties.SUBSCRIBER, emptyList());
        assertEquals(expected, agent("userProperties"));
    }

    @Test
    public void privacySettingsAndDeleteData() throws Exception {
        // A level set right after init holds at once and outlasts the builder's, which init queued.
        CountDownLatch held = new CountDownLatch(1);
        // Blocks the agent's queue until held is counted down, so the work init queues cannot run
        // yet.
        AgentImpl.getInstance().post(() -> assertTrue(await(held)));
        builder().setLogLevel(Log.VERBOSE).init(app, "KEY");
        // Applied at once while the queue is blocked: an empty breadcrumb logs nothing at ERROR.
        setLogLevel(Log.ERROR);
        logBreadcrumb("");
        assertFalse(logged("breadcrumb cannot be empty"));
        // Releases the queue so the builder's queued VERBOSE level and the later calls can run.
        held.countDown();
        assertTrue(setGpp("GPP", singleton(2)));
        assertEquals(singleton(2), ((GppConsent) getConsentData()).sectionIds);
        setDataSaleOptOut(true);
        setReportLocation(false);
        setSslPinningEnabled(true);
        setIncludeBackgroundSessionsInMetrics(true);
        // An intent result is stored with its params until deleteData.
        logIntentResult(1, new Intent("done"), params(1));
        logEventById("e");
        logBreadcrumb("b");
        drain();
        assertTrue(agent("dataSaleOptOut"));
        assertTrue(agent("sslPinning"));
        assertFalse(Components.getInstance().sessionOptions.captureLocation);
        assertTrue(Components.getInstance().sessionSetting.includeBackgroundSessions);
        assertEquals(1, ((List<?>) agent("intentResults")).size());
        // deleteData clears the stored events, intent results and breadcrumbs.
        deleteData();
        drain();
        for (String recorded : new String[]{"events", "intentResults", "breadcrumbs"}) {
            assertTrue(recorded, ((List<?>) agent(recorded)).isEmpty());
        }

        // The queued VERBOSE level has run by now, yet nothing is logged, so ERROR still holds.
        logBreadcrumb("");
        assertFalse(logged("breadcrumb cannot be empty"));
        setLogLevel(Log.WARN);
        drain();
        // With logging disabled, even the WARN-level warning is not written, and enabling it again
        // brings the warning back.
        setLogEnabled(false);
        logBreadcrumb("");
        assertFalse(logged("breadcrumb cannot be empty"));
        setLogEnabled(true);
        logBreadcrumb("");
        assertTrue(logged("breadcrumb cannot be empty"));
    }
}
