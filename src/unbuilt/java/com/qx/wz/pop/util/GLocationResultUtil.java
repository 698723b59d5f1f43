package com.qx.wz.pop.util;

import com.qx.wz.exception.WzException;
import com.qx.wz.pop.common.ServerErrorCode;
import com.qx.wz.pop.rpc.result.Result;

public class GLocationResultUtil {

	/**
	 * 接口结果错误检查工具.
	 * 
	 * @param resultCode 错误码
	 * @param resultMessage 错误信息
	 * @throws WzException 校验异常
	 */
	public static void checkApiResult(int resultCode, String resultMessage) throws WzException {
		// Passes the raw server code straight through. It behaves the same as
		// DefResultUtil.checkApiResult.
		if (resultCode != 0) {
			throw new WzException(resultCode, resultMessage);
		}
	}

	/**
	 * 接口结果检查工具.
	 * 
	 * @param result 请求结果
	 * @throws WzException 校验异常
	 */
	public static void checkApiResult(Result result) throws WzException {
		if (null == result) {
			throw new WzException(ServerErrorCode.RESULT_IS_NULL.getCode(), "The result gets from server is null.");
		}
		checkApiResult(result.getCode(), result.getMessage());
	}
}
