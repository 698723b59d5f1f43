/*
 * Reuses instances of T. get hands back the oldest pooled object or, when the pool is empty,
 * creates one through the class's no-argument constructor, and release puts an object back. The
 * pool holds at most mSize objects and drops the oldest on overflow.
 */
package com.cyrenex.android.common.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ObjectPool<T> {
    final private static int FIX = 20;
    private List<T> mPoolList;
    private int mSize;
    private Class<T> mClass;
    
    public ObjectPool() {
        this(FIX);
    }
    
    public ObjectPool(int size) {
        super();
        // Zero or negative sizes fall back to 20.
        mSize = size <= 0 ? FIX : size;
        mPoolList = Collections.synchronizedList(new LinkedList<T>());
        Class<?> ptr = ObjectPool.class;
        while (ptr != Object.class) {
            Type type = ptr.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] types = ((ParameterizedType)type).getActualTypeArguments();
                if (types[0] instanceof Class) {
                    mClass = (Class<T>)types[0];
                    break;
                }
            }
            ptr = ptr.getSuperclass();
        }
    }
    
    private T getIntance(Class<T> t) throws IllegalAccessException, InstantiationException{
        return t.newInstance();
    }
    
    @SuppressWarnings("unchecked")
    public T get(Class<T> cls){
        T t = null;
        // Locking the list makes the empty check and the removal one step, so two callers cannot
        // take the same object.
        synchronized (mPoolList) {
            if (mPoolList.size() == 0) {
                try {
                    t = getIntance(cls);
                } catch (Exception e) {
                    // Construction failures, such as a class without an accessible no-argument
                    // constructor, are rethrown unchecked.
                    throw new RuntimeException(e);
                }
            } else {
                t = mPoolList.remove(0);
            }
        }
        return t;
    }
    
    /**
     * Returns the live list, so changes made through it affect the pool.
     */
    List<T> getPoolList() {
        return mPoolList;
    }
    
    public void release(T t) {
        if (t == null) return ;
        // With size 20 and 20 objects pooled, releasing one more drops the oldest and keeps 20.
        if (mPoolList.size() >= mSize) mPoolList.remove(0);
        mPoolList.add(t);
    }

}
