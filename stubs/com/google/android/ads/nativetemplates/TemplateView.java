// Stand-in for the native ad templates (not served here): TemplateView, the view a native ad is drawn in.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Applies the style's background and keeps the native ad it shows.
 */
public class TemplateView extends FrameLayout {
    private NativeAd nativeAd;

    public TemplateView(Context context) {
        super(context);
    }

    public void setStyles(NativeTemplateStyle styles) {
        setBackground(styles.getMainBackgroundColor());
    }

    /**
     * Only stored here; the real view also displays the ad.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
