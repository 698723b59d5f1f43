package com.ixdenix.ags.viewmodel.task;

import app.geo.CoordTransform;
import app.res.StringRes;
import gps.GpsFix;
import device.protocol.BaseStation;
import device.protocol.VersionRecord;
import viewmodel.ProgressTask;

/**
 * Connects to a station over Bluetooth, waits for a GPS fix near the target point, then calibrates
 * the station to that point.
 */
public final class CalibrationTask extends ProgressTask implements BaseStation.Listener {

	private final String btaddr;

	private final CoordTransform.LatLngAlt pt;

	/**
	 * Decides the timeout in onPosition: once it goes below zero the task fails. Nothing shown
	 * changes it from the initial 10.
	 */
	private int countdown;

	private BaseStation station;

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
			sendResult(false, getContext().getString(StringRes.calibrate_timeout));
			BaseStation client = this.station;
			BaseStation.disconnect$default(client , false , 1 , null);
		} else if (fix.getSatelliteCount() >= 2) {
			double lat = fix.getLatitude();
			double lng = fix.getLongitude();
			CoordTransform.LatLng2 target = this.pt;
			// The station must be within 10 of the target in the units geodesicDistance returns,
			// otherwise calibration is refused.
			if (CoordTransform.geodesicDistance(lat , lng , target.lat , target.lng) > 10) {
				BaseStation stationClient = this.station;
				BaseStation.disconnect$default(stationClient , false , 1 , null);
				sendResult(false , getContext().getString(StringRes.calibrate_too_far));
				return;
			}
			BaseStation stationClient2 = this.station;
			CoordTransform.LatLngAlt point = this.pt;
			stationClient2.calibrate(point.lat , point.lng , point.alt);
			BaseStation stationClient3 = this.station;
			BaseStation.disconnect$default(stationClient3 , false , 1 , null);
			sendResult(true , getContext().getString(StringRes.calibrate_success));
		}
	}

	@Override
	public void onConnectionChanged(boolean success) {
		if (success) {
			BaseStation station = this.station;
			// The connection succeeded, so start streaming positions. A failed connection just
			// disconnects, and no result is sent.
			station.start();
			return;
		}
		BaseStation station2 = this.station;
		BaseStation.disconnect$default(station2 , false , 1 , null);
	}

	@Override
	public void onRtcm(byte[] data) {
	}

	@Override
	public void onVersion(VersionRecord version) {
	}

	@Override
	public void execute() {
		ProgressTask.postMessage$default(this, getContext().getString(StringRes.calibrating), false, 2, null);
		this.station = new BaseStation(this.btaddr , this , false , 4 , null);
	}

	@Override
	public void cancelJobs() {
		super.cancelJobs();
		BaseStation station = this.station;
		BaseStation.disconnect$default(station , false , 1 , null);
	}
}
