package com.game.bluewhale.recycle.bin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.game.bluewhale.recycle.bin.dialog.StartVipDialog;
import com.lxj.xpopup.XPopup;

/**
 * The launcher and upgrade screen: it opens the subscription popup.
 */
public class VipFirstActivity extends Activity {
    public static final String EXTRA_UPGRADE = "upgrade";

    /**
     * Opens the screen; the flag goes along as the EXTRA_UPGRADE extra.
     */
    public static void start(Context context, boolean upgrade) {
        Intent intent = new Intent(context, VipFirstActivity.class);
        intent.putExtra(EXTRA_UPGRADE, upgrade);
        // Starting an activity from a non-activity context needs a new task, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown from onCreate, so each time the activity is recreated the popup opens again.
        new XPopup.Builder(this).asCustom(new StartVipDialog(this, this)).show();
    }
}
