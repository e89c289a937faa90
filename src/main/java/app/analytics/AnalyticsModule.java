package app.analytics;

import android.content.Context;

/**
 * A module added to the agent with the Builder; initialised with the context at init.
 */
public interface AnalyticsModule {
    /**
     * InitModulesTask calls this for each module in list order.
     */
    void init(Context context);
}
