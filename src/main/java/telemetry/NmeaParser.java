/*
 * Picks NMEA sentences out of a byte stream: a sentence starts at '$', must continue with 'G' or
 * 'P' and runs to a carriage return. It is accepted only when the hex checksum after '*' matches
 * the XOR of its characters. Accepted sentences are split on commas; GGA sentences become GpsFix
 * objects and the station-information sentence becomes text, both handed to the Listener, and the
 * line feed after them is swallowed. Rejected bytes and non-sentence input go to the inherited
 * pass-through buffer that receive returns.
 */
package telemetry;

import gps.GpsDetail;
import gps.GpsFix;

public class NmeaParser extends ByteFrameParser {

    interface Listener {
        void onText(String text);

        void onFix(GpsFix fix);
    }

    private Listener listener;
    /**
     * Detail attached to the all-zero fix that is reported when a GGA field fails to parse.
     */
    private static final GpsDetail emptyFix = new GpsDetail(0, null, null, null);

    NmeaParser(Listener listener) {
        // Sentences longer than 512 bytes are abandoned and passed through.
        super(512);
        this.listener = listener;
    }

    @Override
    public void parse(byte[] data) {
        for (byte b : data)
            switch (state) {
                case 0:
                    if (b == '$') {
                        storeByte(b);
                        break;
                    }
                    appendByte(b);
                    break;

                // A second '$' restarts the sentence from that byte; anything other than 'G' or
                // 'P' passes the partial sentence and this byte through.
                case 1:
                    if (b == 'G' || b == 'P') {
                        storeByte(b);
                        break;
                    }
                    if (b == '$') {
                        startFrame(b, 1);
                        break;
                    }
                    appendByte(b);
                    state = 0;
                    break;

                case 2:
                    // Bytes below 10 end the sentence and pass it through; since bytes are signed,
                    // every byte from 0x80 up does so as well.
                    if (b < 10) {
                        appendByte(b);
                        state = 0;
                        count = 0;
                        break;
                    }
                    if (b == '\r') {
                        // A verified sentence is consumed and never passed through; a failed one
                        // is passed through together with the '\r'.
                        if (verifyChecksum(payload, count)) {
                            parseSentence(payload, count);
                            state = 8;
                            count = 0;
                        }
                        else
                            appendByte(b);
                        break;
                    }
                    if (count < payload.length) {
                        payload[count++] = b;
                        break;
                    }
                    appendByte(b);
                    state = 0;
                    count = 0;
                    break;

                // Waits for the line feed after a verified sentence's carriage return, passing any
                // other byte through.
                case 8:
                    if (b == '\n') {
                        state = 0;
                        break;
                    }
                    appendByte(b);
                    break;

            }
    }

    /**
     * i stops at the '*' or at stop, and the XOR runs from index 1 over a span of i - 1, the
     * characters between '$' and '*'; at least one character must follow '*', and it is read as
     * hex, so "*4A" has to equal 74.
     */
    private boolean verifyChecksum(byte[] data, int stop) {
        int i;
        for (i = 1; i < stop; i++)
            if (data[i] == '*')
                break;
        byte sum = ByteUtil.xorChecksum(data, 1, i - 1);
        if (i >= stop - 1)
            return false;
        try {
            return sum == Integer.valueOf(new String(data, i + 1, stop - i - 1), 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void parseSentence(byte[] data, int stop) {
        String sentence = new String(data, 0, stop);
        String[] fields = sentence.split(",");
        // The first field, '$' included, picks the handler; the checksum suffix stays attached to
        // the last field.
        switch (fields[0]) {
            case "$PDTINFO":
                handleStationName(fields);
                break;
            case "$GNGGA":
            case "$GPGGA":
                parseGga(fields);
                break;
        }
    }

    private void parseGga(String[] fields) {
        try {
            GpsFix fix;
            // Fields 2 and 4 are in degrees-and-minutes form, field 9 is the altitude, and fields
            // 3 and 5 set the signs.
            double lat = dmsToDegrees(Double.parseDouble(fields[2]));
            double lng = dmsToDegrees(Double.parseDouble(fields[4]));
            double alt = Double.parseDouble(fields[9]);
            if (fields[3].equals(""))
                lat = -lat;
            if (fields[5].equals(""))
                lng = -lng;
            int fixType = Integer.parseInt(fields[7]);
            float hdop = Float.parseFloat(fields[8]);
            int rtkMode = Integer.parseInt(fields[6]);
            // Status is 3 when field 6 is 4 or 5; otherwise 2 if field 7 exceeds 10 or hdop is at
            // most 1.8; otherwise 1 when field 7 is 4 or more, else 0, so field 6 = 1, field 7 = 8
            // and hdop 2.5 give 1.
            int fs = (rtkMode == 4 || rtkMode == 5) ? 3 : ((fixType <= 10 && !(hdop <= 1.8)) ? (fixType >= 4 ? 1 : 0) : 2);
            fix = new GpsFix(lat, lng, alt, fs, new GpsDetail(rtkMode, fixType, null, hdop));
            listener.onFix(fix);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            listener.onFix(new GpsFix(0, 0, 0, 0, emptyFix));
        }
    }

    private void handleStationName(String[] fields) {
        if (fields.length < 4) return;
        // The text is field 3 up to the '*' that starts the checksum.
        String text = fields[3].substring(0, fields[3].indexOf('*'));
        listener.onText(text);
    }

    /**
     * 4530.5 gives 45 degrees plus 30.5 / 60, about 45.508.
     */
    private double dmsToDegrees(double dms) {
        int deg = (int) (dms / 100);
        return deg + (dms - deg * 100) / 60;
    }
}
