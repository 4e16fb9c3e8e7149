package c.d.a.a.h.h;

import android.location.Location;
import android.os.Parcel;
import android.widget.Toast;

import app.fragments.MapFragment;

import com.dorrinix.ppmobile.R;
import com.google.android.gms.maps.model.LatLng;

public abstract class r extends c.d.a.a.f.d.g implements q {

    public r() {
        super("com.google.android.gms.maps.internal.IOnMyLocationButtonClickListener");
    }

    @Override
    public final boolean l(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                MapFragment fragment = (MapFragment) ((c.d.a.a.h.p) this).b;
                if(b.f.e.a_2.a(fragment.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0 || b.f.e.a_2.a(fragment.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                    c.d.a.a.g.a_2 locationApi = c.d.a.a.g.c_2.d;
                    Location loc = ((c.d.a.a.f.c.v) locationApi).a(fragment.locationClient);

                    if(loc != null) {
                        fragment.googleMap.c(c.d.a.a.c.k.l.z(new LatLng(loc.getLatitude(), loc.getLongitude()), 7), 1000, null);
                    } else {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.msg_loc_notdetermined), 0).show();
                    }
                }

                reply.writeNoException();
                c.d.a.a.f.d.h.a(reply, true);
                return true;
            default:
                return false;
        }
    }

}
