/*
 * Turns annotated Java interfaces into remote API calls. getProxy builds a dynamic proxy whose
 * handler scans the interface once, mapping each public @API method to an ApiMethodInfo. On every
 * call, the handler builds a POPMessage from the arguments. An asynchronous call runs an
 * HttpConnectRequestCallable on a new thread and reports through a FeedbackCallback. A synchronous
 * call wraps the same path in a latch and blocks until the callback fires or the policy timeout
 * passes. The client keeps its own clone of the policy and fills in a default signing key and app
 * key from the package info.
 */
package com.cyrenex.android.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.cyrenex.android.core.SdkInitializer;
import com.cyrenex.android.common.util.GenericsUtil;
import com.cyrenex.android.common.util.Ulog;
import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.cyrenex.android.net.annotation.Cache;
import com.cyrenex.android.net.connector.HttpConnectRequestCallable;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class POPClient {
    public Context context;
    public POPClientPolicy policy;
    
    /**
     * Set only by the static init(Context, POPClientPolicy); it stays null until that runs.
     */
    public static POPClient INSTANCE = null;
    
    /**
     * 当前应用的包名
     */
    private String packageName;
    
    /**
     * 当前应用的版本名
     */
    private String versionName;
    
    /**
     * 发送请求使用的UA字符串
     */
    private String ua;
    
    /**
     * log tag
     */
    public static final String LOG_TAG = "POPClient";
    
    /**
     * Only the application context is kept, so the client does not hold on to an Activity. The
     * policy is cloned so that later changes to the caller's object do not reach this client.
     */
    public POPClient(Context context, POPClientPolicy policy) {
        this.context = context.getApplicationContext();
        this.policy = policy.clone();
        init();
    }

    /**
     * Any failure here is only logged, so the client can end up with a null ua, signing key or app
     * key.
     */
    private void init(){
    	try{
    		SdkInitializer.register("POPLocation");
    		SdkInitializer.init(context);
    		
    		
    		//UA字段赋值
	    	PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 16512);	
	        packageName     = pi.packageName;
	        versionName     = pi.versionName;
	        
	        // For example, package com.example.app at version 2.1 gives "POP_Android_SDK
	        // 1.0/com.example.app_2.1".
	        ua              = "POP_Android_SDK 1.0/"+packageName+"_"+versionName;
	        
	        //设置signKey、appKey
	        if(policy.signingKey == null){
				// If no key is given, the UTF-8 bytes of the package name become the signing key.
				policy.signingKey = pi.packageName.getBytes("UTF-8");
	        }
	        
	        if(policy.appKey == null){
	        	String tmpString = null;
	        	Object tmpObject = null;
	        	ApplicationInfo appInfo = pi.applicationInfo;
		        Bundle metaData = appInfo.metaData;
		        // The app key falls back to the manifest meta-data entry com.cyrenex.api.appKey
		        // and is converted with toString(), so a numeric value also works.
		        if(metaData !=null && ( tmpObject = metaData.get("com.cyrenex.api.appKey")) != null ){
		        	tmpString = tmpObject.toString();
		        	policy.appKey = tmpString;
		        }
	        }
	        
    	}catch (Exception e) {
    		Ulog.w(LOG_TAG, "POPClient.init Exception: " + e.getMessage());
    	}
    }
    
    /**
     * Synchronized so concurrent callers create at most one instance; later calls keep the first
     * context and policy and ignore their arguments.
     */
    public synchronized static void init(Context context, POPClientPolicy policy) {
        if (INSTANCE == null) {
            INSTANCE = new POPClient(context, policy);
        }
    }
    
    /**
     * Returns null instead of throwing when the proxy cannot be created, for example when intf is
     * not an interface.
     */
    @SuppressWarnings("unchecked")
	public <T> T getProxy(Class<T> intf) {
    	Ulog.i(LOG_TAG, "Get Proxy Object for " + intf.getName());
    	try{
    		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), 
                                          new Class[] {intf}, 
                                          new ClientInvocationHandler(this, intf));
    	}catch (IllegalArgumentException e) {
    		Ulog.w(LOG_TAG, "POPClient.getProxy IllegalArgumentException: " + e.getMessage());
    	}catch (Exception e) {
    		Ulog.w(LOG_TAG, "POPClient.getProxy RuntimeException: " + e.getMessage());
    	}
    	return null;
    }
    
	/**
	 * Blocking wrapper around asyncSend. The callback stores the result or error and releases the
	 * latch, so the caller waits at most one timeout period.
	 */
	public <T> T send(POPMessage message, Class<T> returnType) throws InterruptedException, ExecutionException, TimeoutException {
		final CountDownLatch latch = new CountDownLatch(1);
		final Response response = new Response();
		FeedbackCallback<T> callback = new FeedbackCallback<T>() {
			@Override
			public void failed(Throwable t) {
				response.error = t;
				latch.countDown();
			}

			@Override
			public void cancelled() {
				// A cancelled call releases the latch without an error, so send then returns null.
				latch.countDown();
			}

			@Override
			public void feedbackHeader(String name, String value) {
			}

			@Override
			public void feedbackBody(T result) {
				response.result = result;
				latch.countDown();
			}
		};
		long start = System.currentTimeMillis();
		asyncSend(message, returnType, callback);
		// The message's own policy timeout takes precedence over the client's; with the default
		// 60000 ms, a reply that never comes throws TimeoutException after about a minute.
		if (!latch.await((message.policy == null ? policy : message.policy).timeout, TimeUnit.MILLISECONDS)) {
			Ulog.w(LOG_TAG, "Synchronous API [" + message.name + "] send request timeout.");
			throw new TimeoutException("send msg timeout with " + (System.currentTimeMillis() - start) + "ms");
		}
		if (response.error != null) {
			// The callback's throwable becomes the cause, and the message carries the elapsed
			// time, for example "cost1200ms".
			throw new ExecutionException("cost" + (System.currentTimeMillis() - start) + "ms", response.error);
		}
		return (T) response.result;
	}
	
	/**
	 * Messages without a policy get the client's policy before the request is built. Each call
	 * starts its own thread, and the returned FutureTask can be used to wait for or cancel that
	 * request.
	 */
	public <T> Future<T> asyncSend(POPMessage message, Class<T> resultType, FeedbackCallback<T> callback) {
		if (message.policy == null) {
			message.policy = this.policy;
		}
    	FutureTask<T> future = new FutureTask<T>(new HttpConnectRequestCallable<T>(
                    message, resultType, callback, ua));
    	
    	new Thread(future).start();
        return future;
	}
	
	/**
	 * Mutable holder the anonymous callback in send writes into, since local variables captured by
	 * it must be final.
	 */
	public static class Response{
		Throwable error;
		Object result;
	}
	
	
	/**
	 * Dispatches proxy calls. The scan results are fixed when the handler is built, so each call
	 * only needs a map lookup.
	 */
	static class ClientInvocationHandler implements InvocationHandler {
		private final Map<Method, ApiMethodInfo> methodInfos;
	    private final POPClient client;
	    
		public ClientInvocationHandler(POPClient client, Class<?> intf) {
			this.client = client;
			this.methodInfos = ApiMethodScanner.scanApiMethods(client.policy, intf);
		}
		
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws InterruptedException, ExecutionException, TimeoutException {
			Ulog.w(LOG_TAG, "Start invoke " + method.getName());
			ApiMethodInfo methodInfo = methodInfos.get(method);
			if (methodInfo == null) {
				Ulog.w(LOG_TAG, method.getName() + " can not be proxy");
				// Any method without an ApiMethodInfo, including ones the scanner skipped, fails
				// with InternalError instead of being sent.
				throw new InternalError(method.getName() + " can not be proxy");
			}
			
	        return invokeMethod(methodInfo, proxy, method, args);
		}
		
		@SuppressWarnings({"unchecked", "rawtypes"})
		private Object invokeMethod(ApiMethodInfo apiMethodInfo, Object proxy, Method method, Object[] args) throws InterruptedException, ExecutionException, TimeoutException {
			POPMessage message = new POPMessage(client, apiMethodInfo.apiName);
			if (apiMethodInfo.bodyParamIndexes != null) {
				for (Map.Entry<String, Integer> entry : apiMethodInfo.bodyParamIndexes.entrySet()) {
					// Each @APIParameter name is mapped to the argument at its recorded index;
					// arguments without that annotation are not sent as body parameters.
					message.bodyParam(entry.getKey(), args[entry.getValue()]);
				}
			}
			if (args != null && args.length > 0) {
				for (Object arg : args) {
					// The first argument that is a POPClientPolicy overrides the client policy for
					// this call only.
					if (arg instanceof POPClientPolicy) {
						message.policy((POPClientPolicy) arg);
						break;
					}
				}
			}
			// A cacheType of 0 means the method had no @Cache, so no cache key is built.
			if (apiMethodInfo.cacheType > 0) {
				message.cacheType = apiMethodInfo.cacheType;
				message.cacheKey = buildCacheKey(apiMethodInfo, args);
			}
			// Protocol precedence is the method or interface annotation first, then the message
			// policy, then the client policy.
			message.protocol = apiMethodInfo.protocol == null 
					    ? (message.policy == null 
					    		? client.policy : message.policy).protocol
					    : apiMethodInfo.protocol;
			Class returnType = method.getReturnType();
			if (apiMethodInfo.asyncCallback) {
				Ulog.w(LOG_TAG, "Asynchronous invoke " + method.getName());
				// the callback is always the last argument of an asynchronous API method
				FeedbackCallback callback = (FeedbackCallback) args[args.length - 1];
				// For a method returning Future<User>, the generic argument User becomes the
				// result type, and the future from asyncSend is handed back to the caller.
				if (Future.class.isAssignableFrom(returnType)) {
					Class type = GenericsUtil.getMethodGenericReturnType(method, Future.class, 0);
					return message.asyncSend(type, callback);
				} else {
					if (void.class.equals(returnType)) {
						message.asyncSend(returnType, callback);
					} else {
						message.asyncSend(returnType, callback);
					}
					// Asynchronous methods with a non-Future return type always return null; their
					// result arrives only through the callback.
					return null;
				}
			} else {
				Ulog.w(LOG_TAG, "Synchronous invoke " + method.getName());
				return message.send(returnType);
			}
		}
		/**
		 * Joins the API name with the cache-key arguments in declaration order; for API "user.get"
		 * with cache-key argument 42, the key is "api:user.get|42".
		 */
		private String buildCacheKey(ApiMethodInfo methodInfo, Object[] args) {
			StringBuilder sb = new StringBuilder();
			sb.append("api:")
			  .append(methodInfo.apiName);
			if (methodInfo.cacheKeyIndexes != null) {
				for (int i : methodInfo.cacheKeyIndexes) {
					sb.append('|').append(args[i]);
				}
			}
			return sb.toString();
		}
	} 
	
	static final class ApiMethodScanner {
		public static Map<Method, ApiMethodInfo> scanApiMethods(POPClientPolicy policy, Class<?> intf) {
			API apiAnno = intf.getAnnotation(API.class);
			Map<Method, ApiMethodInfo> methodInfos = new LinkedHashMap<Method, ApiMethodInfo>();
			String defaultApiName = null;
			String defaultProtocol = null;
			if (apiAnno != null) {
				defaultApiName = apiAnno.value();
				if (apiAnno.protocol() != null && apiAnno.protocol().length() > 0) {
					defaultProtocol = apiAnno.protocol();
				}
			}
			// getDeclaredMethods only returns methods declared on intf itself, so methods
			// inherited from parent interfaces are not mapped.
			for (Method method : intf.getDeclaredMethods()) {
				int mod = method.getModifiers();
				if (!Modifier.isPublic(mod)){
					continue;
				}
				API methodLevelApiAnno = method.getAnnotation(API.class);
				if (methodLevelApiAnno == null) {
					continue;
				}
				String apiName = null;
				String protocol = defaultProtocol;
				if (methodLevelApiAnno.value() != null && methodLevelApiAnno.value().length() > 0) {
					apiName = methodLevelApiAnno.value();
				} else {
					apiName = defaultApiName;
				}
				if (methodLevelApiAnno.protocol() != null && methodLevelApiAnno.protocol().length() > 0) {
					protocol = methodLevelApiAnno.protocol();
				}
				
				ApiMethodInfo methodInfo = new ApiMethodInfo();
				methodInfo.apiName = apiName;
				methodInfo.protocol = protocol;
				methodInfo.method = method;
				Annotation[][] paramAnnoArray = method.getParameterAnnotations();
				Class<?>[] paramTypes = method.getParameterTypes();
				int paramCount = paramTypes.length;
				Cache cacheAnno = method.getAnnotation(Cache.class);
				if (cacheAnno != null) {
					methodInfo.cacheType = cacheAnno.value();
					// The list is created whenever @Cache is present, even if no parameter is
					// marked as a cache key.
					methodInfo.cacheKeyIndexes = new ArrayList<Integer>(paramCount);
				}
				if (paramAnnoArray != null  && paramTypes != null && paramTypes.length > 0) {
					// When annotation and parameter counts differ, the method is skipped and left
					// out of the map.
					if (paramAnnoArray.length != paramCount) {
						Ulog.w(LOG_TAG, method.getName() + " paramAnnotations.length and args.length is not equale");
						continue;
					}
					methodInfo.bodyParamIndexes = new LinkedHashMap<String, Integer>();
					for (int i = 0; i < paramCount; i++) {
						Annotation[] paramAnnos = paramAnnoArray[i];
						for (Annotation pa : paramAnnos) {
							if (APIParameter.class.equals(pa.annotationType())) {
								APIParameter apiParamAnno = (APIParameter) pa;
								// If two parameters use the same name, the later index replaces
								// the earlier one. Only the first @APIParameter on each parameter
								// is used.
								methodInfo.bodyParamIndexes.put(apiParamAnno.value(), i);
								if (cacheAnno != null && apiParamAnno.cacheKey()) {
									methodInfo.cacheKeyIndexes.add(i);
								}
								break;
							}
						}
					}
					// A method is asynchronous only when its last parameter type is a
					// FeedbackCallback, and it must have at least one parameter to reach this
					// check.
					if (FeedbackCallback.class.isAssignableFrom(paramTypes[paramCount - 1])) {
						methodInfo.asyncCallback = true;
					}
				}
				methodInfos.put(method, methodInfo);
			}
			return methodInfos;
		}
	}
	
	/**
	 * Per-method data from the scan: the API name, the protocol override, body-parameter
	 * name-to-index mappings, the cache type and cache-key argument indexes, and whether the
	 * method is asynchronous.
	 */
	static class ApiMethodInfo {
		String apiName;
		String protocol;
		Method method;
		Map<String, Integer> bodyParamIndexes;
		int cacheType;
		List<Integer> cacheKeyIndexes;
		boolean asyncCallback = false;
		
        public String toString()
        {
            return (new StringBuilder(" api [ name=").append(apiName) 
                    .append("; method name=")
                    .append(method == null ? null : method.getName() + " ]")).toString();
        }
	}
	   
}
