package com.cyrenex.android.common.util;

import android.text.TextUtils;

public class NmeaLocationConversion {
    
    /**
     * nmea to dot
     * @param nmea ddmm.mmmm value
     * @return dot location, or -1 if it cannot be parsed
     */
    public static double nmeaToDot(String nmea) {
        boolean exception = false;
        double degree = 0;
        if (TextUtils.isEmpty(nmea)) return -1;
        try {
            degree = Double.parseDouble(nmea);
        } catch (Exception e) {
            exception = true;
        }
        // The hundreds part gives degrees and the rest gives minutes. For example, 3113.5 becomes
        // 31 + 13.5/60 = 31.225.
        return exception == true ? -1 : (int)(degree / 100) + (degree - ((int)(degree /100)) * 100) / 60;
    }
}
