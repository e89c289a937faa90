package app.analytics.internal;

import android.app.Application;
import android.content.Context;

/**
 * Creates the SDK's components at init and starts watching the app's activities for sessions.
 */
public final class SdkInitializer {

    private SdkInitializer() { /* no-op */ }

    public static void init() {
        // A fresh Components replaces any earlier one on every call.
        Components.instance = new Components();
        Context context = AppContext.get();
        // With any other context, or none, activities are not watched and no session follows them.
        if (context instanceof Application) {
            AgentImpl.getInstance().watchActivities((Application) context);
        }
    }
}
