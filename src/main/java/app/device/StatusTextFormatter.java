/*
 * Turns device status records into localized text for a status display and for spoken alerts.
 * Warning text is chosen in two stages: first a sub-code that depends on the current mode, and
 * then the general warning code, used only if the first stage gives blank text. For code 4, the
 * general stage checks entries 4 to 6 of the paired short array against fixed ranges. Helper
 * methods map mode, AB-point and route-status numbers to resource strings and build a flat list of
 * title/value pairs. The nested StatusPanel holds view references and writes every field on each
 * update call, refreshing the battery part at most every two seconds and reusing the same
 * singleton for warning and mode text.
 */
package app.device;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixdenix.api.widget.BatteryView;
import com.ixdenix.api.widget.SignalView;

import app.viewmodel.AppModel;
import kotlin.collections.CollectionsKt;
import device.protocol.ImuData;
import device.protocol.ShortArrayPair;
import device.protocol.SensorSample;
import kotlin.math.MathKt;
import com.ixdenix.ags.R;
import settings.AppSettings;
import kotlin.text.StringsKt;
import ui.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stateless: every method reads only its arguments and Context resources, so the single INSTANCE
 * can be shared, and the private constructor keeps it the only instance.
 */
public final class StatusTextFormatter {
    public static final StatusTextFormatter INSTANCE = new StatusTextFormatter();

    /**
     * Returns the warning shown on screen. When publicCode is 4 it answers at once with the warn_
     * text family, ahead of any mode-specific text, so a misplace warning wins whatever whileCode
     * is. Every other code goes to getVoiceWarning. Example: entries 150, 100, 130 give the
     * channel 6 text, since only the third value lies outside 95..120.
     */
    public final String getWarning(Context context, ImuData data, ShortArrayPair pair) {
        if (data.publicCode == 4) {
            String string;
            if (pair != null) {
                // pair.first must hold at least 7 entries, or indexing 4..6 throws
                // ArrayIndexOutOfBoundsException; a null pair skips the check and gives the
                // generic misplace text.
                short[] values = pair.first;
                short first = values[4];
                short second = values[5];
                short third = values[6];
                // value 4 is expected in 140..160, values 5 and 6 in 95..120
                boolean secondInRange = 95 <= second && second <= 120;
                boolean thirdInRange = 95 <= third && third <= 120;
                // The checks run in order, so only the first out-of-range entry is reported: 130,
                // 90, 90 gives the channel 4 text alone.
                if (!(140 <= first && first <= 160)) {
                    string = context.getString(R.string.warn_channel4_misplace);
                } else if (!secondInRange) {
                    string = context.getString(R.string.warn_channel5_misplace);
                } else if (!thirdInRange) {
                    string = context.getString(R.string.warn_channel6_misplace);
                } else {
                    string = context.getString(R.string.voice_warn_controller_misplace);
                }
            } else {
                string = context.getString(R.string.voice_warn_controller_misplace);
            }
            return string;
        }
        return getVoiceWarning(context, data, pair);
    }

    /**
     * Returns the spoken form of the current warning, or "" when none applies. whileCode selects
     * which sub-code is read first: 18 reads importCode, 19 and 7 read nativeCode, and any other
     * mode skips this stage. Example: whileCode 18 with importCode 2 returns the pause text even
     * when publicCode is 13.
     */
    public final String getVoiceWarning(Context context, ImuData data, ShortArrayPair pair) {
        short flightMode = data.whileCode;
        String string;
        // The two sub-codes number things differently: importCode 8 gives the RTK-lost text, while
        // nativeCode 8 gives the low-drug text and nativeCode 7 gives RTK lost.
        if (flightMode == 18) {
            switch (data.importCode) {
                case 2:
                    string = context.getString(R.string.voice_warn_pause);
                    break;
                case 3:
                case 18:
                    string = context.getString(R.string.voice_warn_finish);
                    break;
                case 4:
                    string = context.getString(R.string.voice_warn_controller_fail);
                    break;
                case 5:
                    string = context.getString(R.string.voice_warn_gps);
                    break;
                case 7:
                    string = context.getString(R.string.voice_warn_low_drug);
                    break;
                case 8:
                    string = context.getString(R.string.voice_warn_rtk_lost);
                    break;
                case 10:
                    string = context.getString(R.string.voice_warn_fence);
                    break;
                case 16:
                    string = context.getString(R.string.voice_warn_rc_out_order);
                    break;
                default:
                    string = "";
                    break;
            }
        } else if (flightMode == 19 || flightMode == 7) {
            switch (data.nativeCode) {
                case 4:
                    string = context.getString(R.string.voice_warn_controller_error);
                    break;
                case 5:
                case 18:
                    string = context.getString(R.string.voice_warn_low_power);
                    break;
                case 7:
                    string = context.getString(R.string.voice_warn_rtk_lost);
                    break;
                case 8:
                    string = context.getString(R.string.voice_warn_low_drug);
                    break;
                case 10:
                    string = context.getString(R.string.voice_warn_height);
                    break;
                case 11:
                    string = context.getString(R.string.voice_warn_radar);
                    break;
                case 12:
                    string = context.getString(R.string.voice_warn_hot);
                    break;
                case 13:
                    string = context.getString(R.string.voice_warn_fence);
                    break;
                case 14:
                    string = context.getString(R.string.voice_warn_controller_lost);
                    break;
                case 15:
                    string = context.getString(R.string.voice_warn_controller_mad);
                    break;
                case 19:
                    string = context.getString(R.string.voice_warn_low_fuel);
                    break;
                case 27:
                    string = context.getString(R.string.voice_warn_rc_out_order);
                    break;
                default:
                    string = "";
                    break;
            }
        } else {
            string = "";
        }
        // Blank mode text, including the "" from an unlisted sub-code, falls through to the
        // general publicCode mapping below.
        if (!StringsKt.isBlank(string)) {
            return string;
        }
        short warning = data.publicCode;
        String str;
        switch (warning) {
            // Codes 0, 1 and 6 mean nothing to report and return "" without any resource lookup.
            case 0:
            case 1:
            case 6:
                return "";
            case 2:
                str = context.getString(R.string.voice_warn_no_imu);
                break;
            case 3:
                str = context.getString(R.string.voice_warn_imu_error);
                break;
            case 4:
                // Uses the same range checks as getWarning but with voice_ resources. This case is
                // reached only when the mode stage produced nothing.
                if (pair != null) {
                    short[] values = pair.first;
                    short first = values[4];
                    short second = values[5];
                    short third = values[6];
                    // value 4 is expected in 140..160, values 5 and 6 in 95..120
                    boolean secondInRange = 95 <= second && second <= 120;
                    boolean thirdInRange = 95 <= third && third <= 120;
                    if (!(140 <= first && first <= 160)) {
                        str = context.getString(R.string.voice_warn_channel4_misplace);
                    } else if (!secondInRange) {
                        str = context.getString(R.string.voice_warn_channel5_misplace);
                    } else if (!thirdInRange) {
                        str = context.getString(R.string.voice_warn_channel6_misplace);
                    } else {
                        str = context.getString(R.string.voice_warn_controller_misplace);
                    }
                } else {
                    str = context.getString(R.string.voice_warn_controller_misplace);
                }
                break;
            case 5:
            case 47:
                str = context.getString(R.string.voice_warn_low_power);
                break;
            case 7:
                str = context.getString(R.string.voice_warn_low_drug);
                break;
            case 8:
                str = context.getString(R.string.voice_warn_low_gps);
                break;
            case 9:
                str = context.getString(R.string.voice_warn_high_accelerate);
                break;
            case 10:
                str = context.getString(R.string.voice_warn_high_speed);
                break;
            case 11:
                str = context.getString(R.string.voice_warn_gps_error);
                break;
            case 12:
                str = context.getString(R.string.voice_warn_gps_hopping);
                break;
            case 13:
                str = context.getString(R.string.voice_warn_gps_lost);
                break;
            case 14:
                str = context.getString(R.string.voice_warn_hot);
                break;
            case 15:
            case 16:
                str = context.getString(R.string.voice_warn_pressure);
                break;
            case 17:
                str = context.getString(R.string.voice_warn_pressure_drift);
                break;
            case 18:
                str = context.getString(R.string.voice_warn_accelerometer);
                break;
            case 19:
                str = context.getString(R.string.voice_warn_gyroscope);
                break;
            case 20:
                str = context.getString(R.string.voice_warn_magnet);
                break;
            case 21:
                str = context.getString(R.string.voice_warn_magnet_horz);
                break;
            case 22:
                str = context.getString(R.string.voice_warn_magnet_vert);
                break;
            case 23:
                str = context.getString(R.string.voice_warn_magnet_fail);
                break;
            case 24:
                str = context.getString(R.string.voice_warn_controller_calibrate);
                break;
            case 25:
                str = context.getString(R.string.voice_warn_motor_calibrate);
                break;
            case 26:
                str = context.getString(R.string.voice_warn_version);
                break;
            case 27:
                str = context.getString(R.string.voice_warn_param);
                break;
            case 29:
                str = context.getString(R.string.voice_warn_radar_error);
                break;
            case 30:
                str = context.getString(R.string.voice_warn_too_far);
                break;
            case 31:
                str = context.getString(R.string.voice_warn_magnet_error);
                break;
            case 32:
                str = context.getString(R.string.voice_warn_unlock_timeout);
                break;
            case 33:
                str = context.getString(R.string.voice_warn_locked);
                break;
            case 34:
                str = context.getString(R.string.voice_warn_forbidden);
                break;
            case 35:
                str = context.getString(R.string.voice_warn_controller_lost);
                break;
            case 36:
                str = context.getString(R.string.voice_warn_controller_mad);
                break;
            case 37:
                str = context.getString(R.string.voice_warn_bad_angle);
                break;
            case 38:
                str = context.getString(R.string.voice_warn_power);
                break;
            case 39:
                str = context.getString(R.string.voice_warn_high_lpmu);
                break;
            case 40:
                str = context.getString(R.string.voice_warn_low_lpmu);
                break;
            case 41:
                str = context.getString(R.string.voice_warn_gpsa_error);
                break;
            case 42:
                str = context.getString(R.string.voice_warn_gpsa_hopping);
                break;
            case 43:
                str = context.getString(R.string.voice_warn_gpsa_lost);
                break;
            case 44:
                str = context.getString(R.string.voice_warn_magnet2);
                break;
            case 45:
                str = context.getString(R.string.voice_warn_magent2_lost);
                break;
            case 46:
                str = context.getString(R.string.voice_warn_engine_mant);
                break;
            case 48:
                str = context.getString(R.string.voice_warn_low_fuel);
                break;
            case 49:
                str = context.getString(R.string.voice_warn_smartbat);
                break;
            case 50:
                str = context.getString(R.string.voice_warn_dodge);
                break;
            case 51:
                str = context.getString(R.string.voice_warn_spray);
                break;
            case 52:
                str = context.getString(R.string.voice_warn_direction);
                break;
            case 53:
                str = context.getString(R.string.voice_warn_nofly);
                break;
            case 54:
                str = context.getString(R.string.voice_warn_hw_unrecognize);
                break;
            case 55:
                str = context.getString(R.string.voice_warn_battery_mismatch);
                break;
            case 56:
                str = context.getString(R.string.voice_warn_rtk_misplacing);
                break;
            case 57:
                str = context.getString(R.string.voice_warn_engine_unbalance);
                break;
            case 58:
                str = context.getString(R.string.voice_warn_compass_inconsistent);
                break;
            case 59:
                str = context.getString(R.string.voice_warn_rtk_not_locked);
                break;
            case 60:
                str = context.getString(R.string.voice_warn_engine_system_alarm);
                break;
            case 61:
                str = context.getString(R.string.voice_warn_rc_error);
                break;
            case 62:
                str = context.getString(R.string.voice_warn_gpsb_lost);
                break;
            case 63:
                str = context.getString(R.string.voice_warn_rtk_disconnected);
                break;
            case 64:
                str = context.getString(R.string.voice_warn_smart_battery_disconnected);
                break;
            case 65:
                str = context.getString(R.string.voice_warn_smart_battery2_disconnected);
                break;
            case 66:
                str = context.getString(R.string.voice_warn_gpsb_error);
                break;
            case 67:
                str = context.getString(R.string.voice_warn_gpsb_hopping);
                break;
            // Any unlisted code, such as 28 or 68, gets the generic text with the number filled
            // in, so an unmapped code still yields a non-empty message.
            default:
                str = context.getString(R.string.warning_generic, Integer.valueOf(warning));
                break;
        }
        return str;
    }

    private StatusTextFormatter() {
    }

    // whole numbers are shown without decimals, others with one; the decimal separator is always '.'
    private final String formatValue(float f) {
        // The tenths test uses the rounded value. So 12.96 gives 130 % 10 == 0 and shows "13",
        // while 12.34 gives 123 and is formatted with one decimal.
        return StringsKt.replace(MathKt.roundToInt(10 * f) % 10 == 0
                ? String.valueOf(MathKt.roundToInt(f)) : FormatUtils.format(f, 1), ',', '.', false);
    }

    /**
     * Maps an AB-point state to spoken text: 0 clears, 1 is point A and 3 is point B. State 2 and
     * any other value return "".
     */
    public final String getAbText(Context context, int i) {
        String string;
        if (i == 0) {
            string = context.getString(R.string.voice_ab_clear);
        } else if (i == 1) {
            string = context.getString(R.string.voice_ab_a);
        } else if (i == 3) {
            string = context.getString(R.string.voice_ab_b);
        } else {
            return "";
        }
        return string;
    }

    // maps 41 V to 0 % and 50.5 V to 100 %; the voltage is raised by 5 % first when scaled is set
    public final int voltageToPercent(float f, boolean scaled) {
        // Worked example: 45.75 V unscaled gives 4.75 / 9.5 * 100 = 50. Scaled, 45.75 V becomes
        // about 48.04 V, which gives about 74.1 and rounds to 74.
        int round = Math.round(((scaled ? f * 1.05F : f) - 41) / 9.5F * 100);
        // Readings above 50.5 V clamp to 100, or above about 48.1 V when scaled. Readings below 41
        // V clamp to 0.
        if (round > 100) {
            return 100;
        }
        return round < 0 ? 0 : round;
    }

    /**
     * Builds a flat list of alternating title and value strings, so callers must read it in pairs.
     * satelliteCount selects the power entries: 1 adds battery capacity from timeTick, 2 adds fuel
     * capacity and then voltage, and any other value adds voltage only. Speed always follows, and
     * height is added only when finalCode is 1. Example: type 2 with finalCode 1 yields eight
     * strings, and type 1 with finalCode 0 yields four.
     */
    public final List<String> getInfoList(Context context, ImuData data) {
        List<String> list = new ArrayList<>();
        int powerType = data.satelliteCount;
        String s;
        if (powerType != 1) {
            // For type 2 the fuel pair comes first, and the lines below still add the voltage pair
            // after it.
            if (powerType == 2) {
                list.add(context.getString(R.string.fuel_capacity));
                list.add(String.valueOf(data.timeTick));
            }
            list.add(context.getString(R.string.voltage_title));
            s = formatValue(data.hdop);
        } else {
            list.add(context.getString(R.string.battery_capacity));
            s = String.valueOf(data.timeTick);
        }
        list.add(s);
        list.add(context.getString(R.string.speed_title));
        list.add(formatValue(data.speed));
        if (data.finalCode == 1) {
            list.add(context.getString(R.string.height_title));
            list.add(formatValue(data.staticValue));
        }
        return list;
    }

    /**
     * Binds one set of views to incoming status records. tvUploadHint, warnView, tvWarn and tvMode
     * are null-checked before each use, so a layout may leave them out. All other views are used
     * directly and must be present.
     */
    public static final class StatusPanel {
        // set once a weight reading arrives; tvDrug then keeps showing the weight
        private boolean weightReceived;
        /**
         * Time of the last battery refresh in milliseconds. Because it starts at 0, the first
         * update call always refreshes the battery views.
         */
        private long lastBatteryUpdate;
        private final BatteryView ivBat;
        private final TextView tvBat;
        private final TextView tvHeight;
        private final TextView tvSpeed;
        private final TextView tvDist;
        private final TextView tvSpray;
        private final TextView tvTime;
        private final TextView tvGps;
        private final TextView tvArea;
        private final TextView tvDrug;
        private final SignalView ivSignal;
        private final TextView tvSignal;
        private final View warnView;
        private final TextView tvWarn;
        private final TextView tvMode;
        private final TextView tvUploadHint;
        private final Context context;
        /**
         * Created once per panel. formatArea reads getAreaUnit from it on every call rather than
         * caching the unit.
         */
        private final AppSettings settings;

        public StatusPanel(BatteryView ivBat, TextView tvBat, TextView tvHeight, TextView tvSpeed, TextView tvDist, TextView tvSpray, TextView tvTime, TextView tvGps, TextView tvArea, TextView tvDrug, SignalView ivSignal, TextView tvSignal, View warnView, TextView tvWarn, TextView tvMode, TextView tvUploadHint) {
            this.ivBat = ivBat;
            this.tvBat = tvBat;
            this.tvHeight = tvHeight;
            this.tvSpeed = tvSpeed;
            this.tvDist = tvDist;
            this.tvSpray = tvSpray;
            this.tvTime = tvTime;
            this.tvGps = tvGps;
            this.tvArea = tvArea;
            this.tvDrug = tvDrug;
            this.ivSignal = ivSignal;
            this.tvSignal = tvSignal;
            this.warnView = warnView;
            this.tvWarn = tvWarn;
            this.tvMode = tvMode;
            this.tvUploadHint = tvUploadHint;
            // tvBat supplies the Context for every resource lookup in the panel, so it must not be
            // null.
            this.context = tvBat.getContext();
            this.settings = new AppSettings(this.context);
        }

        /**
         * The flag is set here and never reset in this class. After the first call, update stops
         * writing the spray amount into tvDrug and the weight text stays.
         */
        public final void setWeight(SensorSample data) {
            this.weightReceived = true;
            this.tvDrug.setText(data.weight + "g");
        }

        /**
         * Formats seconds as minutes and zero-padded seconds: 125 gives "2:05" and 3600 gives
         * "60:00", since there is no hour field.
         */
        private final String formatTime(int i) {
            Object[] objArr = {Integer.valueOf(i / 60), Integer.valueOf(i % 60)};
            return String.format("%d:%02d", Arrays.copyOf(objArr, objArr.length));
        }

        /**
         * Formats each area with one decimal in the configured unit and joins the results with
         * "/", so two values give "a/b". The limit of -1 means the list is never truncated. An
         * empty list yields "", which clears the view.
         */
        private final String formatArea(List<Float> list) {
            if (list.isEmpty()) {
                return "";
            }
            ArrayList collection = new ArrayList();
            int unit = this.settings.getAreaUnit();
            for (Number number : list) {
                collection.add(AgsExtKt.formatArea(unit, number.floatValue(), 1));
            }
            return CollectionsKt.joinToString(collection, "/", "", "", -1, "...", null);
        }

        public final void setArea(List<Float> area) {
            this.tvArea.setText(formatArea(area));
        }

        /** The controller's link state: a lost link (0) shows no signal. */
        public final void setLinkStatus(int state) {
            // Any nonzero state leaves the current signal display unchanged.
            if (state == 0) {
                setSignal(0);
            }
        }

        /**
         * The same number drives both the icon and the text beside it.
         */
        public final void setSignal(int i) {
            this.ivSignal.setSignal(i);
            this.tvSignal.setText(String.valueOf(i));
        }

        /**
         * Refreshes every bound view from one record. Warning text comes from getWarning, so
         * publicCode 4 takes priority over mode-specific text here. The mode label uses whileCode,
         * the same value that selects the mode stage of the warning.
         */
        public final void update(ImuData data, ShortArrayPair pair) {
            long currentTimeMillis = System.currentTimeMillis();
            // the battery display is refreshed at most every two seconds
            if (currentTimeMillis - this.lastBatteryUpdate > 2000L) {
                // The timestamp is stored before the power type is checked. A type other than 0, 1
                // or 2 therefore uses up the two-second window while leaving the battery views
                // untouched.
                this.lastBatteryUpdate = currentTimeMillis;
                int powerType = data.satelliteCount;
                // Type 0 derives the gauge from voltage, because only capacity-reporting types 1
                // and 2 pass data.timeTick to the gauge; batteryType 2 enables the 5 % scale.
                if (powerType != 0) {
                    // Type 1 shows the capacity number as text. Type 2 shows voltage as text but
                    // still feeds capacity to the gauge.
                    if (powerType == 1) {
                        this.tvBat.setText(String.valueOf(data.timeTick));
                        this.ivBat.setBattery(data.timeTick);
                    } else if (powerType == 2) {
                        this.tvBat.setText(this.context.getString(R.string.voltage_format, FormatUtils.format(data.hdop, 1)));
                        this.ivBat.setBattery(data.timeTick);
                    }
                } else {
                    // Example: hdop 45.75 with switchCode 1 sets the gauge to 50; with switchCode
                    // 2 the same reading sets it to 74.
                    int percent = StatusTextFormatter.INSTANCE.voltageToPercent(data.hdop, data.switchCode == 2);
                    this.tvBat.setText(this.context.getString(R.string.voltage_format, FormatUtils.format(data.hdop, 1)));
                    this.ivBat.setBattery(percent);
                }
            }
            this.tvSpeed.setText(this.context.getString(R.string.speed_format, FormatUtils.format(data.speed, 1)));
            this.tvHeight.setText(this.context.getString(R.string.height_format, FormatUtils.format(data.staticValue, 1), FormatUtils.format(data.altitude, 1)));
            this.tvDist.setText(this.context.getString(R.string.distance_format, String.valueOf(data.syncCode)));
            this.tvSpray.setText(this.context.getString(R.string.amount_format, FormatUtils.format(data.continueValue, 1)));
            // The satellite count gets a prefix from the fix status: 4 gives "R", 5 or 6 give "H",
            // 7 gives "RH", and any other status shows the bare count. For example, 12 satellites
            // with status 5 show "H12".
            String valueOf = String.valueOf(data.gnssSatellites);
            TextView textView = this.tvGps;
            short s = data.gnssFixStatus;
            if (s != 4) {
                if (s != 5 && s != 6) {
                    if (s == 7) {
                        valueOf = "RH" + valueOf;
                    }
                } else {
                    valueOf = "H" + valueOf;
                }
            } else {
                valueOf = "R" + valueOf;
            }
            textView.setText(valueOf);
            // fStatus is formatted as a count of seconds.
            this.tvTime.setText(formatTime(data.fStatus));
            // Once setWeight has run, this branch is skipped so the weight text is not
            // overwritten.
            if (!this.weightReceived) {
                this.tvDrug.setText(this.context.getString(R.string.amount_format, FormatUtils.format(data.strictValue, 1)));
            }
            StatusTextFormatter formatter = StatusTextFormatter.INSTANCE;
            String warning = formatter.getWarning(this.context, data, pair);
            // Code 33 is the only case that touches tvUploadHint. For other codes the hint keeps
            // whatever visibility it last had.
            if (data.publicCode == 33) {
                if (!AppModel.INSTANCE.isLocalDataUploaded()) {
                    TextView textView2 = this.tvUploadHint;
                    if (textView2 != null) {
                        // The values 0 and 8 are View.VISIBLE and View.GONE.
                        textView2.setVisibility(0);
                    }
                    // The appended note starts with a full-width comma, so it reads as a
                    // continuation of the warning text.
                    warning = warning + "\uff0c本地数据未上传";
                } else {
                    TextView textView3 = this.tvUploadHint;
                    if (textView3 != null) {
                        textView3.setVisibility(8);
                    }
                }
            }
            if (!StringsKt.isBlank(warning)) {
                View view = this.warnView;
                if (view != null) {
                    view.setVisibility(0);
                }
                TextView textView4 = this.tvWarn;
                if (textView4 != null) {
                    textView4.setText(warning);
                }
            } else {
                // Only the container is hidden. tvWarn keeps its old text until a later call makes
                // warnView visible again and sets new text in the same pass.
                View view2 = this.warnView;
                if (view2 != null) {
                    view2.setVisibility(8);
                }
            }
            // Mode text is blank for unlisted values such as 5, which hides tvMode below.
            String mode = formatter.getModeText(this.context, data.whileCode);
            if (!StringsKt.isBlank(mode)) {
                TextView textView5 = this.tvMode;
                if (textView5 != null) {
                    textView5.setVisibility(0);
                }
                TextView textView6 = this.tvMode;
                if (textView6 != null) {
                    textView6.setText(mode);
                }
                // Returning here skips the hiding step that follows.
                return;
            }
            TextView textView7 = this.tvMode;
            if (textView7 != null) {
                textView7.setVisibility(8);
            }
        }
    }

    /**
     * Maps a route status number to spoken text: 21 is an AB update, 31 is the next route, and 22
     * and 32 both give the obstacle text. All other numbers return "".
     */
    public final String getStatusText(Context context, int i) {
        String string;
        if (i == 21) {
            string = context.getString(R.string.voice_status_ab_update);
            return string;
        }
        if (i == 31) {
            string = context.getString(R.string.voice_status_route_next);
            return string;
        }
        if (i != 22 && i != 32) {
            return "";
        }
        string = context.getString(R.string.voice_status_obstacle);
        return string;
    }

    /**
     * Maps whileCode to a mode label. Codes 7 and 19 share the gohome text, and codes 20 to 23
     * share the navigation text. Unlisted values such as 0 or 5 give "", which update uses to hide
     * tvMode.
     */
    public final String getModeText(Context context, int i) {
        String string;
        switch (i) {
            case 8:
                string = context.getString(R.string.voice_mode_ab);
                return string;
            case 3:
                string = context.getString(R.string.voice_mode_free);
                return string;
            case 4:
                string = context.getString(R.string.voice_mode_gps);
                return string;
            case 7:
            case 19:
                string = context.getString(R.string.voice_mode_gohome);
                return string;
            case 17:
                string = context.getString(R.string.voice_mode_auto_takeoff);
                return string;
            case 18:
                string = context.getString(R.string.voice_mode_hover);
                return string;
            case 20:
            case 21:
            case 22:
            case 23:
                string = context.getString(R.string.voice_mode_navigation);
                return string;
            case 26:
                string = context.getString(R.string.voice_mode_land);
                return string;
            case 27:
                string = context.getString(R.string.voice_mode_emergency);
                return string;
        }
        return "";
    }
}
