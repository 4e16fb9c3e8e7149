package c.d.a.a.h.h;

import android.os.IInterface;

import com.google.android.gms.maps.GoogleMapOptions;

/**
 * Factory interface: S takes a context and a version, and the other methods return delegates.
 */
public interface z extends IInterface {

	void S(c.d.a.a.d.b_2 context, int version);

	c.d.a.a.f.d.i d0();

    a_2 s0();

    d K(c.d.a.a.d.b_2 context, GoogleMapOptions options);

    c_2 E(c.d.a.a.d.b_2 context);
}
