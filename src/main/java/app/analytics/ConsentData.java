package app.analytics;

/**
 * Consent data the app hands to the agent.
 */
public class ConsentData {
}
