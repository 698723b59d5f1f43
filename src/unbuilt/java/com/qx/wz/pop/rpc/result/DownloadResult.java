package com.qx.wz.pop.rpc.result;

/**
 * 终端升级版本结果结构.
 *
 */
public class DownloadResult extends Result {
	/**
	 * 文件类型
	 */
	private String fileType;
	/**
	 * 升级信息
	 */
	private String upgradeInfo;
	/**
	 * 版本名称
	 */
	private String versionName;
	/**
	 * 渠道信息
	 */
	private String channel;
	
	/**
	 * 升级包大小，单位字节.
	 */
	private long fileSize;
	
	/**
	 * 升级包下载地址
	 */
	private String downloadUrl;
	
	/**
	 * 升级方式.
	 */
	private int upgradeType;
	
	/**
	 * 获取渠道
	 * @return 渠道
	 */
	public String getChannel() {
		// Channel appears only in this result type, not in AppVersionResult.
		return channel;
	}
	/**
	 * 获取下载地址
	 * @return 下载地址
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}
	/**
	 * 获取文件大小
	 * @return 文件大小，单位byte
	 */
	public long getFileSize() {
		// Size in bytes. It stays 0 when the server gives none, so 0 cannot be told apart from an
		// empty package.
		return fileSize;
	}
	/**
	 * 获取文件类型
	 * @return 文件类型
	 */
	public String getFileType() {
		return fileType;
	}
	/**
	 * 获取升级信息
	 * @return 升级信息
	 */
	public String getUpgradeInfo() {
		return upgradeInfo;
	}
	/**
	 * 获取升级类型.
	 * @return 升级类型
	 */
	public int getUpgradeType() {
		// Raw int from the server, 0 when unset. Nothing in this class checks its range.
		return upgradeType;
	}
	/**
	 * 获取终端版本名称.
	 * @return 终端版本名称.
	 */
	public String getVersionName() {
		return versionName;
	}
	/**
	 * 设置渠道
	 * @param channel 渠道
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}
	/**
	 * 设置下载地址
	 * @param downloadUrl 下载地址
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	/**
	 * 设置文件大小
	 * @param fileSize 文件大小，单位byte
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	/**
	 * 设置文件类型.
	 * @param fileType 文件类型
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	/**
	 * 设置升级信息.
	 * @param upgradeInfo 升级信息
	 */
	public void setUpgradeInfo(String upgradeInfo) {
		this.upgradeInfo = upgradeInfo;
	}
	/**
	 * 设置升级类型.
	 * @param upgradeType 升级类型
	 */
	public void setUpgradeType(int upgradeType) {
		this.upgradeType = upgradeType;
	}
	/**
	 * 设置终端版本名称.
	 * @param versionName 终端版本名称
	 */
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
}
