/*
 * Holds back non-null items in a list while the flag is false and hands them to the listener once
 * it is true. Each add fills the list, capped at maxCounter by dropping the oldest entry. After
 * setFlag(true), the next add first drains the buffered items in arrival order, then delivers the
 * new item directly. Without a listener, items keep being buffered whatever the flag.
 */
package com.cyrenex.android.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ConditionsTrueDo<Param> {
    int maxCounter = 1000;
    boolean mFlag;
    List<Param> mList;
    ConditionsTrueListener<Param> mListener;
    
    public ConditionsTrueDo(int maxCounter, ConditionsTrueListener<Param> listener) {
        super();
        // A negative maxCounter keeps the default of 1000; zero is accepted, but the list still
        // keeps one item because removal needs a non-empty list.
        if (maxCounter >= 0) this.maxCounter = maxCounter;
        mListener = listener;
        mList = Collections.synchronizedList(new LinkedList<Param>());
    }
    public ConditionsTrueDo(ConditionsTrueListener<Param> listener) {
        this(1000, listener);
    }
    
    /**
     * The given list is used as the buffer, so items already in it are delivered first; maxCounter
     * stays at 1000.
     */
    public ConditionsTrueDo(List<Param> list, ConditionsTrueListener<Param> listener) {
        super();
        if (list == null ) mList = Collections.synchronizedList(new ArrayList<Param>());
        else mList = list;
        mListener = listener;
    }
    
    private void dispatchParam(){
        if (!mList.isEmpty() && mListener != null) {
            Iterator<Param> iterator = mList.iterator();
            while(iterator.hasNext()){
                Param p = iterator.next();
                // Each item is removed before the listener sees it, so it is delivered only once.
                iterator.remove();
                mListener.getParam(p);
            }
        }
    }
    
    public void add(Param obj) {
        if (obj == null) return ;
        if (mFlag == false) {
            if (mList.size() >= maxCounter && !mList.isEmpty()) mList.remove(0);
            mList.add(obj) ;
        } else {
            if (mListener != null) {
                dispatchParam();
                mListener.getParam(obj);
            } else {
                if (mList.size() >= maxCounter && !mList.isEmpty()) mList.remove(0);
                mList.add(obj) ;
            }
        }
    }
    
    public void clear() {
        mList.clear() ;
    }
    
    public void setFlag(boolean flag){
        this.mFlag = flag;
    }
    
    public interface ConditionsTrueListener<Param> {
        public void getParam(Param param);
    }
}
