/*
 * Wraps the raw UTF-8 reply text, unparsed, in a new instance of the requested class, which needs
 * a public no-argument constructor and a public setData(Object) method; request bodies are built
 * as in RestFormatSupport.
 */
package com.cyrenex.android.net.connector;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StringFormatSupport extends RestFormatSupport {

	@Override
	public Object deserialize(Class<?> clazz, byte[] datas) throws UnsupportedEncodingException,
			IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		String json = new String(datas, "UTF-8");
		Object wrapper = clazz.newInstance();
		Method m = clazz.getMethod("setData", Object.class);
		m.invoke(wrapper, json);
		return wrapper;
	}
}
