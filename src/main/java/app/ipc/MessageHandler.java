/*
 * A Handler whose dispatchMessage is final and passes through to Handler unchanged, so subclasses
 * change handling only through handleMessage or the Callback.
 */
package app.ipc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {

    public MessageHandler(Looper looper) {
        super(looper);
    }

    public MessageHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    @Override
    public final void dispatchMessage(Message message) {
        super.dispatchMessage(message);
    }
}
