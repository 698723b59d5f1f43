package com.qx.wz.pop.rpc.result;

/**
 * 终端升级版本结果结构.
 * 
 */
public class TerminalVersionResult extends Result {

   /**
	 * 构造
	 */
	public TerminalVersionResult() {
		super();
	}
	/**
	 * 根据错误码和错误信息构造请求结果信息
	 * 
	 * @param code 错误码
	 * @param message 错误信息
	 */
	public TerminalVersionResult(int code, String message) {
		super(code, message);
	}
	/**
	 * 构造
	 * @param flag 是否需要升级
	 * @param versionName 服务端版本号
	 * @param downloadUrl 下载地址
	 */
	public TerminalVersionResult(boolean flag, String versionName, String downloadUrl) {
		// Code and message stay at the Result defaults, so this constructor is the path for a
		// normal outcome.
		super();
		// flag becomes upgradeRequired. When it is false, versionName and downloadUrl are still
		// stored as given.
		this.upgradeRequired = flag;
		this.serverVersion = versionName;
		this.downloadUrl = downloadUrl;
	}

	/**
	 * 获取下载地址
	 * @return 下载地址
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}
	/**
	 * 获取服务端版本号
	 * @return 服务端版本号
	 */
	public String getServerVersion() {
		return serverVersion;
	}
	/**
	 * 是否需要升级
	 * @return 是，升级；否，不升级
	 */
	public boolean isUpgradeRequired() {
		// Returns false for any instance built by the other constructors and never set.
		return upgradeRequired;
	}
	/**
	 * 设置下载地址
	 * @param downloadUrl 下载地址
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	/**
	 * 设置服务端版本号
	 * @param serverVersion 服务端版本号
	 */
	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}
	/**
	 * 设置是否需要升级
	 * @param upgradeRequired 是，升级；否，不升级
	 */
	public void setUpgradeRequired(boolean upgradeRequired) {
		this.upgradeRequired = upgradeRequired;
	}
	/**
	 * 是否需要升级
	 */
	private boolean upgradeRequired;

	/**
	 * 终端下载地址
	 */
	private String downloadUrl;

	/**
	 * 服务端版本号
	 */
	private String serverVersion;

}
