/*
 * Static helpers for date text: formatting the current time or a given millisecond instant with a
 * SimpleDateFormat pattern, zero-padding and unpadding small numbers, and counting the days of a
 * month. The methods keep no state and do not call one another, so any of them can be used alone.
 */
package cn.sydano.bsbase.utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DateUtils {

    /**
     * 格式化当前日期
     *
     * @param formatStyle 样式
     * @return 样式化后的字符串
     */
    public static String formatNow(String formatStyle) {
        // A new formatter is built on each call, in the device's default locale and time zone, so
        // no formatter is shared between threads. A pattern SimpleDateFormat cannot read throws
        // IllegalArgumentException from its constructor.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStyle);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return sdf.format(curDate);
    }

    /**
     * 格式化时间
     *
     * @param formatStyle 样式
     * @param millis      时间（毫秒）
     * @return 样式化后的字符串
     */
    public static String formatTime(String formatStyle, long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatStyle);
        // millis counts from the Unix epoch, as System.currentTimeMillis does, so formatNow is
        // this method applied to the current instant.
        Date curDate = new Date(millis);// 获取时间
        return sdf.format(curDate);
    }

    /**
     * 格式化成两位数
     *
     * @param timeNum 整数
     * @return 字符串类型的值
     */
    public static String padTwoDigits(int timeNum) {
        // 5 gives "05", 12 gives "12".
        return (timeNum < 10 ? "0" : "") + timeNum;
    }

    /**
     * 将字符串转成整数类型，如0523 -》 523
     *
     * @param timeStr 时间字符串
     * @return 整数类型的值
     */
    public static int parseLeadingZeroInt(String timeStr) {
        // Stays 0 when the text cannot be parsed, so 0 is also the failure value.
        int ret = 0;
        try {
            // Only one leading zero is removed; parseInt accepts any that remain, e.g. "0523"
            // gives 523. Unparsable or empty text returns 0. A null argument throws, since the
            // catch handles only NumberFormatException.
            timeStr = timeStr.startsWith("0") ? timeStr.substring(1) : timeStr;
            ret = Integer.parseInt(timeStr);
        } catch (NumberFormatException e) {
            LogUtils.warnThrowable(e);
        }

        return ret;
    }

    /**
     * 获取一个月中的天数
     *
     * @param year  年
     * @param month 月
     * @return 月中的天数
     */
    public static int getDaysInMonth(int year, int month) {
        String[] days31 = {"1", "3", "5", "7", "8", "10", "12"};
        String[] days30 = {"4", "6", "9", "11"};

        // Arrays.asList gives fixed-size list views over the two tables, used here only for
        // contains.
        List<String> list31 = Arrays.asList(days31);
        List<String> list30 = Arrays.asList(days30);

        // Months are matched as text of their int value. Any month outside 1-12 other than 2 falls
        // through to the February rule.
        if (list31.contains(String.valueOf(month))) {
            return 31;
        }
        if (list30.contains(String.valueOf(month))) {
            return 30;
        }
        // Years of zero or below are treated as leap years.
        if (year <= 0) {
            return 29;
        }
        // Gregorian rule: 2000 gives 29, 1900 gives 28, 2024 gives 29.
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            return 29;
        } else {
            return 28;
        }
    }
}
