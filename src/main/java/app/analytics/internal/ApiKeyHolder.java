package app.analytics.internal;

/**
 * Holds the API key given to init; {@link #commit()} makes it the key the agent reports.
 */
public final class ApiKeyHolder {
    private static ApiKeyHolder instance;

    public volatile String apiKey;
    volatile String committedKey;

    private ApiKeyHolder() { /* no-op */ }

    public static synchronized ApiKeyHolder getInstance() {
        if (instance == null) {
            instance = new ApiKeyHolder();
        }
        return instance;
    }

    /**
     * Until this runs, AgentImpl.getApiKey returns null even when apiKey is set.
     */
    public void commit() {
        committedKey = apiKey;
    }
}
