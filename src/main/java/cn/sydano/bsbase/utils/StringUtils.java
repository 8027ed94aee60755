/*
 * String checks and formatting: blank tests that also treat the text "null" as blank, a
 * hand-written e-mail check, mobile-number and digit checks, serial-number arithmetic and phone
 * masking. isBlank is the base test. dashIfBlank, addToSerial, maskPhone and isMobilePhone call it
 * (directly or through isNotBlank) before they do any other work, so null and "null" are handled
 * before any substring call.
 */
package cn.sydano.bsbase.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串相关的工具类
 */

public class StringUtils {

    public static String EMAIL_REGEX = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"; // 电子邮件

    /**
     * 验证字符串是否为空
     * 空格，回车，换行等不可见字符不算做字符
     * 多条件验证，符合任何一个条件则返回true，满足的条件包括：
     * 字符串对象为 null
     * 字符串为空
     * 字符串为 "null"
     */
    public static boolean isBlank(String str) {

        if (str == null || "".equals(str) || "null".equals(str)) return true;

        for (int i = 0; i < str.length(); i++) {
            //返回指定索引处的 char 值，排除空格，Tab ,回车,换行
            char c = str.charAt(i);
            // Only these four characters count as blank; any other character, including other
            // whitespace such as a non-breaking space, makes the string non-blank.
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
                return false;
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static String dashIfBlank(String str) {
        // Shows "--" in place of null, empty, "null" or whitespace-only text.
        if (isBlank(str)) return "--";
        return str;
    }

    /**
     * 邮箱验证
     *
     * @param email 邮箱字符串
     * @return 是否满足条件
     */
    public static boolean isEmail(String email) {
        if ("".equals(email))
            return false;
        if (!email.contains("@")) {
            return false;
        } else {
            try {
                String name = email.substring(0, email.indexOf("@"));
                String domain = email.substring(email.indexOf("@") + 1, email.length());
                String temp = email.substring(email.length() - 1, email.length());
                if (email.contains("@.") || email.contains("..") || email.contains("@@") || temp.contains(".")
                        || name.contains(".") || name.contains("@") || "".equals(name) || domain.contains("@")
                        || !domain.contains("."))
                    return false;
            } catch (Exception e) {
                return false;
            }
            return true;
        }
    }

    /**
     * 去掉运单号的前两位，加上 calc 后按原长度补齐前导零返回
     *
     * @param orderSerial 运单号
     * @param calc        要加上的数
     * @return 第二位运单号
     */
    public static String addToSerial(String orderSerial, int calc) {
        if (isBlank(orderSerial)) return "";
        // Example: "AB0099" with calc 1 gives "0099", and 99 + 1 = 100. The lengths 4 and 3
        // differ, so one zero is added and "0100" is returned. A remainder that is not a number,
        // including an empty one, makes parseInt throw NumberFormatException, and a one-character
        // input makes substring throw.
        String orderId = orderSerial.substring(2, orderSerial.length());

        int order = Integer.parseInt(orderId);
        order += calc;

        if (orderId.length() == ("" + order).length()) return "" + order;

        // When the sum has more digits than the original, gap is negative and the number is
        // returned without padding.
        int gap = orderId.length() - ("" + order).length();
        StringBuffer sb = new StringBuffer();
        if (gap > 0)
            for (int i = 0; i < gap; i++)
                sb.append("0");

        return sb.append(order).toString();
    }

    public static boolean isMobilePhone(String strMobile) {
        if (isNotBlank(strMobile)) {
            Pattern p = Pattern
                    .compile("^1[3456789]\\d{9}$");
            Matcher m = p.matcher(strMobile);
            return m.matches();
        }
        return false;
    }


    public static boolean isNumeric(String str) {
        // ASCII digits only; an empty string gives false.
        return str.matches("[0-9]+");
    }


    /**
     * 获取对象所属类的简单名称
     */
    public static String getSimpleClassName(Object obj) {
        final String className = obj.getClass().getName();
        String[] seg = className.split("\\.");
        // Takes the text after the last dot of the full name, so a nested class keeps its outer
        // name, as in "Outer$Inner".
        return seg[seg.length - 1];
    }

    /**
     * 将手机号中的第4到第7位替换为星号
     *
     * @param mobile 需要替换的手机号
     * @return 星号手机号
     */
    public static String maskPhone(String mobile) {
        if (isBlank(mobile)) return "";
        // Example: "13812345678" becomes "138****5678". Input shorter than seven characters makes
        // substring throw.
        return mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
    }
}
