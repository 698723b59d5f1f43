/*
 * Exposes the fields of a comma-separated navigation sentence with sentence id V as typed values.
 * Each getter reads one fixed field index through the inherited getDoubleValue, getIntValue,
 * getCharValue, getStringValue and hasValue helpers. getPosition combines the four coordinate
 * fields with an optional altitude that it converts to meters. The talker-id constructor passes a
 * field count of 20 to the base class, and the string constructor hands the whole sentence to it.
 */
package com.cyrenex.android.common.util.nmea.parser;

import com.cyrenex.android.common.util.nmea.sentence.SentenceId;
import com.cyrenex.android.common.util.nmea.sentence.TalkerId;
import com.cyrenex.android.common.util.nmea.util.Position;
import com.cyrenex.android.common.util.nmea.util.Time;
import com.cyrenex.android.common.util.nmea.util.Units;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NAVParser extends SentenceParser {
    private static final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
    private static final int ALTITUDE = 5;
    private static final int ALTITUDE_UNITS = 6;
    private static final int BEIDOU_IN_USE = 11;
    private static final int CN0_GREAT_THAN_40 = 12;
    private static final int COURSE = 8;
    private static final int DGPS_AGE = 14;
    private static final int ERROR_FLAG = 16;
    private static final int GNSS_CPU = 17;
    private static final int HORIZONTAL_DILUTION = 13;
    private static final int INS_CPU = 18;
    private static final int LATITUDE = 1;
    private static final int LAT_HEMISPHERE = 2;
    private static final int LIVE_COUNT = 19;
    private static final int LONGITUDE = 3;
    private static final int LON_HEMISPHERE = 4;
    private static final int QUALITY_FLAG = 15;
    private static final int SATELLITES_IN_USE = 10;
    private static final int SPEED = 7;
    private static final int UTC_DATE = 9;
    private static final int UTC_TIME = 0;
    /**
     * These two characters are the only altitude unit indicators that getAltitudeUnits accepts;
     * both are case-sensitive.
     */
    char ALT_UNIT_FEET = 'f';
    char ALT_UNIT_METERS = 'M';

    public NAVParser(TalkerId talkerId) {
        super(talkerId, SentenceId.V, 20);
    }

    public NAVParser(String str) {
        super(str, SentenceId.V);
    }

    public double getAltitude() {
        return getDoubleValue(5);
    }

    public Units getAltitudeUnits() {
        char value = getCharValue(6);
        // Any other character, including an uppercase 'F', throws ParseException before
        // Units.valueOf is reached.
        if (value == this.ALT_UNIT_METERS || value == this.ALT_UNIT_FEET) {
            return Units.valueOf(value);
        }
        throw new ParseException(String.format("Invalid altitude unit indicator: %s", new Object[]{Character.valueOf(value)}));
    }

    public int getBeidouCount() {
        return getIntValue(11);
    }

    public int getCn0GreatThan40Count() {
        return getIntValue(12);
    }

    public double getCourse() {
        return getDoubleValue(8);
    }

    public int getDgpsAge() {
        int i = 0;
        try {
            i = Integer.valueOf(getIntValue(14)).intValue();
        } catch (Exception e) {
            // missing or malformed age field falls back to 0
        }
        return i;
    }

    public String getErrorFlag() {
        return getStringValue(16);
    }

    public int getGnssCpu() {
        return getIntValue(17);
    }

    /**
     * The dilution value is returned as the raw field text, so callers must parse it themselves.
     */
    public String getHorizontalDOP() {
        return getStringValue(13);
    }

    public int getInsCpu() {
        return getIntValue(18);
    }

    public int getLiveCount() {
        return getIntValue(19);
    }

    public Position getPosition() {
        Position parsePosition = parsePosition(1, 2, 3, 4);
        // Altitude is set only when both the value and the unit fields are present; otherwise the
        // position keeps whatever altitude parsePosition gave it.
        if (hasValue(5) && hasValue(6)) {
            double altitude = getAltitude();
            if (getAltitudeUnits().equals(Units.FEET)) {
                // Feet are converted to meters, so 1000 feet is stored as 304.8.
                altitude *= 0.3048d;
            }
            parsePosition.setAltitude(altitude);
        }
        return parsePosition;
    }

    public char getQualityFlag() {
        return getCharValue(15);
    }

    public int getSatelliteCount() {
        return getIntValue(10);
    }

    public double getSpeed() {
        return getDoubleValue(7);
    }

    public Time getTime() {
        // Field 0 holds the UTC time as text, which the Time constructor parses.
        return new Time(getStringValue(0));
    }

    public Date getUtcDate() {
        // Field 9 is parsed by the package's own Date class, then converted to a java.util.Date.
        return new com.cyrenex.android.common.util.nmea.util.Date(getStringValue(9)).toDate();
    }
}
