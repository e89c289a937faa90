package lib.app.core.base.common.util;

import com.game.bluewhale.recycle.bin.model.BlockCountryBean;

import app.recycle.core.AppSettings;

public class AppUtils {

    /**
     * Whether the text is one or more digits.
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit also accepts digits of other scripts, e.g. Arabic-Indic ones, not
            // only 0 to 9.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ads are blocked when the device's country is in the shield list of this app's channel.
     */
    public static boolean shouldBlockAds() {
        BlockCountryBean.Data data = AppSettings.getInstance().getChannelBlockCountry();
        // Without channel block data, ads are never blocked.
        return data != null && AppSettings.isDeviceCountryIn(data.getShieldCountry());
    }
}
