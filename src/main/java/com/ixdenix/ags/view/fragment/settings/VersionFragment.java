/*
 * Shows firmware version details for the current drone, starts per-component version or upgrade
 * tasks, and saves or loads parameter files. initViews wires every button to onClick, subscribes
 * to three live streams on AppModel, then calls readVersions on the drone if one is present. Each
 * record that arrives runs bindVersionInfo, which stores numbers in fields that startTask later
 * passes to VersionTask. An upgrade started before any record arrives therefore uses 0 or "".
 * isNewMode picks which layout group is shown and whether buttons send the "-v9" type strings.
 * Parameter files live in the app's external "param" directory with a ".param" suffix.
 */
package com.ixdenix.ags.view.fragment.settings;

import com.ixdenix.ags.R;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.ixdenix.ags.view.dialog.SingleChoiceDialog;
import com.ixdenix.ags.view.dialog.TextInputDialog;
import com.ixdenix.ags.viewmodel.task.ParamTool;
import com.ixdenix.ags.viewmodel.task.VersionTask;

import device.protocol.EventSource;
import device.protocol.ImuData;
import device.protocol.MissionInfo;
import device.protocol.Range;
import device.protocol.VersionRecord;

import callback.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import app.resources2.UserSession;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import x6.UploadTask;

public final class VersionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set from record.isModernVersion(). It is false until the first record, so the legacy group
     * shows and legacy type strings are used.
     */
    private boolean isNewMode;
    /**
     * Taken from record.minor. It is passed for "fcu" and "fmu-v9" tasks and compared against the
     * version limits in UserSession.
     */
    private int versionCode;
    private int breakLimit;
    /**
     * Holds record.major modulo 1,000,000, so 12345678 becomes 345678. Only that remainder is
     * passed to "imu" tasks and compared to the legacy limit.
     */
    private int modelId;
    private String radarVersion = "";
    /**
     * Starts empty so the first non-empty serial triggers the whitelist check. A repeated serial
     * skips the check.
     */
    private String lastSerial = "";
    /**
     * A one-way latch. Once the panel is shown it is never hidden here.
     */
    private boolean panelShown;
    private final String paramSuffix = ".param";
    /**
     * Both feature flags start false. Their groups are only touched when a flag flips, so until
     * the first true value the layout's own visibility applies.
     */
    private boolean hasFeatureA;
    private boolean hasFeatureB;

    public VersionFragment() {
        super(R.layout.fragment_version);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden group keeps its layout space. It needs
     * getView() to be non-null.
     */
    private void updateGroupVisibility() {
        ((Group) getView().findViewById(R.id.new_mode_group)).setVisibility(isNewMode ? View.VISIBLE : View.INVISIBLE);
        ((Group) getView().findViewById(R.id.legacy_mode_group)).setVisibility(isNewMode ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Returns base names sorted in natural order. For example, "b.param" and "a.param" give ["a",
     * "b"]. The list is empty when the directory is unavailable or holds no matching files.
     */
    private List<String> listParamFiles() {
        File dir = requireContext().getExternalFilesDir("param");
        String[] names = dir == null ? null : dir.list((d, n) -> n.endsWith(paramSuffix));
        List<String> list = new ArrayList<>();
        if (names != null) {
            for (String item : names) {
                // Strips the suffix. The filter above guarantees every name ends with it, so the
                // substring cannot go out of range.
                list.add(item.substring(0, item.length() - paramSuffix.length()));
            }
        }
        CollectionsKt.sort(list);
        return list;
    }

    /**
     * Inverse of listParamFiles: a base name from that list maps back to the same file.
     */
    private File buildParamFile(String name) {
        File dir = requireContext().getExternalFilesDir("param");
        return new File(dir, name + paramSuffix);
    }

    /**
     * A null record leaves the labels and the stored fields unchanged. Note the label mapping: the
     * fcu label shows minor, the imu label shows the full major, and the pmu label shows patch.
     */
    private void bindVersionInfo(MissionInfo record) {
        if (record == null) return;
        ((TextView) getView().findViewById(R.id.version_name_text)).setText(record.versionName);
        ((TextView) getView().findViewById(R.id.serial_text)).setText(record.missionId);
        ((TextView) getView().findViewById(R.id.fcu_version_text)).setText(String.valueOf(record.minor));
        ((TextView) getView().findViewById(R.id.imu_version_text)).setText(String.valueOf(record.major));
        ((TextView) getView().findViewById(R.id.pmu_version_text)).setText(String.valueOf(record.patch));
        ((TextView) getView().findViewById(R.id.channel_text)).setText(record.channel);
        ((TextView) getView().findViewById(R.id.platform_text)).setText(record.platform);
        ((TextView) getView().findViewById(R.id.radar_version_text)).setText(record.signature);
        
        versionCode = record.minor;
        isNewMode = record.isModernVersion();
        modelId = record.major % 1000000;
        breakLimit = record.patch;
        radarVersion = record.signature;
        
        ((TextView) getView().findViewById(R.id.build_text)).setText(String.valueOf(record.build));
        ((TextView) getView().findViewById(R.id.revision_text)).setText(String.valueOf(record.revision));
        
        // Must run after isNewMode is updated above, so the group matches the record just bound.
        updateGroupVisibility();
        
        // Update upgrade button visibility based on version compatibility
        if (isNewMode) {
            // A hint shows when the value is below the limit. For example, with a limit of 10, a
            // versionCode of 9 shows the hint and 10 hides it. Hints not touched by the active
            // branch keep whatever visibility they had before.
            getView().findViewById(R.id.fcu_upgrade_hint).setVisibility(versionCode < UserSession.INSTANCE.getNewVersionLimit() ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.pmu_upgrade_hint).setVisibility(breakLimit >= UserSession.INSTANCE.getNewBreakLimit() ? View.GONE : View.VISIBLE);
        } else {
            // In legacy mode the imu hint is driven by modelId, the reduced major, instead of the
            // pmu hint.
            getView().findViewById(R.id.fcu_upgrade_hint).setVisibility(versionCode < UserSession.INSTANCE.getLegacyVersionLimit() ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.imu_upgrade_hint).setVisibility(modelId >= UserSession.INSTANCE.getLegacyBreakLimit() ? View.GONE : View.VISIBLE);
        }
        
        // The serial check runs only when the serial changes, so the same record arriving again
        // does not repeat the whitelist lookup.
        if (!lastSerial.equals(record.missionId)) {
            highlightInvalidSerial(record.missionId);
            lastSerial = record.missionId;
        }
    }

    private void highlightInvalidSerial(String serial) {
        // A serial that fails the whitelist turns the text opaque red (ARGB 0xFFFF0000). A passing
        // serial leaves the current color as it is.
        if (!AppModel.INSTANCE.checkWhitelist(serial)) {
            ((TextView) getView().findViewById(R.id.serial_text)).setTextColor(0xFFFF0000);
        }
    }

    private void promptParamFileName() {
        DroneObject drone = AppModel.INSTANCE.getDrone();
        // Without a connected drone no dialog opens. The drone is captured here and used when the
        // user confirms.
        if (drone == null) return;
        
        TextInputDialog dialog = new TextInputDialog(requireContext(), getString(R.string.ver_param_file_name));
        dialog.addHintOnlyField(getString(R.string.ver_param_fn_example))
                .setConfirmListener(fields -> {
                    // The first input field becomes the base file name, with ".param" appended.
                    runTask(new ParamTool.DownloadParamTask(drone, buildParamFile(fields.get(0))));
                    return Unit.INSTANCE;
                })
                .show();
    }

    /**
     * Uses two switches on the same type string. The first picks the numeric code for
     * createUploadTask; the second picks which stored field goes into VersionTask. An unknown type
     * returns before any task runs. With no drone the first switch is skipped, uploader stays
     * null, and the second switch alone filters the type.
     */
    private void startTask(String type, boolean isUpgrade) {
        EventSource source = AppModel.INSTANCE.getDrone();
        UploadTask uploader;
        if (source == null) {
            uploader = null;
        } else {
            // The default 52 is kept for the "bradar" variants, which break out without
            // reassigning it. Trace: "fcu" sets 200, which becomes createUploadTask(200).
            int taskType = 52;
            switch (type) {
                case "bradar":
                case "bradar-v9":
                    break;
                case "fmu-v9":
                case "fcu":
                    taskType = 200;
                    break;
                case "fradar":
                case "fradar-v9":
                    taskType = 51;
                    break;
                case "pmu-v9":
                    taskType = 204;
                    break;
                case "radar-v9":
                case "radar":
                    taskType = 56;
                    break;
                case "imu":
                    taskType = 201;
                    break;
                case "seed":
                    taskType = 71;
                    break;
                default:
                    return;
            }
            uploader = source.createUploadTask(taskType);
        }
        
        VersionTask task;
        
        // Chooses the value passed to VersionTask: "fcu"/"fmu-v9" get versionCode, "pmu-v9" gets
        // breakLimit, "imu" gets modelId, and the radar variants get radarVersion. The remaining
        // types get "", selecting the String overload.
        switch (type) {
            case "bradar":
            case "bradar-v9":
                task = new VersionTask(uploader, type, "", isUpgrade);
                break;
            case "fmu-v9":
                task = new VersionTask(uploader, type, versionCode, isUpgrade);
                break;
            case "fradar":
            case "fradar-v9":
                task = new VersionTask(uploader, type, "", isUpgrade);
                break;
            case "pmu-v9":
                task = new VersionTask(uploader, type, breakLimit, isUpgrade);
                break;
            case "radar-v9":
            case "radar":
                task = new VersionTask(uploader, type, radarVersion, isUpgrade);
                break;
            case "fcu":
                task = new VersionTask(uploader, type, versionCode, isUpgrade);
                break;
            case "imu":
                task = new VersionTask(uploader, type, modelId, isUpgrade);
                break;
            case "seed":
                task = new VersionTask(uploader, type, "", isUpgrade);
                break;
            default:
                return;
        }
        
        runTask(task);
    }

    /**
     * An empty list shows an error and opens no dialog. Each item's tag is its name, so the
     * listener receives the chosen base name directly.
     */
    private void showParamFileList() {
        List<String> files = listParamFiles();
        if (files.isEmpty()) {
            showError(R.string.no_param_files);
            return;
        }
        
        SingleChoiceDialog dialog = new SingleChoiceDialog(requireContext(), "");
        for (String file : files) {
            dialog.addItemWithTag(file, file);
        }
        
        dialog.setItemListener((selectedIndex, file) -> {
            loadParamFile(file);
            return Unit.INSTANCE;
        }).show();
    }

    private void loadParamFile(String name) {
        DroneObject drone = AppModel.INSTANCE.getDrone();
        // Without a drone the selection is silently dropped.
        if (drone != null) {
            runTask(new ParamTool.UploadParamTask(drone, buildParamFile(name)));
        }
    }

    @Override
    public void onClick(View v) {
        // v.getId() is boxed, so viewId is null only when v is null.
        Integer viewId = v == null ? null : v.getId();
        if (viewId == null) {
            return;
        }
        
        // The negated checks send fcu_button, pmu_button, bradar_upgrade_button and seed_button to
        // else branches. fcu_button falls through to the end of the method. Any id not listed
        // returns without action.
        if (viewId != R.id.fcu_button) {
            if (viewId == R.id.fcu_upgrade_button) {
                // Mode-dependent buttons choose a "-v9" type when isNewMode is true. The imu, pmu
                // and seed buttons send fixed types in either mode.
                String type = isNewMode ? "fmu-v9" : "fcu";
                startTask(type, true);
                return;
            } else if (viewId == R.id.imu_button) {
                String type = "imu";
                startTask(type, false);
                return;
            } else if (viewId == R.id.imu_upgrade_button) {
                String type = "imu";
                startTask(type, true);
                return;
            } else if (viewId != R.id.pmu_button) {
                if (viewId == R.id.pmu_upgrade_button) {
                    String type = "pmu-v9";
                    startTask(type, true);
                    return;
                } else if (viewId == R.id.radar_button) {
                    String type = isNewMode ? "radar-v9" : "radar";
                    startTask(type, false);
                    return;
                } else if (viewId == R.id.radar_upgrade_button) {
                    String type = isNewMode ? "radar-v9" : "radar";
                    startTask(type, true);
                    return;
                } else if (viewId == R.id.save_param_button) {
                    promptParamFileName();
                    return;
                } else if (viewId == R.id.load_param_button) {
                    showParamFileList();
                    return;
                } else if (viewId == R.id.fradar_button) {
                    String type = isNewMode ? "fradar-v9" : "fradar";
                    startTask(type, false);
                    return;
                } else if (viewId == R.id.fradar_upgrade_button) {
                    String type = isNewMode ? "fradar-v9" : "fradar";
                    startTask(type, true);
                    return;
                } else if (viewId == R.id.bradar_button) {
                    String type = isNewMode ? "bradar-v9" : "bradar";
                    startTask(type, false);
                    return;
                } else if (viewId != R.id.bradar_upgrade_button) {
                    if (viewId == R.id.seed_upgrade_button) {
                        String type = "seed";
                        startTask(type, true);
                        return;
                    } else if (viewId != R.id.seed_button) {
                        return;
                    } else {
                        String type = "seed";
                        startTask(type, false);
                        return;
                    }
                } else {
                    String type = isNewMode ? "bradar-v9" : "bradar";
                    startTask(type, true);
                    return;
                }
            } else {
                String type = "pmu-v9";
                startTask(type, false);
                return;
            }
        }
        
        String type = isNewMode ? "fmu-v9" : "fcu";
        startTask(type, false);
    }

    @Override
    public void initViews() {
        ((TextView) getView().findViewById(R.id.fcu_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.fcu_upgrade_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.imu_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.imu_upgrade_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.pmu_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.pmu_upgrade_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.radar_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.radar_upgrade_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.save_param_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.load_param_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.fradar_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.bradar_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.fradar_upgrade_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.bradar_upgrade_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.seed_button)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.seed_upgrade_button)).setOnClickListener(this);
        // Runs before any record arrives, with isNewMode false, so the legacy group is shown
        // first.
        updateGroupVisibility();
        
        AppModel appModel = AppModel.INSTANCE;
        // The cast assumes each emitted VersionRecord is a MissionInfo.
        observe(appModel.getVersionLive(), (VersionRecord record) -> bindVersionInfo((MissionInfo) record));
        // The Range value is ignored; any emission reveals the panel.
        observe(appModel.getRangeLive(), (Range range) -> showPanel());
        observe(appModel.getImuData(), (ImuData imu) -> updateFeatureGroups(imu));
        
        DroneObject drone = appModel.getDrone();
        // Called after the observers are registered, so versions that arrive in response reach
        // bindVersionInfo.
        if (drone != null) drone.readVersions();
    }
    
    private void showPanel() {
        if (!panelShown) {
            panelShown = true;
            ((Group) getView().findViewById(R.id.panel_group)).setVisibility(View.VISIBLE);
        }
    }
    
    private void updateFeatureGroups(ImuData imu) {
        // Only the lowest bit of each mode value counts. protectedMode 3 gives 3 & 1 = 1, which is
        // true; protectedMode 2 gives false.
        boolean a = (imu.protectedMode & 0x01) == 1;
        boolean b = (imu.transientMode & 0x01) == 1;
        // Updating only on change avoids repeated view lookups for identical IMU samples.
        if (hasFeatureA != a) {
            hasFeatureA = a;
            ((Group) getView().findViewById(R.id.feature_a_group)).setVisibility(a ? View.VISIBLE : View.GONE);
        }
        if (hasFeatureB != b) {
            hasFeatureB = b;
            ((Group) getView().findViewById(R.id.feature_b_group)).setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }
}
