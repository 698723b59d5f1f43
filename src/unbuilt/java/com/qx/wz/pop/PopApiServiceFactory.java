/*
 * Hands out remote service proxies built on two static POP clients, one for the REST protocol and
 * one for STRING. Creating a factory sets up the client for the given protocol. The typed getters
 * lazily create proxies from the REST client and cache them in static fields. getService instead
 * asks the STRING client. So a factory must first have been created with REST before the typed
 * getters are used, and with STRING before getService.
 */
package com.qx.wz.pop;

import android.content.Context;

import com.cyrenex.android.net.POPClient;
import com.cyrenex.android.net.POPClientPolicy;
import com.qx.wz.pop.local.AlgServerConfigService;
import com.qx.wz.pop.local.ServerConfigService;
import com.qx.wz.pop.rpc.apiService.AppService;
import com.qx.wz.pop.rpc.apiService.DefSdkService;
import com.qx.wz.pop.rpc.apiService.GLSdkService;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;

public class PopApiServiceFactory {

	private PopApiServiceFactory(Protocol protocol, String rtkId, String rtkSecret, String deviceId, Context ctx) {
		initPopClient(protocol, rtkId, rtkSecret, deviceId, ctx);
	}

	/**
	 * Every call builds a new factory, yet all factories share the same static clients and cached
	 * services; the arguments only take effect for a protocol whose client does not yet exist.
	 */
	public static synchronized PopApiServiceFactory getInstance(Protocol protocol, String rtkId, String rtkSecret,
			String deviceId, Context ctx) {
		return new PopApiServiceFactory(protocol, rtkId, rtkSecret, deviceId, ctx);
	}

	private static POPClient mPOPClient;
	private static POPClient mStringPopClient;

	private static AppService mAppService;
	private static ShadowService mShadowService;
	private static SdkService mSdkService;
	private static DefSdkService mDefSdkService;
	private static GLSdkService mGLSdkService;
	private static ServerConfigService mServerConfigService;
	private static AlgServerConfigService mAlgServerConfigService;

	private void initPopClient(Protocol protocol, String rtkId, String rtkSecret, String deviceId, Context ctx) {
		// Only REST and STRING create a client, and only while their field is still null. Once
		// set, a client keeps its first device ID, key and secret, and later credentials are
		// ignored. Any other protocol value changes nothing.
		switch (protocol) {
		case REST:
			if (mPOPClient == null) {
				POPClientPolicy policy = POPClientPolicy.CLIENT_POLICY.clone();
				policy.deviceId = deviceId;
				policy.protocol = protocol.getProtocolName();
				policy.appKey = rtkId;
				policy.appSecret = rtkSecret;
				mPOPClient = new POPClient(ctx, policy);
			}
			break;
		case STRING:
			if (mStringPopClient == null) {
				POPClientPolicy policy = POPClientPolicy.CLIENT_POLICY.clone();
				policy.deviceId = deviceId;
				policy.protocol = protocol.getProtocolName();

				policy.appKey = rtkId;
				policy.appSecret = rtkSecret;
				
				mStringPopClient = new POPClient(ctx, policy);

			}
			break;
		default:
			break;
		}

	}

	/**
	 * A null class is rejected with a RuntimeException; nothing is cached here, unlike the typed
	 * getters.
	 */
	public synchronized <Service> Service getService(Class<Service> cls){
		if(cls == null){
			throw new RuntimeException("cls is null");
		}
		return mStringPopClient.getProxy(cls);
	}
	public synchronized AppService getAppService() {
		if (mAppService == null) {
			mAppService = mPOPClient.getProxy(AppService.class);
		}
		return mAppService;
	}

	public synchronized ShadowService getShadowService() {
		if (mShadowService == null) {
			mShadowService = mPOPClient.getProxy(ShadowService.class);
		}
		return mShadowService;
	}

	public synchronized SdkService getSdkService() {
		if (mSdkService == null) {
			mSdkService = mPOPClient.getProxy(SdkService.class);
		}
		return mSdkService;
	}

	/**
	 * Building the config service calls getSdkService(), so this also creates and caches the
	 * SdkService proxy on the REST client.
	 */
	public synchronized ServerConfigService getServerConfigService(){
		if(mServerConfigService == null){
			mServerConfigService = new ServerConfigService(getSdkService());
		}
		return mServerConfigService;
	}
	
	public synchronized AlgServerConfigService getAlgServerConfigService(){
		if(mAlgServerConfigService == null){
			mAlgServerConfigService = new AlgServerConfigService(getSdkService());
		}
		return mAlgServerConfigService;
	}
	
	public synchronized DefSdkService getDefSdkService() {
		if (mDefSdkService == null) {
			mDefSdkService = mPOPClient.getProxy(DefSdkService.class);
		}
		return mDefSdkService;
	}

	public synchronized GLSdkService getGLSdkService() {
		if (mGLSdkService == null) {
			mGLSdkService = mPOPClient.getProxy(GLSdkService.class);
		}
		return mGLSdkService;
	}

}
