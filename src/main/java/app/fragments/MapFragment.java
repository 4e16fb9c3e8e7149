/*
 * Shows a Google map with plane and airport markers, optional wind, pressure, airspace and airport
 * tile layers, and range rings around the device, and keeps the camera position across pauses.
 * onCreate asks for the map asynchronously, and onResume reads display preferences and the
 * remembered or argument camera position. refreshMap, called from both onResume and onMapReady,
 * returns until the map exists; after that it sets the map up once, guarded by mapInitialized and
 * managersReady. onPause saves camera, bounds and selection to shared preferences, stops location
 * updates, clears the map and resets both flags so the next refresh rebuilds everything. Location
 * updates drive the range rings and the service position, while cursor loaders 0 and 1 feed
 * PlaneManager and AirportManager.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.common.Checks;
import app.map.InfoClickBridge;
import app.map.InfoViewAdapterBridge;
import app.map.model.RemoteCallFailedException;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.ui.PPActivity;
import com.dorrinix.ppmobile.util.AirportManager;
import com.dorrinix.ppmobile.util.MapBounds;
import com.dorrinix.ppmobile.util.PlaneManager;
import com.dorrinix.ppmobile.util.ServiceBindListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

import playservices.location.LocationApiClient;
import playservices.location.RemoveLocationUpdatesCall;
import playservices.location.RequestLocationUpdatesCall;
import playservices.maps.CameraIdleBridge;
import playservices.maps.CameraUpdateFactory;
import playservices.maps.Circle;
import playservices.maps.GoogleMap;
import playservices.maps.MapClickBridge;
import playservices.maps.MapLongClickBridge;
import playservices.maps.MapReadyCallbackBridge;
import playservices.maps.MarkerClickBridge;
import playservices.maps.MyLocationButtonClickBridge;
import playservices.maps.OnMapReadyCallback;
import playservices.maps.SupportMapFragment;
import playservices.maps.TileOverlay;
import playservices.maps.UiSettings;

@SuppressWarnings("ResourceType")
public class MapFragment extends SupportMapFragment
        implements OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnMyLocationButtonClickListener,
        ServiceBindListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        PlaneManager.PlaneSelection {

    /**
     * Static, so the last camera target and zoom are shared by every instance of the fragment and
     * outlive any one of them; onPause writes them and onMapReady animates to them.
     */
    public static LatLng cameraTarget = new LatLng(0,0);
    public static float zoomLevel;

    public LocationApiClient locationClient;
    public GoogleMap googleMap;

    /**
     * Set once refreshMap has done the one-time map setup (location layer, map type, tile
     * overlays); onPause resets it to false, so each resume repeats that setup.
     */
    public boolean mapInitialized = false;
    /**
     * Like mapInitialized, but for creating the managers and reloading the loaders; also reset in
     * onPause.
     */
    public boolean managersReady = false;

    /**
     * True while a connection error is being resolved or shown in a dialog, so further
     * onConnectionFailed calls are ignored. ErrorDialogFragment clears it on dismiss.
     */
    public boolean errorPending = false;

    public PlaneManager planeManager;
    public AirportManager airportManager;
    public MapBounds mapBounds;
    /**
     * A 6-character value selects a plane and a 3- or 4-character value selects an airport (see
     * refreshMap).
     */
    public String selectedIcao;

    public GoogleMap.InfoWindowAdapter infoWindowAdapter;

    // map settings
    public String mapType;
    public boolean showWind, showPressure, showAirspace, showAirportLayer;
    public boolean showAirportMarkers = false;

    public boolean showRangeRings;
    /**
     * Number of range rings, not a distance: the preference in nautical miles divided by 25, e.g.
     * 100 / 25 = 4. It must stay at most 8, the length of rangeCircles.
     */
    public int rangeMax;
    public int rangeLineWidth;

    public boolean centerOnLocation = false;

    public TileOverlay windOverlay, pressureOverlay, airspaceOverlay, airportOverlay;

    /**
     * Static and shared by all instances; slot i-1 holds the ring of radius 25*i nautical miles
     * drawn in onLocationChanged.
     */
    public static final Circle[] rangeCircles = new Circle[8];

    // Loaders
    public Loader<Cursor> planeLoader;
    public Loader<Cursor> airportLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Map requests must start on the main thread, so any other thread fails fast here.
        super.onCreate(savedInstanceState);
        // register this fragment for the map-ready callback
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("getMapAsync must be called on the main thread.");
        }
        // With a live delegate the map request goes straight to it through a bridge. Without one,
        // the fragment is only added to mapHelper.pendingCallbacks.
        LifecycleDelegate delegate = mapHelper.getDelegate();
        if (delegate != null) {
            try {
                ((SupportMapFragment.FragmentLifecycleDelegate) delegate).delegate.getMapAsync(new MapReadyCallbackBridge(this));
            } catch (RemoteException e) {
                // Every binder call in this class wraps RemoteException in the unchecked
                // RemoteCallFailedException, so a failed remote call propagates out of the
                // lifecycle method.
                throw new RemoteCallFailedException(e);
            }
        } else {
            mapHelper.pendingCallbacks.add(this);
        }
    }

    // called once the map is ready
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        final PPActivity activity = ((PPActivity) getActivity());
        // pad the map below the action bar
        TypedValue tv = new TypedValue();
        // The top padding equals the action bar height in pixels, so map controls and the camera
        // centre are not hidden under the bar. If the theme has no such attribute, no padding is
        // set.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            try {
                googleMap.delegate.setPadding(0, actionBarHeight, 0, 0);
            } catch (RemoteException e) {
                throw new RemoteCallFailedException(e);
            }
        }

        UiSettings settings = googleMap.getUiSettings();
        try {
            settings.delegate.setTiltGesturesEnabled(false);
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
        try {
            // Caps zoom at 13.
            googleMap.delegate.setMaxZoomPreference(13.0F);
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }

        // Moves to whatever static cameraTarget and zoomLevel hold now, with a duration argument
        // of 1 and cameraCallback notified when the move ends.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraTarget, zoomLevel), 1, cameraCallback);

        try {
            googleMap.delegate.setOnCameraIdleListener(new CameraIdleBridge(this));
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
        // The listener fields are final and are set when the object is built, so they exist by
        // now. A null listener would clear the map's handler instead of wrapping it in a bridge.
        try {
            if (markerClickListener == null) {
                googleMap.delegate.setOnMarkerClickListener(null);
            } else {
                googleMap.delegate.setOnMarkerClickListener(new MarkerClickBridge(markerClickListener));
            }
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
        try {
            if (infoWindowClickListener == null) {
                googleMap.delegate.setOnInfoWindowClickListener(null);
            } else {
                googleMap.delegate.setOnInfoWindowClickListener(new InfoClickBridge(infoWindowClickListener));
            }
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
        try {
            if (mapClickListener == null) {
                googleMap.delegate.setOnMapClickListener(null);
            } else {
                googleMap.delegate.setOnMapClickListener(new MapClickBridge(mapClickListener));
            }
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
        try {
            // infoWindowAdapter is only created in onResume, so if the map is ready before the
            // first resume the adapter is cleared here.
            if (infoWindowAdapter == null) {
                googleMap.delegate.setInfoWindowAdapter(null);
            } else {
                googleMap.delegate.setInfoWindowAdapter(new InfoViewAdapterBridge(infoWindowAdapter));
            }
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
        try {
            if (mapLongClickListener == null) {
                googleMap.delegate.setOnMapLongClickListener(null);
            } else {
                googleMap.delegate.setOnMapLongClickListener(new MapLongClickBridge(mapLongClickListener));
            }
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }

        // Whichever of onResume and onMapReady runs last does the real setup, because refreshMap
        // returns while googleMap is null.
        refreshMap();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((PPActivity) getActivity()).setInfoEnabled(false);

        infoWindowAdapter = new InfoWindowAdapter();

        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Lowercased so the switch in refreshMap matches regardless of how the preference was
        // stored. The default "terrain" has no case of its own and reaches the terrain default.
        mapType = prefs.getString("pref_map_type", "terrain").toLowerCase();

        showWind = prefs.getBoolean("pref_map_wind", false);
        showPressure = prefs.getBoolean("pref_map_pressure", false);
        showAirspace = prefs.getBoolean("pref_map_airspace", false);
        showAirportLayer = prefs.getBoolean("pref_map_airport", false);

        showAirportMarkers = prefs.getBoolean("pref_map_showairports", false);

        showRangeRings = prefs.getBoolean("pref_map_rangerings", true);
        // Integer division: 110 / 25 gives 4 rings, and 20 / 25 gives 0 rings.
        rangeMax = prefs.getInt("pref_map_rangemax", 100) / 25; // to get number of circles
        rangeLineWidth = prefs.getInt("pref_map_rangelinewidth", 1);

        centerOnLocation = prefs.getBoolean("pref_map_center", false);

        // Set defaults for zoom and camera target, then load
        // remembered position from shared prefs if they exist
        zoomLevel = 13;
        cameraTarget = new LatLng(51.4775, -0.461389);
        mapBounds = new MapBounds(51, 0, 52, -1);
        if (prefs.contains("PREF_LAT")) {
            mapBounds = new MapBounds(
                    prefs.getFloat("PREF_MAPBOUNDS_N", 0),
                    prefs.getFloat("PREF_MAPBOUNDS_E", 0),
                    prefs.getFloat("PREF_MAPBOUNDS_S", 0),
                    prefs.getFloat("PREF_MAPBOUNDS_W", 0));
            cameraTarget = new LatLng(
                    prefs.getFloat("PREF_LAT", 0),
                    prefs.getFloat("PREF_LNG", 0));
            zoomLevel = prefs.getFloat("PREF_ZOOM", 8f);

            // PREF_ICAO is used once and then removed, so a later resume does not select it again.
            if (prefs.getString("PREF_ICAO", null) != null) {
                selectedIcao = prefs.getString("PREF_ICAO", null);
            }

            // clear remembered ICAO
            prefs.edit().remove("PREF_ICAO").apply();
        }

        Bundle args = getArguments();
        if (args != null) {
            // The argument target wins over the saved one, but only when both coordinates are
            // present; they are read as floats.
            if (args.containsKey("BUNDLE_LAT") && args.containsKey("BUNDLE_LNG")) {
                cameraTarget = new LatLng(
                        args.getFloat("BUNDLE_LAT", (float) cameraTarget.latitude),
                        args.getFloat("BUNDLE_LNG", (float) cameraTarget.longitude));
            }
        }

        refreshMap();
    }

    public void refreshMap() {

        if (googleMap == null) {
            return;
        }

        if (!mapInitialized) {

            // The location client and the my-location layer are set up only with fine location
            // permission. Without it the map still works, just without device position or range
            // rings.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                // Build Google API locationClient for location tracking
                LocationApiClient client;
                // The client is built and stored in the field under the fragment's lock; connect()
                // runs outside it on the local copy.
                synchronized (this) {
                    LocationApiClient.Builder builder = new LocationApiClient.Builder(getActivity());
                    builder.addApi(LocationServices.API);
                    Checks.notNull(this, "Listener must not be null");
                    builder.connectionCallbacks.add(this);
                    Checks.notNull(this, "Listener must not be null");
                    builder.connectionFailedListeners.add(this);
                    // Each resume builds a new client, because onPause disconnects the old one.
                    client = locationClient = builder.build();
                }
                client.connect();

                try {
                    googleMap.delegate.setMyLocationEnabled(true);
                } catch (RemoteException e) {
                    throw new RemoteCallFailedException(e);
                }
                try {
                    googleMap.delegate.setOnMyLocationButtonClickListener(new MyLocationButtonClickBridge(this));
                } catch (RemoteException e) {
                    throw new RemoteCallFailedException(e);
                }
            }

            // The named styles only set a JSON style from a raw resource and leave the map type as
            // it is. Any value not listed, including "terrain", falls to the terrain type.
            switch (mapType) {
                case "normal":
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case "satellite":
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case "hybrid":
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                case "indigo_dark":
                    googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_indigo_dark));
                    break;
                case "indigo_light":
                    googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_indigo_light));
                    break;
                case "retro":
                    googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_retro));
                    break;
                case "silver":
                    googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_silver));
                    break;
                case "simple":
                    googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_standard));
                    break;
                case "none":
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                    break;
                default:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }

            if (googleMap != null) {
                // Old overlays are removed before new ones are added, so turning a layer off in
                // preferences takes effect and layers are not stacked twice.
                if (windOverlay != null)
                    windOverlay.remove();
                if (pressureOverlay != null)
                    pressureOverlay.remove();
                if (airspaceOverlay != null)
                    airspaceOverlay.remove();
                if (airportOverlay != null)
                    airportOverlay.remove();

                if (showWind)
                    windOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(windTileProvider));
                if (showPressure)
                    pressureOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(pressureTileProvider));
                if (showAirspace)
                    airspaceOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(airspaceTileProvider));
                if (showAirportLayer)
                    airportOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(airportTileProvider));
            }

            mapInitialized = true;
        }

        if (!managersReady) {

            final PPActivity activity = (PPActivity) getActivity();

            // Managers are created once and kept across pauses. Bounds, colours and plane settings
            // are re-read every time, since preferences may have changed while paused.
            if (airportManager == null)
                airportManager = new AirportManager(activity, googleMap);
            if (planeManager == null)
                planeManager = new PlaneManager(activity, googleMap, this);

            airportManager.updateBounds(mapBounds);
            airportManager.readAirportColor();
            planeManager.updateBounds(mapBounds);
            planeManager.readPlaneSettings();

            // forceReload true restarts the plane loader too, so both managers get fresh cursors
            // after a resume.
            refreshLoaders(true);

            managersReady = true;
        }

        // take the ICAO from the arguments, or else
        // check shared prefs to see if there is a remembered ICAO.
        Bundle args = getArguments();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Fragment arguments persist, so an argument ICAO is applied again on every refresh.
        // Example: "ABC123" (6 chars) goes to the plane manager and "EGLL" (4) to the airport
        // manager; any other length is stored in selectedIcao but given to neither manager.
        if (args != null && args.containsKey("BUNDLE_ICAO")) {
            selectedIcao = args.getString("BUNDLE_ICAO", null);
            if (selectedIcao.length() == 6) {
                // 6 characters: a plane
                planeManager.setInitialItem(selectedIcao);
            } else if (selectedIcao.length() == 4 || selectedIcao.length() == 3) {
                // 3 or 4 characters: an airport
                airportManager.setInitialItem(selectedIcao);
            }
        } else if (selectedIcao == null && prefs.contains("BUNDLE_ICAO")) {
            // There is a remembered ICAO
            selectedIcao = prefs.getString("BUNDLE_ICAO", null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Disable the my-location layer; before the map is ready there is none
        if (googleMap != null && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                googleMap.delegate.setMyLocationEnabled(false);
            } catch (RemoteException e) {
                throw new RemoteCallFailedException(e);
            }
        }

        // Store the position of the camera; before the map is ready, the position onResume set
        // is kept
        if (googleMap != null) {
            CameraPosition currentCameraPosition;
            try {
                // The live camera replaces the static target and zoom so the next onMapReady or
                // resume restores the same view.
                currentCameraPosition = googleMap.delegate.getCameraPosition();
            } catch (RemoteException e) {
                throw new RemoteCallFailedException(e);
            }
            cameraTarget = new LatLng(currentCameraPosition.target.latitude, currentCameraPosition.target.longitude);
            zoomLevel = currentCameraPosition.zoom;
        }

        // Updates are removed before disconnecting, since removal runs through the client; the
        // next resume builds a new client.
        if (locationClient != null) {
            // stop location updates and disconnect; the next resume builds a new client
            locationClient.execute(new RemoveLocationUpdatesCall(locationClient, this));
            locationClient.disconnect();
        }

        // Store current position in preferences
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
        // mapBounds is always set by onResume, so it is never null here. Doubles are narrowed to
        // float, the only numeric type these keys are read back as.
        editor.putFloat("PREF_MAPBOUNDS_N", (float) mapBounds.getN());
        editor.putFloat("PREF_MAPBOUNDS_E", (float) mapBounds.getE());
        editor.putFloat("PREF_MAPBOUNDS_S", (float) mapBounds.getS());
        editor.putFloat("PREF_MAPBOUNDS_W", (float) mapBounds.getW());
        editor.putFloat("PREF_LAT", (float) cameraTarget.latitude);
        editor.putFloat("PREF_LNG", (float) cameraTarget.longitude);
        editor.putFloat("PREF_ZOOM", zoomLevel);
        // Store ICAO
        editor.putString("BUNDLE_ICAO", selectedIcao);
        editor.apply();

        // Unassign selected ICAO
        if (planeManager != null)
            planeManager.onPause();
        selectedIcao = null;

        if (googleMap != null) {
            try {
                // Clearing the map removes every marker, circle and tile overlay, which is why
                // both setup flags are reset right after.
                googleMap.delegate.clear();
            } catch (RemoteException e) {
                throw new RemoteCallFailedException(e);
            }
        }
        mapInitialized = false;
        managersReady = false;
    }

    // GoogleApiClient.ConnectionCallbacks
    @Override
    public void onConnected(Bundle bundle) {

        // Updates come about every 60 s, never faster than every 30 s, with balanced power and
        // accuracy.
        LocationRequest lr = new LocationRequest();
        lr.setInterval(60000); // ms
        lr.setFastestInterval(30000); // ms
        lr.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // googleMap is non-null here because the client is only built in refreshMap after that
        // check returned.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            UiSettings settings = googleMap.getUiSettings();
            try {
                settings.delegate.setMyLocationButtonEnabled(true);
            } catch (RemoteException e) {
                throw new RemoteCallFailedException(e);
            }
            // request location updates on this thread's looper
            Checks.notNull(Looper.myLooper(), "Calling thread must be a prepared Looper thread.");
            // Updates are delivered on the calling thread's Looper, which the check above
            // requires.
            locationClient.execute(new RequestLocationUpdatesCall(locationClient, lr, this));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {}

    // GoogleApiClient.OnConnectionFailedListener
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // A second failure while a resolution or dialog is pending is dropped without even a
        // toast.
        if (errorPending) {
            return;
        }
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                errorPending = true;
                final Activity activity = getActivity();
                if (connectionResult.hasResolution()) {
                    PendingIntent resolution = connectionResult.getResolution();
                    Checks.notNull(resolution);
                    activity.startIntentSenderForResult(resolution.getIntentSender(),
                            1001,
                            null,
                            0,
                            0,
                            0);
                }
            } catch (IntentSender.SendIntentException e) {
                // The resolution intent could not be sent
            }
        } else {
            // Without a resolution, the error code travels to the dialog in its arguments so it
            // can be rebuilt from them.
            int errorCode = connectionResult.getErrorCode();
            // No resolution: show the error dialog from Google Play services
            ErrorDialogFragment ed = new ErrorDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("dialog_error", errorCode);
            ed.setArguments(bundle);
            // The dialog clears errorPending on this fragment when it is dismissed.
            ed.setTargetFragment(this, 0);
            ed.show(getActivity().getSupportFragmentManager(), "errordialog");
            errorPending = true;
        }

        // The toast appears for every failure that is not dropped, whether it is resolved or shown
        // in the dialog.
        Toast.makeText(getActivity(),
                getString(R.string.msg_loc_failed) + ": " + connectionResult.toString(),
                Toast.LENGTH_SHORT).show();
    }

    // ErrorDialogFragment
    public static class ErrorDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The code comes from the arguments set in onConnectionFailed.
            int errorCode = getArguments().getInt("dialog_error");

            return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, 1001, null);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The target fragment may no longer be a MapFragment, e.g. after recreation, so the
            // type is checked before the flag is cleared.
            if (getTargetFragment() instanceof MapFragment) {
                ((MapFragment) getTargetFragment()).errorPending = false;
            }
        }
    }

    //LocationListener
    @Override
    public void onLocationChanged(Location location) {
        final PPActivity activity = (PPActivity) getActivity();
        // The service hears the device position only while the fragment is attached; the rings are
        // redrawn either way.
        if (activity != null) {
            activity.service.setPosition(location.getLatitude(), location.getLongitude());
        }

        // remove old circles
        for (Circle rc : rangeCircles) {
            if (rc != null) {
                try {
                    rc.remote.remove();
                } catch (RemoteException e) {
                    throw new RemoteCallFailedException(e);
                }
            }
        }

        // draw range rings around the device
        if (googleMap != null && showRangeRings) {
            // Each ring is 25 nautical miles further out than the last (1852 m per nautical mile):
            // i=1 is 46 300 m and i=4 is 185 200 m. Odd rings are red and even rings are blue.
            for (int i = 1; i <= rangeMax; i++) {
                CircleOptions options = new CircleOptions()
                        .center(new LatLng(location.getLatitude(), location.getLongitude()))
                        .radius(25 * 1852 * i)
                        .strokeColor(i % 2 > 0 ? Color.RED : Color.BLUE)
                        .strokeWidth(rangeLineWidth);
                try {
                    rangeCircles[i - 1] = new Circle(googleMap.delegate.addCircle(options));
                } catch (RemoteException e) {
                    throw new RemoteCallFailedException(e);
                }
            }
        }
    }

    @Override // OnBind
    public void onBound() {
        // Forwards the current bounds once the service is bound, but only if onResume has already
        // set them.
        if (mapBounds != null && ((PPActivity) getActivity()).service != null) {

            ((PPActivity) getActivity()).service.updateBounds(mapBounds);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader id 0 is planes and id 1 is airports, matching refreshLoaders; other ids get no
        // loader.
        switch (id) {
            case 0:
                return planeManager.getCursorLoader();
            case 1:
                return airportManager.getCursorLoader();
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results arriving while the fragment is not resumed are dropped, since onPause has
        // cleared the map they would draw on.
        if (!isResumed())
            return;

        switch (loader.getId()) {
            case 0:
                planeManager.updatePlanes(data);
                break;
            case 1:
                // Airport cursors are still loaded when markers are off; they are just not
                // applied.
                if (showAirportMarkers)
                    airportManager.updateAirports(data);
                break;

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null lets each manager let go of the old cursor before the loader closes it.
        switch (loader.getId()) {
            case 0:
                planeManager.updatePlanes(null);
                break;
            case 1:
                airportManager.updateAirports(null);
                break;
        }
    }

    @Override
    public void setSelNone() {
        // Called when nothing is selected any more; also hides the info panel.
        selectedIcao = null;
        ((PPActivity) getActivity()).setInfoEnabled(false);
    }

    public final void refreshLoaders(boolean forceReload) {
        // The first call creates each loader. Later calls restart the plane loader only when
        // forceReload is set, but restart the airport loader every time.
        if (planeLoader == null)
            planeLoader = getLoaderManager().initLoader(0, null, this);
        else {
            if (forceReload) {
                planeLoader = getLoaderManager().restartLoader(0, null, this);
            }
        }
        if (airportLoader == null)
            airportLoader = getLoaderManager().initLoader(1, null, this);
        else {
            airportLoader = getLoaderManager().restartLoader(1, null, this);
        }
    }

    //Map listeners
    public final GoogleMap.OnMarkerClickListener markerClickListener = new MarkerClickHandler();

    public final GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new MarkerInfoClickListener();

    public final GoogleMap.OnMapClickListener mapClickListener = new MapClickHandler();

    public final GoogleMap.OnMapLongClickListener mapLongClickListener = new MapLongClickHandler();

    // The map's binder stubs (app.map.delegate) do each listener's work through fragment.
    public class MarkerClickHandler implements GoogleMap.OnMarkerClickListener {
        public final MapFragment fragment = MapFragment.this;
    }

    public class MarkerInfoClickListener implements GoogleMap.OnInfoWindowClickListener {
        public final MapFragment fragment = MapFragment.this;
    }

    public class MapClickHandler implements GoogleMap.OnMapClickListener {
        public final MapFragment fragment = MapFragment.this;
    }

    public class MapLongClickHandler implements GoogleMap.OnMapLongClickListener {
        public final MapFragment fragment = MapFragment.this;
    }

    /**
     * Used as cameraCallback for the initial camera animation in onMapReady.
     */
    public class BoundsCallback implements GoogleMap.CancelableCallback {
        public final MapFragment fragment = MapFragment.this;
    }

    public class InfoWindowAdapter
            implements GoogleMap.InfoWindowAdapter {

        public final MapFragment fragment = MapFragment.this;
        public final View planeInfoView;
        public final View airportInfoView;

        /**
         * Both info views are inflated once per adapter; since onResume makes a new adapter each
         * time, they are inflated again on each resume.
         */
        InfoWindowAdapter() {
            planeInfoView = View.inflate(MapFragment.this.getActivity(), R.layout.plane_info_window, null);
            airportInfoView = View.inflate(MapFragment.this.getActivity(), R.layout.airport_info_window, null);
        }
    }

    public final TileProvider windTileProvider = new UrlTileProvider(256,256){

        @Override
        public URL getTileUrl(int x, int y, int zoom) {
            URL tileUrl = null;

            // Wind tiles use plain z/x/y rows counted from the top.
            String s = String.format(Locale.US, "http://www.openportguide.com/tiles/actual/wind_vector/5/%d/%d/%d.png", zoom, x, y);

            // Outside zoom 1 to 7 no URL is returned; UrlTileProvider treats null as no tile.
            if(!checkTileExists(x, y, zoom)){
                return null;
            }

            try {
                tileUrl = new URL(s);
            } catch (MalformedURLException e) {
                throw new AssertionError(e);
            }
            return tileUrl;
        }

        private boolean checkTileExists(int x, int y, int zoom) {
            int minZoom = 1;
            int maxZoom = 7;

            return (zoom >= minZoom && zoom <= maxZoom);
        }
    };

    public final TileProvider airspaceTileProvider = new UrlTileProvider(256,256){

        @Override
        public URL getTileUrl(int x, int y, int zoom) {

            URL tileUrl = null;

            // TMS tiles count y from the bottom
            String s = String.format(Locale.US, "http://%d.tile.maps.openaip.net/geowebcache/service/tms/1.0.0/openaip_approved_airspaces_geometries@EPSG:900913@png/%d/%d/%d.png", new Random().nextInt(2)+1, zoom, x, (1<<zoom)-y-1);

            if(!checkTileExists(x, y, zoom)){
                return null;
            }

            try {
                tileUrl = new URL(s);
            } catch (MalformedURLException e) {
                throw new AssertionError(e);
            }
            return tileUrl;
        }

        private boolean checkTileExists(int x, int y, int zoom) {
            int minZoom = 4;
            int maxZoom = 14;

            // Airspace tiles are fetched only for zoom 4 to 14.
            return (zoom >= minZoom && zoom <= maxZoom);
        }
    };

    public final TileProvider airportTileProvider = new UrlTileProvider(256,256){

        @Override
        public URL getTileUrl(int x, int y, int zoom) {

            // TMS tiles count y from the bottom
            String s = String.format(Locale.US, "http://%d.tile.maps.openaip.net/geowebcache/service/tms/1.0.0/openaip_approved_airports@EPSG:900913@png/%d/%d/%d.png", new Random().nextInt(2)+1, zoom, x, (1<<zoom)-y-1);

            if(!checkTileExists(x, y, zoom)){
                return null;
            }

            try {
                return new URL(s);
            } catch (MalformedURLException e) {
                throw new AssertionError(e);
            }
        }

        private boolean checkTileExists(int x, int y, int zoom) {
            int minZoom = 4;
            int maxZoom = 14;

            return (zoom >= minZoom && zoom <= maxZoom);
        }
    };

    public final TileProvider pressureTileProvider = new UrlTileProvider(256,256){

        @Override
        public URL getTileUrl(int x, int y, int zoom) {
            URL tileUrl = null;

            // Pressure tiles also spread over hosts 1 and 2 but keep rows counted from the top.
            String s = String.format(Locale.US, "http://%d.tile.openweathermap.org/map/pressure_cntr/%d/%d/%d.png", new Random().nextInt(2)+1, zoom, x, y);

            if(!checkTileExists(x, y, zoom)){
                return null;
            }

            try {
                tileUrl = new URL(s);
            } catch (MalformedURLException e) {
                throw new AssertionError(e);
            }
            return tileUrl;
        }

        private boolean checkTileExists(int x, int y, int zoom) {
            int minZoom = 0;
            int maxZoom = 7;

            // Zoom 0 to 7 only; finer levels get no tile.
            return (zoom >= minZoom && zoom <= maxZoom);
        }
    };

    /**
     * Declared last, but as an instance field it is set when the fragment is built, well before
     * onMapReady reads it.
     */
    public final GoogleMap.CancelableCallback cameraCallback = new BoundsCallback();
}
