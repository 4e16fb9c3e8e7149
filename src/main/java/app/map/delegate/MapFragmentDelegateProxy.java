/*
 * Client proxy that forwards each map fragment call to the remote binder as a Parcel with a fixed
 * transaction code. Lifecycle methods send empty or single-bundle requests and read no reply.
 * onCreateView and onSaveInstanceState read a reply and recycle it afterwards.
 */
package app.map.delegate;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.remote.BinderProxyBase;
import app.remote.ParcelHelper;

import com.google.android.gms.maps.GoogleMapOptions;

public final class MapFragmentDelegateProxy extends BinderProxyBase
        implements MapFragmentDelegate
{
    public MapFragmentDelegateProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    @Override
    public final void getMapAsync(IMapReadyCallback callback)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeInterface(data, callback);
        call(12, data);
    }

    @Override
    public final void initialize(ObjectHandle activity, GoogleMapOptions options, Bundle savedInstanceState)
            throws RemoteException {
        Parcel data = newRequest();
        // The arguments must stay in the order activity handle, options, saved state, to match the
        // remote read.
        ParcelHelper.writeInterface(data, activity);
        ParcelHelper.writeTyped(data, options);
        ParcelHelper.writeTyped(data, savedInstanceState);
        call(2, data);
    }

    @Override
    public final ObjectHandle onCreateView(ObjectHandle inflater, ObjectHandle container, Bundle savedInstanceState)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeInterface(data, inflater);
        ParcelHelper.writeInterface(data, container);
        ParcelHelper.writeTyped(data, savedInstanceState);
        Parcel reply = callForReply(4, data);
        // The returned binder becomes an ObjectHandle through its Stub's asInterface, and the
        // reply is recycled only after that read.
        ObjectHandle view = ObjectHandle.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeTyped(data, savedInstanceState);
        call(3, data);
    }

    @Override
    public final void onDestroy()
            throws RemoteException {
        call(8, newRequest());
    }

    @Override
    public final void onDestroyView()
            throws RemoteException {
        // onDestroyView sends 7 and onDestroy sends 8; swapping them would run the wrong remote
        // step.
        call(7, newRequest());
    }

    @Override
    public final void onLowMemory()
            throws RemoteException {
        call(9, newRequest());
    }

    @Override
    public final void onPause()
            throws RemoteException {
        // Pause uses 16 and resume uses 15, the reverse of their order in this file.
        call(16, newRequest());
    }

    @Override
    public final void onResume()
            throws RemoteException {
        call(15, newRequest());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeTyped(data, outState);
        // Unlike the other lifecycle calls, this one waits for a reply, because the remote side
        // may return updated state.
        Parcel reply = callForReply(10, data);
        // The reply starts with a presence flag. When it is nonzero, the saved state is read back
        // into the caller's bundle in place, so outState must be non-null then.
        if (reply.readInt() != 0) {
            outState.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void onStart()
            throws RemoteException {
        call(5, newRequest());
    }

    @Override
    public final void onStop()
            throws RemoteException {
        call(6, newRequest());
    }
}
