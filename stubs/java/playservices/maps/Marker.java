/*
 * Each method makes one call on the remote marker and rethrows its RemoteException as
 * RemoteCallFailedException.
 */
package playservices.maps;

import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.map.model.RemoteCallFailedException;
import app.remote.MarkerRemote;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Play services client's Marker: wraps the remote marker.
 */
public final class Marker {
    public final MarkerRemote remote;

    public Marker(MarkerRemote marker) {
        this.remote = marker;
    }

    public final LatLng getPosition() {
        try {
            return remote.getPosition();
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    public final void hideInfoWindow() {
        try {
            remote.hideInfoWindow();
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    public final boolean isInfoWindowShown() {
        try {
            return remote.isInfoWindowShown();
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    public final void remove() {
        try {
            remote.remove();
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    public final void showInfoWindow() {
        try {
            remote.showInfoWindow();
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    public final void setIcon(BitmapDescriptor icon) {
        try {
            remote.setIcon(icon == null ? null : ObjectHandle.Stub.asInterface(icon.zzb().asBinder()));
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }
}
