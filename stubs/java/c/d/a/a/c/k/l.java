package c.d.a.a.c.k;

import android.graphics.Bitmap;
import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.map.model.RemoteCallFailedException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import playservices.MapRenderer;

/**
 * Stand-in for the Play services client's CameraUpdateFactory.newLatLngZoom (z), made by the
 * renderer stand-in's camera-update factory, and BitmapDescriptorFactory.fromBitmap (t).
 */
public final class l {
    private l() {
    }

    public static ObjectHandle z(LatLng target, float zoom) {
        try {
            return MapRenderer.creator().newCameraUpdateFactoryDelegate().newLatLngZoom(target, zoom);
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    public static BitmapDescriptor t(Bitmap bitmap) {
        return new BitmapDescriptor(ObjectWrapper.wrap(bitmap));
    }
}
