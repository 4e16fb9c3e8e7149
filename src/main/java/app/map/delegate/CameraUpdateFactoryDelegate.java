/*
 * Declares the single remote call that builds a camera update from a position and a zoom level and
 * returns it as an opaque handle.
 */
package app.map.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import app.handle.ObjectHandle;

import com.google.android.gms.maps.model.LatLng;

public interface CameraUpdateFactoryDelegate extends IInterface {
    public ObjectHandle newLatLngZoom(LatLng latLng, float zoom) throws RemoteException;
}
