/*
 * Subclass of fastjson's JSON with no members of its own; the inherited static helpers can be
 * called through this name.
 */
package com.cyrenex.android.common.util;

public class WzJson extends com.qx.wz.external.fastjson.JSON{

}
