package com.qx.wz.pop.local;

import com.qx.wz.exception.WzException;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.dto.AlgServerConfig;
import com.qx.wz.pop.rpc.dto.ServerConfigKey;
import com.qx.wz.pop.util.ApiCommonUtils;

public class AlgServerConfigService extends BaseServerConfigService{

	public AlgServerConfigService(SdkService service){
		this.mSdkService = service;
	}
	
	/**
	 * 根据服务端返回的数据反序列化为可以显示的服务器端配置的本地对象。
	 * @param configJson  服务器端返回字符串
	 * @return  配置本地对象
	 */
	private AlgServerConfig convertString2ServerConfig(String configJson){
		// Null or empty input yields an empty config object rather than null.
		AlgServerConfig config = new AlgServerConfig();
		if(configJson != null && !configJson.isEmpty()){
			// Whatever the parser returns replaces the empty object, so the result follows the
			// parser's handling of the text.
			config = JSON.parseObject(configJson, AlgServerConfig.class);
		}
		return config;
	}
	
	/**
	 * 获取系统缺省配置。当A, P, D中的某一个值指定未*时，那么系统缺省配置的值。
	 * @return 系统缺省配置
	 * @throws WzException
	 */
	@Override
	public AlgServerConfig getDefaultServerConfig() throws WzException{
		// All three parts are the wildcard, so this asks the server for the fully default
		// configuration.
		return convertString2ServerConfig(obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, DEFAULT_SDK_TYPE)));
	}
	
	/**
	 * 设备ID，App key, sdk type必须要全部指定，才能保证精确的返回所需要配置。
	 * 如果设备ID，App key, sdk type任何一个不符合格式要求，那么精确配置为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @param deviceId 设备ID, 如果是SPP设备ID位BT地址， 其余位设备IMEI。必须指定一个确定的值。
	 * @param appKey 用户唯一识别码。必须指定一个确定的值。
	 * @param sdkType SDK的类型。必须指定一个确定的值。
	 * @return 精确配置
	 * @throws WzException
	 */
	@Override
	public AlgServerConfig getServerConfig(String deviceId, String appKey, String sdkType) throws WzException{
		// All three are checked before any lookup, so a bad value fails before the cache or server
		// is touched.
		ApiCommonUtils.validateParams(deviceId, "deviceId");
		ApiCommonUtils.validateParams(appKey, "appKey");
		ApiCommonUtils.validateParams(sdkType, "sdkType");
		return convertString2ServerConfig(obtainServerConfigWithCache(new ServerConfigKey(deviceId, appKey, sdkType)));
	}
	
	/**
	 * 使用App key作为查询服务器配置的查询条件。其余项目默认为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @param appKey 用户唯一识别码。必须指定一个确定的值。
	 * @return 根据App key进行查询的精确配置
	 * @throws WzException
	 */
	@Override
	public AlgServerConfig getServerConfigByAppKey(String appKey) throws WzException{
		ApiCommonUtils.validateParams(appKey, "appKey");
		// Only appKey is real; device and SDK type fall back to the wildcard, and results are
		// cached under that mixed key.
		return convertString2ServerConfig(obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, appKey, DEFAULT_SDK_TYPE)));
	}
	
	/**
	 * 使用设备ID作为查询服务器配置的查询条件。其余项目默认为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @param deviceId 设备ID, 如果是SPP设备ID位BT地址， 其余位设备IMEI。必须指定一个确定的值。
	 * @return 根据设备ID进行查询的精确配置
	 * @throws WzException
	 */
	@Override
	public AlgServerConfig getServerConfigByDeviceId(String deviceId) throws WzException{
		ApiCommonUtils.validateParams(deviceId, "deviceId");
		return convertString2ServerConfig(obtainServerConfigWithCache(new ServerConfigKey(deviceId, DEFAULT_APP_KEY, DEFAULT_SDK_TYPE)));
	}
	
	/**
	 * 使用SDK类型作为查询服务器配置的查询条件。其余项目默认为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @param sdkType SDK的类型。必须指定一个确定的值。
	 * @return 根据SDK类型进行查询的精确配置
	 * @throws WzException
	 */
	@Override
	public AlgServerConfig getServerConfigBySdkType(String sdkType) throws WzException{
		ApiCommonUtils.validateParams(sdkType, "sdkType");
		return convertString2ServerConfig(obtainServerConfigWithCache(new ServerConfigKey(DEFAULT_DEVICE_ID, DEFAULT_APP_KEY, sdkType)));
	}
	
	/**
	 * 不使用缓存机制。
	 * 设备ID，App key, sdk type必须要全部指定，才能保证精确的返回所需要配置。
	 * 如果设备ID，App key, sdk type任何一个不符合格式要求，那么精确配置为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @param deviceId 设备ID, 如果是SPP设备ID位BT地址， 其余位设备IMEI。必须指定一个确定的值。
	 * @param appKey 用户唯一识别码。必须指定一个确定的值。
	 * @param sdkType SDK的类型。必须指定一个确定的值。
	 * @return 精确配置
	 * @throws WzException
	 */
	@Override
	public AlgServerConfig getServerConfigWithoutCache(String deviceId, String appKey, String sdkType) throws WzException{
		ApiCommonUtils.validateParams(deviceId, "deviceId");
		ApiCommonUtils.validateParams(appKey, "appKey");
		ApiCommonUtils.validateParams(sdkType, "sdkType");
		// Always asks the server, but obtainServerConfig still stores the answer, so later cached
		// lookups see this fresh value.
		return convertString2ServerConfig(obtainServerConfig(new ServerConfigKey(deviceId, appKey, sdkType)));
	}
}
