// Stand-in for the popup library com.lxj.xpopup (not served here): the popup kind whose content
// sits in the middle of the screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public abstract class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    public BasePopupView show() {
        super.show();
        if (getChildCount() > 0) {
            ((LayoutParams) getChildAt(0).getLayoutParams()).gravity = Gravity.CENTER;
        }
        return this;
    }
}
