package c.d.a.a.h.h;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

/**
 * Client proxy for the camera-update factory. Each call writes its arguments in order, then reads
 * one binder from the reply.
 */
public final class s extends c.d.a.a.f.d.a_2 implements a_2 {

    public s(IBinder delegate) {
        super(delegate, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final c.d.a.a.d.b_2 t(LatLng latlng, float zoom) {
        Parcel parcel = l();
        c.d.a.a.f.d.h.d(parcel, latlng);
        parcel.writeFloat(zoom);
        // Transaction 9 expects the position, then the zoom. The reply parcel is recycled only
        // after the binder is read.
        Parcel response = B0(9, parcel);
        c.d.a.a.d.b_2 result = c.d.a.a.d.b_2.a_2.B0(response.readStrongBinder());
        response.recycle();
        return result;
    }
    
}
