/*
 * Enumerates four thread modes: POSTING, MAIN, BACKGROUND and ASYNC.
 */
package com.qx.wz.external.eventbus;

public enum ThreadMode {
    POSTING, MAIN,
    BACKGROUND, ASYNC;
}
