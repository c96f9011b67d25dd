/*
 * Turns server date strings into short display text. Both parsers read the INPUT_DATE_FORMAT
 * pattern. longDateFromString prints day, month and year followed by the weekday name from
 * dayOfWeekString, which maps Calendar's weekday numbers onto string resources. dateFromString
 * prints just the day and month. Parse failures yield an empty string.
 */
package io.valralor.android.dev.utils;

import io.valralor.android.dev.App;
import io.valralor.android.mwDev.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeFormatter {
    private static final String TAG = "DateTimeFormatter";
    /**
     * The trailing z reads a time zone, either a zone name or an offset such as GMT+01:00.
     */
    private static final String INPUT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";

    // 1 sunday - 7 saturday

    public static int dayOfWeekInt(Date date) {
        // Uses the device's default time zone, so the weekday is the one in that zone, which is
        // not necessarily the zone written in the input string.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static String dayOfWeekString(Date date) {
        int dayOfWeek = dayOfWeekInt(date);
        int resId;
        // Resources day1 to day7 follow Calendar's numbering with Sunday first. The only day not
        // matched by a case is Saturday, which falls to day7 through the default branch.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                resId = R.string.day1;
                break;
            case Calendar.MONDAY:
                resId = R.string.day2;
                break;
            case Calendar.TUESDAY:
                resId = R.string.day3;
                break;
            case Calendar.WEDNESDAY:
                resId = R.string.day4;
                break;
            case Calendar.THURSDAY:
                resId = R.string.day5;
                break;
            case Calendar.FRIDAY:
                resId = R.string.day6;
                break;
            default:
                resId = R.string.day7;
        }

        return App.getContext().getResources().getString(resId);
    }


    public static String longDateFromString(String dateString) {
        // New formatters are made on every call, so no SimpleDateFormat, a class that is not
        // thread-safe, is shared between callers; both use the default locale.
        SimpleDateFormat format = new SimpleDateFormat(INPUT_DATE_FORMAT);
        SimpleDateFormat formatOutput = new SimpleDateFormat("dd.MM.yyyy");
        String result = "";
        try {
            Date date = format.parse(dateString);
            result = formatOutput.format(date);
            // The result has the form dd.MM.yyyy, then a comma and space, then the weekday text
            // from resources.
            result += ", "+dayOfWeekString(date);
        } catch (Exception ex)
        {
        }
        // Empty when parsing fails, and also for a null input, because parse throws on null and
        // the catch swallows it.
        return result;
    }

    public static String dateFromString(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat(INPUT_DATE_FORMAT);
        // Two-digit day and month, each followed by a dot, with no year.
        SimpleDateFormat formatOutput = new SimpleDateFormat("dd.MM.");
        String result = "";
        try {
            Date date = format.parse(dateString);
            result = formatOutput.format(date);
        } catch (Exception ex)
        {
        }
        return result;
    }
}
