/*
 * Robolectric tests for the AdsManager singleton, run against a MobileAds whose fill can be
 * switched on and off. They cover interstitials cached across variant ids and reloaded after use,
 * rewarded and app-open ads, banner and native views, the click limit that turns ads off for
 * twelve hours, the VIP, in-app and country rules, and revenue and event logging. Before each test
 * the static instance and isShowingAd are cleared, and the manager is rebuilt from MyApp so it
 * reads preferences as a new process would. Analytics events are captured as text so tests can
 * match them exactly. Loads finish on the main looper, so tests idle it before reading cached ads.
 */
package com.game.bluewhale.recycle.bin.utils.AdsUtils;

import static lib.app.core.base.common.util.ads.EnumAdUnitId.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.game.bluewhale.recycle.bin.MyApp;
import com.game.bluewhale.recycle.bin.model.BlockCountryBean;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.analytics.AnalyticsAgent;
import app.recycle.core.AppSettings;
import app.storage.PrefsHelper;
import lib.app.core.base.common.util.ads.EnumAdUnitId;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * awaitEvent polls this list with sleeps, expecting events to arrive from another thread, so
     * the list must tolerate concurrent adds and reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Saved so tearDown can restore the default locale that the country test changes.
     */
    private final Locale locale = Locale.getDefault();
    private AdsManager ads;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        MobileAds.setFill(true);
        AppSettings.getInstance().setBlockCountries(null);
        // isShowingAd is static and outlives a test, so it is forced back to false.
        field("isShowingAd").set(null, false);
        restart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A TreeMap orders the parameters by key, so the captured text is stable, for example
        // "AD_CLICK{ad_type=INTERSTITIAL}".
        AnalyticsAgent.registerCallback((id, params) -> events.add(id + new TreeMap<>(params)));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** The app's AdsManager as a fresh process creates it. */
    private void restart() throws Exception {
        // Clearing the instance makes getInstance build a new manager, which rereads stored values
        // such as the click count and click time.
        field("instance").set(null, null);
        ads = AdsManager.getInstance(MyApp.getInstance());
    }

    private static Field field(String name) throws Exception {
        Field f = AdsManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private void awaitEvent(String expected) throws InterruptedException {
        // Gives up after 200 tries of 10 ms, about two seconds; the failure message lists the
        // events that did arrive.
        for (int i = 0; i < 200 && !events.contains(expected); i++) {
            Thread.sleep(10);
        }
        assertTrue(expected + " in " + events, events.contains(expected));
    }

    /**
     * Returns null when ads are switched off or the load gets no fill.
     */
    private InterstitialAd loadedInterstitial() {
        ads.loadInterstitials(activity, INTERSTITIAL_SUBS);
        idle();
        return ads.getInterstitial(activity, INTERSTITIAL_SUBS);
    }

    private boolean bannerShown() {
        LinearLayout banner = new LinearLayout(activity);
        ads.loadBanner(activity, activity, banner, NATIVE_MAIN);
        // A banner counts as shown only if it is visible and holds exactly one child, the AdView.
        return banner.getVisibility() == View.VISIBLE && banner.getChildCount() == 1;
    }

    @Test
    public void interstitialShowsFirstCachedVariantDropsItAndReloads() {
        // The first load gets no fill. The next variant's load then succeeds, and the same cached
        // ad is served under both ids.
        MobileAds.setFill(false);
        ads.loadInterstitial(activity, INTERSTITIAL_SUBS);
        MobileAds.setFill(true);
        idle();
        InterstitialAd ad = ads.getInterstitial(activity, INTERSTITIAL_SUBS);
        assertSame(ad, ads.getInterstitial(activity, INTERSTITIAL_SUBS_1));

        List<InterstitialAd> dismissed = new ArrayList<>();
        assertTrue(ads.showInterstitial(activity, INTERSTITIAL_SUBS, dismissed::add));
        ad.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        assertEquals(Collections.singletonList(ad), dismissed);
        // The cache empties as soon as the ad is dismissed, and the replacement arrives only after
        // the looper runs.
        assertNull(ads.getInterstitial(activity, INTERSTITIAL_SUBS));
        idle();
        InterstitialAd reloaded = ads.getInterstitial(activity, INTERSTITIAL_SUBS);
        assertNotNull(reloaded);
        assertNotSame(ad, reloaded);

        // A failed show ends like a dismissal.
        assertTrue(ads.showInterstitial(activity, INTERSTITIAL_SUBS, dismissed::add));
        reloaded.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError("expired"));
        assertEquals(List.of(ad, reloaded), dismissed);
        assertNull(ads.getInterstitial(activity, INTERSTITIAL_SUBS));
    }

    @Test
    public void failedInterstitialLoadsDropTheCachedAdAndTryTheNextVariantUpToTheSecond() throws Exception {
        // Nothing is cached yet, so the show returns false and the null callback is never reached.
        assertFalse(ads.showInterstitial(activity, INTERSTITIAL_SUBS, null));
        MobileAds.setFill(false);
        ads.loadInterstitial(activity, INTERSTITIAL_SUBS_1);
        MobileAds.setFill(true);
        idle();
        // A failed load drops the variant's cached ad and moves on to the next variant, so SUBS_2
        // is filled instead.
        assertNull(ads.getInterstitial(activity, INTERSTITIAL_SUBS_1));
        assertNotNull(ads.getInterstitial(activity, INTERSTITIAL_SUBS_2));

        restart();
        ads.loadInterstitial(activity, INTERSTITIAL_SUBS_2);
        idle();
        assertNotNull(ads.getInterstitial(activity, INTERSTITIAL_SUBS_2));
        // Once SUBS_2 fails too, nothing is loaded in its place, so the chain stops at the second
        // variant and SUBS has nothing to serve.
        MobileAds.setFill(false);
        ads.loadInterstitial(activity, INTERSTITIAL_SUBS_2);
        MobileAds.setFill(true);
        idle();
        assertNull(ads.getInterstitial(activity, INTERSTITIAL_SUBS));
    }

    @Test
    public void rewardedAdsGrantTheRewardAndReloadOnDismissal() {
        List<EnumAdUnitId> rewards = new ArrayList<>();
        // The first get returns null but starts the load; after idling, the ad is cached.
        assertNull(ads.getRewarded(activity, NATIVE_MAIN));
        assertNull(ads.getRewardedInterstitial(activity, INTERSTITIAL_SUBS));
        idle();
        RewardedAd rewarded = ads.getRewarded(activity, NATIVE_MAIN);
        RewardedInterstitialAd inter = ads.getRewardedInterstitial(activity, INTERSTITIAL_SUBS);

        assertTrue(ads.showRewarded(activity, NATIVE_MAIN, rewards::add));
        ads.showRewardedInterstitial(activity, inter, INTERSTITIAL_SUBS, rewards::add);
        // The reward listener is fired by hand, as the SDK would fire it; each grant passes its
        // unit id to the callback.
        rewarded.getOnUserEarnedRewardListener().onUserEarnedReward(new RewardItem() { });
        inter.getOnUserEarnedRewardListener().onUserEarnedReward(new RewardItem() { });
        assertEquals(List.of(NATIVE_MAIN, INTERSTITIAL_SUBS), rewards);

        rewarded.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        inter.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        idle();
        // A dismissal replaces the cached ad with a new one after the looper runs.
        assertNotSame(rewarded, ads.getRewarded(activity, NATIVE_MAIN));
        assertNotSame(inter, ads.getRewardedInterstitial(activity, INTERSTITIAL_SUBS));
        assertNotNull(ads.getRewarded(activity, NATIVE_MAIN));
        assertNotNull(ads.getRewardedInterstitial(activity, INTERSTITIAL_SUBS));

        // An ad that fails to show is replaced too.
        rewarded = ads.getRewarded(activity, NATIVE_MAIN);
        inter = ads.getRewardedInterstitial(activity, INTERSTITIAL_SUBS);
        ads.showRewarded(activity, NATIVE_MAIN, null);
        ads.showRewardedInterstitial(activity, inter, INTERSTITIAL_SUBS, null);
        rewarded.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError("expired"));
        inter.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError("expired"));
        idle();
        assertNotSame(rewarded, ads.getRewarded(activity, NATIVE_MAIN));
        assertNotSame(inter, ads.getRewardedInterstitial(activity, INTERSTITIAL_SUBS));
    }

    @Test
    public void appOpenAdShowsOnceOnTheCurrentActivityAndReloadsAfterDismissal() throws Exception {
        ActivityController<Activity> older = Robolectric.buildActivity(Activity.class).setup();
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        // Destroying the older activity leaves currentActivity pointing at the newer one.
        older.pause().stop().destroy();
        assertSame(current, field("currentActivity").get(ads));
        ads.loadAppOpenAd();
        idle();
        AppOpenAd ad = (AppOpenAd) field("appOpenAd").get(ads);
        // Loading again while an ad is cached keeps the cached ad.
        ads.loadAppOpenAd();
        idle();
        assertSame(ad, field("appOpenAd").get(ads));

        List<String> dismissed = new ArrayList<>();
        ads.showAppOpenAd(() -> dismissed.add("open"));
        // A second show while the first is on screen never runs its callback, so only "open" is
        // recorded.
        ads.showAppOpenAd(() -> dismissed.add("twice"));
        ad.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        assertEquals(List.of("open"), dismissed);
        // Dismissal clears the ad at once; the reload lands once the looper is idled.
        assertFalse(ads.isAppOpenAdLoaded());
        idle();
        assertTrue(ads.isAppOpenAdLoaded());
        AppOpenAd next = (AppOpenAd) field("appOpenAd").get(ads);
        assertNotSame(ad, next);

        ads.showAppOpenAd(() -> dismissed.add("failed"));
        // A failed show runs the callback and reloads, just as a dismissal does.
        next.getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError("expired"));
        assertEquals(List.of("open", "failed"), dismissed);
        idle();
        assertNotSame(next, field("appOpenAd").get(ads));
    }

    @Test
    public void bannerAndNativeAdsFillTheirViews() {
        LinearLayout banner = new LinearLayout(activity);
        ads.loadBanner(activity, activity, banner, NATIVE_MAIN);
        AdView adView = (AdView) banner.getChildAt(0);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(NATIVE_MAIN.getAdUnitId(), adView.getAdUnitId());
        // The adaptive width is the screen width in dp, truncated by the int cast: for example,
        // 1080 pixels at density 2.625 gives 411.
        assertEquals((int) (metrics.widthPixels / metrics.density), adView.getAdSize().getWidth());

        EnumAdUnitId[] keys = {NATIVE_MAIN, NATIVE_SCAN_MEDIA, NATIVE_RECYCLE, OPEN_START};
        // These are the states right after loadNative, before any fill. MAIN and SCAN_MEDIA are
        // GONE, RECYCLE is VISIBLE, and OPEN_START stays INVISIBLE but gets a placeholder tagged
        // noAdViewTag.
        int[] before = {View.GONE, View.GONE, View.VISIBLE, View.INVISIBLE};
        TemplateView[] views = new TemplateView[keys.length];
        for (int i = 0; i < keys.length; i++) {
            views[i] = new TemplateView(activity);
            views[i].setVisibility(View.INVISIBLE);
            ads.loadNative(activity, views[i], keys[i]);
            assertEquals(before[i], views[i].getVisibility());
            assertEquals(i == 3, views[i].findViewWithTag("noAdViewTag") != null);
        }
        idle();
        // Once filled, every view is visible and holds its native ad, the placeholder is gone, and
        // all share one background color.
        for (TemplateView view : views) {
            assertEquals(View.VISIBLE, view.getVisibility());
            assertNotNull(view.getNativeAd());
            assertNull(view.findViewWithTag("noAdViewTag"));
            assertEquals(0xFF394F82, ((ColorDrawable) view.getBackground()).getColor());
        }
    }

    @Test
    public void fiveClicksInTwelveHoursSwitchAdsOff() throws Exception {
        TemplateView view = new TemplateView(activity);
        ads.loadNative(activity, view, NATIVE_RECYCLE);
        InterstitialAd ad = loadedInterstitial();
        ads.showInterstitial(activity, INTERSTITIAL_SUBS, null);
        // One native click plus four interstitial clicks make five, and the fifth turns ads off at
        // once, so the next show fails.
        view.getNativeAd().performClick(null);
        for (int i = 0; i < 4; i++) {
            ad.getFullScreenContentCallback().onAdClicked();
        }
        assertFalse(ads.showInterstitial(activity, INTERSTITIAL_SUBS, null));

        restart();
        assertFalse(bannerShown());
        assertNull(loadedInterstitial());
        ads.loadNative(activity, new TemplateView(activity), NATIVE_MAIN);
        // An idle looper shows the native load posted nothing.
        assertTrue(ShadowLooper.shadowMainLooper().isIdle());

        // A click 11 hours ago is still inside the twelve-hour window. At 13 hours the window has
        // passed, ads return, and the stored click count resets to 0.
        PrefsHelper.put(AppSettings.adClickTimeKey, System.currentTimeMillis() - 11 * HOUR);
        restart();
        assertFalse(bannerShown());
        PrefsHelper.put(AppSettings.adClickTimeKey, System.currentTimeMillis() - 13 * HOUR);
        restart();
        assertTrue(bannerShown());
        assertEquals(0, PrefsHelper.get(AppSettings.adClickCountKey, -1));
    }

    @Test
    public void vipInAppAndBlockedCountriesSwitchAdsOff() {
        AppSettings.setVip(true);
        assertFalse(bannerShown());
        AppSettings.setVip(false);
        AppSettings.setInAppPurchased(true);
        assertFalse(bannerShown());
        AppSettings.setInAppPurchased(false);

        // Country rules use the default locale's country, US here. The shield list blocks ads only
        // once the channel matches the app's channelName. Removing US from the shield list brings
        // the banner back, and a no-ads list containing US hides it whatever the shield list says.
        // The data is changed in place after being passed in, so each bannerShown call sees the
        // current values.
        Locale.setDefault(Locale.US);
        BlockCountryBean.Data data = new BlockCountryBean().new Data();
        AppSettings.getInstance().setBlockCountries(List.of(data));
        data.setShieldCountry("US");
        assertTrue(bannerShown());
        data.setChannel(AppSettings.channelName);
        assertFalse(bannerShown());
        data.setShieldCountry("GB,FR");
        assertTrue(bannerShown());
        data.setNoAdsCountry("GB,US");
        assertFalse(bannerShown());
    }

    @Test
    public void paidEventsAreLoggedAndSummedAndAdEventsLogged() throws Exception {
        // The per-day total was started 24 hours ago, so this event starts a new day. The total
        // becomes 7000, not 12000. The logged value is in currency units: 7000 micros / 1,000,000
        // = 0.007.
        AppSettings.setAdPricePerDayTime(System.currentTimeMillis() - 24 * HOUR);
        AppSettings.setAdPricePerDay(5000);
        InterstitialAd ad = loadedInterstitial();
        ads.showInterstitial(activity, INTERSTITIAL_SUBS, null);
        ad.getOnPaidEventListener().onPaidEvent(new AdValue(1, "USD", 7000));
        awaitEvent("ad_revenue{ad_format=INTER, currency=USD, precisionType=1, value=0.007}");
        assertEquals(7000, AppSettings.getAdTotalPrice());
        assertEquals(7000, AppSettings.getAdPricePerDay());

        // 7000 + 4000 = 11000 micros crosses the revenue threshold. The threshold event logs 0.011
        // in the latest event's currency, and the running total resets to 0 while the per-day sum
        // keeps 11000.
        ad.getOnPaidEventListener().onPaidEvent(new AdValue(2, "EUR", 4000));
        awaitEvent("ad_revenue_threshold{currency=EUR, value=0.011}");
        assertEquals(0, AppSettings.getAdTotalPrice());
        assertEquals(11000, AppSettings.getAdPricePerDay());

        ad.getFullScreenContentCallback().onAdClicked();
        // The impression was logged when the ad was shown; the click is logged from the
        // onAdClicked callback.
        awaitEvent("AD_IMPRESSION{ad_type=INTERSTITIAL}");
        awaitEvent("AD_CLICK{ad_type=INTERSTITIAL}");
        ads.getRewarded(activity, NATIVE_MAIN);
        idle();
        RewardedAd rewarded = ads.getRewarded(activity, NATIVE_MAIN);
        ads.showRewarded(activity, NATIVE_MAIN, null);
        rewarded.getOnUserEarnedRewardListener().onUserEarnedReward(new RewardItem() { });
        awaitEvent("AD_REWARD{ad_type=REWARDED}");
    }
}
