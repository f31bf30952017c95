/*
 * Formats second counts and millisecond timestamps as strings.
 */
package com.um.player.phone.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtil {
    /**
     * Treats ltime as seconds and prints minutes and seconds with at least two digits each.
     * Minutes are not wrapped into hours, so 3725 gives "62:05".
     */
    public static String s2ms(long ltime) {
        long ns = ltime;
        long nm = ns / 60;
        ns = ns % 60;
        if (nm == 0 && ns == 0) {
            return "00:00";
        }
        String nAll = String.format("%02d:%02d", nm, ns);
        return nAll;
    }
    
    /**
     * 3725 splits into 1 hour with 125 left, then 2 minutes and 5 seconds, giving "01:02:05".
     */
    public static String s2hms(long ltime){
        long nh = ltime/3600;
        ltime = ltime%3600;
        long nm = ltime/60;
        long ns = ltime%60;
        
        if(nh == 0 && nm == 0 && ns == 0){
            return "00:00:00";
        }
        
        String nAll = String.format("%02d:%02d:%02d", nh,nm,ns);
        return nAll;
    }
    
    /**
     * ltime is milliseconds since the epoch, formatted in the device's default time zone.
     */
    public static String s2ymdhms(long ltime){
        SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = smf.format(new Date(ltime));
        return dateStr;
    }
}
