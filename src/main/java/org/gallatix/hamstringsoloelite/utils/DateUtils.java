package org.gallatix.hamstringsoloelite.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static final SimpleDateFormat SDF_FULL_DATE = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
    // Goes into file names, so it holds no spaces or separators.
    public static final SimpleDateFormat SDF_TIMESTAMP = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
    public static final SimpleDateFormat SDF_HEADER = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH);
    private static final SimpleDateFormat SDF_DISPLAY = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    private static final SimpleDateFormat SDF_SQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private static final SimpleDateFormat SDF_TIME = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

    /**
     * Epoch millis, which are the same in every time zone.
     */
    public static long getCurrentGMTTimestamp() {
        return System.currentTimeMillis();
    }

    public static long dateToTimestamp(Date date) {
        return date.getTime();
    }

    /**
     * Null or unparsable text gives null.
     */
    public static synchronized Date getDateFromSQLString(String text) {
        if (StringUtils.isEmpty(text)) return null;
        try {
            return SDF_SQL.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String getSQLStringFromDate(Date date) {
        return date == null ? null : SDF_SQL.format(date);
    }

    /**
     * A missing date reads "-", as on the athlete screens.
     */
    public static synchronized String getDisplayDate(Date date) {
        return date == null ? "-" : SDF_DISPLAY.format(date);
    }

    /**
     * Parses text made by getDisplayDate; anything else gives null.
     */
    public static synchronized Date getDateFromDisplayDate(String text) {
        try {
            return SDF_DISPLAY.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Full years from the date to today; the year counts once its birthday has passed.
     */
    public static int getAge(Date dob) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(dob);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) age--;
        return age;
    }

    public static synchronized String getTimeString(long millis) {
        return SDF_TIME.format(new Date(millis));
    }

    /**
     * 00:00:00.000 local time of the date's day.
     */
    public static long getStartTimeInMillisOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 23:59:59.999 local time of the date's day, the last millisecond an inclusive range keeps.
     */
    public static long getEndTimeInMillisOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }
}
