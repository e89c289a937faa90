package lib.app.core.base.common.util.stats;

import android.content.Context;

import java.util.Calendar;

import app.recycle.core.AppSettings;

/**
 * Adds ad revenue to today's total in AppSettings; the context may be null.
 */
public class RevenueTracker {
    private static final RevenueTracker instance = new RevenueTracker();

    public static RevenueTracker getInstance(Context context) {
        return instance;
    }

    /**
     * Adds the micros to today's revenue, which starts again from 0 on a new day.
     */
    public void addRevenue(long micros) {
        long now = System.currentTimeMillis();
        // Days follow the device's default time zone, e.g. revenue at 23:59 and 00:01 goes to
        // different totals.
        long today = isSameDay(AppSettings.getAdPricePerDayTime(), now) ? AppSettings.getAdPricePerDay() : 0L;
        AppSettings.setAdPricePerDay(today + micros);
        // Saved on every add, so the next call compares against the latest revenue.
        AppSettings.setAdPricePerDayTime(now);
    }

    private static boolean isSameDay(long time, long now) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(now);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
