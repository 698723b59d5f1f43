/*
 * Defines the contract for fetching the current user's token from an Android context.
 */
package com.cyrenex.android.net;

import android.content.Context;

public interface UserTokenProvider {
	String getUserToken(final Context context);
}
