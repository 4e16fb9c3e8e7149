package c.d.a.a.f.c;

import android.content.Context;
import android.location.LocationManager;

import c.d.a.a.c.j.d;

import com.google.android.gms.location.LocationListener;

/**
 * Stand-in for the Play services client's removeLocationUpdates call: run on the client, it stops
 * the Android location updates that x started for the listener.
 */
public final class y implements Runnable {
    private final d client;
    private final LocationListener listener;

    public y(d client, LocationListener listener) {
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
