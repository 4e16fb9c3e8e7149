package c.d.a.a.h.h;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.maps.model.VisibleRegion;

public final class t extends c.d.a.a.f.d.a_2 implements e {
    
    public t(IBinder delegate) {
        super(delegate, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final VisibleRegion w0() {
        Parcel parcel = l();
        // Transaction 3 takes no arguments and returns the visible region. The reply is recycled
        // once the region has been unmarshalled.
        Parcel result = B0(3, parcel);
        VisibleRegion visibleRegion = c.d.a.a.f.d.h.b(result, VisibleRegion.CREATOR);
        result.recycle();
        return visibleRegion;
    }

}
