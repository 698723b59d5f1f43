/*
 * Extends the base location class with extra service fields, such as type, confidence, cell
 * strings, description and coordinate code, and converts them to and from JSON. fromJson first
 * lets LogUtil apply the base fields, then reads each extra key with the current value as its
 * default, so missing keys leave the state unchanged. toJson and toStr write these fields back
 * according to a mode number, and copyFromMcell builds a second location from the mcell string.
 */
package app.cellinfo;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;

import org.json.JSONObject;

public final class ExtendedLocation extends AMapLocation {
    private String floor = null;
    protected String desc = "";
    private String placeName = "";
    boolean reverseGeo = true;
    private String retype = "";
    private String type = "new";
    private int confidence = 0;
    private String mcell = "";
    private String cells = "";
    private JSONObject extra = null;
    /**
     * Holds 0 when the coordinate code was "0", 1 when it was "1", and -1 for anything else, as
     * set by setCoordString.
     */
    private int coordType;
    String geoLanguage = String.valueOf(AMapLocationClientOption.GeoLanguage.DEFAULT);
    private String neighbors = null;

    public ExtendedLocation(String provider) {
        super(provider);
    }

    private void parseCells(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }

        // Only the first non-empty segment between '*' separators sets the position, read as
        // longitude, latitude and accuracy; "116.3,39.9,25*..." gives longitude 116.3, latitude
        // 39.9 and accuracy 25. A segment with fewer than three comma parts throws before cells is
        // assigned; fromJson catches that and skips its remaining keys.
        String[] segments = str.split("\\*");
        int len = segments.length;

        for (int i = 0; i < len; i++) {
            String segment = segments[i];

            if (TextUtils.isEmpty(segment)) {
                continue;
            }

            String[] parts = segment.split(",");
            setLongitude(DeviceUtil.parseDouble(parts[0]));
            setLatitude(DeviceUtil.parseDouble(parts[1]));
            setAccuracy(DeviceUtil.parseFloat(parts[2]));
            break;
        }

        cells = str;
    }

    private void setMcell(String str) {
        mcell = str;
    }

    public final void setGeoLanguage(String lang) {
        geoLanguage = lang;
    }

    public final void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public final String getMcell() {
        return mcell;
    }

    public final void setRetype(String retype) {
        this.retype = retype;
    }

    public final String getType() {
        return type;
    }

    public final void setFloorLabel(String floor) {
        this.floor = floor;
    }

    public final String getGeoLanguage() {
        return geoLanguage;
    }

    public final String getPlaceName() {
        return placeName;
    }

    public final void setNeighbors(String neighbors) {
        this.neighbors = neighbors;
    }

    public final void setPlaceName(String name) {
        placeName = name;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final JSONObject getExtra() {
        return extra;
    }

    public final void fromJson(JSONObject json) {
        try {
            LogUtil.applyJson(this, json);
            setType(json.optString("type", type));
            setRetype(json.optString("retype", retype));
            parseCells(json.optString("cens", cells));
            setDesc(json.optString("desc", desc));
            // The current code is the default, so a missing coord key keeps it.
            setCoordString(json.optString("coord", String.valueOf(coordType)));
            setMcell(json.optString("mcell", mcell));
            setReverseGeo(json.optBoolean("isReversegeo", reverseGeo));
            setGeoLanguage(json.optString("geoLanguage", geoLanguage));

            // pid is read after poiid, so when both are present pid wins; in the same way, flr
            // wins over floor.
            if (DeviceUtil.hasKey(json, "poiid")) {
                setBuildingId(json.optString("poiid"));
            }

            if (DeviceUtil.hasKey(json, "pid")) {
                setBuildingId(json.optString("pid"));
            }

            if (DeviceUtil.hasKey(json, "floor")) {
                setFloor(json.optString("floor"));
            }

            if (DeviceUtil.hasKey(json, "flr")) {
                setFloor(json.optString("flr"));
            }
        } catch (Throwable th) {
            LogUtil.logError(th, "AmapLoc", "AmapLoc");
        }
    }

    public final int getConfidence() {
        return confidence;
    }

    public final int getCoordTypeCode() {
        return coordType;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    public final void setCoordString(String str) {
        int type = -1;

        // Only code 0 selects WGS84; both 1 and the fallback -1 select GCJ02. For example, "2"
        // stores -1 and sets GCJ02.
        if (!TextUtils.isEmpty(str)) {
            if (str.equals("0")) {
                type = 0;
            } else if (str.equals("1")) {
                type = 1;
            }
        }

        coordType = type;
        super.setCoordType(coordType == 0 ? "WGS84" : "GCJ02");
    }

    public final String getNeighbors() {
        return neighbors;
    }

    public final String getRetype() {
        return retype;
    }

    @Override
    public final JSONObject toJson(int mode) {
        JSONObject json = null;

        try {
            json = super.toJson(mode);

            // Mode 1 adds the extended fields and then the shared ones below it. Modes 2 and 3 add
            // only the shared type, reverse-geo and language fields, and any other mode returns
            // the base JSON unchanged.
            if (mode == 1) {
                json.put("retype", retype);
                json.put("cens", cells);
                json.put("coord", coordType);
                json.put("mcell", mcell);
                json.put("desc", desc);
                json.put("address", getAddress());

                // offpct is copied from extra only when extra is set and the base JSON already
                // contains that key.
                if (extra != null && DeviceUtil.hasKey(json, "offpct")) {
                    json.put("offpct", extra.getString("offpct"));
                }
            } else if (mode != 2 && mode != 3) {
                // other modes get only the base fields
                return json;
            }

            json.put("type", type);
            json.put("isReversegeo", reverseGeo);
            json.put("geoLanguage", geoLanguage);
        } catch (Throwable th) {
            // Any exception discards the partial object and returns null.
            json = null;
            LogUtil.logError(th, "AmapLoc", "toStr");
        }

        return json;
    }

    @Override
    public final String toStr() {
        return toStr(1);
    }

    @Override
    public final String toStr(int mode) {
        JSONObject json = null;

        try {
            // If toJson returned null, the put throws and is caught, so the result is null rather
            // than JSON without the neighbor field.
            json = toJson(mode);
            json.put("nb", neighbors);
        } catch (Throwable th) {
            LogUtil.logError(th, "AMapLocation", "toStr part2");
            json = null;
        }

        return (json == null) ? null : json.toString();
    }

    public final boolean isReverseGeo() {
        return reverseGeo;
    }

    public final String getFloorLabel() {
        return floor;
    }

    public final ExtendedLocation copyFromMcell() {
        String mcellStr = getMcell();

        if (TextUtils.isEmpty(mcellStr)) {
            return null;
        }

        // The mcell string must have exactly three comma parts: longitude, latitude and accuracy.
        String[] parts = mcellStr.split(",");

        if (parts.length != 3) {
            return null;
        }

        ExtendedLocation loc = new ExtendedLocation("");
        loc.setProvider(getProvider());
        loc.setLongitude(DeviceUtil.parseDouble(parts[0]));
        loc.setLatitude(DeviceUtil.parseDouble(parts[1]));
        loc.setAccuracy(DeviceUtil.parseFloatStrict(parts[2]));
        loc.setCityCode(getCityCode());
        loc.setAdCode(getAdCode());
        loc.setCountry(getCountry());
        loc.setProvince(getProvince());
        loc.setCity(getCity());
        loc.setTime(getTime());
        loc.setType(getType());
        // The code passes through its string form, so -1 becomes "-1" and maps back to -1 with
        // GCJ02.
        loc.setCoordString(String.valueOf(getCoordTypeCode()));

        // Returns null when DeviceUtil.isValid rejects the new location.
        return DeviceUtil.isValid(loc) ? loc : null;
    }

    public final void setReverseGeo(boolean flag) {
        reverseGeo = flag;
    }
}
