/*
 * Receives a cancelable camera callback from the maps service over a binder. On code 1 it
 * recomputes the fragment's MapBounds from the projection's visible region when a map exists. It
 * then updates the airport and plane managers and preselects the item named by selectedIcao. Code
 * 2 only fetches the callback and acknowledges, and other codes return false.
 */
package app.map.delegate;

import android.os.Parcel;
import android.os.RemoteException;

import app.map.model.RemoteCallFailedException;
import app.remote.BinderStubBase;

import app.fragments.MapFragment.BoundsCallback;

import com.dorrinix.ppmobile.util.MapBounds;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import playservices.maps.GoogleMap;

public abstract class CancelableCallbackStub extends BinderStubBase implements ICancelableCallback {


	 public CancelableCallbackStub() {
        super("com.google.android.gms.maps.internal.ICancelableCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    	BoundsCallback handler;
        switch (code) {
            case 1:
                // The handler comes from the CancelableCallbackBridge cast, so this stub must be
                // created as that bridge subclass.
                handler = (BoundsCallback) ((GoogleMap.CancelableCallbackBridge) this).callback;
                // Without a map, the previous mapBounds are kept and still passed to the managers
                // below.
                if(handler.fragment.googleMap != null) {
                    try {
                        VisibleRegion region = handler.fragment.googleMap.delegate.getProjection().getVisibleRegion();
                        LatLngBounds bounds = region.latLngBounds;
                        // MapBounds is built from the corner coordinates, north-east latitude and
                        // longitude first, then south-west.
                        handler.fragment.mapBounds = new MapBounds(bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude);
                    } catch (RemoteException e) {
                        // Projection failures become unchecked because dispatchTransaction
                        // declares no checked exceptions.
                        throw new RemoteCallFailedException(e);
                    }
                }
                handler.fragment.airportManager.updateBounds(handler.fragment.mapBounds);
                handler.fragment.planeManager.updateBounds(handler.fragment.mapBounds);
                // The identifier's length picks the manager: six characters go to the plane
                // manager, three or four to the airport manager. For example, a five-character
                // value preselects nothing.
                if(handler.fragment.selectedIcao != null) {
                    int len = handler.fragment.selectedIcao.length();
                    if (len == 6)
                        handler.fragment.planeManager.setInitialItem(handler.fragment.selectedIcao);
                    else if (len == 3 || len == 4)
                        handler.fragment.airportManager.setInitialItem(handler.fragment.selectedIcao);
                }
                break;

            case 2:
                handler = (BoundsCallback) ((GoogleMap.CancelableCallbackBridge) this).callback;
                if(handler == null) {
                    throw null;
                }
                break;
        
            default:
                return false;
        }

        reply.writeNoException();
        return true;
    }
   
}
