package c.d.a.a.g;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationServices;

/**
 * Stand-in for the Play services client's LocationServices: c_4 is the location API to add to a
 * client, d the fused location API.
 */
public final class c_2 {
    public static final Api<Api.ApiOptions.NoOptions> c_4 = LocationServices.API;
    public static final a_2 d = new c.d.a.a.f.c.v();

    private c_2() {
    }
}
