package app.map.delegate;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.remote.BinderProxyBase;
import app.remote.ParcelHelper;

import com.google.android.gms.maps.GoogleMapOptions;

/**
 * Proxy for the remote map fragment. The codes and argument order in each method must match the
 * remote interface.
 */
public final class MapFragmentDelegateProxy extends BinderProxyBase
        implements MapFragmentDelegate
{
    public MapFragmentDelegateProxy(IBinder paramIBinder) {
        super(paramIBinder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
    }

    @Override
    public final void getMapAsync(IMapReadyCallback paramIOnMapReadyCallback)
            throws RemoteException {
        Parcel localParcel = newRequest();
        ParcelHelper.writeInterface(localParcel, paramIOnMapReadyCallback);
        call(12, localParcel);
    }

    @Override
    public final void initialize(ObjectHandle paramHandle, GoogleMapOptions paramGoogleMapOptions, Bundle paramBundle)
            throws RemoteException {
        Parcel localParcel = newRequest();
        // Arguments are written as handle, then options, then bundle, the order the remote side
        // reads them.
        ParcelHelper.writeInterface(localParcel, paramHandle);
        ParcelHelper.writeTyped(localParcel, paramGoogleMapOptions);
        ParcelHelper.writeTyped(localParcel, paramBundle);
        call(2, localParcel);
    }

    @Override
    public final ObjectHandle onCreateView(ObjectHandle paramHandle1, ObjectHandle paramHandle2, Bundle paramBundle)
            throws RemoteException {
        Parcel localParcel1 = newRequest();
        // Both handles are written before the bundle, and the reply binder becomes an object
        // handle.
        ParcelHelper.writeInterface(localParcel1, paramHandle1);
        ParcelHelper.writeInterface(localParcel1, paramHandle2);
        ParcelHelper.writeTyped(localParcel1, paramBundle);
        Parcel localParcel2 = callForReply(4, localParcel1);
        ObjectHandle localIObjectWrapper = ObjectHandle.Stub.asInterface(localParcel2.readStrongBinder());
        localParcel2.recycle();
        return localIObjectWrapper;
    }

    @Override
    public final void onCreate(Bundle paramBundle)
            throws RemoteException {
        Parcel localParcel = newRequest();
        ParcelHelper.writeTyped(localParcel, paramBundle);
        call(3, localParcel);
    }

    @Override
    public final void onDestroy()
            throws RemoteException {
        call(8, newRequest());
    }

    @Override
    public final void onDestroyView()
            throws RemoteException {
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
        call(16, newRequest());
    }

    @Override
    public final void onResume()
            throws RemoteException {
        call(15, newRequest());
    }

    @Override
    public final void onSaveInstanceState(Bundle paramBundle)
            throws RemoteException {
        Parcel localParcel1 = newRequest();
        ParcelHelper.writeTyped(localParcel1, paramBundle);
        Parcel localParcel2 = callForReply(10, localParcel1);
        // The reply starts with a presence flag. When it is nonzero, the saved state is read back
        // into the caller's bundle in place, so paramBundle must be non-null then.
        if (localParcel2.readInt() != 0) {
            paramBundle.readFromParcel(localParcel2);
        }
        localParcel2.recycle();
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
