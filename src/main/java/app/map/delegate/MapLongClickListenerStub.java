/*
 * Binder stub for map long presses: transaction 1 reads the pressed position, takes the handler
 * from the listener held by MapLongClickBridge and starts the locations screen from its fragment;
 * other codes return false as unhandled.
 */
package app.map.delegate;

import android.content.Intent;
import android.os.Parcel;

import app.remote.BinderStubBase;
import app.remote.ParcelHelper;

import app.fragments.MapFragment.MapLongClickHandler;

import com.dorrinix.ppmobile.ui.LocationsActivity;
import com.google.android.gms.maps.model.LatLng;

import playservices.maps.MapLongClickBridge;

public abstract class MapLongClickListenerStub extends BinderStubBase implements MapLongClickListener {


    public MapLongClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapLongClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                // The position is read before the null check, so it is consumed even when the
                // handler is missing.
                LatLng latLng = ParcelHelper.readTyped(data, LatLng.CREATOR);
                MapLongClickHandler handler = (MapLongClickHandler) ((MapLongClickBridge) this).listener;
                // A null handler throws a NullPointerException instead of opening the activity.
                if (handler == null) {
                    throw null;
                }
                // A long press opens the locations screen with type 1 at the pressed position.
                // The fragment must be attached, since getActivity() is dereferenced.
                Intent intent = new Intent(handler.fragment.getActivity().getApplicationContext(), LocationsActivity.class);
                intent.putExtra("com.dorrinix.ppmobile.EXTRA_LOCATION_TYPE", 1);
                // Latitude and longitude are narrowed to float, keeping about seven significant
                // digits, so the receiver must read them as float extras.
                intent.putExtra("BUNDLE_LAT", (float) latLng.latitude);
                intent.putExtra("BUNDLE_LNG", (float) latLng.longitude);
                handler.fragment.startActivity(intent);
                // The success reply comes only after startActivity returns.
                reply.writeNoException();
                return true;

            default:
                return false;
        }
    }
}
