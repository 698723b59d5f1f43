/*
 * Shows the install settings as a list of twelve editable items, keeps them in step with values
 * reported by the drone, and sends confirmed edits back to it. populateList builds the items,
 * snapshots their values into stored, binds a ParamAdapter with this fragment as its listener,
 * subscribes to the track feed and asks a connected drone to re-read its parameters. Each track
 * update copies selected track values into the items and rebuilds the snapshot. An edit opens a
 * confirmation dialog: OK records the value in stored and sends it through a height-parameter or
 * output call, while Cancel restores every item from stored. The fields params, stored and adapter
 * are set only in populateList, and the methods that read them throw if called before it.
 */
package com.ixdenix.ags.view.fragment.settings;

import com.ixdenix.ags.R;

import android.content.Context;
import android.widget.ListView;

import app.video.ParamAdapter;
import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;
import com.ixdenix.ags.view.dialog.ImageTextDialog;
import com.ixdenix.ags.view.dialog.TextDialog;
import com.ixdenix.ags.view.fragment.ListBaseFragment;
import device.protocol.TrackList;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Acts as the adapter's change listener, so every user edit of an item arrives in onParamChanged.
 */
public final class InstallFragment extends ListBaseFragment implements ParamAdapter.ParamChangeListener {
    /**
     * Last confirmed value of each item. It is filled by position in populateList and on each
     * track update, written at the index equal to the item's type on OK, and read back by
     * applyStoredValues to undo a cancelled edit.
     */
    private float[] stored;
    /**
     * Backs the ListView; notifyDataSetChanged on it redraws the rows after item values are
     * changed in code.
     */
    private ParamAdapter adapter;
    /**
     * The twelve list items in display order; onTracksChanged matches their positions to track
     * value codes.
     */
    private ParamAdapter.ParamItem[] params;

    static {
        // Creates a Companion instance and discards it; Companion has no members beyond its
        // constructors.
        new Companion(null);
    }

    /**
     * Static accessor for stored, used by the dialog callbacks in onParamChanged. It returns the
     * field as is, which is null before populateList has run.
     */
    public static final float[] getStored(InstallFragment fragment) {
        return fragment.stored;
    }

    /**
     * Static entry for the Cancel callbacks: it restores every item from stored, undoing an edit
     * the user rejected.
     */
    public static final void refreshParams(InstallFragment this$0) {
        this$0.applyStoredValues();
    }

    /**
     * Track-feed observer registered in populateList; a null update is ignored.
     */
    private static final void onTracksChanged(InstallFragment this$0, TrackList it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (it == null) {
            return;
        }
        // Each assignment pulls one track value by code into a fixed list position: position 0
        // from code 2, position 2 from 41, positions 3 to 5 from 38 to 40, positions 6 to 8 from
        // 59 to 61, and positions 9 to 11 from 63 to 65. Position 1 is never set here. Each null
        // check throws if populateList has not run, so the null assignment after it is never
        // reached.
        ParamAdapter.ParamItem[] paramItemArr = this$0.params;
        ParamAdapter paramAdapter = null;
        if (paramItemArr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr = null;
        }
        paramItemArr[0].setValue(it.getValue(2));
        ParamAdapter.ParamItem[] paramItemArr2 = this$0.params;
        if (paramItemArr2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr2 = null;
        }
        paramItemArr2[2].setValue(it.getValue(41));
        ParamAdapter.ParamItem[] paramItemArr3 = this$0.params;
        if (paramItemArr3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr3 = null;
        }
        paramItemArr3[3].setValue(it.getValue(38));
        ParamAdapter.ParamItem[] paramItemArr4 = this$0.params;
        if (paramItemArr4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr4 = null;
        }
        paramItemArr4[4].setValue(it.getValue(39));
        ParamAdapter.ParamItem[] paramItemArr5 = this$0.params;
        if (paramItemArr5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr5 = null;
        }
        paramItemArr5[5].setValue(it.getValue(40));
        ParamAdapter.ParamItem[] paramItemArr6 = this$0.params;
        if (paramItemArr6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr6 = null;
        }
        paramItemArr6[6].setValue(it.getValue(59));
        ParamAdapter.ParamItem[] paramItemArr7 = this$0.params;
        if (paramItemArr7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr7 = null;
        }
        paramItemArr7[7].setValue(it.getValue(60));
        ParamAdapter.ParamItem[] paramItemArr8 = this$0.params;
        if (paramItemArr8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr8 = null;
        }
        paramItemArr8[8].setValue(it.getValue(61));
        ParamAdapter.ParamItem[] paramItemArr9 = this$0.params;
        if (paramItemArr9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr9 = null;
        }
        paramItemArr9[9].setValue(it.getValue(63));
        ParamAdapter.ParamItem[] paramItemArr10 = this$0.params;
        if (paramItemArr10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr10 = null;
        }
        paramItemArr10[10].setValue(it.getValue(64));
        ParamAdapter.ParamItem[] paramItemArr11 = this$0.params;
        if (paramItemArr11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr11 = null;
        }
        paramItemArr11[11].setValue(it.getValue(65));
        ParamAdapter.ParamItem[] paramItemArr12 = this$0.params;
        if (paramItemArr12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr12 = null;
        }
        // The snapshot is rebuilt from every item, so a later Cancel reverts to these reported
        // values. With twelve items, length is 11 and i runs from 0 through 11 inclusive; an empty
        // array would skip the loop.
        int length = paramItemArr12.length - 1;
        if (length >= 0) {
            int i = 0;
            while (true) {
                int i2 = i + 1;
                float[] fArr = this$0.stored;
                if (fArr == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stored");
                    fArr = null;
                }
                ParamAdapter.ParamItem[] paramItemArr13 = this$0.params;
                if (paramItemArr13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("params");
                    paramItemArr13 = null;
                }
                fArr[i] = paramItemArr13[i].getValue();
                if (i2 > length) {
                    break;
                } else {
                    i = i2;
                }
            }
        }
        ParamAdapter paramAdapter2 = this$0.adapter;
        if (paramAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        } else {
            paramAdapter = paramAdapter2;
        }
        // Redraws the rows so the new values show.
        paramAdapter.notifyDataSetChanged();
    }

    /**
     * Copies stored back into each item at the same index and redraws, discarding any edit that
     * was not confirmed with OK. In this class it is reached only through refreshParams.
     */
    private final void applyStoredValues() {
        ParamAdapter paramAdapter;
        ParamAdapter.ParamItem[] paramItemArr = this.params;
        if (paramItemArr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr = null;
        }
        int length = paramItemArr.length - 1;
        if (length >= 0) {
            int i = 0;
            while (true) {
                int i2 = i + 1;
                ParamAdapter.ParamItem[] paramItemArr2 = this.params;
                if (paramItemArr2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("params");
                    paramItemArr2 = null;
                }
                ParamAdapter.ParamItem paramItem = paramItemArr2[i];
                float[] fArr = this.stored;
                if (fArr == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stored");
                    fArr = null;
                }
                paramItem.setValue(fArr[i]);
                if (i2 > length) {
                    break;
                }
                i = i2;
            }
        }
        ParamAdapter paramAdapter2 = this.adapter;
        if (paramAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            paramAdapter = null;
        } else {
            paramAdapter = paramAdapter2;
        }
        paramAdapter.notifyDataSetChanged();
    }

    /**
     * Only rejects a null array; populateList assigns params itself inside the argument
     * expression, before this method runs.
     */
    public final void setParams(ParamAdapter.ParamItem[] params) {
        Intrinsics.checkNotNullParameter(params, "params");
    }

    @Override
    public void onParamChanged(ParamAdapter.ParamItem param) {
        Intrinsics.checkNotNullParameter(param, "param");
        AppModel appModel = AppModel.INSTANCE;
        DroneObject drone = appModel.getDrone();
        if (drone != null) {
            // Type 2 is the image item. A picture for the chosen value is shown before confirming,
            // and OK sends the value under code 41, the same code onTracksChanged reads into
            // position 2.
            if (param.getType() == 2) {
                ParamAdapter.ImageParam imageParam = (ParamAdapter.ImageParam) param;
                Context requireContext = requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
                new ImageTextDialog(
                    requireContext,
                    imageParam.getImages()[(int) param.getValue()],
                    getString(R.string.imageTip)
                )
                    .setOnOk(() -> {
                        float[] arr = getStored(this);
                        if (arr == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("stored");
                            arr = null;
                        }
                        // Records the confirmed value, so a later Cancel of another edit does not
                        // revert this one.
                        arr[param.getType()] = param.getValue();
                        drone.setHeightParam(41, param.getValue());
                        return Unit.INSTANCE;
                    })
                    .setOnCancel(() -> {
                        // Cancel puts every item back to its stored value, including the one just
                        // edited.
                        refreshParams(this);
                        return Unit.INSTANCE;
                    })
                    .show();
                return;
            }
            Context requireContext2 = requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
            String string = getString(R.string.confirm_change);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.confirm_change)");
            // Any type other than 2 gets a plain confirmation before sending.
            new TextDialog(requireContext2, string)
                .setOnOk(() -> {
                    // The drone is looked up again when OK is pressed. If none is connected at
                    // that point, the callback returns without storing or sending anything.
                    DroneObject currentDrone = AppModel.INSTANCE.getDrone();
                    if (currentDrone == null) {
                        return Unit.INSTANCE;
                    }

                    float[] arr = getStored(this);
                    if (arr == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("stored");
                        arr = null;
                    }
                    arr[param.getType()] = param.getValue();
                    // items 0 and 3-5 are sent as float parameters, items 6-11 as integer values
                    int i;
                    // Types 0, 3, 4 and 5 set i to the code they are sent under, matching the
                    // codes onTracksChanged reads for those positions, and then fall through to
                    // setHeightParam below. Types 6 to 11 send at once and return. For example,
                    // confirming type 7 with 12.6 calls setOutput(60, 12), because the cast
                    // truncates toward zero. Any other type, such as 1, updates stored but sends
                    // nothing.
                    switch (param.getType()) {
                        case 0:
                            i = 2;
                            break;
                        case 3:
                            i = 38;
                            break;
                        case 4:
                            i = 39;
                            break;
                        case 5:
                            i = 40;
                            break;
                        case 6:
                            currentDrone.setOutput(59, (int) param.getValue());
                            return Unit.INSTANCE;
                        case 7:
                            currentDrone.setOutput(60, (int) param.getValue());
                            return Unit.INSTANCE;
                        case 8:
                            currentDrone.setOutput(61, (int) param.getValue());
                            return Unit.INSTANCE;
                        case 9:
                            currentDrone.setOutput(63, (int) param.getValue());
                            return Unit.INSTANCE;
                        case 10:
                            currentDrone.setOutput(64, (int) param.getValue());
                            return Unit.INSTANCE;
                        case 11:
                            currentDrone.setOutput(65, (int) param.getValue());
                            return Unit.INSTANCE;
                        default:
                            return Unit.INSTANCE;
                    }
                    currentDrone.setHeightParam(i, param.getValue());
                    return Unit.INSTANCE;
                })
                .setOnCancel(() -> {
                    refreshParams(this);
                    return Unit.INSTANCE;
                })
                .show();
        }
    }

    @Override
    public void populateList(Context context, ListView list) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(list, "list");
        // Builds the twelve items, assigning params in the same expression that passes the array
        // to setParams. The first constructor argument is 0 for the first item, a drawable for the
        // second, and 2 to 11 for the rest; positions 3 to 11 all take the same numeric settings.
        setParams(this.params = new ParamAdapter.ParamItem[]{
                new ParamAdapter.RadioParam(0, getString(R.string.param_algorithm_position), 1, new int[]{1, 3, 4, 2}, getResources().getStringArray(R.array.param_install_position), true),
                new ParamAdapter.ModelParam(R.drawable.icon_rtk, getString(R.string.param_install_desc), 0, new String[]{getString(R.string.param_algorithm_rtk_desc), getString(R.string.param_algorithm_gps_desc), getString(R.string.param_install_imu_desc)}, new Integer[]{Integer.valueOf(R.drawable.icon_rtk), Integer.valueOf(R.drawable.icon_gps), Integer.valueOf(R.drawable.icon_imu)}, true),
                new ParamAdapter.ImageParam(2, getString(R.string.param_algorithm_rtk_pos), 0, new Integer[]{0, 1, 2, 3}, getResources().getStringArray(R.array.param_rtk_pos), new Integer[]{Integer.valueOf(R.drawable.rtk_pos_icon0), Integer.valueOf(R.drawable.rtk_pos_icon1), Integer.valueOf(R.drawable.rtk_pos_icon2), Integer.valueOf(R.drawable.rtk_pos_icon3)}, true),
                new ParamAdapter.NumberParam(3, getString(R.string.param_algorithm_rtk_x), 0.0f, -125.0f, 125.0f, 1.0f, 0, true, null),
                new ParamAdapter.NumberParam(4, getString(R.string.param_algorithm_rtk_y), 0.0f, -125.0f, 125.0f, 1.0f, 0, true, null),
                new ParamAdapter.NumberParam(5, getString(R.string.param_algorithm_rtk_z), 0.0f, -125.0f, 125.0f, 1.0f, 0, true, null),
                new ParamAdapter.NumberParam(6, getString(R.string.param_algorithm_gps_x), 0.0f, -125.0f, 125.0f, 1.0f, 0, true, null),
                new ParamAdapter.NumberParam(7, getString(R.string.param_algorithm_gps_y), 0.0f, -125.0f, 125.0f, 1.0f, 0, true, null),
                new ParamAdapter.NumberParam(8, getString(R.string.param_algorithm_gps_z), 0.0f, -125.0f, 125.0f, 1.0f, 0, true, null),
                new ParamAdapter.NumberParam(9, getString(R.string.param_install_imu_x), 0.0f, -125.0f, 125.0f, 1.0f, 0, true, null),
                new ParamAdapter.NumberParam(10, getString(R.string.param_install_imu_y), 0.0f, -125.0f, 125.0f, 1.0f, 0, true, null),
                new ParamAdapter.NumberParam(11, getString(R.string.param_install_imu_z), 0.0f, -125.0f, 125.0f, 1.0f, 0, true, null)
        });
        ParamAdapter.ParamItem[] paramItemArr = this.params;
        ParamAdapter paramAdapter = null;
        if (paramItemArr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr = null;
        }
        // The snapshot is sized to the item count, twelve, and filled with each item's starting
        // value in order. The counters i and i2 advance together, so both equal the current
        // position.
        float[] fArr = new float[paramItemArr.length];
        this.stored = fArr;
        ParamAdapter.ParamItem[] paramItemArr2 = this.params;
        if (paramItemArr2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr2 = null;
        }
        int length = paramItemArr2.length;
        int i = 0;
        int i2 = 0;
        while (i2 < length) {
            ParamAdapter.ParamItem paramItem = paramItemArr2[i2];
            i2++;
            int i3 = i + 1;
            float[] fArr2 = this.stored;
            if (fArr2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stored");
                fArr2 = null;
            }
            fArr2[i] = paramItem.getValue();
            i = i3;
        }

        ParamAdapter.ParamItem[] paramItemArr3 = this.params;
        if (paramItemArr3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr3 = null;
        }
        // Creates the adapter, stores it and attaches it in one step. It is then given this
        // fragment as listener, so edits reach onParamChanged.
        list.setAdapter(this.adapter = new ParamAdapter(context, paramItemArr3));
        ParamAdapter paramAdapter2 = this.adapter;
        if (paramAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        } else {
            paramAdapter = paramAdapter2;
        }
        paramAdapter.setListener(this);
        AppModel appModel = AppModel.INSTANCE;
        // Subscribing happens only after params, stored and adapter exist, since onTracksChanged
        // reads all three.
        observe(appModel.getTrackLive(), tracks -> onTracksChanged(this, tracks));
        DroneObject drone = appModel.getDrone();
        // Asks the drone for its parameters again whenever this list is populated. This is skipped
        // when no drone is connected.
        if (drone != null) {
            drone.readParamsAgain();
        }
    }

    /**
     * Has no members beyond its constructors; the public one takes a marker argument and delegates
     * to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
