package com.game.bluewhale.recycle.bin;

import android.app.Application;

import com.game.bluewhale.recycle.bin.utils.AdsUtils.AdsManager;

import app.analytics.AnalyticsAgent;

/**
 * The application: starts the analytics SDK and the ads manager with the process.
 */
public class MyApp extends Application {
    private static final String ANALYTICS_API_KEY = "RECYCLE_BIN_ANALYTICS_KEY";
    /**
     * Null until onCreate has run.
     */
    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything started below that calls getInstance finds it.
        instance = this;
        new AnalyticsAgent.Builder().init(this, ANALYTICS_API_KEY);
        AdsManager.getInstance(this);
    }
}
