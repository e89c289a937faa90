package lib.app.core.base.common.util.stats;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.analytics.AnalyticsAgent;
import app.analytics.Event;

/**
 * The app's door to the analytics agent, which is process-wide: the context may be null.
 */
public class AnalyticsHelper {
    public static final String AD_REVENUE = "ad_revenue";
    public static final String AD_REVENUE_THRESHOLD = "ad_revenue_threshold";
    public static final Event AD_CLICK = Event.AD_CLICK;
    public static final Event AD_IMPRESSION = Event.AD_IMPRESSION;
    public static final Event AD_REWARD = Event.AD_REWARD;

    private static final AnalyticsHelper instance = new AnalyticsHelper();

    /**
     * The context is ignored; every caller shares the one helper.
     */
    public static AnalyticsHelper getInstance(Context context) {
        return instance;
    }

    /**
     * Logs the event with the bundle's values as strings.
     */
    public void logEvent(String eventId, Bundle bundle) {
        Map<String, String> params = new HashMap<>();
        // A null bundle throws here.
        for (String key : bundle.keySet()) {
            // A null value becomes the text "null" rather than dropping the key.
            params.put(key, String.valueOf(bundle.get(key)));
        }
        AnalyticsAgent.logEventByIdWithParams(eventId, params);
    }

    /**
     * Logs one of the standard ad events with the type of the ad.
     */
    public void logAdEvent(Event event, String adType) {
        AnalyticsAgent.logEvent(event, new Event.EventParams().putString(Event.EventParam.AD_TYPE, adType));
    }
}
