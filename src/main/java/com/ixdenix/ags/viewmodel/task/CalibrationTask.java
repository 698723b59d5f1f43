package com.ixdenix.ags.viewmodel.task;

import app.geo.CoordTransform;
import com.ixdenix.ags.R;
import gps.GpsFix;
import device.protocol.ProtocolDevice;
import device.protocol.VersionRecord;
import viewmodel.ProgressTask;

/**
 * Connects to a station over Bluetooth, waits for a GPS fix near the target point, then calibrates
 * the station to that point.
 */
public final class CalibrationTask extends ProgressTask implements ProtocolDevice.Listener {

	private final String btaddr;

	private final CoordTransform.LatLngAlt pt;

	/**
	 * Decides the timeout in onPosition: once it goes below zero the task fails. It starts at 10
	 * and drops by one for each fix with too few satellites.
	 */
	private int countdown;

	private ProtocolDevice station;

	/** Set once the task has posted its result or been cancelled. */
	private volatile boolean done;

	public CalibrationTask(String btaddr , CoordTransform.LatLngAlt pt) {
		this.btaddr = btaddr;
		this.pt = pt;
		this.countdown = 10;
	}

	@Override
	public void onData(Object o) {
	}

	@Override
	public void onPdtReceived(String text) {
	}

	@Override
	public void onLocationReceived(GpsFix fix) {
		if (this.countdown < 0) {
			postResult(false, getContext().getString(R.string.calibrate_timeout));
			ProtocolDevice client = this.station;
			client.disconnect();
		} else if (fix.getSatelliteCount() >= 2) {
			double lat = fix.getLatitude();
			double lng = fix.getLongitude();
			CoordTransform.LatLng2 target = this.pt;
			// The station must be within 10 of the target in the units geodesicDistance returns,
			// otherwise calibration is refused.
			if (CoordTransform.geodesicDistance(lat , lng , target.lat , target.lng) > 10) {
				ProtocolDevice stationClient = this.station;
				stationClient.disconnect();
				postResult(false , getContext().getString(R.string.calibrate_too_far));
				return;
			}
			ProtocolDevice stationClient2 = this.station;
			CoordTransform.LatLngAlt point = this.pt;
			stationClient2.calibrate(point.lat , point.lng , point.alt);
			ProtocolDevice stationClient3 = this.station;
			stationClient3.disconnect();
			postResult(true , getContext().getString(R.string.calibrate_success));
		} else {
			this.countdown--;
		}
	}

	@Override
	public void onConnectionChanged(boolean success) {
		if (success) {
			ProtocolDevice station = this.station;
			// The connection succeeded, so start streaming positions. A failed or lost connection
			// disconnects and fails the task, unless it has already ended (its own disconnect).
			station.start();
			return;
		}
		ProtocolDevice station2 = this.station;
		station2.disconnect();
		if (!this.done) {
			postResult(false , getContext().getString(R.string.rtk_bs_disconnected));
		}
	}

	@Override
	public void onRtcm(byte[] data) {
	}

	@Override
	public void onVersion(VersionRecord version) {
	}

	@Override
	public void execute() {
		postProgress(getContext().getString(R.string.calibrating), false);
		this.station = new ProtocolDevice(this.btaddr , this , false);
	}

	@Override
	public void onCompleted(boolean isCanceled) {
		this.done = true;
	}

	@Override
	public void cancelJobs() {
		super.cancelJobs();
		ProtocolDevice station = this.station;
		station.disconnect();
	}
}
