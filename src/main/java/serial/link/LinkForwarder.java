/*
 * Forwards text messages to a serial link. Each send logs the method, the text and its bytes in
 * hex when debug logging is on, then hands those bytes to the link's write queue.
 */
package serial.link;

import android.util.Log;

import logging.LogConfig;
import messaging.MessageSender;
import support.ByteUtils;

public class LinkForwarder extends MessageSender {
    private SerialLink serialLink;
    public LinkForwarder(SerialLink serialLink){
        this.serialLink = serialLink;
    }
    @Override
    public void send(String method,String txt) {
        if (LogConfig.getInstance().isDebug()) {
                    Log.d(LogConfig.getInstance().getTag(), "method=> " + method + ";txt:"+txt +";hex: " + ByteUtils.toHex(txt.getBytes()));
                }
        // With no link, the message is logged but dropped.
        if(serialLink!=null){
            // getBytes uses the platform default charset, so the bytes sent depend on it.
            serialLink.write(txt.getBytes());
        }
    }
}
