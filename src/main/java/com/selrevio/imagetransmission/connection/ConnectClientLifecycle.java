/*
 * Adds a close step and a server-readiness check to the client base.
 */
package com.selrevio.imagetransmission.connection;

import usb.ClientBase;

public interface ConnectClientLifecycle extends ClientBase {

    /**
     * 关闭
     */
    void close();

    /**
     * 判断服务端是否已经准备完成了
     */
    void isReady();
}
