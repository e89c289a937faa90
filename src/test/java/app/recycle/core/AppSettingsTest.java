/*
 * Robolectric tests for the settings singleton. They cover the purchase check against the billing
 * store, which sets the VIP and subscription flags and records order ids, the redirect to the
 * upgrade screen when nothing is subscribed, and the offer and upload flags read from preferences.
 * reset() is public because other test classes call it in their own @Before, so every test starts
 * with fresh singletons, an empty billing store and cleared preferences. check() runs one purchase
 * check and drains the main looper so the store's answer is applied before anything is asserted.
 */
package app.recycle.core;

import static app.recycle.core.AppSettings.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingStore;
import com.game.bluewhale.recycle.bin.MyApp;
import com.game.bluewhale.recycle.bin.activity.VipFirstActivity;
import com.game.bluewhale.recycle.bin.utils.AdsUtils.AdsManager;

import butterknife.internal.DebouncingOnClickListener;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.*;
import java.util.*;

import app.recycle.core.billing.BillingManager;
import app.storage.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    /**
     * Drops the statics that outlive a test and the app's preferences; re-enables ButterKnife's
     * clicks, whose re-enabling post dies with a test's looper.
     */
    public static void reset() throws Exception {
        set(DebouncingOnClickListener.class, "enabled", true);
        set(AdsManager.class, "instance", null);
        set(BillingManager.class, "instance", null);
        set(AppSettings.class, "instance", null);
        // BillingStore's no-argument constructor is not public, so reflection builds a new store
        // to replace "current", dropping the purchases and subscriptions earlier tests added.
        Constructor<BillingStore> store = BillingStore.class.getDeclaredConstructor();
        store.setAccessible(true);
        set(BillingStore.class, "current", store.newInstance());
        // commit() writes synchronously, so the cleared preferences are in place before the test
        // body starts.
        MyApp.getInstance().getSharedPreferences("app_prefs", 0).edit().clear().commit();
    }

    /**
     * Passing null as the target works only for static fields; setAccessible lets private ones be
     * written too.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * The store answers through the main looper, so without the idle the flags and the broadcast
     * would not yet reflect this check.
     */
    private static void check(Activity a) {
        getInstance().checkPurchases(a);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void checkPurchasesSetsSubscriptionState() throws Exception {
        Activity a = Robolectric.buildActivity(VipFirstActivity.class).setup().get();
        List<Boolean> sent = new ArrayList<>();
        // The receiver records isVip() at the moment each broadcast arrives, so the list holds the
        // flag as each check left it.
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { sent.add(isVip()); }
        }, new IntentFilter(updateVipAction));
        setVip(true);
        check(a);
        // No purchase: VIP ends, the offer being over and nobody logged in.
        assertFalse(isVip());
        assertEquals("{}", PrefsHelper.get(subsOrderKey, ""));
        // A logged-in user keeps VIP with no purchase at all.
        PrefsHelper.put(loginKey, true);
        check(a);
        assertTrue(isVip());
        // VIP is cleared first, so the true that follows comes from the annual purchase alone.
        setVip(false);
        BillingStore.addPurchase(imageAnnualSku, "subs", "GPA.1", 1);
        check(a);
        assertTrue(isVip());

        BillingStore.addPurchase(subsRefer, "subs", "GPA.2", 2);
        BillingStore.addPurchase(adPurchaseSku, "inapp", "GPA.3", 1);
        check(a);
        assertTrue(isSubsNow());
        assertFalse(isSubsFree());
        assertFalse(isVip()); // the later, pending, free trial decides
        // Three entries: GPA.1 for the annual sku is kept from the earlier check, while GPA.2 and
        // GPA.3 are new, so orders accumulate by sku across checks.
        JSONObject orders = new JSONObject(PrefsHelper.get(subsOrderKey, ""));
        assertEquals(3, orders.length());
        assertEquals("GPA.2", orders.get(subsRefer));
        assertEquals("GPA.3", orders.get(adPurchaseSku));
        // One broadcast a check, sent once the store's answer has set the flags.
        assertEquals(List.of(false, true, true, false), sent);
    }

    @Test
    public void requireVipOpensUpgradeUnlessSubscribed() {
        Application app = RuntimeEnvironment.getApplication();
        // With no subscription, requireVip returns false and starts the upgrade screen.
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from an Application context,
        // not an activity.
        assertFalse(requireVip(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VipFirstActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(VipFirstActivity.EXTRA_UPGRADE, false));
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The free subscription alone is enough: the call passes and starts nothing.
        setSubsFree(true);
        assertTrue(requireVip(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offerAndUploadFollowTheirFlags() {
        AppSettings s = getInstance();
        // The offer needs the start flag. It is switched off by an offer time in the past, by an
        // in-app purchase, or by the end flag.
        assertFalse(s.isOfferAvailable());
        PrefsHelper.put(startOfferKey, true);
        assertTrue(s.isOfferAvailable());
        PrefsHelper.put(offerTimeKey, System.currentTimeMillis() - 1);
        assertFalse(s.isOfferAvailable());
        PrefsHelper.put(offerTimeKey, System.currentTimeMillis() + 60000);
        setInAppPurchased(true);
        assertFalse(s.isOfferAvailable());
        setInAppPurchased(false);
        // The offer time is still in the future here, so only the end flag turns the offer off.
        PrefsHelper.put(endOfferKey, true);
        assertFalse(s.isOfferAvailable());

        // An upload is pending only while its flag is set and the repair-success flag is not.
        assertFalse(s.isUploadPending());
        PrefsHelper.put(uploadKey, true);
        assertTrue(s.isUploadPending());
        PrefsHelper.put(repairSuccessKey, true);
        assertFalse(s.isUploadPending());
    }
}
