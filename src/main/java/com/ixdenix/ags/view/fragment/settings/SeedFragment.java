/*
 * Shows and edits the seeding parameters of a drone as a six-row list, and saves or loads part of
 * them as named files. initViews builds the rows from the local AgricultureConfig, attaches the
 * ParamAdapter, wires the load and save buttons and subscribes to the drone's track stream. Each
 * incoming TrackList overwrites the rows, part of the config and the savedValues snapshot. A user
 * edit arrives through onParamChanged, usually passes a confirmation dialog in editParam, and is
 * then written to the config and sent to the drone under a numeric key. The rows, savedValues and
 * the key mapping all rely on each row's type being equal to its array index.
 */
package com.ixdenix.ags.view.fragment.settings;

import com.ixdenix.ags.R;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import callback.BaseFragment;

import com.ixdenix.ags.view.dialog.SingleChoiceDialog;
import com.ixdenix.ags.view.dialog.TextDialog;
import com.ixdenix.ags.view.dialog.TextInputDialog;
import com.ixdenix.ags.viewmodel.task.ParamTool;

import app.video.ParamAdapter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import config.AgricultureConfig;
import settings.AppSettings;

import device.protocol.ScanLine;
import device.protocol.TrackList;


import app.device.AgsExtKt;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public final class SeedFragment extends BaseFragment implements ParamAdapter.ParamChangeListener {

    /**
     * Locally kept settings, created in initViews. Every other method reaches it through the
     * uninitialized-property check, so calling any of them before initViews throws
     * UninitializedPropertyAccessException naming the field.
     */
    private AgricultureConfig config;
    /**
     * Six rows built by buildParams, in this order: ridge, mode, threshold, spacing, seed speed
     * and speed. Position and type are the same number, and both the switch in onParamChanged and
     * onTrackListChanged depend on that.
     */
    private ParamAdapter.ParamItem[] params;
    private ParamAdapter adapter;
    /**
     * Holds the last confirmed or drone-reported value of each row, indexed by type. The cancel
     * path in editParam writes it back into a row.
     */
    private float[] savedValues;
    /**
     * Matched case-sensitively when listing files, removed from names shown to the user, and
     * appended again when building a file path.
     */
    private final String fileSuffix = ".seed";

    static {
        // Creates a Companion instance at class load and discards it; Companion has no members
        // besides its constructors.
        new Companion(null);
    }

    public SeedFragment() {
        super(R.layout.fragment_seed);
    }

    // Mode 1 shows the threshold row, mode 2 the spacing row.
    private final void applyMode(int mode) {
        ParamAdapter.ParamItem[] paramItemArr = this.params;
        if (paramItemArr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr = null;
        }
        paramItemArr[2].setVisible(mode == 1);
        paramItemArr = this.params;
        if (paramItemArr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr = null;
        }
        paramItemArr[3].setVisible(mode == 2);
        ParamAdapter paramAdapter = this.adapter;
        if (paramAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            paramAdapter = null;
        }
        // The adapter has to refresh after the visibility flags change, or the list keeps drawing
        // the old row set.
        paramAdapter.refresh();
        // 8 is View.GONE and 0 is View.VISIBLE. If the view is already gone, the cast value is
        // null and the call fails.
        View view = this.getView();
        ((LinearLayout) (view == null ? null : view.findViewById(R.id.seed_option_layout))).setVisibility(mode == 1 ? 8 : 0);
    }

    /**
     * Builds the rows from the current config. The mode passed in sets the starting choice of the
     * radio row and the starting visibility of the threshold and spacing rows, the same rule
     * applyMode uses later. The config field must already be set.
     */
    private final ParamAdapter.ParamItem[] buildParams(Context context, int mode) {
        String string;
        String string2;
        String string3;
        String string4;
        String string5;
        // The unit type picks both the spacing row's label and the formatter that renders its
        // value, so spacing is the only row with a unit-dependent display.
        int unitType = new AppSettings(context).getUnitType();
        String seedParam = AgsExtKt.getSeedParam(context, unitType);
        Function1<Float, String> seedFormatter = AgsExtKt.getSeedFormatter(unitType);
        ParamAdapter.ParamItem[] paramItemArr = new ParamAdapter.ParamItem[6];
        string = getString(R.string.param_agriculture_ridge);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.param_agriculture_ridge)");
        AgricultureConfig agricultureConfig = this.config;
        if (agricultureConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("config");
            agricultureConfig = null;
        }
        float ridge = agricultureConfig.getRidge();
        // Ridge row, type 0, seeded from the config.
        paramItemArr[0] = new ParamAdapter.NumberParam(0, string, ridge, 1.0f, 15.0f, 0.1f, 1, true, null);
        string2 = getString(R.string.seed_mode);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.seed_mode)");
        // The radio row offers exactly the values 1 and 2, paired with the labels of the
        // param_seed_mode string array in the same order.
        int[] iArr = {1, 2};
        String[] stringArray = getResources().getStringArray(R.array.param_seed_mode);
        Intrinsics.checkNotNullExpressionValue(stringArray, "resources.getStringArray(R.array.param_seed_mode)");
        paramItemArr[1] = new ParamAdapter.RadioParam(1, string2, mode, iArr, stringArray, true);
        string4 = getString(R.string.seed_thres);
        Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.seed_thres)");
        AgricultureConfig agricultureConfig1 = this.config;
        if (agricultureConfig1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("config");
            agricultureConfig1 = null;
        }
        float threshold = agricultureConfig1.getThreshold();
        // Threshold row, type 2. It is visible only when the starting mode is 1.
        paramItemArr[2] = new ParamAdapter.NumberParam(2, string4, threshold, 0.0f, 120.0f, 1.0f, 0, mode == 1, null);
        AgricultureConfig agricultureConfig2 = this.config;
        if (agricultureConfig2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("config");
            agricultureConfig2 = null;
        }
        float spacing = agricultureConfig2.getSpacing();
        // Spacing row, type 3. It is visible only when the starting mode is 2, and it is the only
        // row given a formatter.
        paramItemArr[3] = new ParamAdapter.NumberParam(3, seedParam, spacing, 0.1f, 80.0f, 0.1f, 1, mode == 2, seedFormatter);
        string5 = getString(R.string.seed_speed);
        Intrinsics.checkNotNullExpressionValue(string5, "getString(R.string.seed_speed)");
        // Unlike the other numeric rows, seed speed starts at a fixed 800 and is not read from the
        // config. It changes only when a TrackList arrives.
        paramItemArr[4] = new ParamAdapter.NumberParam(4, string5, 800.0f, 800.0f, 2200.0f, 50.0f, 0, true, null);
        string3 = getString(R.string.param_agriculture_speed);
        Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.param_agriculture_speed)");
        AgricultureConfig agricultureConfig3 = this.config;
        if (agricultureConfig3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("config");
            agricultureConfig3 = null;
        }
        // Speed row, type 5, seeded from the config.
        paramItemArr[5] = new ParamAdapter.NumberParam(5, string3, agricultureConfig3.getSpeed(), 1.0f, 10.0f, 0.1f, 1, true, null);
        return paramItemArr;
    }

    /**
     * Filename filter for the parameter directory. It accepts a name only if it ends with ".seed"
     * in exactly that case, so "a.SEED" is skipped.
     */
    private static boolean acceptParamFile(SeedFragment fragment, File file, String str) {
        Intrinsics.checkNotNullExpressionValue(str, "str");
        return StringsKt.endsWith(str, fragment.fileSuffix, false);
    }

    /**
     * Asks the user to confirm a row's new value, which the adapter has already put into the row.
     * On OK the new value becomes the saved one and the given function applies it. On cancel the
     * row gets its saved value back and the list is redrawn, so the displayed value and
     * savedValues agree again either way.
     */
    private final void editParam(final ParamAdapter.ParamItem paramItem, final Function1<? super ParamAdapter.ParamItem, Unit> function1) {
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // The message shows the row title and its already-changed value as formatted by the row
        // itself.
        String string = getString(R.string.param_change_confirm, paramItem.getTitle(), paramItem.formatValue());
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.param\u2026ram.title, param.value())");
        // The dialog cannot be dismissed by touching outside, so it closes only through the OK or
        // cancel path and one of the two handlers always runs.
        TextDialog dialog = new TextDialog(requireContext, string).setCancelable(false).setOnOk(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                onConfirm();
                return Unit.INSTANCE;
            }

            // Keeps the new value and applies it.
            public final void onConfirm() {
                float[] fArr = SeedFragment.this.savedValues;
                if (fArr == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("saved");
                    fArr = null;
                }
                // The value is stored before the apply function runs, so later cancels revert to
                // this value.
                fArr[paramItem.getType()] = paramItem.getValue();
                function1.invoke(paramItem);
            }
        });
        Function0<Unit> function0 = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                onCancel();
                return Unit.INSTANCE;
            }

            // Restores the last kept value.
            public final void onCancel() {
                float[] fArr = SeedFragment.this.savedValues;
                if (fArr == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("saved");
                    fArr = null;
                }
                // Reads the slot by type, which works only because type equals the row's position
                // used when savedValues was filled.
                paramItem.setValue(fArr[paramItem.getType()]);
                ParamAdapter paramAdapter = SeedFragment.this.adapter;
                if (paramAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    paramAdapter = null;
                }
                paramAdapter.notifyDataSetChanged();
            }
        };
        // Cancel handler is attached after construction; the OK handler was set in the builder
        // chain.
        dialog.setOnCancel(function0).show();
    }

    /**
     * Returns the names of the saved parameter files without their suffix, sorted. The list is
     * empty when the directory is unavailable or holds no matching files.
     */
    private final List<String> listParamNames() {
        String[] list;
        ArrayList arrayList = new ArrayList();
        // getExternalFilesDir can return null when shared storage is unavailable, and the null
        // branch then yields an empty list rather than failing.
        File externalFilesDir = requireContext().getExternalFilesDir("param");
        if (externalFilesDir == null) {
            list = null;
        } else {
            list = externalFilesDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File file, String str) {
                    return acceptParamFile(SeedFragment.this, file, str);
                }
            });
        }
        if (list != null) {
            int i = 0;
            int length = list.length;
            while (i < length) {
                String part = list[i];
                i++;
                Intrinsics.checkNotNullExpressionValue(part, "it");
                // Cuts the suffix length off the end, for example "field2.seed" (11 chars) becomes
                // "field2". This is safe because the filter guaranteed the suffix is present.
                String substring = part.substring(0, part.length() - this.fileSuffix.length());
                Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                arrayList.add(substring);
            }
        }
        // Natural string order, so "b10" sorts before "b2".
        CollectionsKt.sort(arrayList);
        return arrayList;
    }

    /**
     * Maps a user-visible name back to "<name>.seed" inside the same "param" directory that
     * listParamNames reads.
     */
    private final File paramFile(String str) {
        File externalFilesDir = requireContext().getExternalFilesDir("param");
        return new File(externalFilesDir, Intrinsics.stringPlus(str, this.fileSuffix));
    }

    // Updates the list and the local config from the values reported by the drone.
    private void onTrackListChanged(TrackList trackList) {
        if (trackList != null) {
            // Mode is read first because it is needed three times: for the radio row, the config
            // and applyMode.
            int mode = trackList.getIndex(30);
            ParamAdapter.ParamItem[] paramItemArr = this.params;
            if (paramItemArr == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr = null;
            }
            paramItemArr[0].setValue(trackList.getValue(23));
            paramItemArr = this.params;
            if (paramItemArr == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr = null;
            }
            paramItemArr[3].setValue(trackList.getValue(34));
            paramItemArr = this.params;
            if (paramItemArr == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr = null;
            }
            // The drone's threshold is scaled by 100 for display, for example 0.45 shows as 45.
            // The write in onParamChanged divides by 100 again, so a confirmed 60 is sent as 0.6.
            paramItemArr[2].setValue(trackList.getValue(28) * 100);
            paramItemArr = this.params;
            if (paramItemArr == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr = null;
            }
            paramItemArr[1].setValue(mode);
            paramItemArr = this.params;
            if (paramItemArr == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr = null;
            }
            paramItemArr[4].setValue(trackList.getIndex(46));
            // Reuses the array reference fetched just above instead of re-reading the field.
            paramItemArr[5].setValue(trackList.getValue(24));
            AgricultureConfig agricultureConfig = this.config;
            if (agricultureConfig == null) {
                Intrinsics.throwUninitializedPropertyAccessException("config");
                agricultureConfig = null;
            }
            // Only ridge, speed and mode are copied into the config here; spacing and threshold in
            // the config keep their local values.
            agricultureConfig.setRidge(trackList.getValue(23));
            agricultureConfig = this.config;
            if (agricultureConfig == null) {
                Intrinsics.throwUninitializedPropertyAccessException("config");
                agricultureConfig = null;
            }
            agricultureConfig.setSpeed(trackList.getValue(24));
            agricultureConfig = this.config;
            if (agricultureConfig == null) {
                Intrinsics.throwUninitializedPropertyAccessException("config");
                agricultureConfig = null;
            }
            agricultureConfig.setMode(mode);
            paramItemArr = this.params;
            if (paramItemArr == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr = null;
            }
            int length = paramItemArr.length;
            // Snapshots every row after the drone's update, so a later cancel reverts to what the
            // drone reported instead of an older confirmation.
            for (int i = 0; i < length; i++) {
                ParamAdapter.ParamItem it = paramItemArr[i];
                float[] fArr = this.savedValues;
                if (fArr == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("saved");
                    fArr = null;
                }
                fArr[i] = it.getValue();
            }
            // applyMode runs before the final notify, so row visibility and values are redrawn
            // together.
            applyMode(mode);
            ParamAdapter paramAdapter = this.adapter;
            if (paramAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                paramAdapter = null;
            }
            paramAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the key/value pairs from the file and writes each one to the drone, then asks the
     * drone to report its parameters again. Nothing is written when no drone is connected, but the
     * list is still redrawn. The rows change only once a new TrackList reaches onTrackListChanged.
     */
    private final void importParams(File file) {
        List<ScanLine> loadParams = ParamTool.INSTANCE.loadParams(file);
        DroneObject drone = AppModel.INSTANCE.getDrone();
        if (drone != null) {
            for (ScanLine line : loadParams) {
                // Each ScanLine carries a parameter key in start and its value in end, the same
                // order exportParams uses when building them.
                drone.setOutput(line.start, line.end);
            }
        }
        ParamAdapter paramAdapter = this.adapter;
        if (paramAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            paramAdapter = null;
        }
        paramAdapter.notifyDataSetChanged();
        // The drone is fetched again instead of reusing the earlier reference, so a drone
        // connected in between is still asked to report.
        DroneObject drone2 = AppModel.INSTANCE.getDrone();
        if (drone2 != null) {
            drone2.readParams();
        }
    }

    /**
     * Lists saved files. If there are none, it shows an error and opens no dialog. Choosing an
     * entry imports that file at once, with no confirmation step.
     */
    private final void showLoadDialog() {
        List<String> listParamNames = listParamNames();
        if (listParamNames.isEmpty()) {
            showError(R.string.no_param_file);
            return;
        }
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // The dialog has an empty title, and each item uses the file name as both its label and
        // its tag.
        SingleChoiceDialog dialog = new SingleChoiceDialog(requireContext, "");
        for (String str : listParamNames) {
            dialog.addItemWithTag(str, str);
        }
        dialog.setItemListener(new Function2<Integer, String, Unit>() {
            @Override
            public Unit invoke(Integer num, String str2) {
                invoke(num.intValue(), str2);
                return Unit.INSTANCE;
            }

            public final void invoke(int i, String file) {
                Intrinsics.checkNotNullParameter(file, "file");
                SeedFragment seedFragment = SeedFragment.this;
                // The chosen name is turned back into a full path here, since the list holds names
                // without the suffix.
                seedFragment.importParams(seedFragment.paramFile(file));
            }
        }).show();
    }

    /**
     * Saves three parameters from the latest track snapshot: keys 34, 46 and 24 (spacing, seed
     * speed and speed). Ridge, threshold and mode are not included. If no TrackList has arrived
     * yet, nothing is written and no error is shown.
     */
    private final void exportParams(File file) {
        TrackList value = (TrackList) AppModel.INSTANCE.getTrackLive().getValue();
        if (value != null) {
            // Each ScanLine pairs a key with the snapshot's getIndex reading for that key, which
            // is the layout importParams replays through setOutput.
            List list = CollectionsKt.listOf(new ScanLine[]{new ScanLine(34, value.getIndex(34)), new ScanLine(46, value.getIndex(46)),
                    new ScanLine(24, value.getIndex(24))});
            ParamTool.INSTANCE.saveParams(list, file);
        }
    }

    /**
     * Asks for a file name and exports to it. It returns with no feedback when no drone is
     * connected, even though the export itself reads only the track snapshot.
     */
    private final void showSaveDialog() {
        if (AppModel.INSTANCE.getDrone() == null) {
            return;
        }
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        String string = getString(R.string.ver_param_file_name);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.ver_param_file_name)");
        TextInputDialog textInputDialog = new TextInputDialog(requireContext, string);
        String string2 = getString(R.string.ver_param_fn_example);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.ver_param_fn_example)");
        textInputDialog.addHintOnlyField(string2).setConfirmListener(new Function1<List<String>, Unit>() {
            @Override
            public Unit invoke(List<String> list) {
                onConfirm(list);
                return Unit.INSTANCE;
            }

            public final void onConfirm(List<String> it) {
                Intrinsics.checkNotNullParameter(it, "it");
                SeedFragment seedFragment = SeedFragment.this;
                // Only the first input field is used. Its text becomes the base name, and an
                // existing file of the same name is passed to saveParams again.
                seedFragment.exportParams(seedFragment.paramFile(it.get(0)));
            }
        }).show();
    }

    /**
     * The order matters. The config must exist before buildParams reads it, params before
     * savedValues is sized from them, and the adapter before it is attached, given its listener or
     * used by the track observer. readParams comes last so any reply finds everything ready.
     */
    @Override
    public void initViews() {
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // A fresh config is created on every initViews call, so values come from the stored
        // settings rather than from a previous view.
        this.config = new AgricultureConfig(requireContext);
        SeedFragment seedFragment = this;
        Context requireContext2 = seedFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
        AgricultureConfig agricultureConfig = seedFragment.config;
        if (agricultureConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("config");
            agricultureConfig = null;
        }
        seedFragment.params = seedFragment.buildParams(requireContext2, agricultureConfig.getMode());
        ParamAdapter.ParamItem[] paramItemArr = this.params;
        if (paramItemArr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr = null;
        }
        // The snapshot gets one slot per row (six) and starts out equal to the values the config
        // supplied.
        this.savedValues = new float[paramItemArr.length];
        ParamAdapter.ParamItem[] paramItemArr2 = this.params;
        if (paramItemArr2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr2 = null;
        }
        int length = paramItemArr2.length;
        int i = 0;
        while (i < length) {
            ParamAdapter.ParamItem it = paramItemArr2[i];
            float[] fArr = this.savedValues;
            if (fArr == null) {
                Intrinsics.throwUninitializedPropertyAccessException("saved");
                fArr = null;
            }
            fArr[i] = it.getValue();
            i++;
        }
        Context requireContext3 = seedFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext3, "requireContext()");
        ParamAdapter.ParamItem[] paramItemArr3 = this.params;
        if (paramItemArr3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr3 = null;
        }
        // The adapter gets the same array instance, so setValue calls made elsewhere on params are
        // what the adapter shows after a notify.
        seedFragment.adapter = new ParamAdapter(requireContext3, paramItemArr3);
        View view = seedFragment.getView();
        ListView listView = (ListView) (view == null ? null : view.findViewById(R.id.param_list));
        ParamAdapter listAdapter = seedFragment.adapter;
        if (listAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            listAdapter = null;
        }
        listView.setAdapter(listAdapter);
        ParamAdapter paramAdapter = seedFragment.adapter;
        if (paramAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            paramAdapter = null;
        }
        // This fragment receives every row edit through onParamChanged.
        paramAdapter.setListener(seedFragment);
        View view2 = seedFragment.getView();
        View findViewById = view2 == null ? null : view2.findViewById(R.id.load_param);
        View.OnClickListener loadListener = clicked -> seedFragment.showLoadDialog();
        ((TextView) findViewById).setOnClickListener(loadListener);
        View view3 = seedFragment.getView();
        View findViewById2 = view3 == null ? null : view3.findViewById(R.id.save_param);
        View.OnClickListener saveListener = clicked -> seedFragment.showSaveDialog();
        ((TextView) findViewById2).setOnClickListener(saveListener);
        AppModel appModel = AppModel.INSTANCE;
        // The observer is tied to this fragment's lifecycle through BaseFragment.observe, and each
        // emitted TrackList goes to onTrackListChanged.
        seedFragment.observe(appModel.getTrackLive(), trackList -> seedFragment.onTrackListChanged(trackList));
        DroneObject drone = appModel.getDrone();
        if (drone == null) {
            return;
        }
        // Requests a parameter report so the list can be replaced by the drone's values. Without a
        // drone, the rows keep the config values.
        drone.readParams();
    }

    /**
     * Chooses, per row type, how a confirmed value is applied, then hands it to editParam for
     * confirmation. Spacing (type 3) is the exception: it is written to the config and the drone
     * immediately, with no dialog. Unknown types are ignored.
     */
    @Override
    public void onParamChanged(final ParamAdapter.ParamItem param) {
        Function1<ParamAdapter.ParamItem, Unit> function1;
        Intrinsics.checkNotNullParameter(param, "param");
        // The type values here equal the row positions set in buildParams, and the drone keys
        // match those read in onTrackListChanged.
        switch (param.getType()) {
            case 0:
                function1 = new Function1<ParamAdapter.ParamItem, Unit>() {
                    @Override
                    public Unit invoke(ParamAdapter.ParamItem paramItem) {
                        onChanged(paramItem);
                        return Unit.INSTANCE;
                    }

                    public final void onChanged(ParamAdapter.ParamItem it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        AgricultureConfig agricultureConfig = SeedFragment.this.config;
                        if (agricultureConfig == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("config");
                            agricultureConfig = null;
                        }
                        agricultureConfig.setRidge(it.getValue());
                        DroneObject drone = AppModel.INSTANCE.getDrone();
                        if (drone == null) {
                            return;
                        }
                        // Ridge goes to the config first and then to the drone under key 23, so
                        // the config is updated even when no drone is connected.
                        drone.setHeightParam(23, it.getValue());
                    }
                };
                break;
            case 1:
                function1 = new Function1<ParamAdapter.ParamItem, Unit>() {
                    @Override
                    public Unit invoke(ParamAdapter.ParamItem paramItem) {
                        onChanged(paramItem);
                        return Unit.INSTANCE;
                    }

                    public final void onChanged(ParamAdapter.ParamItem it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        AgricultureConfig agricultureConfig = SeedFragment.this.config;
                        if (agricultureConfig == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("config");
                            agricultureConfig = null;
                        }
                        // Mode is cast to int, so the radio values 1 and 2 arrive as 1 and 2. It
                        // is sent through setWorkMode rather than a keyed parameter.
                        agricultureConfig.setMode((int) it.getValue());
                        DroneObject drone = AppModel.INSTANCE.getDrone();
                        if (drone != null) {
                            drone.setWorkMode((int) it.getValue());
                        }
                        SeedFragment seedFragment = SeedFragment.this;
                        // Reading param here is the same as reading it, because editParam passes
                        // the same row object to this function.
                        seedFragment.applyMode((int) param.getValue());
                    }
                };
                break;
            case 2:
                function1 = new Function1<ParamAdapter.ParamItem, Unit>() {
                    @Override
                    public Unit invoke(ParamAdapter.ParamItem paramItem) {
                        onChanged(paramItem);
                        return Unit.INSTANCE;
                    }

                    public final void onChanged(ParamAdapter.ParamItem it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        DroneObject drone = AppModel.INSTANCE.getDrone();
                        if (drone == null) {
                            return;
                        }
                        // Undoes the display scaling, for example 35 on screen is sent as 0.35.
                        // The threshold is not stored in the config.
                        drone.setHeightParam(28, it.getValue() / 100);
                    }
                };
                break;
            case 3:
                // The spacing row skips editParam, so the value is applied as soon as the adapter
                // reports it, and savedValues is left as it was.
                AgricultureConfig agricultureConfig = this.config;
                if (agricultureConfig == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("config");
                    agricultureConfig = null;
                }
                agricultureConfig.setSpacing(param.getValue());
                DroneObject drone = AppModel.INSTANCE.getDrone();
                if (drone == null) {
                    return;
                }
                drone.setHeightParam(34, param.getValue());
                return;
            case 4:
                function1 = new Function1<ParamAdapter.ParamItem, Unit>() {
                    @Override
                    public Unit invoke(ParamAdapter.ParamItem paramItem) {
                        onChanged(paramItem);
                        return Unit.INSTANCE;
                    }

                    public final void onChanged(ParamAdapter.ParamItem it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        DroneObject drone = AppModel.INSTANCE.getDrone();
                        if (drone == null) {
                            return;
                        }
                        // Seed speed goes only to the drone under key 46; the config does not hold
                        // it.
                        drone.setHeightParam(46, it.getValue());
                    }
                };
                break;
            case 5:
                function1 = new Function1<ParamAdapter.ParamItem, Unit>() {
                    @Override
                    public Unit invoke(ParamAdapter.ParamItem paramItem) {
                        onChanged(paramItem);
                        return Unit.INSTANCE;
                    }

                    public final void onChanged(ParamAdapter.ParamItem it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        AgricultureConfig agricultureConfig = SeedFragment.this.config;
                        if (agricultureConfig == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("config");
                            agricultureConfig = null;
                        }
                        // Speed is stored in the config and sent under key 24.
                        agricultureConfig.setSpeed(it.getValue());
                        DroneObject drone = AppModel.INSTANCE.getDrone();
                        if (drone == null) {
                            return;
                        }
                        drone.setHeightParam(24, it.getValue());
                    }
                };
                break;
            default:
                return;
        }
        // Reached only for the types that built a function; types 3 and unknown types have already
        // returned.
        editParam(param, function1);
    }

    /**
     * Holds no members apart from its constructors. The DefaultConstructorMarker overload just
     * delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
