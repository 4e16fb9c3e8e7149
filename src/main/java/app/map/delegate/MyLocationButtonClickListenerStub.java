/*
 * Handles the remote map's my-location button click, which arrives as binder transaction 1. If
 * either location permission is granted, it moves the camera to the last fused location at zoom 7
 * over 1000 ms, or shows a toast when no location is known. The reply then carries no exception
 * and true, whatever the permission or location outcome. Any other code returns false, so
 * BinderStubBase's caller treats it as unknown.
 */
package app.map.delegate;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Parcel;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import app.remote.BinderStubBase;
import app.remote.ParcelHelper;

import app.fragments.MapFragment;

import com.dorrinix.ppmobile.R;
import com.google.android.gms.maps.model.LatLng;

import playservices.location.LocationApis;
import playservices.maps.CameraUpdateFactory;
import playservices.maps.MyLocationButtonClickBridge;

public abstract class MyLocationButtonClickListenerStub extends BinderStubBase implements IMyLocationButtonClickListener {

    public MyLocationButtonClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMyLocationButtonClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                // The cast assumes this stub is a MyLocationButtonClickBridge whose listener is a
                // MapFragment; any other listener throws ClassCastException here.
                MapFragment fragment = (MapFragment) ((MyLocationButtonClickBridge) this).listener;
                // Fine or coarse permission is enough; with neither, nothing moves and no toast
                // appears.
                if(ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location loc = LocationApis.FUSED_LOCATION_API.getLastLocation(fragment.locationClient);

                    if(loc != null) {
                        fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 7), 1000, null);
                    } else {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.msg_loc_notdetermined), Toast.LENGTH_SHORT).show();
                    }
                }

                reply.writeNoException();
                ParcelHelper.writeBoolean(reply, true);
                return true;
            default:
                return false;
        }
    }

}
