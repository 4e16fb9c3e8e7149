package c.d.a.a.h.h;

import android.os.IInterface;

import app.handle.ObjectHandle;
import app.map.delegate.CameraUpdateFactoryDelegate;
import app.map.delegate.MapFragmentDelegate;
import app.map.delegate.MapViewDelegate;

import com.google.android.gms.maps.GoogleMapOptions;

/**
 * Factory interface: S takes a context and a version, and the other methods return delegates.
 */
public interface z extends IInterface {

	void S(ObjectHandle context, int version);

	c.d.a.a.f.d.i d0();

    CameraUpdateFactoryDelegate s0();

    MapViewDelegate K(ObjectHandle context, GoogleMapOptions options);

    MapFragmentDelegate E(ObjectHandle context);
}
