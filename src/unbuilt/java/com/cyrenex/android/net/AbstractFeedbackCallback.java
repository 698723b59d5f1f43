/*
 * Base callback that ignores response headers and passes failures and cancellations to
 * ErrorHandler, so subclasses only need to implement feedbackBody.
 */
package com.cyrenex.android.net;

import com.cyrenex.android.common.util.ErrorHandler;

public abstract class AbstractFeedbackCallback<T> implements FeedbackCallback<T> {

	@Override
	public void feedbackHeader(String name, String value) {
	}

	@Override
	public void failed(Throwable t) {
		// The throwable is passed along so ErrorHandler receives the cause of the failed network
		// call.
		ErrorHandler.handleError("网络调用失败", t);
	}

	@Override
	public void cancelled() {
		ErrorHandler.handleError("网络调用被取消");
	}

}
