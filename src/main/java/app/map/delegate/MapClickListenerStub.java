/*
 * Binder stub for map taps: transaction 1 reaches the fragment through the listener held by
 * MapClickBridge and clears its selection; other codes return false as unhandled.
 */
package app.map.delegate;

import android.os.Parcel;

import app.remote.BinderStubBase;
import app.remote.ParcelHelper;

import app.fragments.MapFragment.MapClickHandler;

import com.google.android.gms.maps.model.LatLng;

import playservices.maps.MapClickBridge;

public abstract class MapClickListenerStub extends BinderStubBase implements IMapClickListener {

    public MapClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Code 1 is a click. The tapped position is read but unused, so any click anywhere clears
        // the selection.
        switch (code) {
            case 1:
                LatLng latLng = ParcelHelper.readTyped(data, LatLng.CREATOR);
                // The cast requires this stub to be a MapClickBridge whose listener is a
                // MapClickHandler; anything else throws ClassCastException.
                MapClickHandler handler = (MapClickHandler) ((MapClickBridge) this).listener;
                handler.fragment.setSelNone();
                reply.writeNoException();
                return true;

            default:
                return false;
        }
    }
}
