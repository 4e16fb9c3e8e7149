/*
 * Client-side proxy that marshals camera-update factory calls to a remote binder. newLatLngZoom
 * writes the target position and zoom into a request parcel, sends transaction 9 and turns the
 * returned strong binder into an ObjectHandle.
 */
package app.map.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.remote.BinderProxyBase;
import app.remote.ParcelHelper;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactoryProxy extends BinderProxyBase implements CameraUpdateFactoryDelegate {

    public CameraUpdateFactoryProxy(IBinder delegate) {
        super(delegate, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final ObjectHandle newLatLngZoom(LatLng latlng, float zoom) throws RemoteException {
        Parcel parcel = newRequest();
        ParcelHelper.writeTyped(parcel, latlng);
        parcel.writeFloat(zoom);
        // The argument order, latlng then zoom, must match what the remote side reads for code 9.
        Parcel response = callForReply(9, parcel);
        ObjectHandle result = ObjectHandle.Stub.asInterface(response.readStrongBinder());
        // The reply is recycled only after the binder has been read out of it.
        response.recycle();
        return result;
    }
    
}
