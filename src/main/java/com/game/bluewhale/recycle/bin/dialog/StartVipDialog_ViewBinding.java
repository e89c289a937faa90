/*
 * Binds StartVipDialog's two price labels and routes clicks on its three buttons to onViewClicked,
 * following ButterKnife's binding pattern. unbind reverses this: it clears the fields and
 * listeners and drops the target, and it may run only once.
 */
package com.game.bluewhale.recycle.bin.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.game.bluewhale.recycle.bin.R;

public class StartVipDialog_ViewBinding implements Unbinder {
	private StartVipDialog target;

	private View freeView;
	private View nowView;
	private View closeView;

	@UiThread
	public StartVipDialog_ViewBinding(StartVipDialog target) {
		// The dialog is itself a View, so it serves as the root for the view lookups.
		this(target, target);
	}

	@UiThread
	public StartVipDialog_ViewBinding(final StartVipDialog target, View source) {
		this.target = target;

		// Throws if the id is missing from the layout or the view is not a TextView.
		target.btnFreeTip =Utils.findRequiredViewAsType(source,
			R.id.vip_btn_free_tip, "field 'btnFreeTip'", TextView.class);
		target.btnNowTip =Utils.findRequiredViewAsType(source,
			R.id.vip_btn_now_tip, "field 'btnNowTip'", TextView.class);
		 View view;
		view= Utils.findRequiredView(source, R.id.vip_btn_free,  "method 'onViewClicked'");
				freeView=view;
				// The debouncing listener drops a repeat click that arrives before the debounce
				// resets, so a double tap does not start two purchases.
				view.setOnClickListener(new DebouncingOnClickListener() {
					@Override
					public void doClick(View p0) {
						target.onViewClicked(p0);
					}
				});

		view = Utils.findRequiredView(source, R.id.vip_btn_now,        "method 'onViewClicked'");
				view.setOnClickListener(new DebouncingOnClickListener() {
					@Override
					public void doClick(View p0) {
						target.onViewClicked(p0);
					}
				});
		nowView=view;
		view = Utils.findRequiredView(source, R.id.vip_close,
  "method 'onViewClicked'");
				view.setOnClickListener(new DebouncingOnClickListener() {
					@Override
					public void doClick(View p0) {
						target.onViewClicked(p0);
					}
				});
				// The three views are kept so unbind can remove their listeners.
				closeView = view;
	}

	@Override
	@CallSuper
	public void unbind() {
		StartVipDialog target = this.target;
		// A second call throws, because target is cleared on the first call.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.btnFreeTip = null;
		target.btnNowTip = null;

		// Removing the listeners releases the anonymous classes that hold the dialog.
		freeView.setOnClickListener(null);
		freeView = null;
		nowView.setOnClickListener(null);
		nowView = null;
		closeView.setOnClickListener(null);
		closeView = null;
	}
}
