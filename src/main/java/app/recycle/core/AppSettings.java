/*
 * Holds the app's settings and purchase state. Most flags are static accessors that read and write
 * PrefsHelper under the key constants declared here, while a few values (stopped, scanSizeBytes
 * and the two end times) live only in static fields for the life of the process. A lazily created
 * single instance carries data that is not persisted (the block-country list, apk name and icon
 * url) and drives billing. startBilling registers the subscription and in-app product ids and
 * starts the connection. checkPurchases then maps each returned purchase onto the vip and
 * subscription flags, stores product-to-order ids, and notifies the app through a local updateVip
 * broadcast.
 */
package app.recycle.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.game.bluewhale.recycle.bin.activity.VipFirstActivity;
import com.game.bluewhale.recycle.bin.model.BlockCountryBean;

import app.device.DeviceInfo;
import app.storage.PrefsHelper;
import app.recycle.core.billing.BillingConnector;
import app.recycle.core.billing.BillingManager;
import app.recycle.core.billing.PurchaseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppSettings {
    public String storeUrl = "https://play.google.com/store/apps/details?id=com.example.app";
    /**
     * Created on the first getInstance call; the static accessors work without it.
     */
    private static AppSettings instance;
    public static final String channelName = "RecycleBin";
    public static final int sizeUnit = 1024;
    public static final String photoType = "photo";
    public static final String videoType = "video";
    public static final String musicType = "music";
    public static final String documentType = "document";
    public static final String bPhotoType = "bPhoto";
    public static final String bVideoType = "bVideo";
    public static final String bMusicType = "bMusic";
    public static final String bDocumentType = "bDocument";
    public static final String dailyRatingKey = "dailyRating";
    public static final String loginKey = "isLogin";
    public static final String ratedKey = "isRated";
    public static final String notifySwitchKey = "notifySwitch";
    public static final String adPricePerDayKey = "adPricePerDay";
    public static final String adPricePerDayTimeKey = "adPricePerDayTime";
    public static final String adTotalPriceKey = "adTotalPrice";

    //商品
    public static final String subsRefer = "recycle_image_free";
    //年订阅
    public static final String imageAnnualSku = "recycle_image_annual";
    //原价
    public static final String originalPriceSku = "original_price";
    //加速
    public static final String speedSku = "recycle_speed";
    public static final String adPurchaseSku = "recycle_ad_pur";
    //倒计时优惠
    public static final String timeOfferPurchaseSku = "recycle_time_offer_pur";
    //已加载的价格
    public static final String SKU_PRICE_FREE = "skuPriceFree";
    public static final String SKU_PRICE_NOW = "skuPriceNow";

    public static String subsReferKey = "keySubsRefer";//参考商品
    public static String subsFreeKey = "keySubsFree";
    public static String subsNowKey = "keySubsNow";
    public static String inAppKey = "keyInApp";
    public static String inAppPurKey = "inAppPur";
    public static String isSubsFreeKey = "isSubsFree";
    public static String isSubsNowKey = "isSubsNow";
    public static String vipKey = "vip";
    public static String subsOrderKey = "subsOrder";
    public static String testKey = "test";
    public static String adClickCountKey = "adClickCount";
    public static String adClickTimeKey = "adClickTime";
    public static final String clickMarkKey = "clickMark";
    public static final String showOfferAction = "showOffer";
    public static final String updateVipAction = "updateVip";
    public static final String payVipAction = "payVip";
    public static final String uploadKey = "isUpload";
    public static final String scanSizeKey = "scanSize";
    public static final String repairSizeKey = "repairSize";
    public static final String endTimeKey = "endTime";
    public static final String offerTimeKey = "offerTime";
    public static final String repairSuccessKey = "repairSuccess";
    public static final String repairProgressKey = "repairProgress";
    public static final String startOfferKey = "startOffer";
    public static final String endOfferKey = "endOffer";
    public static final String startRepairAction = "startRepair";
    public static final String updateRepairAction = "updateRepair";
    public static final String deviceTag = DeviceInfo.getTag();
    /**
     * Process-only flag that starts true and is never persisted, so each new process sees true
     * until setStopped is called.
     */
    private static boolean stopped = true;
    /**
     * Held in memory by setScanSize; it reaches storage only through saveScanSize, and getScanSize
     * reads the stored copy, not this field.
     */
    public static long scanSizeBytes = 0;
    /**
     * Epoch milliseconds compared with System.currentTimeMillis by isBeforeOfferEnd; it is a
     * mutable static, so any change lasts only for the process.
     */
    public static long offerEndTime = 1687924800000L;
    /**
     * Epoch milliseconds read by isBeforeVipEnd, kept in memory only, like offerEndTime.
     */
    public static long vipEndTime = 1687924800000L;

    /**
     * Stays null until setBlockCountries is called, which getChannelBlockCountry treats as having
     * no entry.
     */
    private List<BlockCountryBean.Data> blockCountries;

    private String apkName;
    private String iconUrl;

    public static void setAdTotalPrice(long adTotalPrice) {
        PrefsHelper.put(adTotalPriceKey, adTotalPrice);
    }

    public static void setInAppPurchased(boolean inAppPurchased) {
        PrefsHelper.put(inAppPurKey, inAppPurchased);
    }

    public static void setRated(boolean rated) {
        PrefsHelper.put(ratedKey, rated);
    }

    public static void setSubsFree(boolean free) {
        PrefsHelper.put(isSubsFreeKey, free);
    }

    public static void setSubsNow(boolean now) {
        PrefsHelper.put(isSubsNowKey, now);
    }

    public static void setScanSize(long size) {
        scanSizeBytes = size;
    }

    public static void setNotifySwitch(boolean notify) {
        PrefsHelper.put(notifySwitchKey, notify);
    }

    public static void setStopped(boolean s) {
        stopped = s;
    }

    public static void setTest(boolean test) {
        PrefsHelper.put(testKey, test);
    }

    public static void setVip(boolean vip) {
        PrefsHelper.put(vipKey, vip);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process get
     * the updateVip action, with a true boolean extra under the same name.
     */
    private void sendVipUpdateBroadcast(Activity activity) {
        Intent intent = new Intent(updateVipAction);
        intent.putExtra(updateVipAction, true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Counts as vip only when a subscription flag (free or now) is stored, not the separate vip
     * flag; otherwise it opens VipFirstActivity through its start method with true, so a false
     * result means that screen was opened.
     */
    public static boolean requireVip(Context mContext) {
        boolean isVip = isSubsFree() || isSubsNow();
        if (!isVip) {
            VipFirstActivity.start(mContext, true);
        }
        return isVip;
    }

    public static long getAdPricePerDay() {
        return PrefsHelper.get(adPricePerDayKey, 0L);
    }

    public static long getAdPricePerDayTime() {
        return PrefsHelper.get(adPricePerDayTimeKey, 0L);
    }

    public static long getAdTotalPrice() {
        return PrefsHelper.get(adTotalPriceKey, 0L);
    }

    /**
     * Reads the value last written by saveScanSize, defaulting to 0; a later setScanSize is not
     * seen here until it is saved.
     */
    public static long getScanSize() {
        return PrefsHelper.get(scanSizeKey, 0L);
    }

    public static boolean isInAppPurchased() {
        return PrefsHelper.get(inAppPurKey, false);
    }

    public static boolean isSubsFree() {
        return PrefsHelper.get(isSubsFreeKey, false);
    }

    public static boolean isSubsNow() {
        return PrefsHelper.get(isSubsNowKey, false);
    }

    /**
     * Unlike the other flags this defaults to true, so notifications count as on until
     * setNotifySwitch(false) is stored.
     */
    public static boolean isNotifySwitchOn() {
        return PrefsHelper.get(notifySwitchKey, true);
    }

    public static boolean isRated() {
        return PrefsHelper.get(ratedKey, false);
    }

    public static boolean isBeforeOfferEnd() {
        return System.currentTimeMillis() < offerEndTime;
    }

    public static boolean isStopped() {
        return stopped;
    }

    public static boolean isBeforeVipEnd() {
        return System.currentTimeMillis() < vipEndTime;
    }

    public static boolean isTest() {
        return PrefsHelper.get(testKey, false);
    }

    public static boolean isVip() {
        return PrefsHelper.get(vipKey, false);
    }

    //单例方法
    public static AppSettings getInstance() {
        // Double-checked: the outer test skips locking once the instance exists, and the inner one
        // stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }


    public static void saveScanSize() {
        PrefsHelper.put(scanSizeKey, scanSizeBytes);
    }

    public static void setAdPricePerDay(long adPricePerDay) {
        PrefsHelper.put(adPricePerDayKey, adPricePerDay);
    }

    public static void setAdPricePerDayTime(long adPricePerDayTime) {
        PrefsHelper.put(adPricePerDayTimeKey, adPricePerDayTime);
    }

    public void setBlockCountries(List<BlockCountryBean.Data> beans) {
        blockCountries = beans;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * All five conditions must hold: no vip flag, no in-app purchase, the offer started and not
     * ended, and an offer time still in the future.
     */
    public boolean isOfferAvailable() {
        boolean startOffer = PrefsHelper.get(startOfferKey, false);
        boolean endOffer = PrefsHelper.get(endOfferKey, false);
        // With no stored offer time, the default is now plus 12 hours (43,200,000 ms), so the time
        // test passes; a stored time of now + 5,000 ms gives 5,000 > 0 and passes, while one
        // already past fails.
        long time = PrefsHelper.get(offerTimeKey, System.currentTimeMillis() + 12 * 60 * 60 * 1000L);
        return !isVip() && !isInAppPurchased() && startOffer && !endOffer && time - System.currentTimeMillis() > 0;
    }

    /**
     * Pending means the upload flag is set and the repair-success flag is not; both default to
     * false, so nothing is pending by default.
     */
    public boolean isUploadPending() {
        return PrefsHelper.get(uploadKey, false) && !PrefsHelper.get(repairSuccessKey, false);
    }


    /**
     * Results arrive through the two callbacks; both write prefs and broadcast through the given
     * activity's context.
     */
    public void checkPurchases(Activity activity) {
        BillingManager.getInstance().queryPurchases(activity, new PurchaseCallback() {
            @Override
            public void onVipUpdated() {
                // Here vip comes not from a purchase but from either the offer end time not yet
                // being reached or a stored login flag (default false).
                setVip(isBeforeOfferEnd() || PrefsHelper.get(loginKey, false));
                sendVipUpdateBroadcast(activity);
            }

            @Override
            public void onPurchasesUpdated(@NonNull List<Purchase> purchases) {
                // Maps product id to the order id of the purchase that holds it; if two purchases
                // hold the same product, the later one in the list wins.
                HashMap<String, String> orderMap = new HashMap<>();
                for (Purchase purchase : purchases) {
                    List<String> products = purchase.getProducts();
                    String orderId = purchase.getOrderId();
                    int purState = purchase.getPurchaseState();
                    // Only the annual and referral-free subscriptions change flags, but every
                    // product is recorded in the order map; a purchase in any state other than
                    // PURCHASED writes false.
                    for (String product : products) {
                        switch (product) {
                            case imageAnnualSku:
                                // Each match rewrites vip, so when several matching products are
                                // present, the last one processed decides its value.
                                setVip(purState == Purchase.PurchaseState.PURCHASED);
                                setSubsNow(purState == Purchase.PurchaseState.PURCHASED);
                                break;
                            case subsRefer:
                                setSubsFree(purState == Purchase.PurchaseState.PURCHASED);
                                setVip(purState == Purchase.PurchaseState.PURCHASED);
                                break;
                        }
                        orderMap.put(product, orderId);
                    }
                }
                // The whole map replaces the stored one; an empty purchase list stores an empty
                // map.
                PrefsHelper.put(subsOrderKey, orderMap);
                // With no purchase, onVipUpdated follows and sends it.
                if (!purchases.isEmpty()) {
                    sendVipUpdateBroadcast(activity);
                }
            }
        });
    }

    public String getApkName() {
        return apkName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<BlockCountryBean.Data> getBlockCountries() {
        return blockCountries;
    }

    /**
     * The block-country entry of this app's channel, or null when there is no list or no entry.
     */
    public BlockCountryBean.Data getChannelBlockCountry() {
        if (blockCountries != null) {
            for (BlockCountryBean.Data data : blockCountries) {
                // The first entry whose channel equals channelName is returned; equals on the
                // constant also tolerates an entry with a null channel.
                if (channelName.equals(data.getChannel())) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Whether the device's country (default Locale) is one of the comma-separated codes.
     */
    public static boolean isDeviceCountryIn(String countries) {
        // A null list counts as no match.
        if (countries == null) {
            return false;
        }
        String country = Locale.getDefault().getCountry();
        // Codes are split on commas, trimmed and compared ignoring case: with "US, ca" and a
        // device country of CA, the second code " ca" trims to "ca" and matches.
        for (String code : countries.split(",")) {
            if (code.trim().equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the channel's entry exists and its no-ads list holds the device country; a
     * missing list or entry returns false.
     */
    public static boolean isAdDisabled() {
        BlockCountryBean.Data data = getInstance().getChannelBlockCountry();
        return data != null && isDeviceCountryIn(data.getNoAdsCountry());
    }

    /**
     * Purchase flags are refreshed only when this method or checkPurchases runs.
     */
    public void onBillingConnected(Activity activity) {
        checkPurchases(activity);
    }

    public void startBilling(Activity activity, BillingConnector.ConnectCallback callback) {
        // Debug mode and both id lists are set on BillingManager before startConnection is called.
        BillingManager.setDebug(true);
        BillingManager.setSubscriptionIds(new String[]{subsRefer, imageAnnualSku, originalPriceSku});
        BillingManager.setInAppIds(new String[]{adPurchaseSku, timeOfferPurchaseSku});
        // The connector is built with the shared BillingManager and the caller's callback and
        // attached through setConnector, and startConnection is called on what setConnector
        // returns.
        BillingManager.getInstance().setConnector(activity, new BillingConnector(activity, BillingManager.getInstance(), callback)).startConnection(activity);
    }

    // No-op.
    public void release(Activity activity) {}
}
