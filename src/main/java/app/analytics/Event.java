package app.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Standard events, each with the parameters it must carry and those it should carry.
 */
public enum Event {
    /**
     * Each ad event must carry AD_TYPE and has no recommended parameters.
     */
    AD_CLICK(new EventParam[]{EventParam.AD_TYPE}, new EventParam[0]),
    AD_IMPRESSION(new EventParam[]{EventParam.AD_TYPE}, new EventParam[0]),
    AD_REWARD(new EventParam[]{EventParam.AD_TYPE}, new EventParam[0]);

    /**
     * The arrays are stored as passed, not copied, and are shared by every caller.
     */
    public final EventParam[] mandatoryParams;
    public final EventParam[] recommendedParams;

    Event(EventParam[] mandatoryParams, EventParam[] recommendedParams) {
        this.mandatoryParams = mandatoryParams;
        this.recommendedParams = recommendedParams;
    }

    /**
     * A standard event parameter.
     */
    public static final class EventParam {
        public static final EventParam AD_TYPE = new EventParam("ad_type");

        public final String name;

        private EventParam(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The parameters of one standard event, keyed by {@link EventParam} or by a plain name.
     */
    public static class EventParams {
        /**
         * EventParam keeps identity equality, so AD_TYPE and the string "ad_type" are two separate
         * keys and can both be present.
         */
        private final Map<Object, String> params = new HashMap<>();

        public EventParams putString(EventParam param, String value) {
            params.put(param, value);
            return this;
        }

        public EventParams putString(String name, String value) {
            params.put(name, value);
            return this;
        }

        /**
         * Returns the live map, so changes to it change these parameters.
         */
        public Map<Object, String> getParams() {
            return params;
        }
    }
}
