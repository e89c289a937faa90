package app.analytics;

/**
 * The result of logging an event.
 */
public enum LogResult {
    kFlurryEventFailed,
    /**
     * Returned once the event is queued, before it is actually stored.
     */
    kFlurryEventRecorded,
    kFlurryEventParamsCountExceeded,
    kFlurryEventParamsMismatched
}
