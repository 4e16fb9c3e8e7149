package playservices.location;

import android.location.Location;

/**
 * Stand-in for the Play services client's FusedLocationProviderApi; FusedLocationApi serves it.
 */
public interface FusedLocationProviderApi {
    Location getLastLocation(LocationApiClient client);
}
