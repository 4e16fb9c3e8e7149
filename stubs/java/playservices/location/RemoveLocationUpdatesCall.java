package playservices.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.location.LocationListener;

/**
 * Stand-in for the Play services client's removeLocationUpdates call: run on the client, it stops
 * the Android location updates that RequestLocationUpdatesCall started for the listener.
 */
public final class RemoveLocationUpdatesCall implements Runnable {
    private final LocationApiClient client;
    private final LocationListener listener;

    public RemoveLocationUpdatesCall(LocationApiClient client, LocationListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        android.location.LocationListener updates = client.updates.remove(listener);
        if (updates != null) {
            ((LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
        }
    }
}
