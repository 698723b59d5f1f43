/*
 * Runs a seed calibration as a progress task. execute shows 0%, subscribes progressListener to the
 * current device's data events and sends command byte 22. Each Range event then either reports a
 * percentage or, when its end is 2000, posts success and unsubscribes the listener. Non-Range
 * events are ignored, and with no current device nothing is subscribed or sent.
 */
package calibration;

import device.protocol.EventSource;
import device.protocol.Range;

import kotlin.Unit;

import com.ixdenix.ags.R;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import kotlin.jvm.functions.Function1;

import viewmodel.ProgressTask;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SeedCalibrationPage extends ProgressTask {

	/**
	 * One shared instance, so the object added in execute is the same one removed on completion.
	 */
	private final Function1<Object, Unit> progressListener;
	{
		final class ProgressListener extends Lambda implements Function1 {

			public ProgressListener() {
				super(1);
			}

			public final void onProgress(Object obj) {
				Intrinsics.checkNotNullParameter(obj, "p");
				if (obj instanceof Range) {
					Range range = (Range)obj;
					int target = range.end;
					if (target == 2000) {
						SeedCalibrationPage.this.postResult(true, null);
						SeedCalibrationPage.attachListener(SeedCalibrationPage.this);
					}
					else {
						String msg;
						// progress values above 1000 map to a percentage in steps of 10
						int v = (target - 1000) / 10;
						ProgressTask seedCalibrationPage = SeedCalibrationPage.this;
						msg = seedCalibrationPage.getContext().getString(R.string.seed_calibrating, Integer.valueOf(v));
						Intrinsics.checkNotNullExpressionValue(msg, "context.getString(R.stri…ed_calibrating, progress)");
						SeedCalibrationPage.this.postProgress(msg, false);
					}
				}
			}

			@Override
			public Object invoke(Object obj) {
				onProgress(obj);
				return Unit.INSTANCE;
			}
		}
		progressListener = new ProgressListener();
	}

	/**
	 * Removes progressListener from the current event source, ending further progress updates.
	 */
	public static final void attachListener(SeedCalibrationPage seedCalibrationPage) {
		seedCalibrationPage.registerListener();
	}

	private final void registerListener() {
		EventSource current = AppModel.INSTANCE.getCurrent();
		if (current != null) {
			current.removeDataListener(progressListener);
		}
	}

	@Override
	public void execute() {
		String msg = getContext().getString(R.string.seed_calibrating, Integer.valueOf(0));
		Intrinsics.checkNotNullExpressionValue(msg, "context.getString(R.string.seed_calibrating, 0)");
		postProgress(msg, false);
		AppModel app = AppModel.INSTANCE;
		EventSource current = app.getCurrent();
		// The listener is attached before byte 22 goes out, so events the command triggers have a
		// subscriber.
		if (current != null) {
			current.addDataListener(progressListener);
		}
		DroneObject current2 = app.getCurrent();
		if (current2 != null) {
			current2.sendByte((byte)22);
		}
	}
}
