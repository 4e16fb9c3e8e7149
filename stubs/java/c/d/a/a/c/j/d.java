package c.d.a.a.c.j;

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
 * calls (c.d.a.a.f.c), which hand on to Android's LocationManager, so connecting always succeeds:
 * d() connects and reports onConnected on the main looper, e() disconnects, f(call) runs a call.
 */
public final class d {
    public final Context context;
    public final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();
    private final Set<GoogleApiClient.ConnectionCallbacks> callbacks;

    d(Context context, Set<GoogleApiClient.ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** connect */
    public final void d() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GoogleApiClient.ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        });
    }

    /** disconnect */
    public final void e() {
        for (LocationListener listener : updates.keySet().toArray(new LocationListener[0])) {
            f(new c.d.a.a.f.c.y(this, listener));
        }
    }

    /** execute */
    public final void f(Runnable call) {
        call.run();
    }

    /** GoogleApiClient.Builder: l_2 holds the connection callbacks, m the failure listeners. */
    public static final class a_2 {
        public final Set<GoogleApiClient.ConnectionCallbacks> l_2 = new LinkedHashSet<>();
        public final Set<GoogleApiClient.OnConnectionFailedListener> m = new LinkedHashSet<>();
        private final Context context;

        public a_2(Context context) {
            this.context = context.getApplicationContext();
        }

        /** addApi: location is the one API served. */
        public final a_2 a(Api<?> api) {
            return this;
        }

        /** build */
        public final d b() {
            return new d(context, new LinkedHashSet<>(l_2));
        }
    }
}
