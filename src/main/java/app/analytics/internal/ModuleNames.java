package app.analytics.internal;

/**
 * Decides which modules may be added to the agent.
 */
public final class ModuleNames {

    private ModuleNames() { /* no-op */ }

    /**
     * A module is valid when its class has a canonical name (anonymous and local classes have none).
     */
    public static boolean isValid(String canonicalName) {
        // Null is the only invalid value; an empty name still counts as valid.
        return canonicalName != null;
    }
}
