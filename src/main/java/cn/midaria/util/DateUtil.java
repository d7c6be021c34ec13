/*
 * Converts between epoch milliseconds, Date or Calendar objects and date strings, mostly in the
 * "yyyy-MM-dd HH:mm:ss" layout, and renders second or millisecond counts as Chinese duration text.
 * Most methods build a fresh SimpleDateFormat per call, while dateTimeFormat,
 * chineseDateTimeFormat and defaultFormat are static instances shared by every caller. Formatting
 * uses the device's default time zone and, unless a Locale is passed, its default locale. Parse
 * failures are usually caught and turned into a fallback value ("", 0, false or null) instead of
 * an exception, so callers must check for these.
 */
package cn.midaria.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Throwing here also blocks instantiation through reflection, not only through normal
     * constructor calls.
     */
    private DateUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Ordered Sunday first, so Calendar.DAY_OF_WEEK minus one indexes it directly.
     */
    public static String[] weekNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 取日期时间字符串（如 "2012-05-15 18:00:33"）中的日期部分
     */
    public static String getDatePart(String currTime) {
        // Input with no space comes back whole, and "" yields "" because split returns a single
        // empty part.
        String[] parts = currTime.split(" ");
        return parts[0];
    }

    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat chineseDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    private static SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String formatDateTime(long millis) {
        Date date = new Date(millis);
        return defaultFormat.format(date);
    }

    public static String formatDateTimeFromMillis(String millisStr) {
        // A non-numeric string throws NumberFormatException to the caller, unlike most methods
        // here.
        long millis = Long.parseLong(millisStr);
        Date date = new Date(millis);
        return defaultFormat.format(date);
    }

    public static String getCurrentDateTime() {
        Date currentTime = new Date();
        return defaultFormat.format(currentTime);
    }

    public static String getCurrentDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(currentTime);
    }

    public static String toChineseDate(String dateStr) {
        // The output pattern ends with a space, so "2015-06-01" becomes "2015年06月01日 ".
        // Unparseable input returns "".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 ");
        SimpleDateFormat formatterSrc = new SimpleDateFormat("yyyy-MM-dd");
        Date currentTime = null;
        try {
            currentTime = formatterSrc.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentTime == null ? "" : formatter.format(currentTime);
    }

    public static String toShortDateTime(String fullDatetime) {
        SimpleDateFormat formatterSrc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatterTarget = new SimpleDateFormat("MM-dd HH:mm");
        String result = "";
        try {
            // Any parse failure, including null input, is swallowed and leaves the result as "".
            Date d = formatterSrc.parse(fullDatetime);
            result = formatterTarget.format(d);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Turns "2015-06-01 09:10:11" into "09:10". Returns "" when the input does not parse.
     */
    public static String toShortTime(String fullDatetime) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        SimpleDateFormat formatterSrc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date currentTime = null;
        try {
            currentTime = formatterSrc.parse(fullDatetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currentTime == null ? "" : formatter.format(currentTime);
    }

    public static String addMinutes(String fullDatetime, int mins) {
        SimpleDateFormat formatterSrc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = "";
        try {
            Date d = formatterSrc.parse(fullDatetime);
            long ts = d.getTime();
            // The 60L literal promotes the product to long before multiplying, so a large mins
            // does not overflow int; for example 90 minutes adds 5,400,000 ms, turning 09:10:11
            // into 10:40:11.
            ts = ts + mins * 60L * 1000L;
            Date newDate = new Date(ts);
            result = formatterSrc.format(newDate);
        } catch (Exception e) {

        }
        return result;
    }

    public static long secondsBetween(String dateTime1, String dateTime2) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long result = 0;
        try {
            Date firstDate = formatter.parse(dateTime1);
            // Positive when dateTime2 is later; integer division truncates toward zero, so a 1,500
            // ms gap gives 1. A parse failure leaves 0.
            result = (formatter.parse(dateTime2).getTime() - firstDate.getTime()) / 1000L;
        } catch (Exception e) {

        }
        return result;
    }

    public static String formatMinutesBetween(String time1, String time2) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = "";
        try {
            Date d = formatter.parse(time1);
            long seconds = (formatter.parse(time2).getTime() - d.getTime()) / 1000;
            // Only whole minutes are kept, e.g. 150 seconds becomes "2分".
            result = formatMinutes(seconds);
        } catch (Exception e) {

        }
        return result;
    }

    public static String formatDurationBetween(String dateTime1, String dateTime2) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = "";
        try {
            Date d = formatter.parse(dateTime1);
            long seconds = (formatter.parse(dateTime2).getTime() - d.getTime()) / 1000;
            result = formatDuration(seconds);
        } catch (Exception e) {

        }
        return result;
    }

    // 将秒数格式化为 "x天x时x分"，省略为零的高位
    public static String formatDuration(long secians) {
        // Worked example: 90061 seconds gives 1 day, remainder 3661 gives 1 hour, then 61 gives 1
        // minute, producing "1天1时1分"; 59 seconds yields "0分".
        int days = (int) secians / (60 * 60 * 24);
        int hours = ((int) secians % (60 * 60 * 24)) / (60 * 60);
        int minutes = ((int) secians % (60 * 60 * 24)) % (60 * 60) / 60;
        String result = "";
        // Hours and minutes are always printed once a higher unit is present, even when zero, e.g.
        // "1天0时5分".
        if (days > 0) {
            result = days + "天" + hours + "时" + minutes + "分";
        } else {
            if (hours > 0)
                result = hours + "时" + minutes + "分";
            else
                result = minutes + "分";
        }
        return result;
    }

    public static String formatMinutes(long secians) {
        int minutes = (int) secians / 60;

        return minutes + "分";
    }

    // 将秒数格式化为 "x天x小时x分钟"，省略为零的高位
    public static String formatDurationLong(long secians) {
        // Same split as formatDuration, only with the longer unit words: 3661 seconds gives
        // "1小时1分钟".
        int days = (int) secians / (60 * 60 * 24);
        int hours = ((int) secians % (60 * 60 * 24)) / (60 * 60);
        int minutes = ((int) secians % (60 * 60 * 24)) % (60 * 60) / 60;
        String result = "";
        if (days > 0) {
            result = days + "天" + hours + "小时" + minutes + "分钟";
        } else {
            if (hours > 0)
                result = hours + "小时" + minutes + "分钟";
            else
                result = minutes + "分钟";
        }
        return result;
    }

    public static String formatMinuteOfDay(int minuteOfDay) {
        // Example: 605 gives hour 10 and minute 5, formatted as "10:05".
        int hour = minuteOfDay / 60;
        int minutes = minuteOfDay % 60;
        return formatHourMinute(hour, minutes);
    }

    /**
     * 转换时间格式
     *
     * @param datetime      日期字符串
     * @param orgDateFormat 原时间格式
     * @param aimDateFormat 目的时间格式
     */
    public static String convertDateFormat(String datetime, String orgDateFormat, String aimDateFormat) {
        if (StringUtil.isEmpty(datetime) || StringUtil.isEmpty(orgDateFormat) || StringUtil.isEmpty(aimDateFormat))
            return "";
        // Both patterns use Locale.CHINA, so month or weekday names in the patterns are read and
        // written in Chinese regardless of the device locale.
        SimpleDateFormat inputFormat = new SimpleDateFormat(orgDateFormat, Locale.CHINA);
        SimpleDateFormat outputFormat = new SimpleDateFormat(aimDateFormat, Locale.CHINA);
        return convertDateFormat(datetime, inputFormat, outputFormat);
    }

    public static String convertDateFormat(String datetime, SimpleDateFormat inputFormat, SimpleDateFormat outputFormat) {
        // Any empty input or missing format short-circuits to "" before parsing; a ParseException
        // also leaves "".
        if (StringUtil.isEmpty(datetime) || inputFormat == null || outputFormat == null)
            return "";
        String outDatetime = "";
        try {
            Date date = inputFormat.parse(datetime);
            outDatetime = outputFormat.format(date);
        } catch (ParseException e) {
        }

        return outDatetime;
    }

    /**
     * 2015-06-01 09:10:11 => 2015年06月01日 09:10:11
     */
    public static String toChineseDateTime(String dateTime) {
        // Uses the shared static formatters rather than fresh ones.
        return convertDateFormat(dateTime, dateTimeFormat, chineseDateTimeFormat);
    }

    public static String formatMinutesFromString(String secondsStr) {
        int minute = 0;
        try {
            // Non-numeric input is swallowed and reported as "0分".
            minute = Integer.parseInt(secondsStr) / 60;
        } catch (Exception e) {

        }

        return minute + "分";
    }


    public void logDurations(String startTime, String endTime, String tag) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = sdf.parse(endTime);
            Date d2 = sdf.parse(startTime);
            // Positive when endTime is later than startTime.
            long diff = d1.getTime() - d2.getTime();//差值以毫秒为单位

            long days = diff / (1000 * 60 * 60 * 24);
            // Each unit is found by subtracting the larger units already taken out, then dividing
            // by the next unit's length.
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);


        } catch (Exception e) {
        }
    }

    public static Calendar parseCalendar(String datetime) {
        Calendar cal = null;
        try {
            Date date;
            // Returns null, not a Calendar, when the text does not match "yyyy-MM-dd HH:mm:ss".
            date = dateTimeFormat.parse(datetime);
            cal = Calendar.getInstance();
            cal.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return cal;
    }

    public static String formatHourMinute(int hour, int min) {
        String hourStr = hour + "";
        String minuteStr = min + "";

        // Pads single-digit values, so (9, 5) becomes "09:05" while (12, 30) stays "12:30".
        if (hour < 10)
            hourStr = "0" + hour;

        if (min < 10)
            minuteStr = "0" + min;

        return hourStr + ":" + minuteStr;
    }

    public static long parseMillis(String time) {
        Date date = null;
        try {
            date = dateTimeFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An unparseable time yields 0, the epoch, instead of throwing.
        return date == null ? 0L : date.getTime();
    }

    /**
     * 2015-06-01 09:10:11 => 06-01\n09:10
     */
    public static String toDateTimeWithNewline(String dateTime) {
        SimpleDateFormat formatterSrc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatterDate = new SimpleDateFormat("MM-dd");
        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");
        String result = "";
        Date d;
        try {
            d = formatterSrc.parse(dateTime);
        } catch (Exception e) {
            // Returning here avoids formatting a null Date when parsing fails.
            return result;
        }

        result = formatterDate.format(d) + "\n" + formatterTime.format(d);

        return result;
    }

    public static String formatDurationFromMillis(String datetime) {

        // The literal text "null" is treated like an empty value.
        if (TextUtils.isEmpty(datetime) || datetime.equals("null"))
            return "";

        String outDatetime = "";
        try {
            long diff = Long.parseLong(datetime);//以毫秒为单位的时长
            // Example: 90,061,000 ms gives 1 day, then 3,661,000 ms gives 1 hour, then 61,000 ms
            // gives 1 minute, producing "1天 1小时 1分". Non-numeric input leaves "".
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);

            outDatetime = days + "天 " + hours + "小时 " + minutes + "分";
        } catch (Exception e) {
        }

        return outDatetime;
    }

    public static boolean isExpired(String endtime) {
        boolean isExpired = false;
        String time = endtime;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowTime = new Date();
        try {
            Date endTime = df.parse(time);
            // Counts as expired once now reaches the end time, inclusive; an unparseable end time
            // is treated as not expired.
            if (nowTime.getTime() >= endTime.getTime()) {
                System.out.println("no");
                isExpired = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isExpired;
    }
}
