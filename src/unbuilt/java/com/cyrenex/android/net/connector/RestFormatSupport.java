/*
 * Turns a POPMessage's params into a URL-encoded form string, gzips it and writes it to the
 * request stream, and reads UTF-8 JSON replies with fastjson. serialize drives buildParam, then
 * gzipSendMessage, then write. deserialize turns a Map reply that carries both error_code and
 * error_message into an exception.
 */
package com.cyrenex.android.net.connector;

import android.text.TextUtils;

import com.cyrenex.android.net.POPMessage;
import com.qx.wz.external.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class RestFormatSupport implements DataFormatSupport {

	/**
	 * 参数拼接为http请求格式
	 */
	private String buildParam(POPMessage message) throws UnsupportedEncodingException {
		StringBuilder body = new StringBuilder();
		StringBuilder printStr = new StringBuilder();
		boolean first = true;
		// Pairs come out in the params map's own iteration order, joined by "&", with key and
		// value each URL-encoded in UTF-8.
		for (Map.Entry<String, Object> entry : message.params.entrySet()) {
			if (first) {
				first = false;
			} else {
				body.append("&");
				printStr.append("&");
			}
			body.append(URLEncoder.encode(entry.getKey(),
					"UTF-8"));
			printStr.append(entry.getKey());
			body.append("=");
			printStr.append("=");
			// Non-string values are first written as JSON, so a list [1,2] goes on the wire as
			// "%5B1%2C2%5D".
			if (entry.getValue() instanceof String) {
				body.append(URLEncoder.encode((String) entry.getValue(),
						"UTF-8"));
				printStr.append(entry.getValue());
			} else {
				body.append(URLEncoder.encode(JSON.toJSONString(entry.getValue()),
						"UTF-8"));
				printStr.append(JSON.toJSONString(entry.getValue()));
			}
		}
		return body.toString();
	}

	private byte[] gzipSendMessage(String msg) {
		// An empty body throws here; serialize catches it, so nothing is written.
		if (TextUtils.isEmpty(msg)) {
			throw new NullPointerException("message is null");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzos = null;
		try {
			gzos = new GZIPOutputStream(baos);
			gzos.write(msg.getBytes());
			gzos.flush();
			// Closing writes the gzip trailer, which must happen before toByteArray reads the
			// buffer.
			gzos.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (gzos != null) {
				try {
					gzos.close();
				} catch (Exception ex) {
					// do nothing
				}
			}
		}
		return baos.toByteArray();
	}

	private void write(OutputStream os, byte[] datas) throws IOException {
		os.write(datas);
	}

	@Override
	public Object deserialize(Class<?> clazz, byte[] datas) throws Exception {
		String json = new String(datas, "UTF-8");
		Object obj = JSON.parseObject(json, clazz);
		if (obj instanceof Map) {
			Map map = (Map) obj;
			Object ec = map.get("error_code");
			Object em = map.get("error_message");
			// Both fields must be present; a reply with only one of them is returned as is.
			if (ec != null && em != null) {
				throw new Exception(ec.toString() + " : " + em.toString());
			}
		}
		return obj;
	}

	@SuppressWarnings("deprecation")
	@Override
	public String deserializeErrorMsg(int errorCode, byte[] datas) throws UnsupportedEncodingException {
		return JSON.parseObject(new String(datas, "UTF-8")).getString("error_message");
	}

	@Override
	public void serialize(POPMessage message, OutputStream os) {
		try {
			// With null params nothing is written to the stream.
			if (message.params != null) {
				write(os, gzipSendMessage(buildParam(message)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
