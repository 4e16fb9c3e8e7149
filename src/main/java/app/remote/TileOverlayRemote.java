package app.remote;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A tile overlay on the remote map; TileOverlayRemoteStub turns its binder into this interface.
 */
public interface TileOverlayRemote extends IInterface {
    void remove() throws RemoteException;
}
