/*
 * Binds TipDialog's title, content and button fields, and routes button clicks to onViewClicked,
 * following ButterKnife's pattern. unbind nulls the fields, removes the listener and may run only
 * once.
 */
package com.game.bluewhale.recycle.bin.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.game.bluewhale.recycle.bin.R;

public class TipDialog_ViewBinding implements Unbinder {
    private TipDialog target;

    private View okView;

    @UiThread
    public TipDialog_ViewBinding(TipDialog target) {
        // The dialog is itself a View and serves as the lookup root.
        this(target, target);
    }

    @UiThread
    public TipDialog_ViewBinding(final TipDialog target, View source) {
        this.target = target;

        target.tipTitle = Utils.findRequiredViewAsType(source, R.id.tip_title, "field 'tipTitle'", TextView.class);
        target.tipContent = Utils.findRequiredViewAsType(source, R.id.tip_content, "field 'tipContent'", TextView.class);
        View view;
        // One lookup serves both the tipOk field and the click handler. castView then checks that
        // the view is a Button.
        view = Utils.findRequiredView(source, R.id.tip_ok, "field 'tipOk' and method 'onViewClicked'");
        target.tipOk = Utils.castView(view, R.id.tip_ok, "field 'tipOk'", Button.class);
        okView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TipDialog target = this.target;
        // Throws on a second unbind because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tipTitle = null;
        target.tipContent = null;
        target.tipOk = null;

        // Removing the listener frees the anonymous class that holds the dialog.
        okView.setOnClickListener(null);
        okView = null;
    }
}
