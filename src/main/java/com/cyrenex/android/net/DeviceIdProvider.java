/*
 * Defines the contract for looking up a device identifier from an Android context.
 */
package com.cyrenex.android.net;

import android.content.Context;

public interface DeviceIdProvider {
	String getDeviceId(Context context);
}
