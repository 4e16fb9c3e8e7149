package c.d.a.a.f.c;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import c.d.a.a.c.j.d;

/**
 * Stand-in for the Play services client's fused location API: a(client) is getLastLocation, the
 * newest last known fix of Android's enabled location providers, or null.
 */
public final class v implements c.d.a.a.g.a_2 {

    public final Location a(d client) {
        LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
