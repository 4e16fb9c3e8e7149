package c.d.a.a.h.i;

import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.map.model.RemoteCallFailedException;
import app.remote.MarkerRemote;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Play services client's Marker: wraps the remote marker (field a).
 */
public final class c_2 {
    public final MarkerRemote a;

    public c_2(MarkerRemote marker) {
        this.a = marker;
    }

    /** getPosition */
    public final LatLng a() {
        try {
            return a.getPosition();
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    /** hideInfoWindow */
    public final void b() {
        try {
            a.hideInfoWindow();
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    /** isInfoWindowShown */
    public final boolean c() {
        try {
            return a.isInfoWindowShown();
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    /** remove */
    public final void d() {
        try {
            a.remove();
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    /** showInfoWindow */
    public final void e() {
        try {
            a.showInfoWindow();
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    public final void setIcon(BitmapDescriptor icon) {
        try {
            a.setIcon(icon == null ? null : ObjectHandle.Stub.asInterface(icon.zzb().asBinder()));
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }
}
