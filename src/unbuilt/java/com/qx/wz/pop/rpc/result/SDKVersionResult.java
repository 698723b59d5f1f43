/*
 * Holds the server version string and a server configuration string returned by a version query,
 * on top of Result's own fields.
 */
package com.qx.wz.pop.rpc.result;

/**
 * SDK版本结果结构.
 *
 */
public class SDKVersionResult extends Result {
	/**
	 * 服务端版本号
	 */
	private String serverVersion;

	/**
	 * 服务端配置信息
	 */
	private String serverConfig;

	public SDKVersionResult() {
		super();
	}

	public SDKVersionResult(int code, String message) {
		super(code, message);
	}

	/**
	 * Only serverVersion is taken from the arguments. Code and message come from the no-argument
	 * Result constructor.
	 */
	public SDKVersionResult(boolean success, String serverVersion) {
		super();
		this.serverVersion = serverVersion;
	}

	/**
	 * 配置信息
	 * 
	 * @return 配置信息
	 */
	public String getServerConfig() {
		return serverConfig;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	/**
	 * setServerConfig 配置信息
	 * 
	 * @param serverConfig 配置信息
	 */
	public void setServerConfig(String serverConfig) {
		this.serverConfig = serverConfig;

	}
	
	/**
	 * 设置服务端版本号
	 * 
	 * @param serverVersion 服务端版本号
	 */
	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	@Override
	public String toString() {
		// Prints only the two fields declared here, with unset fields shown as "null". Result's
		// code and message are left out.
		return "SDKVersionResult{" + ", serverVersion='" + serverVersion + '\'' + ", serverConfig='" + serverConfig + '\'' +
				'}';
	}
}
