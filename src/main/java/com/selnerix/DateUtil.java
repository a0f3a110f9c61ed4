/*
 * Static date helpers: day comparisons, compact digit strings for today, splitting the current
 * time into fields, and one fixed "yyyy-MM-dd HH:mm:ss" text form used for storage. There are also
 * elapsed-time checks against times stored in preferences under a caller's key. storeDateTimeNow
 * writes that text form and loadDateTime and the havePassed methods read it back, so all of them
 * depend on the same shared formatter.
 */
package com.selnerix;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateUtil {

    public static boolean isSameDay(Calendar cal1_,Calendar cal2_) {
        if (cal1_ == null || cal2_ == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Era is compared as well, so the same year number on opposite sides of the era boundary
        // does not count as equal.
        return (cal1_.get(Calendar.ERA) == cal2_.get(Calendar.ERA) &&
                cal1_.get(Calendar.YEAR) == cal2_.get(Calendar.YEAR) && cal1_.get(Calendar.DAY_OF_YEAR) == cal2_.get(Calendar.DAY_OF_YEAR));
    }

    public static boolean isSameDay(Date dt1_,Date dt2_) {
        if (dt1_ == null || dt2_ == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Both dates go through Calendar instances in the default time zone, so "same day" follows
        // the device's local midnight.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(dt1_);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(dt2_);
        return isSameDay(cal1,cal2);
    }

    public static boolean isToday (Date date_) {
        return isSameDay(date_, Calendar.getInstance().getTime());
    }


    /**
     * Index 0 is empty, so a 1-based month like the one unpackDate returns indexes the name
     * directly.
     */
    public static final String[] monthNamesShortRO = {
            "", "Ian", "Feb", "Mar", "Apr", "Mai", "Iun",
            "Iul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    public static final String[] monthNamesShortEN =
            {"", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};


    public static String ConvertTodayToString() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from 0 and is written as is. ConvertStringToDate passes it
        // straight back to GregorianCalendar, which also counts from 0, so the two round-trip.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int day_of_month = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        String res = Integer.toString(year);

        // Values below 10 get a leading zero so each field takes two digits; for example, day 7
        // becomes "07".
        if (month > 9)
            res+= month;
        else
            res+= "0" + Integer.toString(month);

        if (day_of_month > 9)
            res+= day_of_month;
        else
            res+= "0" +  Integer.toString(day_of_month);

        return res;
    }

    public static Date ConvertStringToDate(String date_) {
        // Null or empty input gives the current time instead of an error.
        if (date_ == null || date_.equals(""))
            return new Date();

        try {

            // Input shorter than eight characters, or with non-digits, throws here and ends in the
            // epoch Date(0) below.
            int year = Integer.parseInt(date_.substring(0, 4));
            int month = Integer.parseInt(date_.substring(4, 6));
            int day = Integer.parseInt(date_.substring(6, 8));

            Date date = new GregorianCalendar(year, month, day).getTime();
            return date;
        } catch (Exception ex) {
            Out.ex(ex);
            return new Date(0);
        }
    }

    public static DateUnpacked unpackDate()
    {
        return unpackDate(Calendar.getInstance());
    }

    private static DateUnpacked unpackDate(Calendar cal)
    {
        DateUnpacked retVal = new DateUnpacked();
        retVal.year = cal.get(Calendar.YEAR)     ;
        // Calendar months start at 0, so one is added to give 1 to 12.
        retVal.month = 1 + cal.get(Calendar.MONTH)    ;
        retVal.day = cal.get(Calendar.DAY_OF_MONTH);

        retVal.hour = cal.get(Calendar.HOUR_OF_DAY);
        retVal.minute = cal.get(Calendar.MINUTE)     ;
        retVal.second = cal.get(Calendar.SECOND)     ;

        return retVal;
    }

    /**
     * Both formatters are static and shared by every caller. They use the English locale, so the
     * output does not change with the device language.
     */
    private static final SimpleDateFormat iso8601Format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private static final SimpleDateFormat authTokenFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss:SSS, z", Locale.ENGLISH);

    public static String formatForSql(Date date_) {
        return iso8601Format.format(date_);
    }

    public static Date formatFromSql(String date_)  {

        try {
            return iso8601Format.parse(date_);
        } catch (ParseException ignored) {
            // Unparseable text falls back to the current time; formatFromSqlOrNull is the variant
            // that reports failure as null.
            return new Date();
        }
    }

    public static Date formatFromSqlOrNull(String date_)  {
        try {
            return iso8601Format.parse(date_);
        } catch (ParseException ignored) {
            return null;
        }
    }

    public static String getNowForSql()  {
        return formatForSql(new Date());
    }

    public static String formatForAuthToken(Date date_) {
        return authTokenFormat.format(date_);
    }

    public static void storeDateTimeNow(Context context, String key) {
        PreferencesHelper pref = new PreferencesHelper(context);
        pref.setPreference(key, getNowForSql());
    }

    public static Date loadDateTime(Context context, String key) {
        PreferencesHelper pref = new PreferencesHelper(context);
        String timeStr = pref.get(key);

        if (timeStr == null || timeStr.length() == 0)
            return null;

        return formatFromSqlOrNull(timeStr);
    }

    public static Boolean havePassedSeconds(Context context, String key, int seconds)
    {
        Date dat = DateUtil.loadDateTime(context, key);
        // Null means no valid time is stored under the key, which is different from false.
        if (dat == null)
            return null;
        long msDiff = new Date().getTime() - dat.getTime();
        // The test is strictly greater: with 90 seconds, a gap of 90000 ms gives false and 90001
        // ms gives true.
        if (msDiff > ((long) seconds) * 1000L) {
            return true;
        } else {
            return false;
        }
    }

    public static Boolean havePassedMinutes(Context context, String key, int minutes)
    {
        // Converted to seconds with int arithmetic before delegating.
        return havePassedSeconds(context, key, minutes*60);
    }

    public static Boolean havePassedHours(Context context, String key, int hours)
    {
        return havePassedSeconds(context, key, hours*60*60);
    }

    public static Boolean havePassedDays(Context context, String key, int days)
    {
        return havePassedSeconds(context, key, days*60*60*24);
    }
}
