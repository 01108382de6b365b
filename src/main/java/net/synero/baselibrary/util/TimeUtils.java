package net.synero.baselibrary.util;

import java.util.Date;

/**
 * 时间文本的解析与格式化
 */
public class TimeUtils {

    public static String getCurrentTime() {
        return DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", or a bare date; anything else gives null.
     */
    public static Date parseTime(String time) {
        Date date = DateUtil.parseDate(time, "yyyy-MM-dd HH:mm:ss", null);
        return date != null ? date : DateUtil.parseDate(time, "yyyy-MM-dd", null);
    }

    /**
     * A time that could not be parsed is shown as "-".
     */
    public static String formatTime(Date date, String pattern) {
        return date == null ? "-" : DateUtil.formatDate(date, pattern);
    }
}
