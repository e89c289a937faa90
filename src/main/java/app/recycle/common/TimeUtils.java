package app.recycle.common;

public class TimeUtils {

    /**
     * The current time in seconds since the epoch, the unit of MediaStore's date columns.
     */
    public static long currentTime() {
        // Integer division drops the milliseconds, e.g. 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }
}
