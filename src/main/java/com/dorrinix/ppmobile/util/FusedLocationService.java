/*
 * Wraps the fused location provider. start builds a LocationRequest from the priority and interval
 * fields, then builds and connects a client with this object as its connection callback.
 * onConnected passes the last known location to the listener and then requests repeated updates.
 * stop removes those updates, disconnects and clears the client. The setters only take effect
 * while stopped. By default the service is its own listener, and it then keeps only the first
 * location it receives.
 */
package com.dorrinix.ppmobile.util;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import app.common.Checks;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import playservices.location.FusedLocationProviderApi;
import playservices.location.LocationApiClient;
import playservices.location.LocationApis;
import playservices.location.RemoveLocationUpdatesCall;
import playservices.location.RequestLocationUpdatesCall;

public class FusedLocationService
    implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{

    public static final String TAG = "FusedLocationService";
    /**
     * One minute in milliseconds; the default update interval is 60000 ms and the fastest interval
     * is 30000 ms.
     */
    public static final long ONE_MIN = 1000 * 60;
    public static final long REFRESH_TIME = ONE_MIN * 5;
    public static final long INTERVAL = ONE_MIN;
    public static final long FASTEST_INTERVAL = ONE_MIN/2;
    public static final float MINIMUM_ACCURACY = 50.0f;

    public LocationRequest locationRequest;
    public LocationApiClient googleApiClient;
    public Location location;
    public LocationListener locationListener;
    public GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener;

    public final FusedLocationProviderApi fusedLocationProviderApi = LocationApis.FUSED_LOCATION_API;
    public final Activity locationActivity;
    public boolean running = false;
    /**
     * These settings are copied into a new LocationRequest on each start, so changes apply from
     * the next start.
     */
    public int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    public long interval = INTERVAL;
    public long fastestInterval = FASTEST_INTERVAL;

    @Override
    public void onConnected(Bundle bundle) {
        // Ignores a connection that completes after stop has cleared running.
        if (!running) {
            return;
        }
        // The last known location replaces any stored one and is delivered at once, before any
        // periodic update arrives.
        this.location = fusedLocationProviderApi.getLastLocation(googleApiClient);
        if (this.location != null && locationListener != null) {
            locationListener.onLocationChanged(this.location);
        }

        // Request location updates on the calling thread's looper
        Checks.notNull(Looper.myLooper(), "Calling thread must be a prepared Looper thread.");
        googleApiClient.execute(new RequestLocationUpdatesCall(googleApiClient, locationRequest, locationListener));
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Calls stop first, so a second start tears down the existing client before building a new
     * one. running is set only after connect has been called.
     */
    public void start() {
        stop();

        locationRequest = new LocationRequest();
        locationRequest.setPriority(this.priority);
        locationRequest.setInterval(this.interval);
        locationRequest.setFastestInterval(this.fastestInterval);

        LocationApiClient.Builder apiClientBuilder = new LocationApiClient.Builder(this.locationActivity);
        apiClientBuilder.addApi(LocationServices.API);
        Checks.notNull(this, "Listener must not be null");
        apiClientBuilder.connectionCallbacks.add(this);
        Checks.notNull(onConnectionFailedListener, "Listener must not be null");
        apiClientBuilder.connectionFailedListeners.add(onConnectionFailedListener);

        googleApiClient = apiClientBuilder.build();
        googleApiClient.connect();

        this.running = true;
    }

    /**
     * Exceptions from removing updates or disconnecting are ignored, and the client is cleared
     * either way so a later start always builds a fresh one. The stored location is kept.
     */
    public void stop() {
        if (googleApiClient != null) {
            try {
                googleApiClient.execute(new RemoveLocationUpdatesCall(googleApiClient, this.locationListener));
                googleApiClient.disconnect();
            } catch (Exception e) {

            } finally {
                googleApiClient = null;
            }
        }
        this.running = false;
    }

    /**
     * Null until onConnected finds a last known location or the first update arrives.
     */
    public Location getLocation() {
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps only the first fix. Later updates are ignored, though onConnected still overwrites
        // the value on the next connection.
        if (this.location == null) {
            this.location = location;
        }
    }

    public FusedLocationService(Activity activity) {
        this.locationActivity = activity;
        // The service is its own location and connection-failure listener until the setters
        // replace them.
        this.locationListener = this;
        this.onConnectionFailedListener = this;
    }

    /**
     * Each setter returns this for chaining, or returns null and changes nothing while running;
     * call them before start or after stop.
     */
    public FusedLocationService setLocationListener(LocationListener listener) {
        if (running) {
            return null;
        }
        this.locationListener = listener;
        return this;
    }

    public FusedLocationService setConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
        if (running) {
            return null;
        }
        this.onConnectionFailedListener = listener;
        return this;
    }

    public FusedLocationService setPriority(int priority) {
        if (running) {
            return null;
        }
        this.priority = priority;
        return this;
    }

    public FusedLocationService setInterval(long interval) {
        if (running) {
            return null;
        }
        this.interval = interval;
        return this;
    }

    public FusedLocationService setFastestInterval(long interval) {
        if (running) {
            return null;
        }
        this.fastestInterval = interval;
        return this;
    }
}
