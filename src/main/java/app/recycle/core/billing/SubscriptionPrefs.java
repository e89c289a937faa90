/*
 * Holds string constants for subscription choices and a lazily created singleton whose putString
 * writes straight through to PrefsHelper, so each value goes into the app's single preference
 * file.
 */
package app.recycle.core.billing;

import android.content.Context;

import app.storage.PrefsHelper;

/**
 * Keys of the subscription choices, stored through PrefsHelper.
 */
public class SubscriptionPrefs {
    public static final String TYPE_FREE = "free";
    public static final String TYPE_NOW = "now";
    public static final String KEY_PURCHASE = "purchase";

    private static SubscriptionPrefs instance;

    public static SubscriptionPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SubscriptionPrefs();
        }
        return instance;
    }

    public void putString(String key, String value) {
        PrefsHelper.put(key, value);
    }
}
