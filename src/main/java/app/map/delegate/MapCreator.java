package app.map.delegate;

import android.os.IInterface;

import app.handle.ObjectHandle;

import com.google.android.gms.maps.GoogleMapOptions;

/**
 * Factory interface: init takes a context and a version, and the other methods return delegates.
 */
public interface MapCreator extends IInterface {

	void init(ObjectHandle context, int version);

	c.d.a.a.f.d.i newBitmapDescriptorFactoryDelegate();

    CameraUpdateFactoryDelegate newCameraUpdateFactoryDelegate();

    MapViewDelegate newMapViewDelegate(ObjectHandle context, GoogleMapOptions options);

    MapFragmentDelegate newMapFragmentDelegate(ObjectHandle context);
}
