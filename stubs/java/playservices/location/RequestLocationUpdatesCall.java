package playservices.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * Stand-in for the Play services client's requestLocationUpdates call: run on the client, it asks
 * Android's LocationManager for updates at the request's interval (GPS for high accuracy, else the
 * network provider) on the calling thread's looper and passes each fix to the listener.
 */
public final class RequestLocationUpdatesCall implements Runnable {
    private final LocationApiClient client;
    private final LocationRequest request;
    private final LocationListener listener;

    public RequestLocationUpdatesCall(LocationApiClient client, LocationRequest request, LocationListener listener) {
        this.client = client;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        new RemoveLocationUpdatesCall(client, listener).run();
        android.location.LocationListener updates = listener::onLocationChanged;
        client.updates.put(listener, updates);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        ((LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE))
                .requestLocationUpdates(provider, request.getInterval(), 0f, updates, Looper.myLooper());
    }
}
