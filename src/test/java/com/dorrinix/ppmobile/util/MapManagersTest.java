/*
 * Runs PlaneManager, AirportManager and FusedLocationService against a map built through
 * MapRenderer, and checks the markers it records. readyMap creates a map fragment delegate and
 * waits on the main looper for its ready callback. It wraps that delegate in GoogleMap and keeps
 * the renderer, which is the delegate's binder, so tests can read its markers. Each cursor
 * loader's loadInBackground is called directly and its result handed to the update method, with no
 * LoaderManager involved. markers keys markers by title, so the key sets compare in alphabetical
 * order.
 */
package com.dorrinix.ppmobile.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.handle.ObjectHolder;
import app.map.delegate.GoogleMapDelegate;

import com.dorrinix.ppmobile.provider.PlaneProvider;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import playservices.MapRenderer;
import playservices.maps.GoogleMap;

/** The plane and airport managers put provider rows on the renderer stand-in's map. */
@RunWith(RobolectricTestRunner.class)
public class MapManagersTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GoogleMap map;
	private MapRenderer renderer;

	@Before
	public void readyMap() throws Exception {
		// TimeManager.timeStamp is static; it is set to the current time before each test.
		TimeManager.timeStamp = System.currentTimeMillis();
		// Any AsyncTask now runs at once on the calling thread, so marker updates finish within
		// the update call.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A one-element array lets the anonymous callback hand back the delegate.
		GoogleMapDelegate[] ready = new GoogleMapDelegate[1];
		MapRenderer.creator().newMapFragmentDelegate(new ObjectHolder<>(app)).getMapAsync(new app.map.delegate.MapReadyCallbackStub() {
			@Override
			public void onMapReady(GoogleMapDelegate delegate) {
				ready[0] = delegate;
			}
		});
		// The ready callback is delivered through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		map = new GoogleMap(ready[0]);
		// The renderer holds the markers that the managers add to the map.
		renderer = (MapRenderer) ready[0].asBinder();
	}

	private Map<String, MapRenderer.Marker> markers() {
		Map<String, MapRenderer.Marker> byTitle = new TreeMap<>();
		// A TreeMap sorts by title; two markers with the same title would keep only the last.
		for (MapRenderer.Marker marker : renderer.markers) byTitle.put(marker.options.getTitle(), marker);
		return byTitle;
	}

	private static ContentValues plane(String icao, long time, double lat, double lon) {
		ContentValues values = new ContentValues();
		values.put("icao", icao);
		values.put("time", time);
		values.put("latitude", lat);
		values.put("longitude", lon);
		values.put("altitude", 2000);
		values.put("speed", 150);
		// The flight number is "BAW" plus the ICAO from index 3, e.g. "4CA7B2" gives "BAW7B2".
		values.put("flightno", "BAW" + icao.substring(3));
		values.put("type", "A320");
		return values;
	}

	@Test
	public void planeRowsBecomeMarkersThatMoveAndLeaveTheBounds() {
		long now = System.currentTimeMillis() / 1000;
		app.getContentResolver().bulkInsert(PlaneProvider.PLANES_URI, new ContentValues[] {
				plane("4CA7B2", now, 51.5, -0.4), plane("400ABC", now, 51.6, 0.2),
				plane("A12345", now, 40.6, -73.7), plane("3C0001", now - 400, 51.4, -0.3) });
		PlaneManager manager = new PlaneManager(app, map, null);
		// MapBounds takes north, east, south, west: latitudes 51 to 52 and longitudes -1 to 1.
		// 4CA7B2 and 400ABC fall inside, A12345 at 40.6, -73.7 does not, and 3C0001 is inside but
		// 400 s old.
		manager.updateBounds(new MapBounds(52, 1, 51, -1));
		manager.updatePlanes(manager.getCursorLoader().loadInBackground());
		shadowOf(Looper.getMainLooper()).idle();

		// out of bounds (A12345) and past the timeout (3C0001): no marker
		assertEquals("[400ABC, 4CA7B2]", markers().keySet().toString());
		assertNotNull(markers().get("4CA7B2").icon);
		// Element 3 of the marker info is the altitude, formatted with grouping and "ft".
		assertEquals("2,000ft", manager.getMarkerInfo("4CA7B2")[3]);

		// A newer row for the same plane moves its marker. With east now 0, 400ABC at longitude
		// 0.2 leaves the bounds and its marker is removed.
		app.getContentResolver().bulkInsert(PlaneProvider.PLANES_URI, new ContentValues[] {plane("4CA7B2", now + 5, 51.7, -0.2)});
		manager.updateBounds(new MapBounds(52, 0, 51, -1));
		manager.updatePlanes(manager.getCursorLoader().loadInBackground());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[4CA7B2]", markers().keySet().toString());
		assertEquals(new LatLng(51.7, -0.2), markers().get("4CA7B2").position);
	}

	@Test
	public void airportsOfTheBoundsAreMarkedAndDescribed() {
		AirportManager manager = new AirportManager(app, map);
		// The bounds cover latitudes 50.5 to 53 and longitudes -2 to 1, which keeps EGHI and EGLL.
		manager.updateBounds(new MapBounds(53, 1, 50.5, -2));
		manager.readAirportColor();
		manager.updateAirports(manager.getCursorLoader().loadInBackground());
		assertEquals("[EGHI, EGLL]", markers().keySet().toString());

		// The initial item must get its info window opened once its marker is added.
		manager.setInitialItem("EHAM");
		manager.updateBounds(new MapBounds(53, 5, 51, -1));
		manager.updateAirports(manager.getCursorLoader().loadInBackground());
		assertEquals("[EGLL, EHAM]", markers().keySet().toString());
		assertTrue(manager.airportMarkerMap.get("EHAM").isInfoWindowShown());
		// The info array is the ICAO code, IATA code, name, city and country.
		assertArrayEquals(new String[] {"EGLL", "LHR", "Heathrow", "London", "United Kingdom"}, manager.getMarkerInfo("EGLL"));

		// a box across the date line takes the longitudes outside west..east
		manager.updateBounds(new MapBounds(45, -75, 35, 170));
		manager.updateAirports(manager.getCursorLoader().loadInBackground());
		assertEquals("[CYYZ]", markers().keySet().toString());
	}

	@Test
	public void fusedLocationHandsFixesToItsListener() {
		// Fine location must be granted before start, or the service has no updates to register
		// for.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Location> fixes = new ArrayList<>();
		// setLocationListener returns the service, so it can be chained; each delivered location
		// is added to the list.
		FusedLocationService service = new FusedLocationService(activity).setLocationListener(fixes::add);
		service.start();
		shadowOf(Looper.getMainLooper()).idle();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.4);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A location simulated on the GPS provider must reach the listener once the looper runs.
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
		assertEquals(51.5, fixes.get(0).getLatitude(), 0);

		// After stop, another simulated location is not delivered, so the count stays 1.
		service.stop();
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
	}
}
