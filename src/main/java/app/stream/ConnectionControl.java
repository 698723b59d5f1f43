package app.stream;

import android.view.Surface;

import com.selrevio.imagetransmission.connection.ConnAttribute;
import com.selrevio.imagetransmission.decoder.IDecodeConfigListener;

/**
 * One video stream client as DoubleConnectionClient drives it.
 */
public interface ConnectionControl {
    void reset();

    String getFileName();

    Surface getSurface();

    void setDecodeType(int decodeType);

    boolean isSurfaceAvailable();

    void setDecodeConfigListener(IDecodeConfigListener listener);

    void onSurfaceCreate(Surface surface);

    void onSurfaceDestroy(Surface surface);

    ConnAttribute getConnectionInfo();

    /**
     * The RC has answered, so the stream may start.
     */
    void onAuthenticated();
}
