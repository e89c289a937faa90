/*
 * Tests the settings dialog's two buttons. Manage opens the Play Store page for the subscription
 * that the current flags select, and upgrade opens VipFirstActivity.
 */
package com.game.bluewhale.recycle.bin.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.game.bluewhale.recycle.bin.R;
import com.game.bluewhale.recycle.bin.activity.VipFirstActivity;
import com.lxj.xpopup.XPopup;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.recycle.core.AppSettings;
import app.recycle.core.AppSettingsTest;

@RunWith(RobolectricTestRunner.class)
public class SettingCancelDialogTest {
    @Before
    public void setUp() throws Exception {
        AppSettingsTest.reset();
    }

    /**
     * The intent must be a VIEW aimed at the Play Store package, and its URI must carry the sku
     * and this app's package name as query parameters.
     */
    private static void assertStorePage(Activity a, String sku) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("com.android.vending", i.getPackage());
        assertEquals(sku, i.getData().getQueryParameter("sku"));
        assertEquals(a.getPackageName(), i.getData().getQueryParameter("package"));
    }

    @Test
    public void manageOpensCurrentSubscriptionAndUpgradeOpensVip() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new XPopup.Builder(a).asCustom(new SettingCancelDialog(a, a)).show();
        View manage = a.findViewById(R.id.dialog_manage);
        manage.performClick();
        // With neither subscription flag set, the sku sent is "nodata!".
        assertStorePage(a, "nodata!");
        AppSettings.setSubsNow(true);
        manage.performClick();
        assertStorePage(a, "recycle_image_annual");
        // subsNow is still set here, so when both flags are on, the free sku wins over the annual
        // one.
        AppSettings.setSubsFree(true);
        manage.performClick();
        assertStorePage(a, "recycle_image_free");
        a.findViewById(R.id.dialog_upgrade).performClick();
        assertEquals(VipFirstActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
