package app.analytics.internal;

import android.util.Log;

/**
 * The SDK's built-in configuration, seeded into {@link Components} at init. Nothing is uploaded by
 * this SDK, so uploading stays off.
 */
public final class SdkConfig {
    /**
     * Created on first use by getInstance and never replaced afterwards.
     */
    private static SdkConfig instance;

    public final long sessionInterval = 10000L;
    public final long eventInterval = 1000L;
    public final long pollInterval = 60000L;
    public final long retryInterval = 30000L;
    public final int logConfig = Log.WARN;
    public final float sampleRate = 1.0f;
    public final boolean captureLocation = true;
    public final boolean uploadEnabled = false;
    public final int batchSize = 50;
    public final long batchInterval = 60000L;
    public final int maxEvents = 1000;
    public final int crashConfig = 0;
    public final boolean crashEnabled = false;
    public final int crashLimit = 10;
    public final boolean crashUpload = false;

    private SdkConfig() { /* no-op */ }

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }
}
