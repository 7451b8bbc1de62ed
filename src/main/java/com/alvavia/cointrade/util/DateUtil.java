/*
 * Formats timestamps given in seconds with a pattern chosen by the caller, in the device's default
 * time zone.
 */
package com.alvavia.cointrade.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** time为接口返回的时间戳，单位秒 */
    public static String formatDate(long time, String pattern) {
        // Seconds are multiplied by 1000 to give milliseconds, e.g. 60 becomes 60000.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time * 1000));
    }
}
