/*
 * Client proxy that forwards map view calls to the remote binder, one Parcel per call with a fixed
 * transaction code. Its numbering differs from the fragment proxy's even for methods with the same
 * name (onCreate is 2 here and 3 there), so codes must not be copied between the two.
 */
package app.map.delegate;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.remote.BinderProxyBase;
import app.remote.ParcelHelper;

public final class MapViewDelegateProxy extends BinderProxyBase
        implements MapViewDelegate
{
    public MapViewDelegateProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IMapViewDelegate");
    }


    @Override
    public final ObjectHandle getMap()
            throws RemoteException {
        // Sends an empty request and turns the returned binder into an ObjectHandle; the reply is
        // recycled after the read.
        Parcel reply = callForReply(8, newRequest());
        ObjectHandle map = ObjectHandle.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return map;
    }

    @Override
    public final void getMapAsync(IMapReadyCallback callback)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeInterface(data, callback);
        call(9, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeTyped(data, savedInstanceState);
        call(2, data);
    }

    @Override
    public final void onDestroy()
            throws RemoteException {
        call(5, newRequest());
    }

    @Override
    public final void onLowMemory()
            throws RemoteException {
        call(6, newRequest());
    }

    @Override
    public final void onPause()
            throws RemoteException {
        call(13, newRequest());
    }

    @Override
    public final void onResume()
            throws RemoteException {
        call(12, newRequest());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeTyped(data, outState);
        Parcel reply = callForReply(7, data);
        // A nonzero flag means saved state follows, and that state is read into outState in place,
        // so outState must not be null in that case. A zero flag leaves outState untouched.
        if (reply.readInt() != 0) {
            outState.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void onStart()
            throws RemoteException {
        call(3, newRequest());
    }

    @Override
    public final void onStop()
            throws RemoteException {
        call(4, newRequest());
    }
}
