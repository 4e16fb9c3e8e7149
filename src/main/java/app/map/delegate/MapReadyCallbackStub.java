/*
 * Receives the map-ready notification over a binder and hands the map delegate to onMapReady,
 * which subclasses implement. Code 1 reads a strong binder and resolves it to either a local
 * GoogleMapDelegate or a new proxy. It then calls onMapReady and writes an empty success reply.
 * Other codes return false.
 */
package app.map.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import app.remote.BinderStubBase;

public abstract class MapReadyCallbackStub extends BinderStubBase implements IMapReadyCallback {

    public MapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        IInterface delegate;
        switch (code) {
            case 1:
                IBinder binder = data.readStrongBinder();
                if (binder == null) {
                    // A null binder is passed on as a null delegate rather than rejected.
                    delegate = null;
                } else {
                    // An object in the same process is used directly. Otherwise the remote binder
                    // is wrapped in a GoogleMapDelegateProxy.
                    IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                    delegate = iface instanceof GoogleMapDelegate ? (GoogleMapDelegate) iface : new GoogleMapDelegateProxy(binder);
                }
                this.onMapReady((GoogleMapDelegate) delegate);
                // The reply is written only after onMapReady returns, so an exception thrown from
                // it skips this write.
                reply.writeNoException();
                return true;

            default:
                return false;
        }
    }
}
