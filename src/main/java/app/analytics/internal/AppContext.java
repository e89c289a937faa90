package app.analytics.internal;

import android.content.Context;

/**
 * Keeps the application context given to init.
 */
public final class AppContext {
    private static volatile Context context;

    private AppContext() { /* no-op */ }

    public static void init(Context ctx) {
        // Keeps the application context so no Activity is held; a null ctx throws.
        context = ctx.getApplicationContext();
    }

    static Context get() {
        return context;
    }
}
