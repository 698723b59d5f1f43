/*
 * Carries the app-upgrade details a server call returns, on top of whatever Result holds: the
 * download location, file type, latest version name, upgrade notes, upgrade type and package size.
 * Every member is a plain getter or setter with no checks.
 */
package com.qx.wz.pop.rpc.result;

public class AppVersionResult extends Result {
	/** 安装包下载地址*/
	private String downloadUrl;
	/** 文件类型 */
	private String fileType;
	/** 最新版本名称 */
	private String versionName;
	/** 升级信息 */
	private String upgradeInfo;
	/** 更新方式 */
	private int upgradeType;
	/** 升级包大小，单位字节.*/
	private long fileSize;
	
	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * The size is in bytes and reads 0 until setFileSize is called.
	 */
	public long getFileSize() {
		return fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public String getUpgradeInfo() {
		return upgradeInfo;
	}

	/**
	 * The type is a bare int, so it reads 0 when unset, and the values it can take are not defined
	 * here.
	 */
	public int getUpgradeType() {
		return upgradeType;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setUpgradeInfo(String upgradeInfo) {
		this.upgradeInfo = upgradeInfo;
	}

	public void setUpgradeType(int upgradeType) {
		this.upgradeType = upgradeType;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
}
