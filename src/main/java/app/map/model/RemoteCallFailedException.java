package app.map.model;

import android.os.RemoteException;

/**
 * Unchecked wrapper for a RemoteException from the map's remote side.
 */
public class RemoteCallFailedException extends RuntimeException {
    public RemoteCallFailedException(RemoteException cause) {
        super(cause);
    }
}
