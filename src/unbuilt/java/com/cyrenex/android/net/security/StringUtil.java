/*
 * Holds string helpers for charsets, hex and Base64 coding, joining, JSON output and spreading
 * text across fixed-size store units. splitData2Store cuts a string's UTF-8 bytes into units and
 * decodes each as ISO-8859-1, which maps each byte to one char. joinStoreDatas reverses this by
 * re-encoding each unit as ISO-8859-1 and decoding the joined bytes as UTF-8. The charsets are
 * looked up once in the static block.
 */
package com.cyrenex.android.net.security;

import android.util.Base64;

import com.qx.wz.external.fastjson.serializer.JSONSerializer;
import com.qx.wz.external.fastjson.serializer.SerializeWriter;
import com.qx.wz.external.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Collection;

public class StringUtil {
	public static final String CHARSET_NAME_UTF8 = "UTF-8";
	public static final Charset CHARSET_STORE;
	/**
	 * 存储时字节编码的名称
	 */
	public static final String CHARSET_STORE_NAME = "ISO-8859-1";
	/**
	 * 运行时字节编码的名称
	 */
	public static final String CHARSET_MEMORY_NAME = "UTF-8";
	public static final Charset CHARSET_MEMORY;
	/**
	 * 默认的时间format
	 */
	public static final String DEFAULT_DATA_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	public static final Charset CHARSET_UTF8;
	/**
	 * 数字
	 */
	public static final char[] digital = "0123456789ABCDEF".toCharArray();

	static {
		CHARSET_STORE = Charset.forName(CHARSET_STORE_NAME);
		CHARSET_MEMORY = Charset.forName(CHARSET_MEMORY_NAME);
		CHARSET_UTF8 = Charset.forName("UTF-8");
	}

	private StringUtil() {
		// do nothing
	}

	/**
	 * Every element must be non-null, since each one's equals is called; str itself may be null.
	 */
	public static boolean contains(String[] array, String str) {
		for (String element : array) {
			if (element.equals(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * BASE64字符解码
	 *
	 * @param str 字符
	 * @return 字节
	 */
	public static byte[] decodeBase64Str(String str) {
		if (str == null) {
			return null;
		}
		try {
			return Base64.decode(str, Base64.DEFAULT);
		} catch (RuntimeException e) {
			// Decoding failures, such as malformed input, are rethrown as a plain
			// RuntimeException.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 16进制字符解码为字节
	 *
	 * @param str 字符
	 * @return 字节
	 */
	public static byte[] decodeHexStr(String str) {
		if (str == null) {
			return null;
		}
		char[] strs = str.toCharArray();
		// Each byte needs two chars, so an odd length is rejected before any decoding.
		if ((strs.length % 2) != 0) {
			throw new RuntimeException("hex str length must can mod 2, str:" + str);
		}
		byte[] bytes = new byte[strs.length / 2];
		for (int i = 0; i < strs.length; i++) {
			int b = 0;
			// 解码第一个
			int word = strs[i];
			// Only digits and uppercase A to F are accepted; lowercase letters throw.
			if (word >= '0' && word <= '9') {
				b = (word - '0');
			} else if (word >= 'A' && word <= 'F') {
				b = 10 + (word - 'A');
			} else {
				throw new RuntimeException("unsport hex str:" + str);
			}
			b = b << 4;
			// 解码第二个
			word = strs[++i];
			if (word >= '0' && word <= '9') {
				b = b | (word - '0');
			} else if (word >= 'A' && word <= 'F') {
				b = b | (10 + (word - 'A'));
			} else {
				throw new RuntimeException("unsport hex str:" + str);
			}
			bytes[i / 2] = (byte) b;
		}
		return bytes;
	}

	/**
	 * BASE64字符编码
	 *
	 * @param bytes 字节数组
	 * @return 字符
	 */
	public static String encodeBase64Str(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		// Base64.DEFAULT breaks lines every 76 characters and ends the text with a newline.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * 字节按照16进制编码为字符串
	 *
	 * @param bytes 字节数组
	 * @return 字符
	 */
	public static String encodeHexStr(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] strs = new char[bytes.length << 1];
		for (int i = 0; i < bytes.length; i++) {
			int pos = i << 1;
			// The masks stop a negative byte from sign-extending; byte 0xAB gives digits 10 and
			// 11, so "AB".
			strs[pos] = digital[(bytes[i] & 0xF0) >> 4];
			strs[pos + 1] = digital[(bytes[i] & 0xF)];
		}
		return new String(strs);
	}

	public static boolean equals(String str1, String str2) {
		// Two nulls count as equal, one null as unequal.
		if (str1 == null && str2 == null) {
			return true;
		} else if (str1 == null && str2 != null) {
			return false;
		} else if (str1 != null && str2 == null) {
			return false;
		}
		return str1.equals(str2);
	}

	/**
	 * An empty collection gives ""; a null element is appended as "null".
	 */
	public static String join(Collection<String> strColls, String separator) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (String str : strColls) {
			if (first) {
				first = false;
			} else {
				builder.append(separator);
			}
			builder.append(str);
		}
		return builder.toString();
	}

	public static String join(String array[], String separator) {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (String str : array) {
			if (first) {
				first = false;
			} else {
				builder.append(separator);
			}
			builder.append(str);
		}
		return builder.toString();
	}

	public static String joinStoreDatas(String... datas) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(2000);
		try {
			for (String str : datas) {
				// Null and empty parts are skipped and add nothing.
				if (str != null && str.length() != 0) {
					out.write(str.getBytes(CHARSET_STORE_NAME));
				}
			}
			byte[] bytes = out.toByteArray();
			return new String(bytes, CHARSET_MEMORY_NAME);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static String[] splitData2Store(String str, int storeUnitCount, int storeUnitSize) {
		String[] datas = new String[storeUnitCount];
		// A null, empty or whitespace-only input gives storeUnitCount empty strings, so whitespace
		// alone is not stored.
		if (isBlank(str)) {
			for (int i = 0; i < storeUnitCount; i++) {
				datas[i] = "";
			}
			return datas;
		}
		try {
			byte[] bytes = str.getBytes(CHARSET_MEMORY_NAME);
			// Input longer than all units together is rejected instead of truncated.
			if (bytes.length > storeUnitCount * storeUnitSize) {
				throw new IllegalArgumentException("data length is out of store max length " + storeUnitCount + " * " +
						storeUnitSize + ", data length:" + bytes.length);
			}
			for (int i = 0; i < storeUnitCount; i++) {
				// The first unit that reaches the end of the data takes the remainder and every
				// later unit is "". With 3 units of 4 bytes and 6 bytes of data, unit 0 gets bytes
				// 0 to 3, unit 1 gets bytes 4 and 5, and unit 2 gets "".
				if (bytes.length <= (i + 1) * storeUnitSize) {
					// A cut may fall inside a multi-byte UTF-8 character; ISO-8859-1 keeps each
					// byte as one char, so joinStoreDatas can still rebuild it.
					datas[i] = new String(bytes, i * storeUnitSize, bytes.length - i * storeUnitSize,
							CHARSET_STORE_NAME);
					for (i = i + 1; i < storeUnitCount; i++) {
						datas[i] = "";
					}
					return datas;
				} else {
					datas[i] = new String(bytes, i * storeUnitSize, storeUnitSize, CHARSET_STORE_NAME);
				}
			}
			return datas;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * 是否为null、空串或只含空白字符
	 */
	private static boolean isBlank(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static byte[] toBytes(String str) {
		if (str == null) {
			return null;
		}
		try {
			return str.getBytes(CHARSET_MEMORY_NAME);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static String toJsonString(Object obj) {
		SerializeWriter sw = new SerializeWriter();
		try {
			JSONSerializer jsonSerializer = new JSONSerializer(sw);
			// Fields keep their declared order instead of being sorted, enums are written with
			// toString, and transient fields are left out.
			jsonSerializer.config(SerializerFeature.SortField, false);
			jsonSerializer.config(SerializerFeature.WriteEnumUsingToString, true);
			jsonSerializer.config(SerializerFeature.SkipTransientField, true);
			jsonSerializer.write(obj);
			return sw.toString();
		} finally {
			// The writer is closed even when serialization throws.
			sw.close();
		}
	}

	public static String toString(Object obj, String nullStr) {
		if (obj == null) {
			return nullStr;
		}
		// Arrays of any element type, primitives included, are read through reflection. Elements
		// and collection items are joined with ",", and a null element becomes nullStr, so [1,
		// null] with "-" gives "1,-".
		if (obj.getClass().isArray()) {
			boolean first = true;
			int arrLen = Array.getLength(obj);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < arrLen; i++) {
				Object value = Array.get(obj, i);
				if (first) {
					first = false;
				} else {
					sb.append(',');
				}
				sb.append(value == null ? nullStr : value.toString());
			}
			return sb.toString();
		}
		if (obj instanceof Collection) {
			boolean first = true;
			Collection<?> objs = (Collection<?>) obj;
			StringBuilder sb = new StringBuilder();
			for (Object obj0 : objs) {
				if (first) {
					first = false;
				} else {
					sb.append(',');
				}
				sb.append(obj0 == null ? nullStr : obj0.toString());
			}
			return sb.toString();
		}
		return obj.toString();
	}

	public static String toString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			return new String(bytes, CHARSET_MEMORY_NAME);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static String toString(byte[] bytes, String charsetName) {
		if (bytes == null) {
			return null;
		}
		try {
			// An unknown charset name surfaces as a RuntimeException.
			return new String(bytes, charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

}
