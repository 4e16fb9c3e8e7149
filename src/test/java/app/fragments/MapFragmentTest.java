package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorrinix.ppmobile.BehindLicence;
import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.service.PPService;
import com.dorrinix.ppmobile.ui.PPActivity;
import com.dorrinix.ppmobile.util.TimeManager;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import playservices.MapRenderer;
import playservices.maps.CameraUpdateFactory;
import standin.FeedServer;

/** Planes of the feed stand-in on the map, through PPService, PlaneProvider, MapFragment and PlaneManager. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
	private final long now = System.currentTimeMillis() / 1000;
	private FeedServer feed;
	private PPService service;
	private MapRenderer renderer;

	@After
	public void tearDown() {
		TimeManager.timeOffset.set(0);
		if (service != null) service.onDestroy();
		if (feed != null) feed.stop();
	}

	private static String plane(String hex, long time, double lat, double lon) {
		return "{\"uti\":" + time + ",\"hex\":\"" + hex + "\",\"fli\":\"BAW" + hex.substring(3) + "\",\"lat\":" + lat
				+ ",\"lon\":" + lon + ",\"alt\":2000,\"spd\":150,\"trk\":90,\"typ\":\"A320\",\"squ\":\"1234\"}";
	}

	private Map<String, MapRenderer.Marker> markers() {
		Map<String, MapRenderer.Marker> byTitle = new TreeMap<>();
		for (MapRenderer.Marker marker : renderer.markers) byTitle.put(marker.options.getTitle(), marker);
		return byTitle;
	}

	// The feed is read on Volley's threads and the plane rows on AsyncTask threads; each marker pass takes a second.
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); ++i) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	// A marker pass under way when the rows come in drops them until the service's next fetch.
	private void fetchUntil(BooleanSupplier done) throws InterruptedException {
		for (int fetch = 0; fetch < 5 && !done.getAsBoolean(); fetch++) {
			if (fetch > 0) service.fetchTask.run();
			waitUntil(done);
		}
	}

	@Test
	public void feedPlanesInViewBecomeMarkersThatMoveAndGoWhenOldOrOutOfView() throws Exception {
		Path planes = Files.createTempFile("planes", ".json");
		Files.writeString(planes, "[" + plane("4CA7B2", now - 60, 51.48, -0.46) + "," + plane("400ABC", now - 60, 51.47, -0.45)
				+ "," + plane("A12345", now - 60, 40.6, -73.7) + "]");
		feed = new FeedServer(planes, planes);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_source_radarcape", true).putString("pref_source_rcaddress", feed.url("/planes.json"))
				.putBoolean("pref_map_showairports", true).commit();
		PPActivity activity = BehindLicence.openMainScreen().get();
		MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		renderer = (MapRenderer) map.googleMap.delegate.asBinder();
		service = BehindLicence.bindService(activity);

		// the map opens over Heathrow: the plane over New York is out of view
		fetchUntil(() -> markers().size() == 3);
		assertEquals("[400ABC, 4CA7B2, EGLL]", markers().keySet().toString());
		assertTrue(markers().get("4CA7B2").icon.getWidth() > markers().get("EGLL").icon.getWidth());
		assertEquals(new LatLng(51.48, -0.46), markers().get("4CA7B2").position);

		// 250 s later 4CA7B2 reports a new position; 400ABC has sent nothing since and is old
		TimeManager.timeOffset.set(250_000);
		Files.writeString(planes, "[" + plane("4CA7B2", now + 250, 51.49, -0.47) + "]");
		service.fetchTask.run();
		fetchUntil(() -> markers().size() == 2 && markers().get("4CA7B2").position.latitude == 51.49);
		assertEquals("[4CA7B2, EGLL]", markers().keySet().toString());
		assertEquals(new LatLng(51.49, -0.47), markers().get("4CA7B2").position);

		// the camera moves to Amsterdam: Heathrow's plane and airport leave the view, Schiphol comes in
		map.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.31, 4.76), 11), 1, null);
		waitUntil(() -> markers().keySet().toString().equals("[EHAM]"));
		assertEquals("[EHAM]", markers().keySet().toString());
	}

	@Test
	public void leftBeforeItsMapIsReadyTheMapKeepsThePositionItOpenedAt() {
		ActivityController<PPActivity> screen = BehindLicence.openMainScreen();
		PPActivity activity = screen.get();
		activity.showFragment(1, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Back to the map from the drawer; the app is left before the map reports ready.
		activity.showFragment(0, null);
		shadowOf(Looper.getMainLooper()).runOneTask();
		MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(map.isResumed());
		assertNull(map.googleMap);
		screen.pause();
		assertEquals(51.4775f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("PREF_LAT", 0), 0);
	}
}
