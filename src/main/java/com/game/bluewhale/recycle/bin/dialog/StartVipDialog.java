/*
 * Shows the VIP offer popup with two subscription buttons and a close button. onCreate binds the
 * views, connects billing with this dialog as callback, fills the price labels from cached prefs
 * and preloads an interstitial ad. A purchase button starts billing for its SKU and remembers the
 * chosen type. A successful purchase dismisses the dialog and writes a prefs entry keyed by that
 * type. Every dismissal first asks the ad manager to show the preloaded interstitial, and
 * onDismiss disconnects billing.
 */
package com.game.bluewhale.recycle.bin.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.game.bluewhale.recycle.bin.R;
import com.game.bluewhale.recycle.bin.utils.AdsUtils.AdsManager;
import com.lxj.xpopup.core.CenterPopupView;

import app.recycle.core.AppSettings;
import app.recycle.core.billing.BillingConnector;
import app.recycle.core.billing.BillingManager;
import app.recycle.core.billing.SubscriptionPrefs;
import app.storage.PrefsHelper;
import lib.app.core.base.common.util.ads.EnumAdUnitId;

public class StartVipDialog extends CenterPopupView implements BillingConnector.ConnectCallback {
	/**
	 * Set only by the two-argument constructor; onCreate, the click handler and dismiss all pass
	 * it on.
	 */
	private Activity activity;

	@BindView(R.id.vip_btn_free_tip)
	public TextView btnFreeTip;

	@BindView(R.id.vip_btn_now_tip)
	public TextView btnNowTip;

	private BillingManager billingManager;
	private SubscriptionPrefs prefs;
	/**
	 * Holds the type of the last purchase button pressed; stays null until a purchase button is
	 * clicked.
	 */
	private String selectedType;

	private void preloadInterstitial() {
		AdsManager.getInstance(activity).loadInterstitial(activity, EnumAdUnitId.INTERSTITIAL_SUBS);
	}

	private void connectBilling() {
		billingManager = BillingManager.getInstance();
		AppSettings.getInstance().startBilling(activity, this);
	}


	/**
	 * Reads cached prices, falling back to "$59.99" when none is stored. Each tip resource string
	 * serves as the format pattern, with its price as the single argument.
	 */
	private void refreshPrices() {
		String freePrice = PrefsHelper.get(AppSettings.SKU_PRICE_FREE, "$59.99");
		String nowPrice = PrefsHelper.get(AppSettings.SKU_PRICE_NOW, "$59.99");
		String freeTip = activity.getString(R.string.vip_btn_free_tip);
		String nowTip = activity.getString(R.string.vip_btn_now_tip);
		btnFreeTip.setText(String.format(freeTip, freePrice));
		btnNowTip.setText(String.format(nowTip, nowPrice));
	}

	public StartVipDialog(@NonNull Context context) {
		super(context);
	}

	@Override
	public int getImplLayoutId() {
		return R.layout.dialog_start_vip;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Binding must come before refreshPrices, which writes to btnFreeTip and btnNowTip.
		ButterKnife.bind(this);
		prefs = SubscriptionPrefs.getInstance(activity);
		// Sets billingManager, which onViewClicked and onDismiss rely on.
		connectBilling();
		refreshPrices();
		preloadInterstitial();

	}

	@OnClick({R.id.vip_btn_free, R.id.vip_btn_now, R.id.vip_close})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.vip_btn_free:
				billingManager.purchase(activity, "recycle_image_free");
				// selectedType is set right after the purchase call, and onPurchaseSuccess later
				// reads it to build its prefs key.
				selectedType = SubscriptionPrefs.TYPE_FREE;
				break;
			case R.id.vip_btn_now:
				billingManager.purchase(activity, "recycle_image_annual");
				selectedType = SubscriptionPrefs.TYPE_NOW;
				break;
			case R.id.vip_close:
				dismiss();
				break;
		}
	}

	@Override
	public void onDismiss() {
		// billingManager is null if onCreate never ran.
		if (billingManager != null) {
			billingManager.disconnect(activity);
		}
		super.onDismiss();
	}

	@Override
	public void onResponse(int responseCode) {

	}

	@Override
	public void onPurchaseSuccess(Purchase purchase) {
		dismiss();
		// Writes an empty string under KEY_PURCHASE plus "_" plus the chosen type. If no purchase
		// button was pressed, Java string concatenation makes the suffix "null".
		prefs.putString(SubscriptionPrefs.KEY_PURCHASE + "_" + selectedType,"");
	}

	@Override
	public void onConnected() {
		AppSettings.getInstance().onBillingConnected(activity);
	}

	@Override
	public void onPricesLoaded() {
		// Re-reads the cached prices so the labels show whatever the prefs hold now.
		refreshPrices();
	}

	@Override
	public void dismiss() {
		// Every dismissal passes through here, including the close button and a successful
		// purchase, so each one attempts the interstitial before closing.
		AdsManager.getInstance(activity).showInterstitial(activity, EnumAdUnitId.INTERSTITIAL_SUBS, null);
		super.dismiss();

	}

	public StartVipDialog(@NonNull Context context, Activity activity) {
		super(context);
		this.activity = activity;
	}
}
