/*
 * Shows a centered popup with two actions: managing the current subscription in the Play Store, or
 * opening the VIP purchase screen. onCreate registers this class as the click listener for both
 * buttons. onClick picks a SKU from the AppSettings subscription flags and passes it to
 * openSubscriptionPage, which builds a Play Store link and launches it.
 */
package com.game.bluewhale.recycle.bin.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import com.game.bluewhale.recycle.bin.R;
import com.game.bluewhale.recycle.bin.activity.VipFirstActivity;
import com.lxj.xpopup.core.CenterPopupView;

import app.recycle.core.AppSettings;

public class SettingCancelDialog extends CenterPopupView implements View.OnClickListener {
    /**
     * Launches both the Play Store intent and the VIP screen. The Context given to super only
     * backs the popup view itself.
     */
    private final Activity activity;

    public SettingCancelDialog(@NonNull Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_setting_subs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        findViewById(R.id.dialog_manage).setOnClickListener(this);
        findViewById(R.id.dialog_upgrade).setOnClickListener(this);
    }

    // Opens the Play Store subscription management page for the given SKU.
    public void openSubscriptionPage(Context context, String skuId) {
        // skuId and the app's package name are joined into the query without encoding. For
        // example, skuId recycle_image_free gives ...subscriptions?sku=recycle_image_free&package=
        // followed by this app's package name.
        String url = "https://play.google.com/store/account/subscriptions?sku=" + skuId + "&package=" + context.getPackageName();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the intent to the Play Store package keeps the link from opening in another app.
        // If that package is not installed, startActivity throws ActivityNotFoundException.
        intent.setPackage("com.android.vending");
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_manage) {
            // isSubsFree is tested before isSubsNow, so when both flags are true the free SKU is
            // used.
            if (AppSettings.isSubsFree()) {
                openSubscriptionPage(activity, "recycle_image_free");
            } else if (AppSettings.isSubsNow()) {
                openSubscriptionPage(activity, "recycle_image_annual");
            } else {
                // Reached only when neither subscription flag is set; this literal string is sent
                // as the SKU.
                openSubscriptionPage(activity, "nodata!");
            }
        } else if (id == R.id.dialog_upgrade) {
            VipFirstActivity.start(activity, true);
        } else {
            dismiss();
        }
    }
}
