/*
 * Turns a binder for a remote circle into a CircleRemote. asInterface returns the local object
 * when one of that type is registered under the circle descriptor, and wraps any other binder in
 * Proxy. Proxy's remove sends transaction 1 carrying only the descriptor.
 */
package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of a remote circle. The transaction codes are those of the remote interface.
 */
public final class CircleRemoteStub {
    static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.ICircleDelegate";

    private CircleRemoteStub() {
    }

    public static CircleRemote asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof CircleRemote ? (CircleRemote) local : new Proxy(binder);
    }

    static final class Proxy extends BinderProxyBase implements CircleRemote {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        @Override
        public void remove() throws RemoteException {
            call(1, newRequest());
        }
    }
}
