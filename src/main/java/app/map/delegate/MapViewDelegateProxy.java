package app.map.delegate;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.remote.BinderProxyBase;
import app.remote.ParcelHelper;

/**
 * Proxy for the remote map view. Its codes differ from the fragment proxy's and must match this
 * interface.
 */
public final class MapViewDelegateProxy extends BinderProxyBase
        implements MapViewDelegate
{
    public MapViewDelegateProxy(IBinder paramIBinder) {
        super(paramIBinder, "com.google.android.gms.maps.internal.IMapViewDelegate");
    }


    @Override
    public final ObjectHandle getMap()
            throws RemoteException {
        // The map comes back as an object handle read from the reply binder.
        Parcel localParcel1 = callForReply(8, newRequest());
        ObjectHandle localIObjectWrapper = ObjectHandle.Stub.asInterface(localParcel1.readStrongBinder());
        localParcel1.recycle();
        return localIObjectWrapper;
    }

    @Override
    public final void getMapAsync(IMapReadyCallback paramIOnMapReadyCallback)
            throws RemoteException {
        Parcel localParcel = newRequest();
        ParcelHelper.writeInterface(localParcel, paramIOnMapReadyCallback);
        call(9, localParcel);
    }

    @Override
    public final void onCreate(Bundle paramBundle)
            throws RemoteException {
        Parcel localParcel = newRequest();
        ParcelHelper.writeTyped(localParcel, paramBundle);
        call(2, localParcel);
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
    public final void onSaveInstanceState(Bundle paramBundle)
            throws RemoteException {
        Parcel localParcel1 = newRequest();
        ParcelHelper.writeTyped(localParcel1, paramBundle);
        Parcel localParcel2 = callForReply(7, localParcel1);
        // When the flag is nonzero, the caller's bundle is overwritten in place with the returned
        // state, so it must be non-null.
        if (localParcel2.readInt() != 0) {
            paramBundle.readFromParcel(localParcel2);
        }
        localParcel2.recycle();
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
