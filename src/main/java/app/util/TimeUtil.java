/*
 * Parses event date strings, either ISO with milliseconds and an offset or "dd.MM.yyyy HH:mm", and
 * formats them for display. Parsers built here use the conference time zone, which is read once
 * from app resources and cached. Output is German when the device locale is German, and English
 * otherwise. Nearly every method goes through parseDate, which falls back to the current time when
 * neither pattern matches. isBeforeNow compares calendar fields with the current time down to the
 * second, and the other comparison helpers build on it.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.MyApp;

import plist.parser.ConfAppPlistParser;
import app.logging.AppLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * Filled on the first lookup and kept for the life of the process. Later changes to resources
     * are not picked up.
     */
    private static String cachedTimeZoneId;

    public static Date parseDate(String isoString) {
        String normalizedIsoString = isoString;
        // The Z in the SimpleDateFormat pattern expects a numeric offset, not a literal "Z", so a
        // trailing Z is rewritten to +0000 before parsing.
        if (normalizedIsoString.endsWith("Z")) {
            // Replace the Z with +0000
            normalizedIsoString = normalizedIsoString.substring(0, normalizedIsoString.length() - 1) + "+0000";
        }

        // Starts as the current time, so a string that neither pattern accepts yields "now" rather
        // than null or an exception.
        Date result = new Date();
        try {
            // The offset in the string fixes the instant. The formatter's zone only matters for
            // the fallback pattern below, which has no offset.
            SimpleDateFormat dateFormat = newDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.ENGLISH);
            result = dateFormat.parse(normalizedIsoString);
        } catch (ParseException isoEx) {
            try {
                AppLogger.logEvent("TimeUtil", "Trying the old way with dd.MM.yyyy HH:mm");
                // Fallback: day-first German form with no offset, read in the conference time
                // zone.
                SimpleDateFormat oldDateFormat = newDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
                result = oldDateFormat.parse(normalizedIsoString);
            } catch (ParseException oldEx) {
                // Both patterns failed, so result stays the current time.
                AppLogger.logException("TimeUtil", oldEx);
            }
        }
        return result;
    }

    private static TimeZone getDefaultTimeZone(){
        return TimeZone.getTimeZone(getTimeZoneId());
    }

    /**
     * Reads which time zone is valid in the application's current resources
     * and returns it as a String
     */
    private static String getTimeZoneId(){
        if (cachedTimeZoneId == null) {
            // Uses the application singleton's resources, which is why no Context parameter is
            // needed.
            cachedTimeZoneId = ConfAppPlistParser.getTimeZone(MyApp.getInstance().getResources());
        }
        return cachedTimeZoneId;
    }

    public static Integer getYear(String isoString) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the device's default zone, so near midnight on New Year the
        // year can differ from the conference zone's year.
        calendar.setTime(parseDate(isoString));
        return calendar.get(Calendar.YEAR);
    }

    public static Date now(){
        return new Date();
    }

    public static String getCurrentTimestamp() {
        // Uses the device's default zone and locale, unlike the formatters made by newDateFormat.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
        return dateFormat.format(now());
    }

    public static String formatDateRange(Resources resources, String firstDateString, String secondDateString) {
        // Uses the conference zone, so the day and month fields match the venue's calendar.
        Calendar calendar = Calendar.getInstance(getDefaultTimeZone());

        Date firstDate = parseDate(firstDateString);
        Date secondDate = parseDate(secondDateString);

        calendar.setTime(firstDate);
        int firstMonth = calendar.get(Calendar.MONTH);
        int firstYear = calendar.get(Calendar.YEAR);
        int firstDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(secondDate);
        int secondMonth = calendar.get(Calendar.MONTH);
        int secondDay = calendar.get(Calendar.DAY_OF_MONTH);
        int secondYear = calendar.get(Calendar.YEAR);

        String secondHalf = "";
        String firstHalf = "";

        // Only the month numbers are compared, not the years. Example: days 3 and 5 of one month
        // in English give "3rd" and "5th <month> <year>", passed into the dashboard_date_divider
        // format.
        if(firstMonth == secondMonth) {
            // Switches back to firstDate for the full month name. The month is the same, so the
            // text matches either way.
            calendar.setTime(firstDate);
            String firstDayText = formatDayOfMonth(firstDay);
            String secondDayText = formatDayOfMonth(secondDay);
            secondHalf = secondDayText + " " + TimeUtil.getMonthName(calendar) + " " + firstYear;
            return String.format(resources.getString(R.string.dashboard_date_divider), firstDayText, secondHalf);
        }else {
            // calendar still holds secondDate here, so this takes the second date's short month
            // name before switching back to firstDate.
            secondHalf = formatDayOfMonth(secondDay) + " " + TimeUtil.getShortMonthName(calendar) + " " + secondYear;
            calendar.setTime(firstDate);
            firstHalf = formatDayOfMonth(firstDay) + " " + TimeUtil.getShortMonthName(calendar);
            return String.format(resources.getString(R.string.dashboard_date_divider), firstHalf, secondHalf);
        }
    }

    public static String formatIsoDate(Date date) {
        return DateFormat.format("yyyy-MM-dd", date).toString();
    }

    public static String formatRelativeTime(Resources resources, long timeInMillis) {
        long millisDiff = System.currentTimeMillis() - timeInMillis;
        // Whole days, truncated. Example: 30 hours ago gives 1 day, which is shown as "yesterday".
        int days = (int) (millisDiff / DateUtils.DAY_IN_MILLIS);
        if (days >= 1) {
            return formatDaysAgo(resources, days, timeInMillis);
        } else {
            // Less than a day but at least an hour ago. Hours are truncated, so 90 minutes ago
            // gives 1 hour.
            if (millisDiff >= DateUtils.HOUR_IN_MILLIS) {
                int hours = (int) (millisDiff / DateUtils.HOUR_IN_MILLIS);
                return formatHours(resources, hours);
            } else {
                // A time in the future makes millisDiff negative, which gives zero or fewer
                // minutes and so the "just now" text.
                int minutes = (int) (millisDiff / DateUtils.MINUTE_IN_MILLIS);
                return formatMinutes(resources, minutes);
            }
        }
    }

    // The method returns st nd rd for numbers ending in 1 2 and 3 except for 11 12 and 13
    private static String getOrdinalSuffix(int value) {
        // 11, 12 and 13 take "th". Callers pass only 1 to 31, so 21, 22, 23 and 31 get "st", "nd",
        // "rd" and "st".
        if (value >= 11 && value <= 13) {
            return "th";
        }
        switch (value % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }

    private static String formatDayOfMonth(int dayOfMonth) {
        // Out-of-range days produce an empty string rather than a number.
        if(dayOfMonth < 1 || dayOfMonth > 31) {
            return "";
        }

        // German gives "5.", and every other locale gets the English ordinal, such as "5th".
        return dayOfMonth + (!getLocale().equals(Locale.GERMAN) ? getOrdinalSuffix(dayOfMonth) : ".");
    }

    private static String formatDaysAgo(Resources resources, int days, Long timeInMillis) {
        if (days == 1) {
            return resources.getString(R.string.yesterday);
        }

        // The format string receives the short month name first and the day text second.
        String dateFormatString = resources.getString(R.string.twitter_tweet_on);

        // This uses the device zone, not the conference zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dayOfMonthString = formatDayOfMonth(day);

        return String.format(dateFormatString, calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, getLocale()), dayOfMonthString);
    }

    private static Locale getLocale(){
        // Only exact matches count: plain German, or German with country Germany. Other variants,
        // such as Austrian or Swiss German, fall back to English.
        return Locale.getDefault().equals(Locale.GERMAN)
                || Locale.getDefault().equals(Locale.GERMANY)
                ? Locale.GERMAN : Locale.ENGLISH;
    }

    public static String formatTimeRange(String fromString, String toString) {
        String from = formatTime(fromString);
        String to = formatTime(toString);

        return from + " - " + to;
    }

    private static String formatTime(String dateTimeString) {
        Locale locale = getLocale();
        // The reference comparison holds because getLocale returns the Locale.GERMAN constant
        // itself. German gets a 24-hour clock, and English gets 12-hour with AM/PM.
        String timeFormat = locale==Locale.GERMAN?"HH:mm":"h:mm a";
        SimpleDateFormat timeFormatter = newDateFormat(timeFormat, locale);
        return timeFormatter.format(parseDate(dateTimeString));
    }

    private static String formatHours(Resources resources, int numberOfHours) {
        return numberOfHours + " " + resources.getString(R.string.twitter_tweet_hour);
    }

    public static long toMillis(String dateTime) {
        // The locale only affects calendar rules such as the first day of the week. The millis
        // returned equal the parsed Date's time.
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setTime(parseDate(dateTime));

        return cal.getTimeInMillis();
    }

    private static String formatMinutes(Resources resources, int numberOfMinutes) {
        if(numberOfMinutes > 0) {
            return numberOfMinutes + " " + resources.getString(R.string.twitter_tweet_minute);
        }else {
            return resources.getString(R.string.twitter_tweet_just_now);
        }
    }

    private static String getMonthName(Calendar calendar) {
        return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, getLocale());
    }

    private static String getShortMonthName(Calendar calendar) {
        return calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, getLocale());
    }

    public static String formatFullDate(Date date){

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The day number has no ordinal suffix here. German gets only a trailing period.
        String dayOfMonth = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
        String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, getLocale());
        String month = getMonthName(calendar);

        if(getLocale().equals(Locale.GERMAN)) {
            dayOfMonth += ".";
        }

        return dayOfWeek + ", " + dayOfMonth + " " +  month + " " + calendar.get(Calendar.YEAR);
    }

    public static String formatEventDate(Context context, String fromDate, String toDate){

        Calendar calendar = Calendar.getInstance();
        // The weekday is computed in the device zone, while the time range below is formatted in
        // the conference zone.
        calendar.setTime(parseDate(fromDate));
        String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, getLocale());
        // Uses the system's short date format, which follows the user's date settings.
        String formattedDate = DateFormat.getDateFormat(context).format(parseDate(fromDate));

        return dayOfWeek + " " + formattedDate + " / " + formatTimeRange(fromDate, toDate);
    }

    private static SimpleDateFormat newDateFormat(String pattern, Locale locale){
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        // Every parser and formatter built here uses the conference time zone instead of the
        // device zone.
        format.setTimeZone(getDefaultTimeZone());
        return format;
    }

    // True from 14:01 local time onwards.
    public static boolean isAfterCutoffTime(){
        // Uses the device zone. Exactly 14:00 returns false, and 14:01 returns true.
        Calendar now = Calendar.getInstance();

        int hour = now.get(Calendar.HOUR_OF_DAY); // Get the hour number
        int minute = now.get(Calendar.MINUTE); // Get the minute number

        return hour > 14 || (hour == 14 && minute > 0);
    }

    public static boolean isTodayOrLater(String isoDateString) {
        Date date = parseDate(isoDateString);
        Calendar c = Calendar.getInstance(getDefaultTimeZone());
        c.setTime(date);
        Calendar minDate = Calendar.getInstance(getDefaultTimeZone());
        // Adds 24 hours to the parsed instant. The result is true once the current time has
        // reached that point, to the second. Example: an instant at 09:00 stays false until 09:00
        // the next day.
        minDate.setTimeInMillis(c.getTimeInMillis() + 24 * 60 * 60 * 1000);
        return !isBeforeNow(minDate);
    }

    // returns true if the current time is before the given calendar,
    // false otherwise
    public static boolean isBeforeNow(Calendar calendar){
        // Now is taken in the argument's zone, so the fields compared stand for the same clock.
        Calendar now = Calendar.getInstance(calendar.getTimeZone());

        // Compares year, then day of year, hour, minute and second in turn. Milliseconds are
        // ignored.
        if(now.get(Calendar.YEAR) < calendar.get(Calendar.YEAR)){
            return true;
        }else if(now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)){
            if(now.get(Calendar.DAY_OF_YEAR) < calendar.get(Calendar.DAY_OF_YEAR)){
                return true;
            }else if(now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)){
                if(now.get(Calendar.HOUR_OF_DAY) < calendar.get(Calendar.HOUR_OF_DAY)){
                    return true;
                }else if(now.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY)){
                    if(now.get(Calendar.MINUTE) < calendar.get(Calendar.MINUTE)){
                        return true;
                    }else if(now.get(Calendar.MINUTE) == calendar.get(Calendar.MINUTE)){
                        // When every field matches down to the second, this returns false.
                        return now.get(Calendar.SECOND) < calendar.get(Calendar.SECOND);
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    public static boolean isDateBeforeNow(String isoDateString) {
        Date date = parseDate(isoDateString);
        Calendar c = Calendar.getInstance(getDefaultTimeZone());
        c.setTime(date);
        // True while the parsed instant is still ahead of the current time. An unparseable string
        // parses as the current time, which normally compares as false.
        return isBeforeNow(c);
    }
}
