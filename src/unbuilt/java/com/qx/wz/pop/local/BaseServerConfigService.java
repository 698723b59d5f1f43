package com.qx.wz.pop.local;

import android.text.TextUtils;

import com.qx.wz.exception.WzException;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.dto.BaseServerConfig;
import com.qx.wz.pop.rpc.dto.ServerConfigKey;
import com.qx.wz.pop.rpc.result.SDKVersionResult;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseServerConfigService {
	/**
	 * 通配符。
	 */
	private static String WILDCARD = "*";
	/**
	 * 当有个值指定为*时，返回最接近的缺省设置。
	 */
	public static String DEFAULT_DEVICE_ID = WILDCARD;
	public static String DEFAULT_APP_KEY = WILDCARD;
	public static String DEFAULT_SDK_TYPE = WILDCARD;
	
	/**
	 * Static, so the cache is shared by every subclass and instance; ServerConfigKey must supply
	 * equals and hashCode for lookups to hit.
	 */
	private static Map<ServerConfigKey, String> serverConfigMap = new HashMap<ServerConfigKey, String>();
	
	/**
	 * Set by each subclass constructor; every lookup that misses the cache needs it non-null.
	 */
	public SdkService mSdkService;
	
	/**
	 * 获取系统缺省配置。当A, P, D中的某一个值指定未*时，那么系统缺省配置的值。
	 * @return 系统缺省配置
	 * @throws WzException
	 */
	public abstract BaseServerConfig getDefaultServerConfig() throws WzException;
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
	public abstract BaseServerConfig getServerConfig(String deviceId, String appKey, String sdkType) throws WzException;
	
	/**
	 * 使用App key作为查询服务器配置的查询条件。其余项目默认为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @param appKey 用户唯一识别码。必须指定一个确定的值。
	 * @return 根据App key进行查询的精确配置
	 * @throws WzException
	 */
	public abstract BaseServerConfig getServerConfigByAppKey(String appKey) throws WzException;
	
	/**
	 * 使用设备ID作为查询服务器配置的查询条件。其余项目默认为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @param deviceId 设备ID, 如果是SPP设备ID位BT地址， 其余位设备IMEI。必须指定一个确定的值。
	 * @return 根据设备ID进行查询的精确配置
	 * @throws WzException
	 */
	public abstract BaseServerConfig getServerConfigByDeviceId(String deviceId) throws WzException;
	
	/**
	 * 使用SDK类型作为查询服务器配置的查询条件。其余项目默认为缺省配置。
	 * 返回值为what#你的输入中哪一个项目为缺省配置。
	 * @param sdkType SDK的类型。必须指定一个确定的值。
	 * @return 根据SDK类型进行查询的精确配置
	 * @throws WzException
	 */
	public abstract BaseServerConfig getServerConfigBySdkType(String sdkType) throws WzException;
	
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
	public abstract BaseServerConfig getServerConfigWithoutCache(String deviceId, String appKey, String sdkType) throws WzException;
	
	/**
	 * Queries the server, caches a successful answer and returns it; an entry is never removed.
	 */
	public String obtainServerConfig(ServerConfigKey key) throws WzException{
		// Argument order is SDK type, app key, then device ID, unlike the key's constructor order.
		SDKVersionResult  result = mSdkService.getServerConfig(key.getSdkType(),key.getAppKey(),key.getDeviceId());
		String config = null;
		// A null result, a nonzero code or an empty config string counts as failure; nothing is
		// cached in that case.
		if(result != null && result.getCode() == 0 && !TextUtils.isEmpty(result.getServerConfig())){
			config = result.getServerConfig();
			serverConfigMap.put(key, result.getServerConfig());
		}else{
			// Failure surfaces as code 150 instead of returning null.
			throw new WzException(ServerErrorCode.FAIL_TO_GET_SERVER_CONFIG_ERROR.getCode(), "Error happens to get server config.");
		}
		
		return config;
	}
	
	public String obtainServerConfigWithCache(ServerConfigKey key) throws WzException{
		// Only non-empty strings are stored, so null here always means a miss.
		String otaResult = serverConfigMap.get(key);
		if(otaResult == null){
			otaResult = obtainServerConfig(key);
		}
		return otaResult;
	}
}
