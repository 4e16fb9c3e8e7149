/*
 * Runs PPService against a local FeedServer holding a temporary file of three planes and checks
 * what it leaves in PlaneProvider. One test lets the service fetch JSON after a bounds change, one
 * adds a text request by hand, and one calls storeAndPurge directly. Volley parses on its own
 * thread, so tests wait with waitUntil while draining the main looper. Before each test the time
 * stamp is set and the file written; after it the service is destroyed and the server stopped.
 */
package com.dorrinix.ppmobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.dorrinix.ppmobile.provider.PlaneProvider;
import com.dorrinix.ppmobile.util.MapBounds;
import com.dorrinix.ppmobile.util.PlaneInfo;
import com.dorrinix.ppmobile.util.TimeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class PPServiceTest {
	private FeedServer feed;
	private PPService service;
	/**
	 * Epoch seconds, the unit of the "uti" field and of PlaneInfo times.
	 */
	private final long now = System.currentTimeMillis() / 1000;
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Before
	public void setUp() throws Exception {
		// A time query was just made, so none goes to the outside time server.
		TimeManager.timeStamp = System.currentTimeMillis();
		// The first plane is over southern England, the second over Ireland with a null "vrt" and
		// extra source fields, and the third over New York with an empty "squ".
		Path planes = Files.createTempFile("planes", ".json");
		Files.writeString(planes, "[{\"uti\":" + now + ",\"hex\":\"43C001\",\"fli\":\"RCH101\",\"lat\":51.5,\"lon\":-0.5,"
				+ "\"alt\":12000,\"spd\":300.5,\"trk\":90,\"org\":\"EGLL\",\"des\":\"LFPG\",\"typ\":\"C17\",\"reg\":\"ZZ171\",\"squ\":\"7700\",\"vrt\":-640},"
				+ "{\"uti\":" + now + ",\"hex\":\"4CA123\",\"fli\":\"EIN22\",\"lat\":53.4,\"lon\":-6.3,\"alt\":3000,\"spd\":180,\"trk\":270,"
				+ "\"typ\":\"A320\",\"reg\":\"EI-ABC\",\"squ\":\"1234\",\"vrt\":null,\"src\":\"3\",\"shr\":\"AB\",\"shv\":2},"
				+ "{\"uti\":" + now + ",\"hex\":\"A12345\",\"fli\":\"UAL1\",\"lat\":40.6,\"lon\":-73.8,\"alt\":5000,\"spd\":250,\"trk\":45,\"typ\":\"B744\",\"squ\":\"\"}]");
		// The same file is passed twice; both fetching tests read these three records from it.
		feed = new FeedServer(planes, planes);
	}

	@After
	public void tearDown() {
		// service stays null when a test fails before assigning it.
		if (service != null) service.onDestroy();
		feed.stop();
	}

	/**
	 * Rows come back in icao order, which the list and row assertions rely on.
	 */
	private Cursor query(Uri uri) {
		return resolver.query(uri, null, null, null, "icao");
	}

	private List<String> icaos() {
		List<String> icaos = new ArrayList<>();
		try (Cursor c = query(PlaneProvider.PLANES_URI)) {
			while (c.moveToNext()) icaos.add(c.getString(c.getColumnIndex("icao")));
		}
		return icaos;
	}

	// Volley parses on its network thread and delivers on the main looper.
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 400 rounds of 25 ms, about ten seconds, then it returns without failing and the
		// assertions that follow report the failure.
		for (int i = 0; i < 400 && !done.getAsBoolean(); ++i) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void jsonSourceRowsLandInPlanesTableAndMarkers() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_source_radarcape", true)
				.putString("pref_source_rcaddress", feed.url("/planes.json")).commit();
		PPService created = Robolectric.buildService(PPService.class).create().get();
		// The binder hands back the service instance the test then uses.
		service = ((PPService.LocalBinder) created.onBind(new Intent())).getService();
		// Rows are inserted one by one on Volley's thread before the purge; the request finishes after both.
		AtomicBoolean finished = new AtomicBoolean();
		String[] url = {null};
		// The URL is kept from the finished event because the request is built inside the service.
		service.requestQueue.addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
				url[0] = request.getUrl();
				finished.set(true);
			}
		});
		// The first argument ends up as latmax and the last as lonmin; the New York plane at 40.6,
		// -73.8 lies outside.
		service.updateBounds(new MapBounds(60, 10, 45, -10));

		waitUntil(finished::get);
		// The GET request carries the bounds in its address.
		Uri sent = Uri.parse(url[0]);
		assertEquals("/planes.json", sent.getPath());
		assertEquals("60.0", sent.getQueryParameter("latmax"));
		assertEquals("-10.0", sent.getQueryParameter("lonmin"));
		// The plane over New York is outside the bounds and purged.
		assertEquals(List.of("43C001", "4CA123"), icaos());
		// The table view adds route, country and military columns; its first row is 43C001.
		try (Cursor c = query(PlaneProvider.TABLE_URI)) {
			c.moveToFirst();
			assertEquals("EGLL-LFPG", c.getString(c.getColumnIndex("route")));
			assertEquals("United Kingdom", c.getString(c.getColumnIndex("Country")));
			assertEquals(1, c.getInt(c.getColumnIndex("IsMilitary")));
			assertEquals(-640, c.getInt(c.getColumnIndex("vspeed")));
			assertEquals(15, c.getInt(c.getColumnIndex("origin")));
			c.moveToNext();
			assertEquals("Ireland", c.getString(c.getColumnIndex("Country")));
		}
		try (Cursor c = query(PlaneProvider.MARKERS_URI)) {
			c.moveToFirst();
			// In the marker view the first row carries "$T" and the altitude 12000 from the feed.
			assertEquals("$T", c.getString(c.getColumnIndex("MarkerId")));
			assertEquals(12000, c.getDouble(c.getColumnIndex("altitude")), 0);
		}
	}

	@Test
	public void textRequestParsesTheStandinLines() throws Exception {
		service = Robolectric.buildService(PPService.class).create().get();
		// Bounds are set directly and the request is added by hand, so only this request runs.
		service.bounds = new MapBounds(60, 10, 45, -10);
		PPService.PlaneResult[] result = {null};
		service.requestQueue.add(service.new PlaneTextRequest(feed.url("/planes.txt"),
				r -> result[0] = r, null, e -> fail(e.toString())));

		waitUntil(() -> result[0] != null);
		assertEquals(List.of("43C001", "4CA123"), icaos());
		try (Cursor c = query(PlaneProvider.PLANES_URI)) {
			c.moveToFirst();
			assertEquals("RCH101", c.getString(c.getColumnIndex("flightno")));
			assertEquals("EGLL-LFPG", c.getString(c.getColumnIndex("route")));
			assertEquals(-640, c.getInt(c.getColumnIndex("vspeed")));
			// The "7700" string is stored as the number 7700.
			assertEquals(7700, c.getInt(c.getColumnIndex("squawk")));
			c.moveToNext();
			assertEquals(3, c.getInt(c.getColumnIndex("origin")));
			assertEquals("AB", c.getString(c.getColumnIndex("sharers")));
			assertEquals(2, c.getInt(c.getColumnIndex("sharevod")));
			assertEquals(-6.3, c.getDouble(c.getColumnIndex("longitude")), 1e-9);
		}
	}

	private static PlaneInfo plane(String icao, double lat, double lon, long time) {
		PlaneInfo info = new PlaneInfo();
		info.setICAO(icao);
		info.setLat(lat);
		info.setLon(lon);
		info.setTime((int) time);
		return info;
	}

	@Test
	public void purgeDropsOldRowsAndRowsOutsideBoundsAcrossTheDateLine() throws Exception {
		service = Robolectric.buildService(PPService.class).create().get();
		// East -170 is less than west 170, so the box crosses the date line: 175 and -175 are
		// inside, 0 is not, and latitude 65 is above 60.
		service.bounds = new MapBounds(60, -170, 40, 170);
		List<PlaneInfo> planes = new ArrayList<>(List.of(plane("000001", 50, 175, now), plane("000002", 50, -175, now),
				plane("000003", 50, 0, now), plane("000004", 65, 175, now), plane("000005", 50, 178, now - 301)));
		// 000005 sits inside the box but is 301 seconds old, and the test expects it dropped along
		// with the out-of-bounds rows.
		PPService.storeAndPurge(service, planes);
		assertEquals(List.of("000001", "000002"), icaos());
	}
}
