package com.qx.wz.pop.rpc.result;

import com.qx.wz.pop.rpc.dto.NtripAccount;

/**
 * Ntrip账号返回结构.
 */
public class NtripAccountResult extends Result<NtripAccount> {
	/**
	 * constructor of the Result
	 */
	public NtripAccountResult() {
		// Typing Result with NtripAccount lets getData hand back the account with no cast. Each
		// constructor only passes its arguments on to Result.
		super();
	}
	
	/**
	 * constructor
	 * 
	 * @param code code
	 * @param message message
	 */
	public NtripAccountResult(int code, String message) {
		super(code, message);
	}
	
	/**
	 * constructor
	 * @param code code
	 * @param message message
	 * @param data                      data
	 */
	public NtripAccountResult(int code, String message, NtripAccount data) {
		super(code, message, data);
	}
	
	/**
	 * constructor
	 * @param data data
	 */
	public NtripAccountResult(NtripAccount data) {
		// Wraps an existing account, with code and message left as Result sets them.
		super(data);
	}
}
