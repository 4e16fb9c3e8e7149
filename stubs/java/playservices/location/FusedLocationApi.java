package playservices.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the Play services client's fused location API: getLastLocation is the newest last
 * known fix of Android's enabled location providers, or null.
 */
public final class FusedLocationApi implements FusedLocationProviderApi {

    @Override
    public final Location getLastLocation(LocationApiClient client) {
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
