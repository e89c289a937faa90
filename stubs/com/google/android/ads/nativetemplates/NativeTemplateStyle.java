// Stand-in for the native ad templates (not served here): NativeTemplateStyle, how a TemplateView is drawn.
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * How a native ad template is drawn.
 */
public class NativeTemplateStyle {
    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        private final NativeTemplateStyle style = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            style.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return style;
        }
    }
}
