package playservices.maps;

import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.map.model.RemoteCallFailedException;

import com.google.android.gms.maps.model.LatLng;

import playservices.MapRenderer;

/**
 * Stand-in for the Play services client's CameraUpdateFactory: camera updates are made by the
 * renderer stand-in's camera-update factory.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static ObjectHandle newLatLngZoom(LatLng target, float zoom) {
        try {
            return MapRenderer.creator().newCameraUpdateFactoryDelegate().newLatLngZoom(target, zoom);
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }
}
