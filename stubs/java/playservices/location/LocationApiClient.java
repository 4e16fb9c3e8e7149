/*
 * Request and removal calls share the updates map through this client; disconnect stops each
 * listener's updates, copying the keys first because each removal edits the map.
 */
package playservices.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play services client's GoogleApiClient. It serves only the fused location
 * calls (FusedLocationApi, RequestLocationUpdatesCall, RemoveLocationUpdatesCall), which hand on to
 * Android's LocationManager, so connecting always succeeds and reports onConnected on the main
 * looper.
 */
public final class LocationApiClient {
    public final Context context;
    public final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();
    private final Set<GoogleApiClient.ConnectionCallbacks> callbacks;

    LocationApiClient(Context context, Set<GoogleApiClient.ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public final void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GoogleApiClient.ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        });
    }

    public final void disconnect() {
        for (LocationListener listener : updates.keySet().toArray(new LocationListener[0])) {
            execute(new RemoveLocationUpdatesCall(this, listener));
        }
    }

    public final void execute(Runnable call) {
        call.run();
    }

    /** GoogleApiClient.Builder. */
    public static final class Builder {
        public final Set<GoogleApiClient.ConnectionCallbacks> connectionCallbacks = new LinkedHashSet<>();
        public final Set<GoogleApiClient.OnConnectionFailedListener> connectionFailedListeners = new LinkedHashSet<>();
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** Location is the one API served. */
        public final Builder addApi(Api<?> api) {
            // Ignores the api, unlike GoogleApiClient, whose builder registers each API added.
            return this;
        }

        public final LocationApiClient build() {
            return new LocationApiClient(context, new LinkedHashSet<>(connectionCallbacks));
        }
    }
}
