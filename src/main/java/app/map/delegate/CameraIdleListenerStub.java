/*
 * Receives the camera-idle notification from the maps service over a binder and refreshes the
 * owning map fragment's bounds. Transaction code 1 reads the visible region from the map's
 * projection and stores it as the fragment's MapBounds. It then pushes those bounds to the
 * activity's service when one exists, then to the airport and plane managers, and finally reloads
 * the fragment's loaders. Any other code is reported as unhandled by returning false.
 */
package app.map.delegate;

import android.os.Parcel;
import android.os.RemoteException;

import app.map.model.RemoteCallFailedException;
import app.remote.BinderStubBase;

import com.dorrinix.ppmobile.ui.PPActivity;
import com.dorrinix.ppmobile.util.MapBounds;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import app.fragments.MapFragment;

import playservices.maps.CameraIdleBridge;
import playservices.maps.GoogleMap;

public abstract class CameraIdleListenerStub extends BinderStubBase implements CameraIdleListener {
   
    public CameraIdleListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        MapFragment fragment;

        switch (code) {

            case 1:
                // The fragment is reached through the CameraIdleBridge cast, so this stub only
                // works when it is created as that bridge subclass.
                fragment = (MapFragment) ((CameraIdleBridge) this).listener;
                GoogleMap map = fragment.googleMap;
                if (map == null) {
                    throw null;
                }
                try {
                    VisibleRegion region = map.delegate.getProjection().getVisibleRegion();
                    LatLngBounds bounds = region.latLngBounds;
                    fragment.mapBounds = new MapBounds(bounds);
                    // The service update is skipped when the fragment is detached or the activity
                    // has no service yet, but the managers below are still updated.
                    if (fragment.getActivity() != null && ((PPActivity) fragment.getActivity()).service != null) {
                        ((PPActivity) fragment.getActivity()).service.updateBounds(fragment.mapBounds);
                    }
                    fragment.airportManager.updateBounds(fragment.mapBounds);
                    fragment.planeManager.updateBounds(fragment.mapBounds);
                    fragment.refreshLoaders(false);
                    break;
                } catch (RemoteException e) {
                    // Projection failures are rethrown unchecked because dispatchTransaction
                    // declares no checked exceptions.
                    throw new RemoteCallFailedException(e);
                }

            default:
                return false;
        }

        // Reached only through the break in case 1, after every update has finished.
        reply.writeNoException();
        return true;
    }
}
