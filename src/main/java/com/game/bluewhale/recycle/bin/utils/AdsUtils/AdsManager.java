/*
 * Wraps the Google Mobile Ads SDK behind one process-wide object that loads, caches, shows and
 * reports banner, native, interstitial, rewarded, rewarded-interstitial and app-open ads.
 * Full-screen ads are loaded into maps keyed by EnumAdUnitId key, and show methods attach
 * callbacks that drop the used ad and load a replacement, while interstitial and native failures
 * walk a chain of numbered key variants. A persisted click counter with a 12-hour window, plus
 * several AppSettings flags, feed canShowAds(), which most load and show paths consult first. Paid
 * events from every format go through reportAdValue(), which logs revenue and keeps a running
 * total against a threshold. getInstance() must run before any load, because it creates the shared
 * request builder.
 */
package com.game.bluewhale.recycle.bin.utils.AdsUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.game.bluewhale.recycle.bin.MyApp;
import com.game.bluewhale.recycle.bin.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import lib.debug.tools.log.Logger;
import lib.app.core.base.common.util.ads.EnumAdUnitId;
import app.recycle.core.AppSettings;
import lib.app.core.base.common.util.AppUtils;
import lib.app.core.base.common.util.stats.AnalyticsHelper;
import lib.app.core.base.common.util.stats.RevenueTracker;
import app.storage.PrefsHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Registers itself in the constructor as both an activity lifecycle callback and a process
 * lifecycle observer, so the activity callbacks keep currentActivity up to date for the whole
 * process.
 */
public class AdsManager extends AdListener implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String TAG = "AdsManager";
    /**
     * Written once, under the class lock in getInstance().
     */
    private static AdsManager instance;

    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    /**
     * These labels are passed as the ad format to logAdEvent for click, impression and reward
     * events; the paid-event handlers use their own labels instead.
     */
    public static final String INTERSTITIAL_TYPE = "INTERSTITIAL";
    public static final String REWARDED_TYPE = "REWARDED";
    public static final String NATIVE_TYPE = "NATIVE";
    public static final String RINTERSTITIAL_TYPE = "RINTERSTITIAL";

    /**
     * Used by loadNative() as the native unit id in place of the requested one once the click
     * count reaches maxAdClickCount.
     */
    public static String fallbackNativeAdUnitId = "ca-app-pub-3940256099942544/2247696110";

    /**
     * Replaced by a new callback on every loadAppOpenAd() call that passes the loaded check.
     */
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Set when an activity starts or resumes and cleared only when that same activity is
     * destroyed; it is the host for app-open ads and the context for revenue analytics.
     */
    private Activity currentActivity;

    /**
     * Reached only through getInstance(), which builds requestBuilder after this returns, so
     * nothing here may start an ad load.
     */
    private AdsManager(Context context) {
        try {
            // A failure to initialise is logged and construction carries on, leaving the click
            // state below still restored.
            MobileAds.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.toString());
        }

        // Application.ActivityLifecycleCallbacks
        MyApp.getInstance().registerActivityLifecycleCallbacks(this);

        // LifecycleObserver
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // The click count and its window start survive restarts through PrefsHelper. A missing
        // value counts as zero clicks and "never initialised".
        adClickCount = PrefsHelper.get(AppSettings.adClickCountKey, 0);
        // Start of the current click-counting window in epoch milliseconds; zero means no window
        // has been stored yet.
        long savedInitTime = PrefsHelper.get(AppSettings.adClickTimeKey, 0L);
        Logger.debugTag(TAG, adClickCount);
        // First launch: the window starts now and the count keeps whatever was read, normally
        // zero.
        if (savedInitTime == 0) {
            PrefsHelper.put(AppSettings.adClickTimeKey, System.currentTimeMillis());
        } else {
            // The window is 12 hours: 12*60*60*1000 = 43,200,000 ms.
            long clickWindow = 12 * 60 * 60 * 1000;
            long distance = System.currentTimeMillis() - savedInitTime;
            // Example: a window stored 13 hours ago gives 46,800,000 > 43,200,000, so the window
            // restarts and the count is zeroed; at 11 hours the stored count carries over. The
            // window is checked only here, when the singleton is built.
            if (distance > clickWindow) {
                PrefsHelper.put(AppSettings.adClickTimeKey, System.currentTimeMillis());
                adClickCount = 0;
                PrefsHelper.put(AppSettings.adClickCountKey, adClickCount);
            }
        }
    }

    /**
     * Raised by native and interstitial clicks and written to PrefsHelper on each click; rewarded
     * and rewarded-interstitial clicks are not counted.
     */
    private int adClickCount = 0;
    /**
     * The click count at which canShowAds() stops all ads.
     */
    private final int maxAdClickCount = 5;

    /**
     * Shared by every load except banners, so all those requests are built from one builder
     * configuration.
     */
    private static AdRequest.Builder requestBuilder;

    /**
     * Each paid handler only tags the value with its format label, so method references can be
     * passed straight to setOnPaidEventListener.
     */
    private void onBannerPaid(AdValue adValue) {
        reportAdValue(adValue, "BANNER");
    }

    private void onNativePaid(AdValue adValue) {
        reportAdValue(adValue, "NATIVE");
    }

    private void onInterPaid(AdValue adValue) {
        reportAdValue(adValue, "INTER");
    }

    private void onOpenPaid(AdValue adValue) {
        reportAdValue(adValue, "OPEN");
    }

    private void onInterRPaid(AdValue adValue) {
        reportAdValue(adValue, "INTER_R");
    }

    private void onRewardPaid(AdValue adValue) {
        reportAdValue(adValue, "REWARD");
    }

    /**
     * Returns false while ads are gated even if an app-open ad is cached, which also makes
     * loadAppOpenAd() and showAppOpenAd() act as if nothing is loaded.
     */
    public boolean isAppOpenAdLoaded() {
        if (!canShowAds()) {
            return false;
        }

        return appOpenAd != null;
    }

    /**
     * Filled by the load callback and cleared on dismissal or a failed show.
     */
    private AppOpenAd appOpenAd = null;


    private long lastOpenAdTime = 0;


    /**
     * Same as loadAppOpenAd(); it loads only if no app-open ad is held.
     */
    public void preloadAppOpenAd() {
        loadAppOpenAd();
    }

    /**
     * One cached ad per key; a later successful load for the same key replaces the earlier ad.
     */
    private HashMap<String, InterstitialAd> interstitialAds = new HashMap<>();
    private HashMap<String, RewardedAd> rewardedAds = new HashMap<>();
    /**
     * A failed load stores a null value here, which get() reports the same as an absent key.
     */
    private HashMap<String, RewardedInterstitialAd> rewardedInterstitialAds = new HashMap<>();
    // 当前全屏激励插页广告
    private RewardedInterstitialAd currentRewardedInterstitialAd = null;

    /**
     * The gate is checked once for the whole batch; loadInterstitial() itself does not check it.
     */
    public void loadInterstitials(Activity activity, EnumAdUnitId... unitIds) {
        if (!canShowAds()) {
            return;
        }

        for (EnumAdUnitId unitId : unitIds) {
            loadInterstitial(activity, unitId);
        }
    }


    /**
     * List form of loadInterstitials() with the same single gate check.
     */
    private void loadInterstitialList(Activity activity, ArrayList<EnumAdUnitId> unitIds) {
        if (!canShowAds()) {
            return;
        }
        for (EnumAdUnitId unitId : unitIds) {
            loadInterstitial(activity, unitId);
        }
    }

    /**
     * List form of loadRewardedInterstitials().
     */
    public void loadRewardedInterstitialList(Activity activity, ArrayList<EnumAdUnitId> unitIds) {
        if (!canShowAds()) {
            return;
        }
        for (EnumAdUnitId unitId : unitIds) {
            loadRewardedInterstitial(activity, unitId);
        }
    }

    public void loadRewardedInterstitials(Activity activity, EnumAdUnitId... unitIds) {
        if (!canShowAds()) {
            return;
        }

        for (EnumAdUnitId unitId : unitIds) {
            loadRewardedInterstitial(activity, unitId);
        }
    }


    /**
     * List form of loadRewardedAds().
     */
    public void loadRewardedList(Activity activity, ArrayList<EnumAdUnitId> unitIds) {
        if (!canShowAds()) {
            return;
        }
        for (EnumAdUnitId unitId : unitIds) {
            loadRewarded(activity, unitId);
        }
    }

    public void loadRewardedAds(Activity activity, EnumAdUnitId... unitIds) {
        if (!canShowAds()) {
            return;
        }

        for (EnumAdUnitId unitId : unitIds) {
            loadRewarded(activity, unitId);
        }
    }

    /**
     * Returns false when ads are gated or when neither the key nor its _1 and _2 variants has a
     * cached ad; true means show() was called, not that the ad appeared.
     */
    public boolean showInterstitial(Activity activity, EnumAdUnitId unitId, InterstitialDismissListener adListener) {
        if (!canShowAds()) {
            return false;
        }

        InterstitialAd interstitialAd = getInterstitial(activity, unitId);
        if (interstitialAd != null) {
            // The callback is attached before show() so that dismissal, failure and click events
            // for this showing all reach it.
            setInterstitialCallback(activity, unitId, interstitialAd, adListener);
        } else {
            return false;
        }
        // The ad stays in interstitialAds until its dismissal callback removes it.
        interstitialAd.setOnPaidEventListener(this::onInterPaid);
        interstitialAd.show(activity);
        return true;
    }

    /**
     * Skips loading while an ad is held. The held ad is only cleared on dismissal or a failed show,
     * so at most one app-open ad is cached.
     */
    public void loadAppOpenAd() {
        if (isAppOpenAdLoaded()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // Called when an app open ad has loaded.
                Logger.debugTag(TAG, "Ad onAppOpenAdLoaded.");
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Called when an app open ad has failed to load.
                Logger.debugTag(TAG, "Ad onAppOpenAdFailedToLoad." + loadAdError.getMessage());
            }
        };

        // Needs requestBuilder, so getInstance() must have completed before this runs.
        AdRequest request = requestBuilder.build();
        // Loads with the application context and the fixed OPEN_START unit in portrait, so the ad
        // does not depend on any activity.
        AppOpenAd.load(
                MyApp.getInstance(), EnumAdUnitId.OPEN_START.getAdUnitId(), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Called after an app-open ad is dismissed or fails to show.
     */
    public interface OpenAdDismissListener {
        void onAdDismissed();
    }

    /**
     * Shows on currentActivity, which is null after the current activity is destroyed and before
     * the next one starts.
     */
    public void showAppOpenAd(OpenAdDismissListener listener) {
        // If an ad is already showing or none is loaded, load a new one instead.
        if (isShowingAd || !isAppOpenAdLoaded()) {
            Logger.debugTag(TAG, "OpenAd can not show ad.");
            // While an ad is on screen appOpenAd is still set, so this load returns at once; it
            // only starts a load when nothing is cached.
            loadAppOpenAd();
            return;
        }
        Log.d(TAG, "Will show ad.");
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The ad and flag are cleared before reloading, because loadAppOpenAd()
                        // skips loading while appOpenAd is non-null.
                        appOpenAd = null;
                        isShowingAd = false;
                        loadAppOpenAd();

                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show is handled as a dismissal: the unusable ad is dropped and
                        // reloaded, and the listener is called.
                        Logger.debugTag(TAG, "OpenAd failed to show: " + adError.getMessage());
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The flag is raised only once content is on screen, not when show() is
                        // called.
                        isShowingAd = true;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.setOnPaidEventListener(this::onOpenPaid);
        // Uses whichever activity the lifecycle callbacks last recorded.
        appOpenAd.show(currentActivity);
    }

    /**
     * Static, so the showing state belongs to the class rather than to the instance.
     */
    private static boolean isShowingAd = false;


    /**
     * Converts micro-units to whole currency units: 1,250,000 micros gives 1.25.
     */
    private double microsToValue(double valueMicros) {
        return new BigDecimal(valueMicros / 1000000).doubleValue();
    }

    /**
     * Builds an AD_REVENUE event from one paid event, passes the raw micros to RevenueTracker,
     * then adds them to the persisted running total.
     */
    private void reportAdValue(AdValue adValue, String type) {
        long value = adValue.getValueMicros();
        String currency = adValue.getCurrencyCode();
        int precisionType = adValue.getPrecisionType();
        Bundle bundle = new Bundle();
        bundle.putString("ad_format", type);
        bundle.putDouble("value", microsToValue(value));
        bundle.putString("currency", currency);
        bundle.putString("precisionType", String.valueOf(precisionType));
        // Uses currentActivity as the analytics context, so it reflects the activity shown at
        // payment time rather than the one that loaded the ad.
        AnalyticsHelper analytics = AnalyticsHelper.getInstance(currentActivity);
        analytics.logEvent(AnalyticsHelper.AD_REVENUE, bundle);

        // RevenueTracker receives micros, not the converted value sent to analytics.
        RevenueTracker.getInstance(currentActivity).addRevenue(value);

        // Threshold of 10,000 micros, which is 0.01 currency units. Example: a stored 7,000 plus a
        // payment of 4,500 gives 11,500, so a threshold event with value 0.0115 is logged and the
        // stored total goes back to 0; a stored 3,000 plus 4,500 is just saved as 7,500.
        long totalValue = AppSettings.getAdTotalPrice() + value;
        Logger.debugTag(TAG, "AdTotalValue:" + microsToValue(totalValue));
        if (totalValue >= 10000) {
            //达到峰值
            Bundle overBundle = new Bundle();
            overBundle.putDouble("value", microsToValue(totalValue));
            overBundle.putString("currency", currency);
            analytics.logEvent(AnalyticsHelper.AD_REVENUE_THRESHOLD, overBundle);
            AppSettings.setAdTotalPrice(0L);
        } else {
            //记录广告金额
            AppSettings.setAdTotalPrice(totalValue);
        }
    }


    /**
     * Loads the next numbered variant after a failed load. Example: key X fails, so the identifier
     * is X_ and X_1 is tried; X_1 fails, so X_2 is tried; X_2 fails, the number becomes 3 and the
     * chain stops.
     */
    private void retryWithNextVariant(Activity activity, EnumAdUnitId enumAdUnitId) {
        // Only the final character is checked, so a single trailing digit is read as the variant
        // number.
        String last = enumAdUnitId.getKey().substring(enumAdUnitId.getKey().length() - 1);
        boolean isNumber = AppUtils.isNumeric(last);
        int number = 0;
        String identifier = "";
        if (isNumber) {
            number = Integer.parseInt(last);
            identifier = enumAdUnitId.getKey().substring(0, enumAdUnitId.getKey().length() - 1);
        } else {
            identifier = enumAdUnitId.getKey() + "_";
        }
        number++;

        // Caps the chain at variant 2, matching the three keys getInterstitial() looks up.
        if (number > 2) {
            return;
        }

        // A variant key with no matching enum ends the chain silently.
        EnumAdUnitId nextAdUnitId = EnumAdUnitId.getEnumForKey(identifier + number);
        if (nextAdUnitId == null) {
            return;
        }

        // The interstitial type loads an interstitial, and every other type a native ad. Native
        // retries get a null TemplateView.
        if (enumAdUnitId.getType() == EnumAdUnitId.TYPE_INTERSTITIAL) {
            // The variant's ad is cached under its own key, where getInterstitial() finds it when
            // asked for the base key.
            loadInterstitial(activity, nextAdUnitId);
        } else {
            loadNative(activity, null, nextAdUnitId);
        }
    }

    /**
     * Looks up the key, then key_1, then key_2, and returns the first cached ad; it neither
     * removes the ad nor starts a load when all three miss.
     */
    public InterstitialAd getInterstitial(Activity activity, EnumAdUnitId enumAdUnitId) {
        InterstitialAd interstitialAd = null;
        EnumAdUnitId newEnumAdUnitId = null;
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                interstitialAd = interstitialAds.get(enumAdUnitId.getKey());
                // Resolved only to log the key of the ad that was found.
                newEnumAdUnitId = EnumAdUnitId.getEnumForKey(enumAdUnitId.getKey());
            } else {
                interstitialAd = interstitialAds.get(enumAdUnitId.getKey() + "_" + i);
                newEnumAdUnitId = EnumAdUnitId.getEnumForKey(enumAdUnitId.getKey() + "_" + i);
            }
            if (interstitialAd != null) {
                break;
            }
        }
        if (null != interstitialAd && newEnumAdUnitId != null)
            Logger.debugTag(TAG, "Get Interstitial: " + newEnumAdUnitId.getKey());
        return interstitialAd;
    }

    /**
     * On a miss this starts a gated load and returns null, so the caller gets an ad only on a
     * later call after the load completes.
     */
    public RewardedInterstitialAd getRewardedInterstitial(Activity activity, EnumAdUnitId enumAdUnitId) {
        RewardedInterstitialAd rewardedInterstitialAd = this.rewardedInterstitialAds.get(enumAdUnitId.getKey());

        if (rewardedInterstitialAd != null) {
            Logger.debugTag(TAG, "Get rewarded interstitial id: " + enumAdUnitId.getKey());
            return rewardedInterstitialAd;
        }

        loadRewardedInterstitials(activity, enumAdUnitId);
        return null;
    }

    /**
     * On a miss this calls loadRewarded() directly, with no canShowAds() check, and returns null
     * for this call.
     */
    public RewardedAd getRewarded(Activity activity, EnumAdUnitId enumAdUnitId) {

        RewardedAd rewardedAd = this.rewardedAds.get(enumAdUnitId.getKey());

        if (rewardedAd != null) {
            Logger.debugTag(TAG, "Get rewardedAd id: " + enumAdUnitId.getKey());
            return rewardedAd;
        }

        loadRewarded(activity, enumAdUnitId);
        return null;
    }

    /**
     * Has no gate check of its own; callers such as the variant chain and the dismissal path rely
     * on this to reload.
     */
    public void loadInterstitial(Activity activity, EnumAdUnitId enumAdUnitId) {
        InterstitialAd.load(
                activity, enumAdUnitId.getAdUnitId(), requestBuilder.build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        interstitialAds.put(enumAdUnitId.getKey(), interstitialAd);
                        Logger.debugTag(TAG, "Interstitial on Load: " + enumAdUnitId.getKey());
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load also drops any older ad cached under the same key before
                        // the next variant is tried.
                        interstitialAds.remove(enumAdUnitId.getKey());

                        retryWithNextVariant(activity, enumAdUnitId);
                        Logger.debugTag(TAG, "Interstitial Failed To Load: " + enumAdUnitId.getKey(), loadAdError.getMessage());
                    }
                }
        );
    }


    private void loadRewardedInterstitial(Activity activity, EnumAdUnitId enumAdUnitId) {
        RewardedInterstitialAd.load(
                activity, enumAdUnitId.getAdUnitId(), requestBuilder.build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull @NotNull RewardedInterstitialAd rewardedInterstitialAd) {
                        rewardedInterstitialAds.put(enumAdUnitId.getKey(), rewardedInterstitialAd);
                        Logger.debugTag(TAG, "RInterstitial on load: " + enumAdUnitId.getKey());
                    }

                    @Override
                    public void onAdFailedToLoad(@NotNull LoadAdError loadAdError) {
                        // Records the failure as a null entry rather than removing the key; no
                        // variant retry follows.
                        rewardedInterstitialAds.put(enumAdUnitId.getKey(), null);
                        Logger.debugTag(TAG, "RInterstitial failed to load: " + enumAdUnitId.getKey(), loadAdError.getMessage());
                    }
                }
        );
    }

    /**
     * Like loadInterstitial() but with no variant retry on failure.
     */
    private void loadRewarded(Activity activity, EnumAdUnitId enumAdUnitId) {
        RewardedAd.load(
                activity, enumAdUnitId.getAdUnitId(), requestBuilder.build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        Logger.debugTag(TAG, "Rewarded on loaded：" + enumAdUnitId.getKey());
                        rewardedAds.put(enumAdUnitId.getKey(), rewardedAd);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull @NotNull LoadAdError loadAdError) {
                        // Drops any older ad under this key, so getRewarded() will start a new
                        // load on its next miss.
                        rewardedAds.remove(enumAdUnitId.getKey());
                        Logger.debugTag(TAG, "Rewarded failed to loaded：" + enumAdUnitId.getKey(), loadAdError.getMessage());
                    }
                }
        );
    }

    public interface RewardedInterstitialListener {
        void onRewardEarned(EnumAdUnitId enumAdUnitId);
    }

    public interface RewardedListener {
        void onRewardEarned(EnumAdUnitId enumAdUnitId);
    }

    /**
     * Called with the shown ad on dismissal and also after a failed show.
     */
    public interface InterstitialDismissListener {
        void onAdDismissed(InterstitialAd interstitialAd);
    }

    /**
     * Converts the screen width from pixels to dp for an adaptive anchored banner. Example: 1080
     * px at density 2.625 gives 411 dp.
     */
    private AdSize getAdSize(Activity activity, Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Return the AdSize object.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Double-checked creation: only the first caller's context is used, and requestBuilder is set
     * right after the constructor returns.
     */
    public static AdsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager(context);
                    requestBuilder = new AdRequest.Builder();
                }
            }
        }
        return instance;
    }

    /**
     * Process-level start event; it only logs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d(TAG, "onStart");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Kept on start as well as resume so the field is set before an activity reaches the
        // foreground.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current activity's destroy clears the field.
        if (activity == currentActivity) {
            // Leaves the field pointing at a newer activity if an older one is destroyed later.
            currentActivity = null;
        }
    }

    /**
     * 加载 Banner 广告
     */
    public void loadBanner(Context context, Activity activity, LinearLayout banner, EnumAdUnitId unitId) {
        // Remove any previous ads.
        banner.removeAllViews();
        banner.setVisibility(View.GONE);
        if (!canShowAds()) {
            return;
        }
        banner.setVisibility(View.VISIBLE);

        // Create an ad view.
        AdView adView = new AdView(activity);
        // Banners use their own fresh request builder rather than the shared one.
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdUnitId(unitId.getAdUnitId());
        adView.setAdSize(getAdSize(activity, context));
        adView.setOnPaidEventListener(this::onBannerPaid);
        adView.loadAd(adRequest);
        banner.addView(adView);

    }

    /**
     * Sets the template's visibility or placeholder before the gate check, so these view changes
     * happen even when no ad will load.
     */
    public void loadNative(Activity activity, TemplateView templateView, EnumAdUnitId enumAdUnitId) {
        Logger.debugTag(TAG, "Load Native Id: " + enumAdUnitId.getKey());
        if (enumAdUnitId.getKey().equals(EnumAdUnitId.NATIVE_SCAN_MEDIA.getKey())
                || enumAdUnitId.getKey().equals(EnumAdUnitId.NATIVE_MAIN.getKey())) {
            // These two keys stay hidden until an ad arrives and the load listener makes the view
            // visible.
            templateView.setVisibility(View.GONE);
        } else if (enumAdUnitId.getKey().equals(EnumAdUnitId.NATIVE_RECYCLE.getKey())) {
            // This key's view is visible from the start.
            templateView.setVisibility(View.VISIBLE);
        } else {
            // Every other key shows a placeholder view, which is removed once an ad loads.
            addNoAdView(activity, templateView);
        }

        if (!canShowAds()) {
            return;
        }

        AdLoader.Builder builder;

        // At or above the click limit, this switches to the fallback unit id. In practice
        // canShowAds() has already returned by then, because it uses the same limit.
        if (adClickCount >= maxAdClickCount) {
            builder = new AdLoader.Builder(activity, fallbackNativeAdUnitId);
        } else {
            builder = new AdLoader.Builder(activity, enumAdUnitId.getAdUnitId());
        }

        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NotNull NativeAd nativeAd) {
                        ColorDrawable background = new ColorDrawable(0xFF394F82);
                        NativeTemplateStyle styles = new NativeTemplateStyle
                                .Builder()
                                .withMainBackgroundColor(background)
                                .build();
                        // Variant retries pass a null template, so the loaded ad is not placed in
                        // any view and only its paid listener is set.
                        if (null != templateView) {
                            removeNoAdView(templateView);
                            templateView.setVisibility(View.VISIBLE);
                            templateView.setStyles(styles);
                            templateView.setNativeAd(nativeAd);
                        }
                        // OnNativePaidValue
                        nativeAd.setOnPaidEventListener(AdsManager.this::onNativePaid);
                    }
                });


        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NotNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Logger.debugTag(TAG, "NativeAd Failed To Load：" + enumAdUnitId.getKey(), loadAdError.getMessage());
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Each click moves the counter towards the limit that canShowAds() enforces and is
                // persisted at once.
                adClickCount++;
                PrefsHelper.put(AppSettings.adClickCountKey, adClickCount);
                AnalyticsHelper.getInstance(activity).logAdEvent(AnalyticsHelper.AD_CLICK, NATIVE_TYPE);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.debugTag(TAG, "NativeAd impression: " + enumAdUnitId.getKey());
                AnalyticsHelper.getInstance(activity).logAdEvent(AnalyticsHelper.AD_IMPRESSION, NATIVE_TYPE);
            }
        });

        AdLoader adLoader = builder.build();
        // Needs requestBuilder, so getInstance() must have completed first.
        adLoader.loadAd(requestBuilder.build());
    }

    /**
     * Inflates a placeholder each time but adds it only when the template has no child with this
     * tag, so repeated calls leave one placeholder.
     */
    private void addNoAdView(Activity act, TemplateView adView) {
        View view = LayoutInflater.from(act).inflate(R.layout.view_no_native_ads, null);
        view.setTag(noAdViewTag);
        if (adView != null && adView.findViewWithTag(noAdViewTag) == null) {
            adView.addView(view);
        }
    }

    /**
     * Tag that marks the placeholder for lookup and removal.
     */
    private final String noAdViewTag = "noAdViewTag";

    /**
     * Removes the placeholder that addNoAdView() tagged.
     */
    private void removeNoAdView(TemplateView adView) {
        if (adView != null) {
            adView.removeView(adView.findViewWithTag(noAdViewTag));
        }
    }

    /**
     * 资源加载优先级
     */
    private boolean loadAdVariant(Activity activity, EnumAdUnitId enumAdUnitId) {
        EnumAdUnitId newEnumAdUnitId = enumAdUnitId;
        String last = unitIdLastWords(enumAdUnitId);
        boolean isNumber = AppUtils.isNumeric(last);
        if (isNumber) {
            newEnumAdUnitId = EnumAdUnitId.getEnumForKey(enumAdUnitId.getKey().substring(0,
                    enumAdUnitId.getKey().length() - 2));
        }

        if (newEnumAdUnitId == null) {
            return false;
        }

        // The same interstitial-or-native rule as retryWithNextVariant.
        if (enumAdUnitId.getType() == EnumAdUnitId.TYPE_INTERSTITIAL) {
            loadInterstitial(activity, newEnumAdUnitId);
        } else {
            loadNative(activity, null, newEnumAdUnitId);
        }

        return true;
    }

    /**
     * Attaches the content callback that counts clicks, logs impressions, and on dismissal or
     * failed show tells the listener, drops the used ad and loads a replacement.
     */
    private void setInterstitialCallback(
            Activity activity, EnumAdUnitId enumAdUnitId, InterstitialAd interstitialAd,
            InterstitialDismissListener listener) {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adClickCount++;
                PrefsHelper.put(AppSettings.adClickCountKey, adClickCount);
                AnalyticsHelper.getInstance(activity).logAdEvent(AnalyticsHelper.AD_CLICK, INTERSTITIAL_TYPE);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (listener != null) {
                    // The listener runs before the ad is removed and the reload starts.
                    listener.onAdDismissed(interstitialAd);
                }
                // Removed by value because the shown ad may be cached under a variant key such as
                // X_1 rather than the key the caller passed.
                interstitialAds.values().remove(interstitialAd);
                // Passes the caller's key, so a show of X reloads X even when the ad came from
                // X_1.
                loadAdVariant(activity, enumAdUnitId);

                super.onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show is handled as a dismissal, so the caller goes on and the ad is
                // replaced.
                onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AnalyticsHelper.getInstance(activity).logAdEvent(AnalyticsHelper.AD_IMPRESSION, INTERSTITIAL_TYPE);
            }
        });
    }

    /**
     * Has no canShowAds() check, so rewarded ads can still be shown once the click limit or a
     * settings flag would block other formats.
     */
    public boolean showRewarded(
            Activity activity, EnumAdUnitId unitId,
            RewardedListener adListener) {
        RewardedAd rewardedAd = getRewarded(activity, unitId);
        if (rewardedAd == null) {
            return false;
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Logger.debugTag(TAG, "Rewarded on dismissed: " + unitId.getKey());
                // The used ad is removed and the same unit reloaded, also after a failed show.
                rewardedAds.remove(unitId.getKey());
                loadRewarded(activity, unitId);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AnalyticsHelper.getInstance(activity).logAdEvent(AnalyticsHelper.AD_CLICK, REWARDED_TYPE);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NotNull AdError adError) {
                Logger.debugTag(TAG, "Rewarded failed to show: " + unitId.getKey(), adError);
                onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AnalyticsHelper.getInstance(activity).logAdEvent(AnalyticsHelper.AD_IMPRESSION, REWARDED_TYPE);
            }
        });
        rewardedAd.setOnPaidEventListener(this::onRewardPaid);
        // The reward listener is separate from the content callback, so the reward is reported
        // independently of dismissal.
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                Logger.debugTag(TAG, "Rewarded on earned: " + unitId.getKey());
                if (adListener != null) {
                    adListener.onRewardEarned(unitId);
                }
                AnalyticsHelper.getInstance(activity).logAdEvent(AnalyticsHelper.AD_REWARD, REWARDED_TYPE);
            }
        });

        return true;
    }

    /**
     * Shows an ad the caller already holds, usually from getRewardedInterstitial(); the key must
     * be the one it was cached under, since dismissal removes and reloads by that key.
     */
    public void showRewardedInterstitial(
            Activity activity, RewardedInterstitialAd rewardedInterstitialAd, EnumAdUnitId enumAdUnitId,
            RewardedInterstitialListener adListener) {
        if (rewardedInterstitialAd == null) {
            return;
        }
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Logger.debugTag(TAG, "RInterstitial on dismissed: " + enumAdUnitId.getKey());
                // The used ad is dropped and the same key reloaded, also after a failed show.
                rewardedInterstitialAds.remove(enumAdUnitId.getKey());
                loadRewardedInterstitial(activity, enumAdUnitId);

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AnalyticsHelper.getInstance(activity).logAdEvent(AnalyticsHelper.AD_CLICK, RINTERSTITIAL_TYPE);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NotNull AdError adError) {
                Logger.debugTag(TAG, "RInterstitial failed to show: " + enumAdUnitId.getKey(), adError);
                onAdDismissedFullScreenContent();

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AnalyticsHelper.getInstance(activity).logAdEvent(AnalyticsHelper.AD_IMPRESSION, RINTERSTITIAL_TYPE);
            }
        });

        rewardedInterstitialAd.setOnPaidEventListener(this::onInterRPaid);
        rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                if (adListener != null) {
                    adListener.onRewardEarned(enumAdUnitId);
                }
                AnalyticsHelper.getInstance(activity).logAdEvent(AnalyticsHelper.AD_REWARD, RINTERSTITIAL_TYPE);
            }
        });

    }


    public void cleanup() {

    }

    // 广告末位优先级
    private String unitIdLastWords(EnumAdUnitId enumAdUnitId) {
        return enumAdUnitId.getKey().substring(enumAdUnitId.getKey().length() - 1,
                enumAdUnitId.getKey().length());
    }

    // 点击次数达到上限或处于受限状态时不加载广告
    private boolean canShowAds() {
        // The click limit is checked first; the AppSettings flags and the AppUtils block follow,
        // and any one of them blocks ads.
        if (adClickCount >= maxAdClickCount) return false;

        if (AppSettings.isVip()) {
            return false;
        }
        if (AppSettings.isInAppPurchased()) {
            return false;
        }
        if (AppSettings.isAdDisabled()) {
            return false;
        }
        return !AppUtils.shouldBlockAds();

    }

}
