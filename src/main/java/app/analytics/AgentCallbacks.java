package app.analytics;

import java.util.Map;

/**
 * Callbacks the agent calls back on.
 */
public final class AgentCallbacks {

    private AgentCallbacks() { /* no-op */ }

    /**
     * Told of every event after the agent has recorded it.
     */
    public interface Callback {
        /**
         * Receives a read-only view of the event's parameters, as recorded.
         */
        void onEventLogged(String eventId, Map<String, String> params);
    }
}
