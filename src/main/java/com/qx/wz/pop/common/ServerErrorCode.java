/*
 * Maps each kind of server error to a fixed integer code, grouped by area. The codes are all
 * distinct, so getServerErrorCode can turn a code back into exactly one constant and returns null
 * when nothing matches.
 */
package com.qx.wz.pop.common;

/**
 *服务错误码
 */
public enum ServerErrorCode {
	/************************************追踪功能相关错误*******************************************/
	LOG_INFO_TYPE_NOT_EXIST(100),
	LOG_INFO_ALREADY_EXIST(101),
	LOG_INFO_SAVE_ERROR(102),
	
	/*************************************Ntrip相关错误********************************************/
	MAX_NTRIP_USER_NUM_ERROR(120),
	
	/***********************************POP侧相关错误*******************************************/
	POP_USER_ID_NOT_MACTH_APP_ID(121),
	
	/***********************************Log侧相关错误*******************************************/
	TRACK_ID_NOT_EXIST(140),
	FAIL_TO_GET_SERVER_CONFIG_ERROR(150),
	
	/***********************************客户端相关错误******************************************/
	CLIENT_CREATE_DUPLICATE_ENTITY(160),
	CLIENT_CREATE_DUPLICATE_CONFIG(161),
	CLIENT_NOT_EXISTED_ENTITY(162),
	
	/***********************************数据库相关错误*******************************************/
	SERVER_DB_ERROR(600),
	
	/***********************************业务层面错误********************************************/
	RESULT_IS_NULL(300),
	DATA_NOT_EXISTS(301),
	DUPLICATE_ENTRY(302),
	
	/**********************************错误码分类********************************************/
	MISSING_PARAM(400),
	INVALID_PARAM(401),
	NO_PERMISSION(403),
	INTERNAL_ERROR(500),
	UNKNOWN_ERROR(501),
	SERVER_ERROR(502);
	/**
	 * 错误代码
	 */
	private  int code;
	
	private ServerErrorCode(int errorCode) {
		this.code = errorCode;
	}
	
	/**
	 * Linear scan over values(): for example, 401 returns INVALID_PARAM, while 404 matches no
	 * constant and yields null, so callers must check the result for null.
	 */
	public static ServerErrorCode getServerErrorCode(int code) {
		for(ServerErrorCode errorCode : values()) {
			if (code == errorCode.getCode()) {
				return errorCode;
			}
		}
		return null;
	}

	public final int getCode() {
		return code;
	}
	
	
}
