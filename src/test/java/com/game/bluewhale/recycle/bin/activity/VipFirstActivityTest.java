/*
 * Checks that the manifest's launcher is VipFirstActivity running under MyApp, and that the
 * activity opens straight onto a StartVipDialog as the first child of its content view, with the
 * default free-trial price shown.
 */
package com.game.bluewhale.recycle.bin.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.bluewhale.recycle.bin.MyApp;
import com.game.bluewhale.recycle.bin.R;
import com.game.bluewhale.recycle.bin.dialog.StartVipDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import app.recycle.core.AppSettingsTest;

@RunWith(RobolectricTestRunner.class)
public class VipFirstActivityTest {
    @Before
    public void setUp() throws Exception {
        AppSettingsTest.reset();
    }

    @Test
    public void appStartsOnUpgradePopup() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        String launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .getComponent().getClassName();
        assertEquals(VipFirstActivity.class.getName(), launcher);
        // reset() in setUp leaves the billing store with no subscription prices, so the popup
        // keeps the $59.99 default text asserted below.
        Activity a = Robolectric.buildActivity(VipFirstActivity.class).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof StartVipDialog);
        assertEquals("Free trial, then $59.99 per year",
                ((TextView) a.findViewById(R.id.vip_btn_free_tip)).getText().toString());
    }
}
