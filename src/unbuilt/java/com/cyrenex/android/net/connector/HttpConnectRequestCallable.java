/*
 * Sends one POPMessage as an HTTP POST to the server named in its policy and hands the decoded
 * reply to a FeedbackCallback, optionally through a per-device cache. call() either runs doInvoke
 * directly or goes through objectCache, which checks the SdkInitializer cache before falling back
 * to the network. doInvoke opens a connection whose URL is signed by buildURLConection and
 * getBaseUrl, and writes the body with the DataFormatSupport registered for msg.protocol. It then
 * turns the status code into an HttpResult that holds a value, an error, cache metadata or a
 * not-modified flag. CacheMeta packs the expiry time and the ETag into bytes stored beside the
 * Java-serialized result.
 */
package com.cyrenex.android.net.connector;

import pop.sdk.cache.common.loader.api.CacheLoader;
import pop.sdk.cache.common.loader.api.CacheResult;

import com.cyrenex.android.core.CacheStore.CacheEntry;
import com.cyrenex.android.core.SdkInitializer;
import com.cyrenex.android.common.util.Ulog;
import com.cyrenex.android.net.FeedbackCallback;
import com.cyrenex.android.net.POPClientPolicy;
import com.cyrenex.android.net.POPMessage;
import com.cyrenex.android.net.WzSdkSwitcher;
import com.qx.wz.external.fastjson.JSON;
import com.qx.wz.wznativeglue.WzNativeGlueUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * T is the type passed to deserialize and to the callback; call() returns null, so the outcome
 * reaches callers only through mCallback.
 */
public class HttpConnectRequestCallable<T> implements Callable<T> {

    /**
     * Registry shared by every instance and keyed by the msg.protocol string. It is filled once in
     * the static block and read by doInvoke; a protocol with no entry ends in an
     * IllegalArgumentException that doInvoke stores as result.error.
     */
    private static Map<String, DataFormatSupport> formatSupports = new HashMap<>();

    private final POPMessage msg;
    private final Class<T> resultType;
    private final FeedbackCallback<T> mCallback;
    private final String ua;

    public static final String SIGNATURE = "_sign";
    public static final String SYS_PARAM_REF = "_";
    public static final String LOG_TAG = "POPClient.Http";

    private static final String PROTOCOL_REST = "rest";
    private static final String PROTOCOL_STRING = "string";
    private static final String PROTOCOL_BINARY = "binary";

    /**
     * Path segment placed before the app key only when WzSdkSwitcher.isOldGatway is false.
     */
    private static final String KEY_TYPE = "ak";

    static {
        formatSupports.put(PROTOCOL_REST, new RestFormatSupport());
        formatSupports.put(PROTOCOL_STRING, new StringFormatSupport());
        formatSupports.put(PROTOCOL_BINARY, new BinaryFormatSupport());
    }

    public HttpConnectRequestCallable(POPMessage msg, Class<T> resultType, FeedbackCallback<T> mCallback, String ua) {
        this.msg = msg;
        this.resultType = resultType;
        this.mCallback = mCallback;
        this.ua = ua;
    }

    /**
     * Returns null when the message has no policy or no name; otherwise the connection is
     * configured but not yet connected, and doInvoke may still add headers before connect().
     */
    private HttpURLConnection buildURLConection() throws IOException {
        HttpURLConnection httpURLConnection = null;
        POPClientPolicy clientPolicy = (msg.policy != null) ? msg.policy : null;
        String resource = (msg.name != null) ? msg.name : null;
        if (clientPolicy == null || resource == null) {
            return httpURLConnection;
        }
        String serverHost = clientPolicy.serverHost;
        if (serverHost == null) throw new IllegalArgumentException("Server Host cannot be null");
        if (serverHost.indexOf("://") > 0)
            throw new IllegalArgumentException("Server Host is wrong: " + clientPolicy.serverHost);

        String protocolEncode;
        // Maps the protocol to its URL path segment: binary becomes "remain", string shares the
        // "rest" segment, and any other protocol is used unchanged.
        if (PROTOCOL_BINARY.equals(msg.protocol)) {
            protocolEncode = "remain";
        } else if (PROTOCOL_STRING.equals(msg.protocol)) {
            protocolEncode = PROTOCOL_REST;
        } else {
            protocolEncode = msg.protocol;
        }
        // One millisecond timestamp feeds both the signature and the wz-acs-timestamp header, so
        // the two carry the same value.
        String t = String.valueOf(new Date().getTime());
        String baseUrl = getBaseUrl(protocolEncode, resource, clientPolicy, t);
        StringBuilder buffer = new StringBuilder();
        buffer.append("http://").append(clientPolicy.serverHost != null ?
                clientPolicy.serverHost : msg.client.policy.serverHost).append(":");
        // The port falls back to the client's own policy port when this policy's port is zero or
        // negative.
        buffer.append((clientPolicy.port > 0) ? clientPolicy.port : msg.client.policy.port).append(baseUrl);
        Ulog.d(LOG_TAG, buffer.toString());
        URL u = new URL(buffer.toString());
        httpURLConnection = (HttpURLConnection) u.openConnection();
        // Output must be enabled before doInvoke calls getOutputStream to write the POST body.
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setReadTimeout(clientPolicy.readTimeout);
        httpURLConnection.setConnectTimeout(clientPolicy.connTimeout);
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("User-Agent", this.ua);
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        httpURLConnection.setRequestProperty("Connection", "keep-alive");
        httpURLConnection.setRequestProperty("wz-acs-method", "sdk");
        httpURLConnection.setRequestProperty("wz-acs-timestamp", t);

        //设置请求方式
        httpURLConnection.setRequestMethod("POST");
        return httpURLConnection;
    }

    /**
     * Builds /protocolEncode/resource[/ak]/appKey, signs it with the params and timestamp, and
     * appends ?_sign=. For example, "rest", resource "r" and app key "k" on the new gateway give
     * "/rest/r/ak/k?_sign=<sig>". On the old gateway they give "/rest/r/k/<encoded device
     * id>?_sign=<sig>".
     */
    private String getBaseUrl(String protocolEncode, String resource, POPClientPolicy clientPolicy, String t) throws UnsupportedEncodingException {
        StringBuilder baseUrlNoSign = new StringBuilder();
        baseUrlNoSign.append("/").append(protocolEncode).append("/");
        baseUrlNoSign.append(resource);
        if (!WzSdkSwitcher.isOldGatway) {
            baseUrlNoSign.append("/").append(KEY_TYPE);
        }
        baseUrlNoSign.append("/")
                .append(clientPolicy.appKey != null ? clientPolicy.appKey : this.msg.client.policy.appKey);
        // This signature is kept only on the new gateway; the old-gateway branch replaces it.
        String sign = WzNativeGlueUtil.buildSignature(baseUrlNoSign.toString(), convertMapValue(this.msg.params), t, clientPolicy.appKey, clientPolicy.appSecret);
        // Both names point at the same builder, so the appends in the branch below also change
        // baseUrlNoSign.
        StringBuilder baseUrlWithSign = baseUrlNoSign;

        if (WzSdkSwitcher.isOldGatway) {
            // the signature covers the raw device id, the URL carries it encoded
            sign = WzNativeGlueUtil.buildSignature(baseUrlNoSign.toString() + "/" + msg.deviceId(), convertMapValue(this.msg.params), t, clientPolicy.appKey, clientPolicy.appSecret);

            baseUrlNoSign.append("/").append(URLEncoder.encode(msg.deviceId(), "UTF-8"));
            baseUrlWithSign = baseUrlNoSign;
        }

        return baseUrlWithSign
                .append("?_sign=").append(sign)
                .toString();
    }


    /**
     * Flattens the params into strings for signing. String values pass through, other values
     * become fastjson JSON text, and a null or empty map gives an empty map.
     */
    private Map<String, String> convertMapValue(Map<String, Object> source) {
        Map<String, String> ret = new HashMap<>();
        if (source != null && !source.isEmpty()) {
            for (Map.Entry<String, Object> e : source.entrySet()) {
                Object v = e.getValue();
                String v2;
                if (v instanceof String) {
                    v2 = (String) v;
                } else
                    v2 = JSON.toJSONString(v);
                ret.put(e.getKey(), v2);
            }
        }
        return ret;
    }

    @Override
    public T call() {
        try {
            if (msg.cacheType > 0 && msg.cacheKey != null) {
                //有缓存
                String cacheKey = msg.deviceId() + ":" + msg.cacheKey;
                int cacheType = msg.cacheType;
                objectCache(cacheKey, cacheType);
            } else {
                HttpResult result = doInvoke(null, null);
                if (result.error != null) {
                    mCallback.failed(result.error);
                } else {
                    mCallback.feedbackBody((T) result.result);
                }
            }
        } catch (Exception e) {
            mCallback.failed(e);
        }
        return null;
    }

    /**
     * With no stored entry it fetches and stores. With an entry it asks loadCache, and a null
     * answer removes the entry and refetches with the old entry so its ETag can be sent. The
     * result, which may be null, always goes to feedbackBody.
     */
    private void objectCache(String key, int cacheType) {
        CacheLoader cacheLoader = new CacheLoader() {

            @Override
            public CacheResult loadNetwork(String cacheKey, CacheEntry cacheEntry) {
                try {
                    Object data;
                    byte[] cacheData = null;
                    byte[] cacheMetaData = null;
                    HttpResult result = doInvoke(cacheKey, cacheEntry);
                    // Errors leave the CacheLoader method through sneakyThrow, so they reach the
                    // catch in call() and are reported through failed.
                    if (result.error != null) throw result.error;
                    CacheResult cacheResult = new CacheResult();

                    // On 304 the stored bytes are read back and reused with the previously stored
                    // meta. readObject yields null if they no longer deserialize.
                    if (result.notModified) {
                        data = readObject(cacheEntry.data);
                        cacheResult.value = data;
                        cacheData = cacheEntry.data;
                        cacheResult.entry = new CacheEntry();
                        cacheResult.entry.data = cacheData;
                        cacheResult.entry.meta = cacheEntry.meta;
                    } else {

                        data = result.result;

                        // The value is stored with Java serialization, so the result type must be
                        // Serializable. Otherwise writeObject throws NotSerializableException,
                        // which surfaces as a failure.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ObjectOutputStream oos = new ObjectOutputStream(baos);
                        try {
                            oos.writeObject(result.result);
                            cacheData = baos.toByteArray();
                            cacheMetaData = result.cacheMeta != null ? result.cacheMeta.toBytes() : null;
                            cacheResult.value = result.result;
                            cacheResult.entry = new CacheEntry();
                            cacheResult.entry.data = cacheData;
                            cacheResult.entry.meta = cacheMetaData;
                        } finally {
                            baos.close();
                            baos.close();
                        }
                    }
                    return cacheResult;
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public Object loadCache(CacheEntry cacheEntry) {
                // refreshCache forces a miss, and objectCache then drops the entry and fetches
                // from the network.
                if (msg.policy.refreshCache) {
                    return null;
                } else if (cacheEntry != null && cacheEntry.meta != null && cacheEntry.data != null) {
                    CacheMeta meta = new CacheMeta(cacheEntry.meta);
                    long expireTs = meta.expireTime;
                    // An expiry of 0 (no usable max-age) never counts as fresh. A value set 60 s
                    // ahead is served from the cache for 60 s.
                    if (expireTs > 0 && expireTs > System.currentTimeMillis()) {
                        Object data = readObject(cacheEntry.data);
                        return data;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        };

        CacheEntry cacheEntry = SdkInitializer.getCache(key);
        Object result = null;
        if (cacheEntry == null) { //最近没有请求过该资源，直接发起请求
            CacheResult cacheResult = cacheLoader.loadNetwork(key, null);
            if (cacheResult != null) {
                CacheEntry newEntry = cacheResult.entry;
                result = cacheResult.value;
                SdkInitializer.putCache(key, newEntry.data, newEntry.meta, cacheType);
            }
        } else {
            Object data = cacheLoader.loadCache(cacheEntry);
            if (data == null) { //缓存无效
                // The entry is removed before the network call, so a failed request leaves nothing
                // cached under this key.
                SdkInitializer.removeCache(key, cacheType);
                CacheResult cacheResult = cacheLoader.loadNetwork(key, cacheEntry);
                if (cacheResult != null) {
                    CacheEntry newEntry = cacheResult.entry;
                    result = cacheResult.value;
                    SdkInitializer.putCache(key, newEntry.data, newEntry.meta, cacheType);
                }
            } else {
                result = data;
            }
        }
        mCallback.feedbackBody((T) result);
    }


    /**
     * cacheKey being non-null turns on parsing of the caching headers, and entry supplies the
     * ETag. Exceptions inside the try become result.error; only IOExceptions from closing the
     * streams in finally reach the caller.
     */
    private HttpResult doInvoke(String cacheKey, CacheEntry entry) throws IOException {
        HttpResult result = new HttpResult();
        OutputStream os = null;
        HttpURLConnection httpURLConnection = null;
        InputStream is = null;
        try {
            System.currentTimeMillis();
            httpURLConnection = buildURLConection();
            if (entry != null && entry.meta != null) {
                CacheMeta meta = new CacheMeta(entry.meta);
                if (meta.etag != null && meta.etag.length() > 0) {
                    // The stored ETag is sent as a weak validator, so "abc" is sent as W/"abc".
                    httpURLConnection.addRequestProperty("If-None-Match", "W/\"" + meta.etag + "\"");
                }
            }
            httpURLConnection.connect();
            // The wrapper counts body bytes, and closing os in finally reports the OUT volume.
            os = new BufferedOutputStream(new NetworkFlowStat.OutputStreamWrapper(httpURLConnection.getOutputStream()));
            DataFormatSupport support = formatSupports.get(msg.protocol);
            if (support == null) {
                throw new IllegalArgumentException("Unsport Data Format: " + msg.protocol);
            }
            support.serialize(msg, os);
            os.flush();
            // The first getResponseCode sends the request and reads the status line; the second
            // call returns the same stored code.
            Ulog.d(LOG_TAG, "StatusCode: " + httpURLConnection.getResponseCode());
            int statusCode = httpURLConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                Map<String, List<String>> headers = httpURLConnection.getHeaderFields();
                if (cacheKey != null) {
                    List<String> list = headers.get("ETag");
                    String etag = null;
                    if (list != null && list.size() > 0) {
                        etag = list.get(0);
                    }
                    String cc = null;
                    headers = httpURLConnection.getHeaderFields();
                    NetworkFlowStat.countSize(headers);
                    list = headers.get("Cache-Control");
                    if (list != null && list.size() > 0) {
                        cc = list.get(0);
                        // Only a first Cache-Control value beginning with max-age= gives an
                        // expiry. For example, "max-age=300, private" becomes "300, private", is
                        // split on commas to 300, and gives now + 300000 ms. A non-numeric value
                        // throws NumberFormatException, which ends up in result.error.
                        if (cc.startsWith("max-age=")) {
                            cc = cc.substring(8);
                        } else {
                            cc = null;
                        }
                    }
                    long expires = 0;
                    if (cc != null && cc.length() > 0) {
                        int i = Integer.parseInt(cc.split(",")[0].trim());
                        expires = System.currentTimeMillis() + i * 1000L;
                    }
                    // Metadata is recorded only for cached requests; readStream returns null on a
                    // read error, and that null is passed to deserialize.
                    result.cacheMeta = new CacheMeta(expires, etag);
                }
                is = new BufferedInputStream(new NetworkFlowStat.InputStreamWrapper(httpURLConnection.getInputStream()));
                byte[] data = readStream(is);
                result.result = support.deserialize(resultType, data);
            } else if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                String error = " http response NOT_MODIFIED";
                Ulog.e(LOG_TAG, error);
                Map<String, List<String>> headers = httpURLConnection.getHeaderFields();
                NetworkFlowStat.countSize(headers);
                if (cacheKey != null) {
                    List<String> list = null;
                    String cc = null;
                    list = headers.get("Cache-Control");
                    if (list != null && list.size() > 0) {
                        cc = list.get(0);
                        if (cc.startsWith("max-age=")) {
                            cc = cc.substring(8);
                        } else {
                            cc = null;
                        }
                    }
                    long expires = 0;
                    if (cc != null && cc.length() > 0) {
                        int i = Integer.parseInt(cc.split(",")[0].trim());
                        expires = System.currentTimeMillis() + i * 1000L;
                    }
                    result.cacheMeta = new CacheMeta(expires, null);
                }
                result.notModified = true;
            } else {
                String msg = httpURLConnection.getHeaderField(null);
                InputStream es;
                try {
                    // HttpURLConnection throws IOException from getInputStream for error statuses.
                    // es then stays null and the header-based message is kept.
                    es = httpURLConnection.getInputStream();
                } catch (IOException e) {
                    Ulog.e(LOG_TAG, e.getMessage() + "");
                    es = null;
                }
                if (es != null && es.available() > 0) {
                    byte[] ret = readStream(new NetworkFlowStat.InputStreamWrapper(es));
                    msg = support.deserializeErrorMsg(statusCode, ret);
                }
                // 404 and 509 are not reported as errors. A body such as {"code":404} is built and
                // deserialized into resultType, so the caller receives a result carrying the code.
                if (statusCode == HttpURLConnection.HTTP_NOT_FOUND || statusCode == 509) {
                    String rs = "{\"code\":" + statusCode + "}";
                    result.result = support.deserialize(resultType, rs.getBytes());
                } else {
                    result.error = new IllegalStateException("HTTP_STATUS  " + statusCode + " errorMsg: " + msg);
                }
            }
        } catch (Exception e) {
            result.error = new RuntimeException(e.getMessage(), e);
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns null on any deserialization failure, which loadCache treats as a cache miss.
     */
    private Object readObject(byte[] data) {
        Object out = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bais);
            out = ois.readObject();
            return out;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                bais.close();
                if (ois != null) ois.close();
            } catch (IOException e) {
            }
        }
    }

    private void writeStream(OutputStream os) {
    }

    /**
     * Reads to end of stream in 1024-byte chunks and closes the stream, so an InputStreamWrapper
     * reports its IN volume. It returns null if reading fails.
     */
    private byte[] readStream(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            int len = 0;
            byte[] buf = new byte[1024];
            while ((len = is.read(buf)) >= 0) {
                bos.write(buf, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }


    /**
     * The byte form is 8 big-endian bytes of expireTime followed by the UTF-8 ETag. For example,
     * expiry 1 with ETag "x" becomes 00 00 00 00 00 00 00 01 78.
     */
    static class CacheMeta {
        long expireTime;
        String etag;

        public CacheMeta(long expires, String etag) {
            this.expireTime = expires;
            this.etag = etag;
        }

        /**
         * Input shorter than 8 bytes leaves expiry 0 and a null ETag, which loadCache treats as
         * expired. Each byte is shifted in with the most significant byte first.
         */
        public CacheMeta(byte[] data) {
            if (data.length >= 8) {
                for (int i = 0; i < 8; i++) {
                    expireTime <<= 8;
                    expireTime |= data[i] & 0xff;
                }
                if (data.length > 8) {
                    try {
                        etag = new String(data, 8, data.length - 8, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        }

        public byte[] toBytes() {
            byte[] encode = null;
            if (etag != null) {
                try {
                    byte[] headerData = etag.getBytes("UTF-8");
                    encode = new byte[8 + headerData.length];
                    System.arraycopy(headerData, 0, encode, 8, headerData.length);
                } catch (UnsupportedEncodingException e) {
                }
            }
            if (encode == null) {
                encode = new byte[8];
            }
            for (int i = 0; i < 8; i++) {
                // The shift is 64 - 8(i+1): i=0 takes bits 56..63 and i=7 takes bits 0..7,
                // matching the order the byte constructor reads.
                encode[i] = (byte) (0xffL & (expireTime >> (64 - ((i + 1) << 3))));
            }
            return encode;
        }
    }

    /**
     * When error is set, callers ignore result. notModified is set only for a 304, and the private
     * constructor limits creation to the enclosing class.
     */
    static class HttpResult {
        Object result;
        Exception error;
        CacheMeta cacheMeta;
        boolean notModified;

        private HttpResult() {
        }
    }
}
