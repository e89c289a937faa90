// Stand-in for the popup library com.lxj.xpopup (not served here): the base popup, a FrameLayout
// laid over the activity's content while it shows.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    /**
     * The context of the builder that opened this popup; set by XPopup.Builder.asCustom.
     */
    public Context host;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    public abstract int getImplLayoutId();

    /**
     * Called once, after the layout has been inflated into the popup and the popup is shown.
     */
    public void onCreate() {
    }

    /**
     * Called after the popup has been taken off the screen.
     */
    public void onDismiss() {
    }

    /**
     * Puts the popup over the content of the host activity; the first show inflates the layout
     * and calls onCreate. Showing a popup that already shows does nothing.
     */
    public BasePopupView show() {
        if (getParent() != null) {
            return this;
        }
        Activity activity = findActivity(host != null ? host : getContext());
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (!created) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
        }
        // No shade, animation, or dismiss on back press or outside touch here, unlike XPopup,
        // which does these by default.
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (!created) {
            created = true;
            onCreate();
        }
        return this;
    }

    /**
     * Takes the popup off the screen and calls onDismiss; nothing happens when it is not showing.
     */
    public void dismiss() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        onDismiss();
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("a popup needs an activity to show over");
        }
        return (Activity) context;
    }
}
