/*
 * Contract for objects that write their JSON text into a supplied Appendable.
 */
package com.qx.wz.external.fastjson;

public abstract interface JSONStreamAware {
    public abstract void writeJSONString(Appendable appendable);
}
