package app.map.delegate;

import android.os.IInterface;

import app.handle.ObjectHandle;

import com.google.android.gms.maps.GoogleMapOptions;

import playservices.maps.BitmapDescriptorFactoryDelegate;

/**
 * Factory interface: init takes a context and a version, and the other methods return delegates.
 */
public interface MapCreator extends IInterface {

	void init(ObjectHandle context, int version);

	BitmapDescriptorFactoryDelegate newBitmapDescriptorFactoryDelegate();

    CameraUpdateFactoryDelegate newCameraUpdateFactoryDelegate();

    MapViewDelegate newMapViewDelegate(ObjectHandle context, GoogleMapOptions options);

    MapFragmentDelegate newMapFragmentDelegate(ObjectHandle context);
}
