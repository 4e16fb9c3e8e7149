/*
 * Resolves a tile overlay binder to a TileOverlayRemote. A binder whose local interface is already
 * a TileOverlayRemote is returned as it is, a null binder gives null, and any other binder gets a
 * Proxy. Its remove is transaction 1 with an empty body after the descriptor.
 */
package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of a remote tile overlay. The transaction codes are those of the remote interface.
 */
public final class TileOverlayRemoteStub {
    static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.ITileOverlayDelegate";

    private TileOverlayRemoteStub() {
    }

    public static TileOverlayRemote asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof TileOverlayRemote ? (TileOverlayRemote) local : new Proxy(binder);
    }

    static final class Proxy extends BinderProxyBase implements TileOverlayRemote {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        @Override
        public void remove() throws RemoteException {
            call(1, newRequest());
        }
    }
}
