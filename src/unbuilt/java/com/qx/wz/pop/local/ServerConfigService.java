package com.qx.wz.pop.local;

import com.qx.wz.exception.WzException;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.ServerConfigKey;
import com.qx.wz.pop.util.ApiCommonUtils;

public class ServerConfigService extends BaseServerConfigService{

	public ServerConfigService(SdkService service){
		this.mSdkService = service;
	}
	
	/**
	 * 根据服务端返回的数据反序列化为可以显示的服务器端配置的本地对象。
	 * @deprecated 不建议使用。
	 * @param configJson  服务器端返回字符串
	 * @return  配置本地对象
	 */
	@Deprecated
	private ServerConfig convertString2ServerCOnfig(String configJson){
		// Null or empty text gives an empty config instead of null.
		ServerConfig config = new ServerConfig();
		if(configJson != null && !configJson.isEmpty()){
			config = JSON.parseObject(configJson, ServerConfig.class);
		}
		return config;
	}
	
	/**
	 * Parses the cached or fetched text into the caller's class; the caller must cast the result.
	 */
	private Object getConfigFromService(ServerConfigKey key, Class<?> configClass) throws WzException{
		return JSON.parseObject(obtainServerConfigWithCache(key), configClass);
	}
	
	
	/**
	 * All three parts must pass validation before the key is built.
	 */
	public Object getConfigByAllConditions(String deviceId, String appKey, String sdkType, Class<?> configClass) throws WzException{
		ApiCommonUtils.validateParams(deviceId, "deviceId");
		ApiCommonUtils.validateParams(appKey, "appKey");
		ApiCommonUtils.validateParams(sdkType, "sdkType");
		return getConfigFromService(new ServerConfigKey(deviceId, appKey, sdkType), configClass);
	}
	
	public Object getConfigByAppKeyAndSdkType(String appKey, String sdkType, Class<?> configClass) throws WzException{
		ApiCommonUtils.validateParams(appKey, "appKey");
		ApiCommonUtils.validateParams(sdkType, "sdkType");
		// Only the device ID becomes the wildcard here.
		return getConfigFromService(new ServerConfigKey(DEFAULT_DEVICE_ID, appKey, sdkType), configClass);
	}
	
	public Object getConfigBySdkType(String sdkType, Class<?> configClass) throws WzException{
		ApiCommonUtils.validateParams(sdkType, "sdkType");
		// Device ID and app key become the wildcard; only SDK type stays exact.
		return getConfigFromService(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, sdkType), configClass);
	}
	
	public Object getDefaultConfig(Class<?> configClass) throws WzException{
		// Needs no input check, since every part is the wildcard.
		return getConfigFromService(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, DEFAULT_SDK_TYPE), configClass);
	}
	
	/**
	 * 获取系统缺省配置。当A, P, D中的某一个值指定未*时，那么系统缺省配置的值。
	 * @deprecated 不建议使用。
	 * @return 系统缺省配置
	 * @throws WzException
	 */
	@Override
	@Deprecated
	public ServerConfig getDefaultServerConfig() throws WzException{
		// Same key as getDefaultConfig, so both read one shared cache entry but parse it into
		// different types.
		return convertString2ServerCOnfig(obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, DEFAULT_SDK_TYPE)));
	}
	
	/**
	 * 设备ID，App key, sdk type必须要全部指定，才能保证精确的返回所需要配置。
	 * 如果设备ID，App key, sdk type任何一个不符合格式要求，那么精确配置为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @deprecated 不建议使用。
	 * @param deviceId 设备ID, 如果是SPP设备ID位BT地址， 其余位设备IMEI。必须指定一个确定的值。
	 * @param appKey 用户唯一识别码。必须指定一个确定的值。
	 * @param sdkType SDK的类型。必须指定一个确定的值。
	 * @return 精确配置
	 * @throws WzException
	 */
	@Override
	@Deprecated
	public ServerConfig getServerConfig(String deviceId, String appKey, String sdkType) throws WzException{
		ApiCommonUtils.validateParams(deviceId, "deviceId");
		ApiCommonUtils.validateParams(appKey, "appKey");
		ApiCommonUtils.validateParams(sdkType, "sdkType");
		// A cached answer for this exact key is reused even if the server has changed since.
		return convertString2ServerCOnfig(obtainServerConfigWithCache(new ServerConfigKey(deviceId, appKey, sdkType)));
	}
	
	/**
	 * 使用App key作为查询服务器配置的查询条件。其余项目默认为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @deprecated 不建议使用。
	 * @param appKey 用户唯一识别码。必须指定一个确定的值。
	 * @return 根据App key进行查询的精确配置
	 * @throws WzException
	 */
	@Override
	@Deprecated
	public ServerConfig getServerConfigByAppKey(String appKey) throws WzException{
		ApiCommonUtils.validateParams(appKey, "appKey");
		return convertString2ServerCOnfig(obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, appKey, DEFAULT_SDK_TYPE)));
	}
	
	/**
	 * 使用设备ID作为查询服务器配置的查询条件。其余项目默认为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @deprecated 不建议使用。
	 * @param deviceId 设备ID, 如果是SPP设备ID位BT地址， 其余位设备IMEI。必须指定一个确定的值。
	 * @return 根据设备ID进行查询的精确配置
	 * @throws WzException
	 */
	@Override
	@Deprecated
	public ServerConfig getServerConfigByDeviceId(String deviceId) throws WzException{
		ApiCommonUtils.validateParams(deviceId, "deviceId");
		return convertString2ServerCOnfig(obtainServerConfigWithCache(new ServerConfigKey(deviceId, DEFAULT_APP_KEY, DEFAULT_SDK_TYPE)));
	}
	
	/**
	 * 使用SDK类型作为查询服务器配置的查询条件。其余项目默认为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @deprecated 不建议使用。
	 * @param sdkType SDK的类型。必须指定一个确定的值。
	 * @return 根据SDK类型进行查询的精确配置
	 * @throws WzException
	 */
	@Override
	@Deprecated
	public ServerConfig getServerConfigBySdkType(String sdkType) throws WzException{
		ApiCommonUtils.validateParams(sdkType, "sdkType");
		return convertString2ServerCOnfig(obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, sdkType)));
	}
	
	/**
	 * 不使用缓存机制。
	 * 设备ID，App key, sdk type必须要全部指定，才能保证精确的返回所需要配置。
	 * 如果设备ID，App key, sdk type任何一个不符合格式要求，那么精确配置为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @deprecated 不建议使用。
	 * @param deviceId 设备ID, 如果是SPP设备ID位BT地址， 其余位设备IMEI。必须指定一个确定的值。
	 * @param appKey 用户唯一识别码。必须指定一个确定的值。
	 * @param sdkType SDK的类型。必须指定一个确定的值。
	 * @return 精确配置
	 * @throws WzException
	 */
	@Override
	@Deprecated
	public ServerConfig getServerConfigWithoutCache(String deviceId, String appKey, String sdkType) throws WzException{
		ApiCommonUtils.validateParams(deviceId, "deviceId");
		ApiCommonUtils.validateParams(appKey, "appKey");
		ApiCommonUtils.validateParams(sdkType, "sdkType");
		// Skips the cache lookup, yet the fresh value still replaces the cached one for this key.
		return convertString2ServerCOnfig(obtainServerConfig(new ServerConfigKey(deviceId, appKey, sdkType)));
	}
}
