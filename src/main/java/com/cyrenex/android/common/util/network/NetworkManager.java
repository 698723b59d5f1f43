/*
 * Singleton that tracks connectivity and notifies registered callbacks. init(context) must run
 * before getIntance, which throws otherwise. The first registerCallback registers a connectivity
 * broadcast receiver and starts a background handler thread. Each broadcast caches the
 * availability flag and posts it to that thread, which calls every callback in order.
 * isNetworkAvailable returns the cached flag once a broadcast has arrived, and otherwise queries
 * ConnectivityManager directly. Removing the last callback calls close, which unregisters the
 * receiver, stops the thread, and switches back to direct queries.
 */
package com.cyrenex.android.common.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkManager {

	/**
	 * Source state for isNetworkAvailable. INIT and UNRECIEVERSYSTEMBC mean query directly, and
	 * RECIEVERSYSTEMBC means use mNetworkStatus.
	 */
	final int INIT = 0;
	final int RECIEVERSYSTEMBC = 1;
	final int UNRECIEVERSYSTEMBC = 2;

	int mNetworkFlag = INIT;

	boolean mNetworkStatus;

	Handler mHandler;

	List<NetworkChangedCallback> mCallBacks;

	/**
	 * True while the receiver is registered. It keeps registerCallback from registering the
	 * receiver twice.
	 */
	volatile boolean mRsnb;

	NetworkManager() {
		mNetworkFlag = INIT;
		mCallBacks = Collections
				.synchronizedList(new ArrayList<NetworkChangedCallback>());
	}

	private void closeHandler() {
		if (mHandler == null) {
			return;
		}
		// Quitting the looper ends the handler thread. Nulling the field lets initHandler start a
		// fresh thread on a later registration.
		mHandler.getLooper().quit();
		mHandler = null;

	}

	public static NetworkManager getIntance() {
		if (mContext == null) {
			throw new NullPointerException("please call init function");
		}
		if (sManager == null) {

			synchronized (NetworkManager.class) {
				if (sManager == null) {
					sManager = new NetworkManager();
				}
			}

		}
		return sManager;
	}

	public static void init(Context context) {
		// Stores the application context so the singleton does not hold an Activity.
		mContext = context.getApplicationContext();
	}

	private void initHandler() {
		if (mHandler == null) {

			HandlerThread th = new HandlerThread("networkListener");
			th.start();
			mHandler = new Handler(th.getLooper()) {

				@Override
				public void handleMessage(Message msg) {

					try {
						// Callbacks run on the networkListener thread, not the main thread. If a
						// callback throws, the exception is swallowed and the remaining callbacks
						// miss that message.
						boolean net = (Boolean) msg.obj;
						for (int i = 0; i < mCallBacks.size(); i++) {
							mCallBacks.get(i).onNetworkChanged(net);
						}
					} catch (Exception e) {
					}

				}

			};
		}
	}

	private boolean isAllNetworkAvailable() {
		Context context = mContext;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// The direct query requires a connected active network. The receiver, by contrast,
			// only checks isAvailable, so the two sources can differ.
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	private static NetworkManager sManager;
	private static Context mContext;

	private void registerSnb() {
		mRsnb = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(myNetReceiver, intentFilter);
	}

	private void unregisterSnb() {
		mRsnb = false;
		mContext.unregisterReceiver(myNetReceiver);
	}

	/**
	 * After close, mRsnb is false and the handler is null, so a later registerCallback starts the
	 * receiver and thread again.
	 */
	public void close() {
		mNetworkFlag = UNRECIEVERSYSTEMBC;
		unregisterSnb();
		closeHandler();
		mNetworkStatus = false;
	}

	BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null) {
				return;
			}
			try {
				// The flag is set before the action is checked, so any broadcast switches
				// isNetworkAvailable to the cached value.
				mNetworkFlag = RECIEVERSYSTEMBC;
				String action = intent.getAction();

				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					ConnectivityManager connectivity = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);

					if (connectivity != null) {
						NetworkInfo info = connectivity.getActiveNetworkInfo();
						boolean n = false;
						if (info != null && info.isAvailable()) {
							n = true;
						}
						mNetworkStatus = n;
						// Posts only when a callback is registered and the handler thread is
						// running. The status is still cached either way.
						if (mCallBacks.size() > 0 && mHandler != null) {
							Message message = Message.obtain();
							message.obj = n;
							mHandler.sendMessage(message);

						}
					}

				}
			} catch (Exception e) {
			}
		}
	};

	public boolean isNetworkAvailable() {

		if (mNetworkFlag != RECIEVERSYSTEMBC) {
			return isAllNetworkAvailable();
		} else {
			return mNetworkStatus;
		}
	}

	public void registerCallback(NetworkChangedCallback backCall) {
		if (backCall == null) {
			return;
		}
		// The receiver must be registered before the callback is added.
		if (!mRsnb) {
			registerSnb();
		}
		initHandler();
		mCallBacks.add(backCall);
	}

	public void unregisterCallback(NetworkChangedCallback backCall) {
		if (backCall == null) {
			return;
		}
		boolean removed = mCallBacks.remove(backCall);
		// close runs only when this removal empties the list. Removing an unknown callback changes
		// nothing.
		if (removed && mCallBacks.size() == 0) {
			close();
		}
	}
}
