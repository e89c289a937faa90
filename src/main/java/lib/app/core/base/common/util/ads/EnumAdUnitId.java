package lib.app.core.base.common.util.ads;

/**
 * The app's ad units. The ids are the ad network's published test units. A unit's fallback
 * variants have the key of the base unit plus "_1" and "_2".
 */
public enum EnumAdUnitId {
    OPEN_START("open_start", "ca-app-pub-3940256099942544/9257395921", EnumAdUnitId.TYPE_OPEN),
    NATIVE_MAIN("native_main", "ca-app-pub-3940256099942544/2247696110", EnumAdUnitId.TYPE_NATIVE),
    /**
     * The native units share one id and differ only by key.
     */
    NATIVE_SCAN_MEDIA("native_scan_media", "ca-app-pub-3940256099942544/2247696110", EnumAdUnitId.TYPE_NATIVE),
    NATIVE_RECYCLE("native_recycle", "ca-app-pub-3940256099942544/2247696110", EnumAdUnitId.TYPE_NATIVE),
    INTERSTITIAL_SUBS("interstitial_subs", "ca-app-pub-3940256099942544/1033173712", EnumAdUnitId.TYPE_INTERSTITIAL),
    /**
     * These keys follow the base key plus suffix rule, so getEnumForKey finds a variant from the
     * base key with "_1" or "_2" added.
     */
    INTERSTITIAL_SUBS_1("interstitial_subs_1", "ca-app-pub-3940256099942544/1033173712", EnumAdUnitId.TYPE_INTERSTITIAL),
    INTERSTITIAL_SUBS_2("interstitial_subs_2", "ca-app-pub-3940256099942544/1033173712", EnumAdUnitId.TYPE_INTERSTITIAL);

    /**
     * Constant variables, so the entries above can use them though declared later; the qualified
     * name there avoids the forward reference error.
     */
    private static final int TYPE_NATIVE = 1;
    public static final int TYPE_INTERSTITIAL = 2;
    private static final int TYPE_OPEN = 3;

    private final String key;
    private final String adUnitId;
    private final int type;

    EnumAdUnitId(String key, String adUnitId, int type) {
        this.key = key;
        this.adUnitId = adUnitId;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * 1 native, 2 interstitial, 3 app open.
     */
    public int getType() {
        return type;
    }

    /**
     * The unit with this key, or null when there is none.
     */
    public static EnumAdUnitId getEnumForKey(String key) {
        for (EnumAdUnitId unit : values()) {
            // Exact, case-sensitive match; a null key matches nothing and gives null.
            if (unit.key.equals(key)) {
                return unit;
            }
        }
        return null;
    }
}
