package c.d.a.a.h.h;

import android.os.IBinder;
import android.os.Parcel;

public final class u extends c.d.a.a.f.d.a_2 implements f {
   
    public u(IBinder delegate) {
        super(delegate, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }

    /**
     * o0 and p0 each send a single boolean, to transactions 3 and 6 respectively, and read no
     * reply.
     */
    @Override
    public final void o0(boolean enabled) {
        Parcel parcel = l();
        c.d.a.a.f.d.h.a(parcel, enabled);
        C0(3, parcel);
    }

    @Override
    public final void p0(boolean enabled) {
        Parcel parcel = l();
        c.d.a.a.f.d.h.a(parcel, enabled);
        C0(6, parcel);
    }

}
