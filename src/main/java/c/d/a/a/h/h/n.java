package c.d.a.a.h.h;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class n extends c.d.a.a.f.d.g implements m {

    public n() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean l(int code, Parcel data, Parcel reply, int flags) {
        IInterface delegate;
        switch (code) {
            case 1:
                // A null binder is passed on as a null delegate rather than rejected.
                IBinder binder = data.readStrongBinder();
                if (binder == null) {
                    delegate = null;
                } else {
                    // An object in the same process is used directly. Otherwise the remote binder
                    // is wrapped in a b0 proxy.
                    IInterface iface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                    delegate = iface instanceof b_2 ? (b_2) iface : new b0(binder);
                }
                this.L((b_2) delegate);
                reply.writeNoException();
                return true;

            default:
                return false;
        }
    }
}
