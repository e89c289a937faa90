package lib.ui.nativead.template.style;

import android.graphics.drawable.ColorDrawable;

/**
 * How a native ad template is drawn.
 */
public class NativeAdStyle {
    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        private final NativeAdStyle style = new NativeAdStyle();

        public Builder withBackground(ColorDrawable background) {
            style.mainBackgroundColor = background;
            return this;
        }

        public NativeAdStyle build() {
            return style;
        }
    }
}
