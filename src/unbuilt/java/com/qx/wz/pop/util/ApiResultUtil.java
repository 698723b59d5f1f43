/*
 * Turns a server result into either a normal return or a WzException, so callers continue only
 * when the code is 0. Known nonzero codes are mapped to a matching ServerErrorCode and any other
 * nonzero code becomes UNKNOWN_ERROR. The server's message is passed through unchanged in every
 * case. The Result overload rejects null first and then uses the int overload.
 */
package com.qx.wz.pop.util;

import com.qx.wz.exception.WzException;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.result.Result;

/**
 * 结果检查工具类
 */
public class ApiResultUtil {

	/**
	 * 结果检测，非0均抛出异常.
	 * 
	 * @param resultCode 错误码
	 * @param resultMessage 错误信息
	 * @throws WzException 校验异常
	 */
	public static void checkApiResult(int resultCode, String resultMessage) throws WzException {
		if (resultCode == 0) {
			return;
		}
		// More than one server code can map to the same local code: -500, -1 and 5001 all become
		// INTERNAL_ERROR. For example, code 2001 with message m throws TRACK_ID_NOT_EXIST's code
		// together with m.
		if (resultCode == -500 || resultCode == -1) {
            throw new WzException(ServerErrorCode.INTERNAL_ERROR.getCode(), resultMessage);
        } else if (resultCode == 2001) {
		    throw new WzException(ServerErrorCode.TRACK_ID_NOT_EXIST.getCode(), resultMessage);
        } else if (resultCode == 4001) {
		    throw new WzException(ServerErrorCode.MISSING_PARAM.getCode(), resultMessage);
        } else if (resultCode == 1032) {
		    throw new WzException(ServerErrorCode.LOG_INFO_TYPE_NOT_EXIST.getCode(), resultMessage);
        } else if (resultCode == 1030) {
		    throw new WzException(ServerErrorCode.LOG_INFO_ALREADY_EXIST.getCode(), resultMessage);
        } else if (resultCode == 1031) {
		    throw new WzException(ServerErrorCode.LOG_INFO_SAVE_ERROR.getCode(), resultMessage);
        } else if (resultCode == 5001) {
		    throw new WzException(ServerErrorCode.INTERNAL_ERROR.getCode(), resultMessage);
        } else if (resultCode == 1016) {
		    throw new WzException(ServerErrorCode.MAX_NTRIP_USER_NUM_ERROR.getCode(), resultMessage);
        } else if (resultCode == 1009) {
		    throw new WzException(ServerErrorCode.POP_USER_ID_NOT_MACTH_APP_ID.getCode(), resultMessage);
        } else {
            // Any nonzero code not listed above, such as 1033, ends up here. Its original number
            // survives only if the message text carries it.
            throw new WzException(ServerErrorCode.UNKNOWN_ERROR.getCode(), resultMessage);
        }
	}

	/**
	 * 结果检测，非0均抛出异常.
	 * 
	 * @param result 请求结果
	 * @throws WzException 校验异常
	 */
	public static void checkApiResult(Result result) throws WzException {
		// The null check has to come first, because the next line calls methods on result.
		if (null == result) {
			throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(), "The result gets from server is null.");
		}
		checkApiResult(result.getCode(), result.getMessage());
	}
}
