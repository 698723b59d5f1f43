/*
 * Contract for objects that can render themselves as one JSON string.
 */
package com.qx.wz.external.fastjson;

public abstract interface JSONAware {
    public abstract String toJSONString();
}
