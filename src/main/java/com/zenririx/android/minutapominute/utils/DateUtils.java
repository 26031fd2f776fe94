/*
 * Static helpers that format dates and times as labels, mostly with an ("sk","sk") locale, and
 * parse timestamps that carry a numeric zone offset. They also compare a date with today or
 * yesterday on the device clock and default zone, and shift an instant so its wall-clock time in a
 * preferred zone reads the same in the default zone. Each call builds a new SimpleDateFormat.
 */
package com.zenririx.android.minutapominute.utils;

import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * The Long is unboxed, so null throws NullPointerException; formats in 24-hour time in the
     * device default time zone.
     */
    public static String getTimeLabel(Long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(calendar.getTime());
    }

    public static String getDateLabel(Date date) {
        Locale sk = new Locale("sk", "sk");
        // Full weekday name, day without a leading zero, then full month name.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE d. MMMM", sk);
        return sdf.format(date);
    }

    public static String getDateLabelShort(Date date) {
        Locale sk = new Locale("sk", "sk");
        // dd pads the day to two digits, e.g. day 5 becomes "05.".
        SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM", sk);
        return sdf.format(date);
    }

    public static Locale getLocale() {
        return new Locale("sk", "sk");
    }

    public static String getFormattedFullDate(Date date, boolean longMonthName) {
        SimpleDateFormat sdf = longMonthName ? new SimpleDateFormat("d. MMMM yyyy, HH:mm", getLocale())
                : new SimpleDateFormat("d. M. yyyy, HH:mm", getLocale());
        return sdf.format(date);
    }

    public static Long parseStringTimestampToDate(String stringTimestamp) {
        if (!TextUtils.isEmpty(stringTimestamp)) {
            // Null, empty or unparsable input returns null; a parse failure is printed, not
            // thrown.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date date = null;
            try {
                date = fmt.parse(stringTimestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                return date.getTime();
            }
        }
        return null;
    }

    public static boolean isYesterday(Date someDate) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(someDate);

        Calendar yesterday = Calendar.getInstance();
        // Calendar arithmetic crosses year boundaries: on the first day of a year, yesterday falls
        // in the previous year, hence both YEAR and DAY_OF_YEAR are compared.
        yesterday.add(Calendar.DATE,-1);

        return yesterday.get(Calendar.YEAR) == cal1.get(Calendar.YEAR) &&
                yesterday.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Date someDate) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(someDate);
        Calendar cal2 = Calendar.getInstance();
        return cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR) &&
                cal2.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR);
    }

    public static Long getCorrectTimeInGivenTimeZone(Date articleTimeUnknowingTimeZone) {

        if (articleTimeUnknowingTimeZone == null) {
            return null;
        }

        // The instant is formatted in the preferred zone and the same text is parsed in the
        // default zone. Example: if the preferred zone is two hours behind, an instant showing
        // 14:00 locally reads 12:00 there, and the result is the instant showing 12:00 locally.
        // The pattern drops seconds and milliseconds, so the result is truncated to the minute.
        if (BaseApplication.getInstance().getSharedPrefsData().isNotSlovakTimeZoneSet()) {
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
            sdf.setTimeZone(BaseApplication.getInstance().getSharedPrefsData().getTimeZoneForDates());

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(articleTimeUnknowingTimeZone.getTime());
            final String transformedDate = sdf.format(c.getTime());
            sdf.setTimeZone(TimeZone.getDefault());
            try {
                return sdf.parse(transformedDate).getTime();
            } catch (ParseException e) {
                // On a parse failure the original instant is returned unchanged.
                return articleTimeUnknowingTimeZone.getTime();
            }
        } else {
            return articleTimeUnknowingTimeZone.getTime();
        }
    }
}
