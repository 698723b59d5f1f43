/*
 * Defines what a controller connection manager offers. It lists connections, connects and
 * disconnects a device of type T, routes surface lifecycle events and listeners to the video side,
 * and releases everything. BaseConnectManager implements all of it except getData.
 */
package com.selrevio.imagetransmission.connection;

import android.view.Surface;

import com.selrevio.imagetransmission.contract.protocol.IRCProtocolListener;
import com.selrevio.imagetransmission.contract.protocol.osd.IOSDInfoListener;
import com.selrevio.imagetransmission.decoder.IDecodeConfigListener;

import java.util.List;

/**
 * describe ConnectManager, to get , connect and disconnect RC data connection
 */
public interface ConnectManager<T> {
    List<ConnAttribute> getConnectionList();

    void onSurfaceUpdated(Surface surface);

    void connect(T data);

    void disconnect(T data);

    Surface getSurface();

    void setDecodeConfigListener(IDecodeConfigListener listener);

    void setProtocolListener(IRCProtocolListener listener);

    void setDecodeType(int types);

    /**
     * BaseConnectManager does not implement this, so each concrete subclass supplies it.
     */
    T getData();

    boolean isSurfaceAvailable();

    void release();

    void onSurfaceChanged(Surface surface);

    void onSurfaceDestroy(Surface surface);

    void onSurfaceCreate(Surface surface);

    void setOsdInfoListener(IOSDInfoListener listener);
}
