/*
 * Sends the remote map's UI setting changes over binder. Each setter opens a request headed by the
 * settings descriptor and writes its flag through ParcelHelper as 1 or 0. It sends the request
 * with call, which reads the reply's exception header and recycles both parcels.
 */
package app.map.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.remote.BinderProxyBase;
import app.remote.ParcelHelper;

public final class UiSettingsProxy extends BinderProxyBase implements UiSettingsDelegate {
   
    public UiSettingsProxy(IBinder delegate) {
        super(delegate, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }

    /**
     * setMyLocationButtonEnabled and setTiltGesturesEnabled each send a single boolean, to
     * transactions 3 and 6 respectively, and read no reply.
     */
    @Override
    public final void setMyLocationButtonEnabled(boolean enabled) throws RemoteException {
        Parcel parcel = newRequest();
        ParcelHelper.writeBoolean(parcel, enabled);
        call(3, parcel);
    }

    @Override
    public final void setTiltGesturesEnabled(boolean enabled) throws RemoteException {
        Parcel parcel = newRequest();
        ParcelHelper.writeBoolean(parcel, enabled);
        call(6, parcel);
    }

}
