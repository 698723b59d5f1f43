/*
 * Lists nine flight-algorithm settings of the connected drone, keeps them in step with its
 * telemetry and sends a setting back after the user confirms it. populateList builds the ParamItem
 * array, a parallel storedValues array and the ParamAdapter, registers this fragment as the
 * adapter's listener, then observes AppModel's trackLive. Each telemetry update writes nine track
 * values into the items and copies them into storedValues. A user edit reaches onParamChanged,
 * which shows a confirm dialog: OK records the value in storedValues and sends it to the drone,
 * while Cancel copies storedValues back into every item. The callbacks throw when params,
 * storedValues or adapter are still unset, so populateList must run first.
 */
package com.ixdenix.ags.view.fragment.settings;

import com.ixdenix.ags.R;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixdenix.ags.view.dialog.TextDialog;
import com.ixdenix.ags.view.fragment.ListBaseFragment;

import device.protocol.TrackList;

import kotlin.Unit;


import app.video.ParamAdapter;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AlgorithmFragment extends ListBaseFragment implements
        ParamAdapter.ParamChangeListener {
    /**
     * Adapter showing params; set in populateList and redrawn after every change made to the items
     * from outside the list.
     */
    private ParamAdapter adapter;
    /**
     * Each item's index equals its type, 0 to 8, which onParamChanged relies on when it indexes
     * storedValues by type and picks the drone call.
     */
    private ParamAdapter.ParamItem[] params;
    /**
     * One value per item at the same index as params: the last value received from telemetry or
     * confirmed by the user, which Cancel uses to undo an edit.
     */
    private float[] storedValues;

    /**
     * These static accessors let the anonymous dialog callbacks in onParamChanged reach the
     * private field and method.
     */
    public static final float[] getStoredValues(AlgorithmFragment fragment) {
        return fragment.storedValues;
    }

    public static final void restoreStoredValues(AlgorithmFragment fragment) {
        fragment.applyStoredValues();
    }

    /**
     * Runs for each trackLive emission, and a null track is ignored. Item i takes the track value
     * read under the same code that onParamChanged uses to write type i. For example, item 1 reads
     * code 3, and a confirmed change to it is sent with setHeightParam(3, value), so the list
     * shows what the drone reports.
     */
    private static void onTelemetryReceived(AlgorithmFragment target, TrackList track) {
        Intrinsics.checkNotNullParameter(target, "this$0");
        if (track != null) {
            ParamAdapter.ParamItem[] paramItemArr = target.params;
            BaseAdapter baseAdapter = null;
            if (paramItemArr == null) {
                // Throws when params is still unset, which is only before populateList; the same
                // check guards every later read of the fields.
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr = null;
            }
            paramItemArr[0].setValue(track.getValue(33));
            ParamAdapter.ParamItem[] paramItemArr2 = target.params;
            if (paramItemArr2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr2 = null;
            }
            paramItemArr2[1].setValue(track.getValue(3));
            ParamAdapter.ParamItem[] paramItemArr3 = target.params;
            if (paramItemArr3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr3 = null;
            }
            paramItemArr3[2].setValue(track.getValue(51));
            ParamAdapter.ParamItem[] paramItemArr4 = target.params;
            if (paramItemArr4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr4 = null;
            }
            paramItemArr4[3].setValue(track.getValue(53));
            ParamAdapter.ParamItem[] paramItemArr5 = target.params;
            if (paramItemArr5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr5 = null;
            }
            paramItemArr5[4].setValue(track.getValue(57));
            ParamAdapter.ParamItem[] paramItemArr6 = target.params;
            if (paramItemArr6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr6 = null;
            }
            paramItemArr6[5].setValue(track.getValue(58));
            ParamAdapter.ParamItem[] paramItemArr7 = target.params;
            if (paramItemArr7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr7 = null;
            }
            paramItemArr7[6].setValue(track.getValue(52));
            ParamAdapter.ParamItem[] paramItemArr8 = target.params;
            if (paramItemArr8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr8 = null;
            }
            paramItemArr8[7].setValue(track.getValue(19));
            ParamAdapter.ParamItem[] paramItemArr9 = target.params;
            if (paramItemArr9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr9 = null;
            }
            paramItemArr9[8].setValue(track.getValue(20));
            ParamAdapter.ParamItem[] paramItemArr10 = target.params;
            if (paramItemArr10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("params");
                paramItemArr10 = null;
            }
            // Copies the fresh item values into storedValues, so a later Cancel returns to the
            // drone's reported values rather than older ones. storedValues has the same length as
            // params, as set up in populateList.
            int length = paramItemArr10.length;
            if (length > 0) {
                int i = 0;
                while (true) {
                    int i2 = i + 1;
                    float[] fArr = target.storedValues;
                    if (fArr == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("stored");
                        fArr = null;
                    }
                    ParamAdapter.ParamItem[] paramItemArr11 = target.params;
                    if (paramItemArr11 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("params");
                        paramItemArr11 = null;
                    }
                    fArr[i] = paramItemArr11[i].getValue();
                    if (i2 >= length) {
                        break;
                    }
                    i = i2;
                }
            }
            ParamAdapter paramAdapter = target.adapter;
            if (paramAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            } else {
                baseAdapter = paramAdapter;
            }
            // Redraws the list so the new values appear.
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies every stored value back into the item at the same index and redraws the list. Cancel
     * in the confirm dialog uses this to undo the edit the user made in the list.
     */
    private void applyStoredValues() {
        ParamAdapter.ParamItem[] paramItemArr = this.params;
        BaseAdapter baseAdapter = null;
        if (paramItemArr == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr = null;
        }
        int length = paramItemArr.length;
        if (length > 0) {
            int i = 0;
            while (true) {
                int i2 = i + 1;
                ParamAdapter.ParamItem[] paramItemArr2 = this.params;
                if (paramItemArr2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("params");
                    paramItemArr2 = null;
                }
                ParamAdapter.ParamItem paramItem2 = paramItemArr2[i];
                float[] fArr = this.storedValues;
                if (fArr == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stored");
                    fArr = null;
                }
                // Walks both arrays by index, so storedValues must be at least as long as params,
                // which populateList ensures.
                paramItem2.setValue(fArr[i]);
                if (i2 >= length) {
                    break;
                }
                i = i2;
            }
        }
        ParamAdapter paramAdapter = this.adapter;
        if (paramAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        } else {
            baseAdapter = paramAdapter;
        }
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Only checks that params is non-null and keeps nothing; populateList stores the array in the
     * field itself.
     */
    public void setParams(ParamAdapter.ParamItem[] params) {
        Intrinsics.checkNotNullParameter(params, "params");
    }

    @Override
    public void onParamChanged(final ParamAdapter.ParamItem param) {
        Intrinsics.checkNotNullParameter(param, "param");
        // requireContext throws if the fragment is detached, so the dialog is only built while
        // attached.
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        String string = getString(R.string.confirm_change);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.confirm_change)");
        // Confirming sends the value to the drone; cancelling restores the stored values.
        new TextDialog(requireContext, string).setOnOk(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // With no drone connected, OK does nothing: storedValues keeps the old value and
                // the item keeps the edited one until the next telemetry update replaces it.
                AppModel appModel = AppModel.INSTANCE;
                DroneObject drone = appModel.getDrone();
                if (drone != null) {
                    ParamAdapter.ParamItem param2 = param;
                    // getStoredValues returns the field as it is; the check below throws if it is
                    // unset.
                    float[] fArr = getStoredValues(AlgorithmFragment.this);
                    if (fArr == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("stored");
                        fArr = null;
                    }
                    // Recorded before sending, so a later Cancel on another item does not undo
                    // this confirmed change.
                    fArr[param2.getType()] = param2.getValue();
                    // Types 0 to 2, 7 and 8 go to setHeightParam as floats. Types 3 to 6 go to
                    // setOutput with the value cast to int, which drops any fraction, so 2.9
                    // becomes 2.
                    if (param2.getType() == 0) {
                        drone.setHeightParam(33, param2.getValue());
                    } else if (param2.getType() == 1) {
                        drone.setHeightParam(3, param2.getValue());
                    } else if (param2.getType() == 2) {
                        drone.setHeightParam(51, param2.getValue());
                    } else if (param2.getType() == 3) {
                        drone.setOutput(53, (int) param2.getValue());
                    } else if (param2.getType() == 4) {
                        drone.setOutput(57, (int) param2.getValue());
                    } else if (param2.getType() == 5) {
                        drone.setOutput(58, (int) param2.getValue());
                    } else if (param2.getType() == 6) {
                        drone.setOutput(52, (int) param2.getValue());
                    } else if (param2.getType() == 7) {
                        // Types 7 and 8 fetch the drone from AppModel again and skip the call if
                        // it has become null.
                        DroneObject drone2 = appModel.getDrone();
                        if (drone2 != null) {
                            drone2.setHeightParam(19, param2.getValue());
                        }
                    } else if (param2.getType() == 8) {
                        DroneObject drone2 = appModel.getDrone();
                        if (drone2 != null) {
                            drone2.setHeightParam(20, param2.getValue());
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }).setOnCancel(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Puts every item back to storedValues, discarding the unconfirmed edit.
                restoreStoredValues(AlgorithmFragment.this);
                return Unit.INSTANCE;
            }
        }).show();
    }

    @Override
    public void populateList(Context context, ListView list) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(list, "list");
        ParamAdapter.ParamItem[] paramItemArr = new ParamAdapter.ParamItem[9];
        String string = getString(R.string.param_algorithm_noise);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.param_algorithm_noise)");
        int[] iArr = {5, 6, 0, 1, 2};
        String[] stringArray = getResources().getStringArray(R.array.param_noise_suppression);
        Intrinsics.checkNotNullExpressionValue(stringArray, "resources.getStringArray\u2026.param_noise_suppression)");
        paramItemArr[0] = new ParamAdapter.RadioParam(0, string, 0, iArr, stringArray, true);
        String string2 = getString(R.string.param_algorithm_motor);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.param_algorithm_motor)");
        int[] iArr2 = {1100, 1150, 1200, 1250, 1300};
        String[] stringArray2 = getResources().getStringArray(R.array.param_motor_idle);
        Intrinsics.checkNotNullExpressionValue(stringArray2, "resources.getStringArray(R.array.param_motor_idle)");
        // Each RadioParam gets an int array together with a string-array resource; the int array
        // for item 1 runs from 1100 to 1300 in steps of 50.
        paramItemArr[1] = new ParamAdapter.RadioParam(1, string2, 1100, iArr2, stringArray2, true);
        String string3 = getString(R.string.param_algorithm_takeoff_speed);
        Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.param_algorithm_takeoff_speed)");
        paramItemArr[2] = new ParamAdapter.NumberParam(2, string3, 1400.0f, 1100.0f, 1650.0f, 10.0f, 0, true, null);
        String string4 = getString(R.string.param_algorithm_freeze);
        Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.param_algorithm_freeze)");
        int[] iArr3 = {0, 1};
        String[] stringArray3 = getResources().getStringArray(R.array.param_switch);
        Intrinsics.checkNotNullExpressionValue(stringArray3, "resources.getStringArray(R.array.param_switch)");
        paramItemArr[3] = new ParamAdapter.RadioParam(3, string4, 0, iArr3, stringArray3, true);
        String string5 = getString(R.string.param_algorithm_fsense);
        Intrinsics.checkNotNullExpressionValue(string5, "getString(R.string.param_algorithm_fsense)");
        paramItemArr[4] = new ParamAdapter.NumberParam(4, string5, 1.0f, 0.0f, 100.0f, 1.0f, 0, true, null);
        String string6 = getString(R.string.param_algorithm_bsense);
        Intrinsics.checkNotNullExpressionValue(string6, "getString(R.string.param_algorithm_bsense)");
        paramItemArr[5] = new ParamAdapter.NumberParam(5, string6, 1.0f, 0.0f, 100.0f, 1.0f, 0, true, null);
        String string7 = getString(R.string.param_pid_brake);
        Intrinsics.checkNotNullExpressionValue(string7, "getString(R.string.param_pid_brake)");
        paramItemArr[6] = new ParamAdapter.NumberParam(6, string7, 20.0f, 10.0f, 30.0f, 1.0f, 0, true, null);
        String string8 = getString(R.string.param_fly_fence_height);
        Intrinsics.checkNotNullExpressionValue(string8, "getString(R.string.param_fly_fence_height)");
        paramItemArr[7] = new ParamAdapter.NumberParam(7, string8, 10.0f, 10.0f, 300.0f, 1.0f, 0, false, null);
        String string9 = getString(R.string.param_fly_fence_radius);
        Intrinsics.checkNotNullExpressionValue(string9, "getString(R.string.param_fly_fence_radius)");
        paramItemArr[8] = new ParamAdapter.NumberParam(8, string9, 1000.0f, 500.0f, 2000.0f, 50.0f, 0, false, null);
        ParamAdapter.ParamItem[] paramItemArr2 = paramItemArr;
        // params must be set before storedValues, the adapter and the observer, because each of
        // them reads it.
        this.params = paramItemArr2;
        setParams(paramItemArr2);
        ParamAdapter.ParamItem[] paramItemArr3 = this.params;
        ParamAdapter.ParamItem[] paramItemArr4 = null;
        if (paramItemArr3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr3 = null;
        }
        // storedValues starts as a copy of the items' initial values, so Cancel works even before
        // any telemetry has arrived.
        this.storedValues = new float[paramItemArr3.length];
        ParamAdapter.ParamItem[] paramItemArr5 = this.params;
        if (paramItemArr5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
            paramItemArr5 = null;
        }
        int length = paramItemArr5.length;
        int i = 0;
        while (i < length) {
            ParamAdapter.ParamItem paramItem = paramItemArr5[i];
            int i2 = i + 1;
            float[] fArr = this.storedValues;
            if (fArr == null) {
                Intrinsics.throwUninitializedPropertyAccessException("stored");
                fArr = null;
            }
            fArr[i] = paramItem.getValue();
            i = i2;
        }
        ParamAdapter.ParamItem[] paramItemArr6 = this.params;
        if (paramItemArr6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("params");
        } else {
            paramItemArr4 = paramItemArr6;
        }
        // The adapter and its listener are in place before the observer is registered, because the
        // telemetry callback redraws the adapter.
        ParamAdapter paramAdapter = new ParamAdapter(context, paramItemArr4);
        this.adapter = paramAdapter;
        list.setAdapter(paramAdapter);
        ParamAdapter paramAdapter2 = this.adapter;
        if (paramAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            paramAdapter2 = null;
        }
        paramAdapter2.setListener(this);
        AppModel appModel = AppModel.INSTANCE;
        // From here on, each track on trackLive overwrites both the items and storedValues through
        // onTelemetryReceived.
        observe(appModel.getTrackLive(), track -> onTelemetryReceived(this, track));
        DroneObject drone = appModel.getDrone();
        if (drone != null) {
            // Opening this screen asks the drone for its parameters again, if a drone is connected.
            drone.readParamsAgain();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}
