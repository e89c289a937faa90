/*
 * Gathers the agent's configuration cells in one process-wide object: most are plain Setting
 * holders whose volatile value any thread can set and read, and a few subclasses add a flag or an
 * apply step. AgentImpl tasks write sessionSetting and sessionOptions through getInstance, and
 * ModuleRegistry forwards consent straight into AgentImpl.
 */
package app.analytics.internal;

import app.analytics.ConsentData;

/**
 * The agent's settings, created by {@link SdkInitializer#init()} and seeded from {@link SdkConfig}.
 */
public final class Components {
    /**
     * Volatile so an instance assigned on one thread is seen by the agent thread's tasks.
     */
    static volatile Components instance;

    public final SessionSetting sessionSetting = new SessionSetting();
    public final Setting<Long> eventSetting = new Setting<>();
    public final Setting<Long> errorSetting = new Setting<>();
    public final Setting<Long> timingSetting = new Setting<>();
    public final Setting<Integer> userSetting = new Setting<>();
    public final SessionOptions sessionOptions = new SessionOptions();
    public final Setting<Boolean> sessionConfig = new Setting<>();
    public final Setting<Boolean> sessionPolicy = new Setting<>();
    public final LocationSetting locationSetting = new LocationSetting();
    public final Setting<Long> consentSetting = new Setting<>();
    public final Setting<Integer> consentHandler = new Setting<>();
    public final ModuleRegistry moduleRegistry = new ModuleRegistry();
    public final Setting<Boolean> callbackSetting = new Setting<>();
    public final Setting<Integer> logSetting = new Setting<>();
    public final Setting<Boolean> cacheSetting = new Setting<>();

    Components() { /* no-op */ }

    /**
     * Null until {@link SdkInitializer#init()} has run.
     */
    public static Components getInstance() {
        return instance;
    }

    public static class Setting<T> {
        public volatile T value;

        public void set(T value) {
            this.value = value;
        }
    }

    public static final class SessionSetting extends Setting<Long> {
        public volatile boolean includeBackgroundSessions;

        public void setIncludeBackgroundSessions(boolean include) {
            includeBackgroundSessions = include;
        }
    }

    public static final class SessionOptions extends Setting<Float> {
        /** Whether location is captured and reported. */
        public volatile boolean captureLocation = true;
    }

    public static final class LocationSetting extends Setting<Integer> {
        /** The value in effect: the set value once applied. */
        public volatile Integer applied;

        /**
         * Until apply runs, applied stays null or keeps its earlier value even after set; set(3)
         * then apply() makes applied 3.
         */
        public void apply() {
            applied = value;
        }
    }

    public static final class ModuleRegistry extends Setting<Integer> {
        public void register(ConsentData consentData) {
            // Passes the consent straight to AgentImpl on the caller's thread, not through the
            // agent's queue; the registry's own value is left untouched.
            AgentImpl.setConsentData(consentData);
        }
    }
}
