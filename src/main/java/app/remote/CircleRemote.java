package app.remote;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A circle on the remote map; CircleRemoteStub turns its binder into this interface.
 */
public interface CircleRemote extends IInterface {
    void remove() throws RemoteException;
}
