/*
 * Converts between yyyy-MM-dd text, Date objects and epoch milliseconds, and adds days or months
 * to dates. Each method builds its own SimpleDateFormat when called. parseToMillis and parseDate
 * pass ParseException to the caller, and isWithinDays turns it into false. isDateAfter and
 * splitDateString print a parse failure and fall back to false or to millisecond 0.
 */
package cn.sydano.bsbase.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * yyyy-MM-dd类型的时间工具
 */

public class DateFormatUtils {
    /**
     * 线程本地的日期格式
     */
    private static ThreadLocal<SimpleDateFormat> formatHolder = new ThreadLocal<>();

    /**
     * 在当前时间上加几天
     */
    public static String getDateAfterDays(int days) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar.add rolls over month and year boundaries, and a negative days value moves
        // backwards, so -1 gives yesterday.
        calendar.add(Calendar.DATE, days);

        return sdf.format(calendar.getTime());
    }

    /**
     * 得到当前时间字符串
     */
    public static String getToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        return sdf.format(now);
    }

    /**
     * 判断dateStr时间是否在beforeDateStr之后(注：等于false)
     */
    public static boolean isDateAfter(String dateStr, String beforeDateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dateStrDate = null;
        Date beforeDateDate = null;

        try {
            dateStrDate = sdf.parse(dateStr);
            beforeDateDate = sdf.parse(beforeDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Date.compareTo yields 1 only when dateStr is strictly later, so equal days give false;
        // if either string failed to parse, its Date stays null and the result is false.
        return dateStrDate != null && beforeDateDate != null && dateStrDate.compareTo(beforeDateDate) == 1;
    }

    /**
     * 格式化日期
     *
     * @param date    日期值(毫秒)
     * @param pattern 格式化样式
     * @return 格式化后的字符串
     */
    public static String formatDate(long date, String pattern) {
        // Format.format accepts the boxed long as a Number and treats it as epoch milliseconds in
        // the default time zone.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 根据日期时间值(毫秒)得到具体的年月日
     *
     * @param date 毫秒
     * @return 具体的年月日的map
     */
    public static Map<String, Integer> splitDateMillis(long date) {
        return splitDateString(formatDate(date, "yyyy-MM-dd"));
    }

    /**
     * 根据日期字符串，分割年月日
     *
     * @param dateStr 日期的字符串
     * @return 返回年月日的Map值
     */
    public static Map<String, Integer> splitDateString(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long millions = 0;
        try {
            Date date = sdf.parse(dateStr);
            millions = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // On a parse failure millions stays 0, so the map holds the epoch's calendar day in the
        // default time zone rather than being empty.
        String dateArr = DateFormatUtils.formatDate(millions, "yyyy-MM-dd");
        Map<String, Integer> map = new HashMap<>();
        // The body runs at most once because dateArr is cleared at its end. Month comes from the
        // MM text, so it is 1-based (March gives 3), unlike Calendar.MONTH.
        while (dateArr.contains("-")) {
            try {
                String[] arr = dateArr.split("-");
                map.put("year", Integer.parseInt(arr[0]));
                map.put("month", Integer.parseInt(arr[1]));
                map.put("day", Integer.parseInt(arr[2]));
            } catch (Exception e) {
                e.printStackTrace();
            }

            dateArr = "";
        }

        return map;
    }

    /**
     * 在dateStr的基础上加monthCount个月返回
     */
    public static String addMonths(String dateStr, int monthCount) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dateStrDate = null;

        try {
            dateStrDate = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        c.setTime(dateStrDate);
        // Calendar.add clamps the day to the target month's length, so the 31st plus one month
        // lands on the last day of a 30-day month.
        c.add(Calendar.MONTH, monthCount);

        return sdf.format(c.getTime());
    }

    /**
     * 判断两个时间是否在指定天数以内
     *
     * @param beginTime 开始时间
     * @param endTime   结束时间
     * @param days      几天之内，1天：表示加1，差值是不超过24小时
     * @return true以内，false超过指定天数外
     */
    public static boolean isWithinDays(String beginTime, String endTime, int days) {
        boolean ret = false;
        long endMillions;
        long beginMillions;
        try {
            // beginMillions holds endTime and endMillions holds beginTime, so the check below
            // rejects a beginTime later than endTime, and diff is endTime minus beginTime.
            beginMillions = parseToMillis(endTime, "yyyy-MM-dd");
            endMillions = parseToMillis(beginTime, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        if (endMillions > beginMillions) {
            return false;
        }

        long diff = beginMillions - endMillions;
        // The 24L makes the product long. With days = 1 the limit is 86,400,000 ms: an endTime one
        // day after beginTime is within, two days is not, and equal dates give true.
        long daysMillions = days * (1000 * 60 * 60 * 24L);
        if (diff <= daysMillions) {
            ret = true;
        }

        return ret;
    }

    public static long parseToMillis(String dateString, String pattern) throws ParseException {
        Date date = parseDate(dateString, pattern);
        if (date == null) {
            return 0;
        }
        return toMillis(date);
    }

    public static Date parseDate(String dateString, String pattern) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.parse(dateString);
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }
}
