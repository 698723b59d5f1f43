/*
 * Supplies a device ID from the b_2 lookup, falling back to a fixed string when the lookup gives
 * nothing. The first result is cached for later calls.
 */
package com.cyrenex.android.net;

import android.content.Context;

import com.cyrenex.android.core.TextUtils2;

import e.a.a.c.a_2;
import e.a.a.c.b_2;

public class UTDeviceIdProvider implements DeviceIdProvider {

	private String deviceId;
	
	@Override
	public String getDeviceId(Context context) {
		
		// Cached on the instance after the first call, so the lookup runs once per provider.
		if(deviceId == null){
			a_2 aidRequest = b_2.a(context);
			
			if(aidRequest == null || TextUtils2.StringChecker.isEmpty(aidRequest.e())){
				// Used when the lookup returns null or an empty ID.
				deviceId = "ffffffffffffffffffffffff";
			}else{
				deviceId = aidRequest.e();
			}
			
		}
		
		return deviceId;
	}

}
