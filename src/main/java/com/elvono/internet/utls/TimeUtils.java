/*
 * Converts between epoch times and date strings with SimpleDateFormat.
 */
package com.elvono.internet.utls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * Treats cc_time as seconds, so "1" becomes 1000 ms after the epoch, formatted as yyyy-MM-dd
     * HH:mm:ss in the default time zone. Non-numeric text throws NumberFormatException.
     */
    public static String getStrTime(String cc_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lcc_time = Long.valueOf(cc_time);
        return sdf.format(new Date(lcc_time * 1000L));
    }


    /**
     * Returns milliseconds since the epoch, or 0 when the text cannot be parsed with the given
     * format.
     */
    public static long getTimeStamp(String timeStr, String format) {
        SimpleDateFormat format1 = new SimpleDateFormat(format);
        try {
            Date date = format1.parse(timeStr);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
