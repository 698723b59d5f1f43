package app.stream;

import android.content.Context;

import app.transport.RcWrapperV2;

import com.selrevio.imagetransmission.contract.parser.WirelessRCParser;
import com.selrevio.imagetransmission.contract.protocol.IRCProtocolListener;
import com.selrevio.imagetransmission.contract.protocol.osd.IOSDInfoListener;
import com.selrevio.imagetransmission.log.Logcat;

import java.io.InputStream;
import java.io.OutputStream;

import remote.protocol.ProtocolTask;
import usb.StreamChannel;

/**
 * The TCP link to the wireless RC: its heartbeat queries the RC, and the parser hands on the link
 * parameters, the OSD and the RC's first answer, which lets the video streams start.
 */
public class RcConnection extends BaseConnection {

    private static final String TAG = "RcConnection";
    private RcWrapperV2 rcWrapper;
    private WirelessRCParser parser;
    private ProtocolTask connectManager;
    private IOSDInfoListener osdInfoListener;
    private IRCProtocolListener protocolListener;

    public RcConnection(Context context, String host, int port) {
        super(context, host, port);
    }

    /**
     * Listeners set before the stream came up are handed to the new parser here.
     */
    @Override
    protected void onStreamReady(InputStream ins, OutputStream ous) {
        StreamChannel channel = new StreamChannel(ins, ous);
        channel.setListener(this);
        parser = new WirelessRCParser(context);
        parser.setRCProtocolListener(protocolListener);
        parser.setOSDInfoListener(osdInfoListener);
        parser.setCommandListener(connectManager);
        rcWrapper = new RcWrapperV2(parser, channel);
        Logcat.d(TAG, "init: " + rcWrapper + ", parser: " + parser);
    }

    @Override
    protected void onBeforeReconnect() {
        if (rcWrapper != null) {
            rcWrapper.release();
            rcWrapper = null;
        }
    }

    public void setConnectManager(ProtocolTask connectManager) {
        this.connectManager = connectManager;
        if (parser != null) {
            parser.setCommandListener(connectManager);
        }
    }

    public void setOsdInfoListener(IOSDInfoListener listener) {
        this.osdInfoListener = listener;
        if (parser != null) {
            parser.setOSDInfoListener(listener);
        }
    }

    public void setProtocolListener(IRCProtocolListener listener) {
        this.protocolListener = listener;
        if (parser != null) {
            parser.setRCProtocolListener(listener);
        }
    }
}
