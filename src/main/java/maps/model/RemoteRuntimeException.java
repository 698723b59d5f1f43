/*
 * Wraps a checked RemoteException so delegate calls can throw unchecked.
 */
package maps.model;

import android.os.RemoteException;

public final class RemoteRuntimeException extends RuntimeException {
    public RemoteRuntimeException(RemoteException e) {
        super(e);
    }
}
