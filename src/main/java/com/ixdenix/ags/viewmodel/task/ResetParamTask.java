/*
 * Resets the current drone's parameters to a named preset read from the param-reset.json asset.
 * execute registers resetCallback as a state listener on the current drone, then loadParams parses
 * the asset and applyParams writes each entry to AgricultureConfig and, where a drone is present,
 * to the drone. The result is posted only from resetCallback, once the drone reports a state
 * change. The callback then unregisters itself and asks the drone to read its parameters again.
 * With no current drone, execute neither registers nor posts anything.
 */
package com.ixdenix.ags.viewmodel.task;

import androidx.annotation.Keep;

import config.AgricultureConfig;
import com.ixdenix.ags.R;
import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;
import device.protocol.EventSource;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import viewmodel.ProgressTask;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class ResetParamTask extends ProgressTask {

	private final String type;

	/**
	 * The callback removes itself before posting, so a later state report cannot post a second
	 * result; success chooses which message is shown.
	 */
	private final Function1<Boolean, Unit> resetCallback = new Function1<Boolean, Unit>() {
		@Override
		public Unit invoke(Boolean success) {
			final EventSource drone = AppModel.INSTANCE.getCurrent();
			if (drone != null) {
				drone.removeStateListener(resetCallback);
			}
			postResult(success, getContext().getString(success ? R.string.param_reset_success : R.string.param_reset_failed));
			final DroneObject drone2 = AppModel.INSTANCE.getCurrent();
			if (drone2 != null) {
				drone2.readParamsAgain();
			}
			return Unit.INSTANCE;
		}
	};

	public ResetParamTask(String type) {
		this.type = type;
	}

	/**
	 * Any failure while opening or parsing the asset, such as a missing file or malformed JSON, is
	 * rethrown unchecked instead of being posted as a task result.
	 */
	private void loadParams(String type) {
		try {
			InputStream buffer = getContext().getAssets().open("param-reset.json");
			InputStreamReader reader = new InputStreamReader(buffer);
			// The top-level JSON object maps each preset type to an array of entries; the
			// TypeToken subclass supplies the generic type so Gson builds Param objects.
			Map<String, List<Param>> defs = (Map<String, List<Param>>) new Gson().fromJson(reader, new ParamMapType().getType());
			reader.close();
			applyParams(defs.get(type));
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows any exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * A null list, as when the type key is absent, applies nothing. An entry with a name updates
	 * that setting, and unknown names are ignored. An entry without a name whose i is above zero
	 * sets drone output i to v, so {i: 3, v: 1} calls setOutput(3, 1).
	 */
	private void applyParams(List<Param> params) {
		if (params != null) {
			AgricultureConfig config = new AgricultureConfig(getContext());
			for (Param p : params) {
				String name = p.getN();
				if (name != null) {
					switch (name) {
						case "ridge": {
							config.setRidge(p.getV());
							DroneObject current = AppModel.INSTANCE.getCurrent();
							if (current != null) {
								current.setHeightParam(23, p.getV());
							}
							break;
						}
						case "smart": {
							config.setSmart((int) p.getV());
							break;
						}
						case "speed": {
							config.setSpeed(p.getV());
							DroneObject current = AppModel.INSTANCE.getCurrent();
							if (current != null) {
								current.setHeightParam(24, p.getV());
							}
							break;
						}
						case "spray": {
							config.setSpray((int) p.getV());
							DroneObject current = AppModel.INSTANCE.getCurrent();
							if (current != null) {
								// The drone gets the value divided by 100, so a stored spray of
								// 150 is sent as 1.5.
								current.setHeightParam(28, p.getV() / (float) 100);
							}
							break;
						}
						case "pump": {
							config.setPump((int) p.getV());
							DroneObject current = AppModel.INSTANCE.getCurrent();
							if (current != null) {
								current.setWorkMode((int) p.getV());
							}
							break;
						}
						default:
							break;
					}
				} else {
					if (p.getI() > 0) {
						DroneObject current = AppModel.INSTANCE.getCurrent();
						if (current != null) {
							current.setOutput(p.getI(), (int) p.getV());
						}
					}
				}
			}
		}
	}

	public final String getType2() {
		return type;
	}

	@Override
	public void execute() {
		final EventSource drone = AppModel.INSTANCE.getCurrent();
		if (drone != null) {
			postProgress(getContext().getString(R.string.param_resetting), false);
			drone.addStateListener(resetCallback);
			loadParams(getType2());
		}
	}

	@Keep
	private static final class Param {

		// Field names match the keys read by Gson from param-reset.json
		private final int i;

		private final String n;

		private final float v;

		public Param(int index , String name , float value) {
			this.i = index;
			this.n = name;
			this.v = value;
		}

		public final int getI() {
			return this.i;
		}

		public final String getN() {
			return this.n;
		}

		public final float getV() {
			return this.v;
		}
	}

	public static final class ParamMapType extends TypeToken<Map<String , ? extends List<? extends Param>>> {

		ParamMapType() {
		}
	}
}
