/*
 * A single API request being built: it records the target name, protocol, cache settings, headers,
 * body parameters and an optional policy, then hands itself to the owning POPClient for
 * synchronous or asynchronous sending. The builder methods return this, so calls can be chained.
 * Header and parameter maps are created on first use and keep insertion order.
 */
package com.cyrenex.android.net;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

public class POPMessage {
	public final POPClient client;
	public final String name;
	public String protocol;
	public int cacheType;
	public String cacheKey;
	public Map<String, String> headers;
	public Map<String, Object> params;
	public POPClientPolicy policy;
	
	public POPMessage(POPClient client, String name) {
		this.client = client;
		this.name = name;
	}
	
	/**
	 * A null policy means the client's policy will be used; asyncSend fills it in.
	 */
	public POPMessage policy(POPClientPolicy policy) {
		this.policy = policy;
		return this;
	}

	public POPMessage header(String name, String value) {
		if (headers == null) {
			headers = new LinkedHashMap<String, String>();
		}
		headers.put(name, value);
		return this;
	}

	/**
	 * Putting the same name again replaces the earlier value but keeps its original position.
	 */
	public POPMessage bodyParam(String name, Object value) {
		if (params == null) {
			params = new LinkedHashMap<String, Object>();
		}
		params.put(name, value);
		return this;
	}

    /**
     * Reads the device ID from the policy, so a policy must be set first, either directly or by
     * asyncSend.
     */
    public String deviceId() {
        return policy.deviceId;
    }

	public <T> T send(Class<T> resultType) throws InterruptedException, ExecutionException, TimeoutException {
		return client.send(this, resultType);
	}
	
	public <T> Future<T> asyncSend(Class<T> resultType, FeedbackCallback<T> callback) {
		return client.asyncSend(this, resultType, callback);
	}
	
	
}
