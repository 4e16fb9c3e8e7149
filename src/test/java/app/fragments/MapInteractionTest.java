/*
 * Opens the main screen under Robolectric with a fake map renderer and a feed server serving a
 * temp JSON file, then binds PPService to it. Helpers turn marker positions into screen taps and
 * read the share intent, the info window and the toolbar menu. They also read the activity last
 * started, feed location fixes and resume the screen with new map settings. The tests check
 * sharing, info and photo screens, airport and empty-map taps, long presses into the location
 * editor, range rings and camera bounds, and the map type, style and tile URLs.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;

import com.dorrinix.ppmobile.BehindLicence;
import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.service.PPService;
import com.dorrinix.ppmobile.ui.ImageGridActivity;
import com.dorrinix.ppmobile.ui.LocationsActivity;
import com.dorrinix.ppmobile.ui.PPActivity;
import com.dorrinix.ppmobile.ui.PlaneInfoActivity;
import com.dorrinix.ppmobile.ui.TableActivity;
import com.dorrinix.ppmobile.util.LocationModel;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import playservices.MapRenderer;
import standin.FeedServer;

/** Taps, long presses, the my-location button, location fixes, camera moves and map settings on the map. */
@RunWith(RobolectricTestRunner.class)
public class MapInteractionTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private FeedServer feed;
	private PPService service;
	private ActivityController<PPActivity> controller;
	private PPActivity activity;
	private MapFragment map;
	private MapRenderer renderer;

	@After
	public void tearDown() {
		if (service != null) service.onDestroy();
		if (feed != null) feed.stop();
	}

	private static String plane(String hex, String fli, String reg, double lat, double lon) {
		// The report time is the current second, so each plane counts as fresh when the feed is
		// read.
		return "{\"uti\":" + System.currentTimeMillis() / 1000 + ",\"hex\":\"" + hex + "\",\"fli\":\"" + fli + "\",\"reg\":\"" + reg
				+ "\",\"lat\":" + lat + ",\"lon\":" + lon + ",\"alt\":2000,\"spd\":150,\"trk\":90,\"typ\":\"A320\",\"org\":\"LHR\",\"des\":\"JFK\"}";
	}

	/** The map over Heathrow with airport markers, its service bound to a feed serving the planes. */
	private void open(String planes) throws Exception {
		Path file = Files.createTempFile("planes", ".json");
		Files.writeString(file, planes);
		feed = new FeedServer(file, file);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_source_radarcape", true)
				.putString("pref_source_rcaddress", feed.url("/planes.json")).putBoolean("pref_map_showairports", true)
				.putInt("pref_map_rangemax", 60).putInt("pref_map_rangelinewidth", 3).commit();
		controller = BehindLicence.openMainScreen();
		activity = controller.get();
		map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The fake renderer is reached through the delegate's binder, so the test can read markers
		// and circles and send taps.
		renderer = (MapRenderer) map.googleMap.delegate.asBinder();
		service = BehindLicence.bindService(activity);
	}

	// A marker pass under way when the feed's rows come in drops them until the service's next fetch.
	private void waitForMarkers(int count) throws InterruptedException {
		// Each round sleeps 25 ms and runs one simulated second on the main looper; every 80th
		// round fetches again, so up to 400 rounds give about 10 s and five extra fetches.
		for (int i = 1; i <= 400 && renderer.markers.size() != count; ++i) {
			if (i % 80 == 0) service.fetchTask.run();
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	private MapRenderer.Marker marker(String title) {
		for (MapRenderer.Marker marker : renderer.markers) if (title.equals(marker.options.getTitle())) return marker;
		return null;
	}

	private void tap(String title) {
		// Taps the screen point that the renderer projects for the marker, then idles the looper
		// so the tap's callbacks run.
		PointF p = renderer.screen(marker(title).position);
		renderer.tap(p.x, p.y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// What the share button hands on: the intent that PPActivity set on its ThemedShareActionProvider.
	private Intent shared() throws Exception {
		Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
		Method get = model.getDeclaredMethod("get", Context.class, String.class), intent = model.getDeclaredMethod("getIntent");
		// setAccessible lets the test call these library methods, which are not public.
		get.setAccessible(true);
		intent.setAccessible(true);
		return (Intent) intent.invoke(get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
	}

	private String text(int id) {
		return ((TextView) renderer.view.info.findViewById(id)).getText().toString();
	}

	private Menu menu() {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
	}

	private Intent next() {
		// Each call takes the next activity started and removes it from the list.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void tappingAPlaneSharesItShowsItsInfoAndOpensItsInfoAndPhotos() throws Exception {
		open("[" + plane("4CA7B2", "BAW12", "G-EUUA", 51.485, -0.47) + "," + plane("400ABC", "", "G-ABCD", 51.475, -0.445)
				+ "," + plane("3C4B26", "", "", 51.465, -0.48) + "]");
		// Three planes plus the airport marker, since airports are switched on.
		waitForMarkers(4);
		assertTrue(menu().findItem(R.id.menu_item_share) != null && !menu().findItem(R.id.menu_item_info).isVisible());

		tap("400ABC");
		// With no flight number the subject falls back to the registration, and with neither to
		// the ICAO code.
		assertTrue(shared().getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Spotted Flight Reg G-ABCD at "));
		tap("3C4B26");
		assertTrue(shared().getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Spotted Flight ICAO: 3C4B26 at "));
		tap("4CA7B2");
		Intent share = shared();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Spotted Flight BAW12 (Reg: G-EUUA) at "));
		assertEquals("ppmobile://map?lat=51.485&lng=-0.47&zoom=13.0&icao=4CA7B2&reg=G-EUUA", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("4CA7B2", map.selectedIcao);
		assertEquals(Arrays.asList("BAW12 G-EUUA", "2,000ft", "150kts", "LHR-JFK", "A320"), Arrays.asList(text(R.id.info_flightno),
				text(R.id.info_alt), text(R.id.info_spd), text(R.id.info_route), text(R.id.info_type)));
		assertTrue(menu().findItem(R.id.menu_item_info).isVisible() && menu().findItem(R.id.menu_item_gallery).isVisible());

		// Menu actions start activities rather than switching fragments, so their intents are read
		// with next().
		menu().performIdentifierAction(R.id.menu_item_info, 0);
		Intent info = next();
		assertEquals(PlaneInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("G-EUUA 4CA7B2", info.getStringExtra("BUNDLE_REG") + " " + info.getStringExtra("BUNDLE_ICAO"));
		menu().performIdentifierAction(R.id.menu_item_gallery, 0);
		Intent photos = next();
		assertEquals(ImageGridActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("G-EUUA 4CA7B2", photos.getStringExtra("BUNDLE_REG") + " " + photos.getStringExtra("BUNDLE_ICAO"));

		// its info window opens the planes table on it
		renderer.view.info.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A plane's info window replaces the map in the content frame with the table fragment.
		TableFragment table = (TableFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals("4CA7B2", table.getArguments().getString("BUNDLE_ICAO"));
	}

	@Test
	public void airportTapsMapTapsAndLongPresses() throws Exception {
		open("[" + plane("4CA7B2", "BAW12", "G-EUUA", 51.485, -0.47) + "]");
		// One plane plus the airport marker.
		waitForMarkers(2);

		tap("EGLL");
		Intent share = shared();
		assertEquals("Airport Heathrow(ICAO: EGLL)", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("ppmobile://map?lat=51.4706&lng=-0.4619&icao=EGLL", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("EGLL", activity.selectedFlight.icao);
		assertEquals(Arrays.asList("EGLL LHR", "Heathrow", "London", "United Kingdom"), Arrays.asList(text(R.id.info_ap_icao),
				text(R.id.info_ap_name), text(R.id.info_ap_location), text(R.id.info_ap_country)));
		renderer.view.info.performClick();
		// An airport's info window starts TableActivity instead of replacing the map fragment.
		Intent table = next();
		assertEquals(TableActivity.class.getName(), table.getComponent().getClassName());
		assertEquals(0, table.getIntExtra("com.dorrinix.ppmobile.EXTRA_TABLE_TYPE", -1));
		assertEquals("EGLL", table.getStringExtra("BUNDLE_ICAO"));

		tap("4CA7B2");
		assertTrue(activity.infoEnabled);
		// a tap beside the markers clears the selection
		renderer.tap(10, renderer.view.getHeight() - 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(map.selectedIcao);
		assertTrue(!activity.infoEnabled && !menu().findItem(R.id.menu_item_info).isVisible());

		renderer.longPress(10, renderer.view.getHeight() - 10);
		Intent locations = next();
		assertEquals(LocationsActivity.class.getName(), locations.getComponent().getClassName());
		assertEquals(1, locations.getIntExtra("com.dorrinix.ppmobile.EXTRA_LOCATION_TYPE", 0));
		LatLng pressed = new LatLng(locations.getFloatExtra("BUNDLE_LAT", 0), locations.getFloatExtra("BUNDLE_LNG", 0));
		PointF p = renderer.screen(pressed);
		// The press point round-trips through the projection to within 1 px.
		assertEquals(10, p.x, 1);
		assertEquals(renderer.view.getHeight() - 10, p.y, 1);
		// the editor shows and saves the pressed place, not the camera's
		LocationsActivity editor = Robolectric.buildActivity(LocationsActivity.class, locations).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		LocationEditFragment edit = (LocationEditFragment) editor.getSupportFragmentManager().findFragmentById(R.id.locations_container);
		// Locale.US keeps the decimal point as a dot, whatever the default locale.
		assertEquals(String.format(Locale.US, "Location (%.3f, %.3f)", pressed.latitude, pressed.longitude), edit.latLngText.getText().toString());
		edit.nameField.setText("Pressed");
		edit.getView().findViewById(R.id.loc_btn_ok).performClick();
		LocationModel saved = LocationModel.getLocsFromFile(app).get(0);
		// The float extras are widened to double so they compare equal to the pressed LatLng.
		assertEquals(Arrays.asList("Pressed", pressed.latitude, pressed.longitude),
				Arrays.asList(saved.getName(), (double) saved.getLat(), (double) saved.getLng()));
	}

	// The map asks for a fix a minute at most.
	private void fix(double lat, double lng) {
		// Passes the one-minute interval so the map asks for, and takes, the next fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// Both clocks are set to now, so the fix is stamped as current.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void locationFixesDrawRangeRingsAndTheMyLocationButtonMovesTheCameraThere() throws Exception {
		open("[]");
		renderer.view.myLocation.performClick();
		// Before any fix the button only shows a toast.
		assertEquals(app.getString(R.string.msg_loc_notdetermined), ShadowToast.getTextOfLatestToast());

		fix(51.0, -1.0);
		// The second fix replaces the first one's rings, so only two circles remain.
		fix(51.5, -0.1);
		// pref_map_rangemax 60 gives two rings, 25 NM apart, red then blue, of the set width
		assertEquals(2, renderer.circles.size());
		for (int i = 0; i < 2; i++) {
			CircleOptions ring = (CircleOptions) renderer.circles.get(i).options;
			assertEquals(new LatLng(51.5, -0.1), ring.getCenter());
			// 25 NM at 1852 m each is 46300 m, so the rings have radii of 46300 and 92600.
			assertEquals(46300 * (i + 1), ring.getRadius(), 0);
			assertEquals(i == 0 ? 0xFFFF0000 : 0xFF0000FF, ring.getStrokeColor());
			assertEquals(3, ring.getStrokeWidth(), 0);
		}
		// The service keeps the latest position as strings at positionIndex in its query values.
		assertEquals(Arrays.asList("51.5", "-0.1"), Arrays.asList(service.queryValues).subList(service.positionIndex, service.positionIndex + 2));

		renderer.view.myLocation.performClick();
		// Two simulated seconds let the camera animation finish before its target is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(new LatLng(51.5, -0.1), map.googleMap.delegate.getCameraPosition().target);
		assertEquals(7, map.googleMap.delegate.getCameraPosition().zoom, 0);
		// the camera's new bounds reach the service and both managers
		assertTrue(map.mapBounds.contains(51.5, -0.1) && !map.mapBounds.contains(51.4775, 3.0));
		for (Object bounds : new Object[] {service.bounds, map.planeManager.mapBounds, map.airportManager.mapBounds}) {
			// Compared through toString, so each copy of the bounds must hold the same corners.
			assertEquals(map.mapBounds.toString(), bounds.toString());
		}
	}

	private static byte[] bytes(Parcelable value) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		// Returns the parcelled form, so two styles match when their contents match even if they
		// are different objects.
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		return bytes;
	}

	private void resumeWith(String mapType, boolean overlays) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_map_type", mapType).putBoolean("pref_map_wind", overlays)
				.putBoolean("pref_map_pressure", overlays).putBoolean("pref_map_airspace", overlays).putBoolean("pref_map_airport", overlays).commit();
		// Pausing and resuming makes the map read the settings again.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String url(Object provider, int x, int y, int zoom) {
		return String.valueOf(((UrlTileProvider) provider).getTileUrl(x, y, zoom));
	}

	@Test
	public void mapTypeStyleAndOverlaysFollowTheSettings() {
		controller = BehindLicence.openMainScreen();
		activity = controller.get();
		map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		renderer = (MapRenderer) map.googleMap.delegate.asBinder();
		// The starting type, with every overlay setting off.
		assertEquals(3, renderer.mapType);
		assertTrue(renderer.overlays.isEmpty());

		resumeWith("Satellite", true);
		assertEquals(2, renderer.mapType);
		// One overlay for each of the four settings switched on.
		assertEquals(4, renderer.overlays.size());
		resumeWith("retro", false);
		// The retro style is compared by its parcelled bytes with the one loaded from the raw
		// resource.
		assertTrue(Arrays.equals(bytes(MapStyleOptions.loadRawResourceStyle(app, R.raw.map_retro)), bytes(renderer.style)));
		assertTrue(renderer.overlays.isEmpty());

		assertEquals("http://www.openportguide.com/tiles/actual/wind_vector/5/7/1/2.png", url(map.windTileProvider, 1, 2, 7));
		// Zoom 8 gives no URL, so as these cases show the wind layer stops at zoom 7, as the
		// pressure layer does.
		assertEquals("null", url(map.windTileProvider, 1, 2, 8));
		assertTrue(url(map.pressureTileProvider, 0, 0, 0).matches("http://[12]\\.tile\\.openweathermap\\.org/map/pressure_cntr/0/0/0\\.png"));
		assertEquals("null", url(map.pressureTileProvider, 1, 2, 8));
		// TMS rows count from the bottom: row 2 of 16 at zoom 4 is 13; these layers start at zoom 4
		assertTrue(url(map.airspaceTileProvider, 3, 2, 4).matches("http://[12]\\.tile\\.maps\\.openaip\\.net/.*_airspaces_geometries@EPSG:900913@png/4/3/13\\.png"));
		assertEquals("null", url(map.airspaceTileProvider, 1, 2, 3));
		// At zoom 14 there are 16384 rows, so TMS row 2 is 16384 - 1 - 2 = 16381; zoom 15 gives no
		// URL.
		assertTrue(url(map.airportTileProvider, 3, 2, 14).matches("http://[12]\\.tile\\.maps\\.openaip\\.net/.*_airports@EPSG:900913@png/14/3/16381\\.png"));
		assertEquals("null", url(map.airportTileProvider, 1, 2, 15));
	}
}
