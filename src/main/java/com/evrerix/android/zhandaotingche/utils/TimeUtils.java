/*
 * Formats and parses local times with SimpleDateFormat, creating a new formatter on each call.
 */
package com.evrerix.android.zhandaotingche.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm
     */
    public static String getNewTimeHHmm() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    /**
     * 时间戳转为 yyyy-MM-dd HH:mm 格式的时间
     */
    public static String stamp2Data(long stamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // stamp is read as milliseconds since the epoch and shown in the default time zone.
        return sdf.format(new Date(stamp));
    }

    public static long String2long(String strtime) {
        long millis = 0;
        Calendar c = Calendar.getInstance();
        try {
            // The input must match yyyyMMddHHmmss with no separators.
            c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(strtime));
            millis = c.getTimeInMillis();
        }
        catch (ParseException e) {
            e.printStackTrace();
            // After a parse failure, c still holds the time from getInstance, so the current time
            // is returned rather than 0.
            millis = c.getTimeInMillis();
        }
        return millis;
    }
}
