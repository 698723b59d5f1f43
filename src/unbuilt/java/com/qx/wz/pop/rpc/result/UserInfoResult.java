package com.qx.wz.pop.rpc.result;

import com.qx.wz.pop.rpc.dto.UserInfo;

/**
 * User info result structure.
 */
public class UserInfoResult extends Result<UserInfo> {
    /**
     * constructor of the Result
     */
    public UserInfoResult() {
        // Typing Result with UserInfo lets getData return a UserInfo with no cast. The
        // constructors only pass their arguments up to Result.
        super();
    }

    /**
     * constructor
     *
     * @param resultCode    resultCode
     * @param resultMessage resultMessage
     */
    public UserInfoResult(int resultCode, String resultMessage) {
        super(resultCode, resultMessage);
    }

    /**
     * constructor
     *
     * @param code code
     * @param message message
     * @param data                  data
     */
    public UserInfoResult(int code, String message, UserInfo data) {
        super(code, message, data);
    }

    /**
     * constructor
     *
     * @param data data
     */
    public UserInfoResult(UserInfo data) {
        // Wraps user info, leaving code and message to Result.
        super(data);
    }
}
