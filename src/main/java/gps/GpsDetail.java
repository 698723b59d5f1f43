package gps;

import android.content.Context;

import com.ixdenix.ags.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What a source knows of a fix besides the position: the GGA quality level (1 single, 2 DGPS,
 * 4 RTK fixed, 5 RTK float), satellites, accuracy in metres and HDOP; null where it is not known.
 */
public class GpsDetail {
    /**
     * The only mutable part: setLevel replaces it after construction.
     */
    private Integer level;
    private final Integer satellites;
    private final Float accuracy;
    private final Float hdop;

    public GpsDetail(Integer level, Integer satellites, Float accuracy, Float hdop) {
        this.level = level;
        this.satellites = satellites;
        this.accuracy = accuracy;
        this.hdop = hdop;
    }

    /**
     * Takes an int, so once set the level is never null again.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getSatellites() {
        return satellites;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Float getHdop() {
        return hdop;
    }

    /** The known parts as short labelled words, joined by {@code separator}. */
    public String describe(Context context, String separator) {
        List<String> parts = new ArrayList<>();
        if (level != null) {
            String[] names = context.getResources().getStringArray(R.array.gps_levels);
            // The array is indexed by the level value itself. A level outside it, e.g. -1 or 9, is
            // shown as its bare number.
            parts.add(level >= 0 && level < names.length ? names[level] : String.valueOf(level));
        }
        if (satellites != null) parts.add(context.getString(R.string.gps_satellites, satellites));
        // Locale.US keeps a decimal point in every locale, with one decimal: 2.345 gives "2.3".
        if (accuracy != null) parts.add(context.getString(R.string.gps_accuracy, String.format(Locale.US, "%.1f", accuracy)));
        if (hdop != null) parts.add(context.getString(R.string.gps_hdop, String.format(Locale.US, "%.1f", hdop)));
        // Empty when nothing is known.
        return String.join(separator, parts);
    }
}
