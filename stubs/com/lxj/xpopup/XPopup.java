// Stand-in for the popup library com.lxj.xpopup (not served here): the builder that opens a
// custom popup over the current activity.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Hands back the popup to show; it opens over the activity that this builder was made with.
         */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.host = context;
            return popupView;
        }
    }
}
