package app.analytics;

/**
 * Listens for agent notifications.
 */
public interface EventListener {
    /**
     * Called when a new session begins, not when a running one continues.
     */
    void onSessionStarted();
}
