package com.cyrenex.android.net.connector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * parse binary response by passing the raw bytes to the model's setData
 */

public class BinaryFormatSupport extends RestFormatSupport {

    /**
     * The model class needs a public no-argument constructor and a public setData(Object) method;
     * otherwise reflection throws. The raw bytes go to setData without being copied.
     */
    @Override
    public Object deserialize(Class<?> clazz, byte[] data) throws IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        Object t = clazz.newInstance();
        Method method = clazz.getMethod("setData", Object.class);
        // The array is wrapped in Object[] so it is passed as one argument instead of being spread
        // as varargs.
        method.invoke(t, new Object[]{data});

        return t;
    }
}
