/*
 * Holds the settings for API requests: server address and ports, the app key and signing secrets,
 * SSL, protocol, compression, timeouts, HTTP method, charsets, caching, and token and device
 * sources. A shared default instance sits in CLIENT_POLICY. Clients and messages use copies made
 * by clone(). clone() copies every field except serverHost, which it always reads from
 * WzSdkSwitcher. Subclasses override newPolicy() so that clone() returns their own type.
 */
package com.cyrenex.android.net;

public class POPClientPolicy implements Cloneable{
	
	/**
	 * 请求协议为rest方式
	 */
	public static final String PROTOCOL_REST = "rest";
	
	/**
	 * 请求协议为binary方式
	 */
	public static final String PROTOCOL_BINARY = "binary";
	
	/**
	 * 请求协议为string方式
	 */
	public static final String PROTOCOL_STRING = "string";
	
	/**
	 * Static and non-final, so a change here only affects policies created after it.
	 */
	public static int DEFAULT_PORT = 8000;
	
	public static int DEFAULT_SSL_PORT = 443;
	
	/**
	 * 默认的POPClientPolicy
	 */
	public static POPClientPolicy CLIENT_POLICY = new POPClientPolicy();
	
	/** 
	 * 服务器地址
	 */
	public String serverHost = null;
	
	/** 
	 * 服务器端口 
	 */
	public int port = DEFAULT_PORT;
	
	/** 
	 * ssl服务器端口 
	 */
	public int sslPort = DEFAULT_SSL_PORT;
	
	/** 
	 * 应用唯一标识
	 */
	public String appKey;
	
	/** 
	 * API请求验签的密钥
	 */
	public String appSecret;
	
	/**
	 * 签名使用的密钥签名 UTF-8
	 */
	public byte[] signingKey;
	
	/**
	 * 是否在请求参数中加入sendTimestamp字段，默认false
	 */
	public boolean requestSendTimestamp = false;
	
	/**
	 * 是否开启SSL，默认false
	 */
	public boolean useSSL = false;
	
	/**
	 * 请求协议，默认为 pb
	 */
	public String protocol = "pb";
	
	/**
	 * 是否响应时压缩
	 */
	public boolean responseCompress = true;
	
	/**
	 * 请求压缩的阈值
	 */
	public int requestCompressThreshold = -1;
	
	
	/**
	 * 连接超时时间
	 */
	public int connTimeout = 15000;
	
	/**
	 * 读超时时间
	 */
	public int readTimeout = 10000;
	
	/**
	 * 超时时间
	 */
	
	public int timeout = 60000;
	
	/**
	 * 请求使用的方法
	 */
	public String method = "POST";
	
	/**
	 * query字符串的字符集
	 */
	public String queryStringCharset = "GB18030";
	
	/**
	 * 请求body(content)的字符集
	 */
	public String contentCharset = "UTF-8";

	/**
	 * 是否在请求时签名，默认是true
	 */
	public boolean useSignture = true;


	/**
	 * 该请求是否可刷新缓存
	 */
	public boolean refreshCache = true;
	
	
	/**
	 * token获取者
	 */
	public UserTokenProvider userTokenProvider;
	
	/**
	 * 设备ID
	 */
	public String deviceId;
	
	public POPClientPolicy()
    {
    }
	
	
	
	/**
	 * The copy is shallow: the signingKey array and the userTokenProvider object are shared with
	 * the original rather than duplicated.
	 */
	@Override
	public POPClientPolicy clone() {
		POPClientPolicy newPolicy = newPolicy();
		
		// The host is taken from the switcher's current value, so a cloned policy can differ from
		// its source here.
		newPolicy.serverHost = WzSdkSwitcher.getInstance().getServerHost();
		newPolicy.port = port;
		newPolicy.sslPort = sslPort;
		newPolicy.appKey = appKey;
		newPolicy.appSecret = appSecret;
		newPolicy.signingKey = signingKey;
		newPolicy.requestSendTimestamp = requestSendTimestamp;
		newPolicy.useSSL = useSSL;
		newPolicy.protocol = protocol;
		newPolicy.responseCompress = responseCompress;
		newPolicy.requestCompressThreshold = requestCompressThreshold;
		newPolicy.connTimeout = connTimeout;
		newPolicy.readTimeout = readTimeout;
		newPolicy.method = method;
		newPolicy.queryStringCharset = queryStringCharset;
		newPolicy.contentCharset = contentCharset;
		newPolicy.useSignture = useSignture;
		newPolicy.timeout = timeout;
		newPolicy.refreshCache = refreshCache;
		newPolicy.userTokenProvider = userTokenProvider;
		newPolicy.deviceId = deviceId;
		
		return newPolicy;
	}

    /**
     * Factory that clone() fills in; override it to return a subclass so clones keep the subclass
     * type.
     */
    protected POPClientPolicy newPolicy() {
        return new POPClientPolicy();
    }


}
