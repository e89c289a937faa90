/*
 * Tests the upgrade popup. It shows default prices until the billing store answers, then the
 * store's own prices. Either plan button starts a purchase flow, and a completed purchase closes
 * the popup. The close button shows a cached interstitial and drops the billing connection.
 * Subscription flags change only through the purchase check that a new popup's connection runs,
 * not at purchase time.
 */
package com.game.bluewhale.recycle.bin.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.android.billingclient.api.BillingStore;
import com.game.bluewhale.recycle.bin.R;
import com.game.bluewhale.recycle.bin.activity.VipFirstActivity;
import com.game.bluewhale.recycle.bin.utils.AdsUtils.AdsManager;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.lxj.xpopup.XPopup;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import app.recycle.core.AppSettings;
import app.recycle.core.AppSettingsTest;
import app.storage.PrefsHelper;
import lib.app.core.base.common.util.ads.EnumAdUnitId;

@RunWith(RobolectricTestRunner.class)
public class StartVipDialogTest {
    @Before
    public void setUp() throws Exception {
        AppSettingsTest.reset();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * buyOnNextFlow makes the next purchase flow succeed with that order id. Idling delivers the
     * result, and the popup has then closed, so its close button is gone.
     */
    private static Activity buy(int button, String orderId) {
        BillingStore.buyOnNextFlow(orderId);
        Activity a = Robolectric.buildActivity(VipFirstActivity.class).setup().get();
        a.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(a.findViewById(R.id.vip_close));
        return a;
    }

    @Test
    public void showsStorePricesAndBuysBothPlans() {
        BillingStore.addSubscription(AppSettings.subsRefer, "$9.99");
        BillingStore.addSubscription(AppSettings.imageAnnualSku, "$29.99");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new XPopup.Builder(a).asCustom(new StartVipDialog(a, a)).show();
        // The store has not answered yet, so the default price shows until the looper is idled.
        assertEquals("Subscribe now for $59.99 per year", text(a, R.id.vip_btn_now_tip));
        ShadowLooper.idleMainLooper();
        assertEquals("Free trial, then $9.99 per year", text(a, R.id.vip_btn_free_tip));
        assertEquals("Subscribe now for $29.99 per year", text(a, R.id.vip_btn_now_tip));
        a.findViewById(R.id.vip_btn_free).performClick(); // the user cancels in the store
        ShadowLooper.idleMainLooper();
        // The popup stays open and purchase_free is never written.
        assertNotNull(a.findViewById(R.id.vip_close));
        assertNull(PrefsHelper.get("purchase_free", null));

        buy(R.id.vip_btn_free, "GPA.1");
        // After a purchase the key is present with an empty value; before any purchase, get
        // returns the null default.
        assertEquals("", PrefsHelper.get("purchase_free", null));
        buy(R.id.vip_btn_now, "GPA.2");
        assertEquals("", PrefsHelper.get("purchase_now", null));
        // Buying alone does not set the subscription flags.
        assertFalse(AppSettings.isSubsNow());
        // The next popup's connection checks the purchases.
        Robolectric.buildActivity(VipFirstActivity.class).setup();
        assertTrue(AppSettings.isSubsFree());
        assertTrue(AppSettings.isSubsNow());
    }

    @Test
    public void closeShowsLoadedInterstitialAndDisconnects() {
        Activity a = Robolectric.buildActivity(VipFirstActivity.class).setup().get();
        // Showing the popup opens exactly one billing connection, and closing it brings the count
        // back to 0.
        assertEquals(1, BillingStore.connections());
        InterstitialAd ad = AdsManager.getInstance(a).getInterstitial(a, EnumAdUnitId.INTERSTITIAL_SUBS);
        // The interstitial gets a content callback only once it is shown, so its presence after
        // the click proves the close showed the ad.
        assertNull(ad.getFullScreenContentCallback());
        a.findViewById(R.id.vip_close).performClick();
        assertNotNull(ad.getFullScreenContentCallback());
        assertNull(a.findViewById(R.id.vip_close));
        assertEquals(0, BillingStore.connections());
    }
}
