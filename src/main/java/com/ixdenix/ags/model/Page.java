/*
 * Wraps one page of results as a fixed total count and a replaceable list that starts empty.
 */
package com.ixdenix.ags.model;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * 分页实体封装类
 */
public class Page<T> {
    //总条数
    private final int total;
    //数据信息
    private List<? extends T> list;

    public Page(int total) {
        this.total = total;
        this.list = CollectionsKt.emptyList();
    }

    /**
     * Falls back to an empty list when the field is null and otherwise returns the stored list
     * cast to List<T>, so callers never receive null.
     */
    public final List<T> getList() {
        List<? extends T> list = this.list;
        if (list == null) {
            return CollectionsKt.emptyList();
        }
        return (List<T>) list;
    }

    public final int getTotal() {
        return this.total;
    }

    public final void setList(List<? extends T> objList) {
        Intrinsics.checkNotNullParameter(objList, "<set-?>");
        this.list = objList;
    }
}
