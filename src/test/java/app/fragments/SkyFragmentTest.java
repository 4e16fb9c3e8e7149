/*
 * Exercises SkyFragment, reached through the main screen's drawer, against Robolectric's camera,
 * sensor manager and location manager. Plane data comes from a FeedServer that serves a temporary
 * JSON file. openSky points the preferences at the feed and opens the sky; showPreview sets the
 * camera's view angles and drives the surface callbacks; fixAndAim simulates a GPS fix, waits for
 * `stored` markers and sends a rotation vector. Tests call these in that order, because fixAndAim
 * uses the fragment's sensor and the overlay points depend on the preview's view angles. tearDown
 * destroys the bound service and stops the feed.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.dorrinix.ppmobile.BehindLicence;
import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.service.PPService;
import com.dorrinix.ppmobile.ui.CameraOverlay;
import com.dorrinix.ppmobile.ui.PPActivity;
import com.dorrinix.ppmobile.util.FilterModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FeedServer;

/** The sky view through the drawer, Robolectric's camera, sensor and location, and the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SkyFragmentTest.ShownSurfaceView.class)
public class SkyFragmentTest {
	/** The display system hands a created surface to the preview's holder. */
	@Implements(SurfaceView.class)
	public static class ShownSurfaceView extends ShadowSurfaceView {
		/**
		 * The Surface is made once with the holder, so every getSurface call returns that same
		 * instance.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			private final Surface surface = new Surface();

			@Override
			public Surface getSurface() {
				return surface;
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	// Device at 51N 0E on the ground, aimed at 350 degrees and up atan(0.1).
	private static final double AIM = Math.toDegrees(Math.atan(0.1));
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Seconds since the epoch, written as "uti" into each plane record so every record carries the
	 * test's start time.
	 */
	private final long now = System.currentTimeMillis() / 1000;
	private FeedServer feed;
	private PPService service;
	private ActivityController<PPActivity> screen;
	private PPActivity activity;
	private SkyFragment sky;
	/**
	 * The number of markers the sky manager must hold before fixAndAim aims the device: four by
	 * default, and two in the filter test, where only the planes inside the altitude band remain.
	 */
	private int stored = 4;

	@After
	public void tearDown() {
		// Both are set only inside openSky, so either can still be null if a test fails before
		// openSky reaches them.
		if (service != null) service.onDestroy();
		if (feed != null) feed.stop();
	}

	private String plane(String hex, String fli, String reg, double lat, double alt, double speed) {
		// The fli and reg keys are left out entirely when null, while an empty fli is still
		// written as "", as 400A02 uses. lon and trk are always 0, so every plane lies on the
		// prime meridian due north or south of the fix.
		return "{\"uti\":" + now + ",\"hex\":\"" + hex + "\"" + (fli != null ? ",\"fli\":\"" + fli + "\"" : "")
				+ (reg != null ? ",\"reg\":\"" + reg + "\"" : "") + ",\"lat\":" + lat + ",\"lon\":0,\"alt\":" + alt
				+ ",\"spd\":" + speed + ",\"trk\":0}";
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 400 rounds of 25 ms, about 10 seconds, idling the main looper each round
		// so posted results get delivered. On timeout it returns quietly and leaves the following
		// asserts to fail.
		for (int i = 0; i < 400 && !done.getAsBoolean(); ++i) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the sky from the drawer, with the planes fed from the feed stand-in. */
	private void openSky(boolean rotationSensor) throws Exception {
		// Runs AsyncTasks inline on the calling thread, so work the fragment starts in the
		// background is done before execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		if (rotationSensor) {
			// The rotation vector sensor is added only when asked; without it the fragment shows
			// the msg_sensor_rotation toast that withoutRotationSensorAToastSaysSo checks.
			shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
					.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
		}
		Path planes = Files.createTempFile("planes", ".json");
		// North: 34.5 miles away at 18241 ft (elevation atan(0.1)) and 36482 ft (atan(0.2)), 17.3 miles away
		// at 2000 ft standing still; and south, behind the camera.
		Files.writeString(planes, "[" + plane("400A01", "BAW1", "G-AAAA", 51.5, 18241, 10) + ","
				+ plane("400A02", "", "G-CCCC", 51.25, 2000, 0) + "," + plane("400A03", null, null, 51.5, 36482, 10) + ","
				+ plane("400A04", "EZY4", null, 50.7, 18241, 10) + "]");
		// The preference points the Radarcape source at the feed's /planes.json URL. commit writes
		// it synchronously, so the screen opened next already reads it.
		feed = new FeedServer(planes, planes);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_source_radarcape", true)
				.putString("pref_source_rcaddress", feed.url("/planes.json")).commit();

		screen = BehindLicence.openMainScreen();
		activity = screen.get();
		service = BehindLicence.bindService(activity);
		ListView drawer = activity.findViewById(R.id.left_drawer_child);
		// Drawer item 2 opens the sky; the adapter builds the item view because performItemClick
		// takes one.
		drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
		// Idling lets the fragment transaction commit before the content frame is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		sky = (SkyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The camera reports its view angles, and the display system creates and sizes the surface. */
	private void showPreview() {
		// The angles are set before the surface callbacks so the fragment reads 60 and 45 when the
		// preview starts. backCameraPreviewIsSetUp then finds them swapped, mHorzFov 45 and
		// mVertFov 60, because the screen is portrait.
		Camera.Parameters p = sky.camera.getParameters();
		p.set("horizontal-view-angle", "60");
		p.set("vertical-view-angle", "45");
		sky.camera.setParameters(p);
		ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) sky.preview.holder;
		// surfaceCreated goes to every registered callback first, then surfaceChanged with the
		// preview's own size, the order a real surface follows.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, sky.preview.getWidth(), sky.preview.getHeight());
	}

	private void fixAndAim() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51);
		fix.setLongitude(0);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The aim is sent only once every expected plane has a marker, so the overlay places all
		// of them in a single pass.
		waitUntil(() -> sky.skyManager.planeMarkerMap.size() == stored);
		// Rotation vector of a portrait device turned to heading -10 about the vertical after tipping its
		// back camera up from the floor by 90 + AIM degrees about its x axis.
		double a = Math.toRadians(10) / 2, t = Math.toRadians(90 + AIM) / 2;
		// q is the unit quaternion (x, y, z, w) of a turn of 2a = 10 degrees about the vertical
		// composed with a tilt of 2t about the device x axis. AIM is about 5.71 degrees, so t is
		// about 47.86 degrees, and the overlay reads a heading of 350.
		float[] q = {(float) (Math.cos(a) * Math.sin(t)), (float) (Math.sin(a) * Math.sin(t)),
				(float) (Math.sin(a) * Math.cos(t)), (float) (Math.cos(a) * Math.cos(t))};
		shadowOf(sky.sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sky.rotationSensor).setValues(q).setTimestamp(1).build());
	}

	/** Where a plane due north, dLat degrees away at alt feet, stands on the screen: the camera's view angles
	 * are 45 degrees across the portrait screen and 60 degrees up it. */
	private static void assertPoint(CameraOverlay overlay, String label, int color, double dLat, double alt) {
		int i = overlay.planeLabels.indexOf(label);
		float w = overlay.getWidth(), h = overlay.getHeight();
		// Elevation is the height in miles over the ground distance, which is dLat in radians
		// times a 3959-mile radius. For BAW1, 18241/5280 ≈ 3.455 miles over 0.5 degrees ≈ 34.55
		// miles gives atan(0.1), so el is 0 and the plane sits at mid-height. For 400A03,
		// atan(0.2) ≈ 11.31 minus 5.71 puts it about 5.6 degrees above the centre.
		double el = Math.toDegrees(Math.atan(alt / 5280 / Math.toRadians(dLat) / 3959)) - AIM;
		// Every plane is due north while the camera faces 350, so each lies 10 degrees right of
		// centre, which is 10 × w/45 pixels past w/2.
		assertEquals(w / 2 + 10 * w / 45, overlay.planePoints.get(i).x, 0.5);
		assertEquals(h / 2 - el * h / 60, overlay.planePoints.get(i).y, 0.5);
		assertEquals(color, (int) overlay.planeColors.get(i));
	}

	@Test
	public void backCameraPreviewIsSetUp() throws Exception {
		openSky(true);
		assertEquals(activity.findViewById(R.id.camera_preview), sky.preview.getParent());
		showPreview();
		assertTrue(shadowOf(sky.camera).isPreviewing());
		assertEquals(sky.preview.holder, shadowOf(sky.camera).getPreviewDisplay());
		assertEquals(90, shadowOf(sky.camera).getDisplayOrientation());
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, sky.camera.getParameters().getFocusMode());
		// The portrait screen's width spans the camera's vertical angle.
		assertEquals(45, sky.skyManager.mHorzFov, 0);
		assertEquals(60, sky.skyManager.mVertFov, 0);
	}

	@Test
	public void aFixedFocusCameraKeepsItsFocusModeAndPreviews() throws Exception {
		openSky(true);
		Camera.Parameters p = sky.camera.getParameters();
		// Offering only FIXED checks that the fragment keeps a fixed focus rather than the auto
		// mode the previous test sees.
		shadowOf(p).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_FIXED);
		p.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
		sky.camera.setParameters(p);
		showPreview();
		assertEquals(Camera.Parameters.FOCUS_MODE_FIXED, sky.camera.getParameters().getFocusMode());
		assertTrue(shadowOf(sky.camera).isPreviewing());
	}

	@Test
	public void planesInViewGetCircleLabelAndColourWhereTheyStand() throws Exception {
		openSky(true);
		showPreview();
		fixAndAim();
		CameraOverlay overlay = SkyFragment.overlay;
		// 350 is the heading carried by the quaternion fixAndAim sends, a turn of -10 degrees.
		assertEquals(350, overlay.orientation[0], 0.01);
		// EZY4 is behind the camera.
		assertEquals(3, overlay.planePoints.size());
		assertPoint(overlay, "BAW1", 0xFF00FFFF, 0.5, 18241);
		assertPoint(overlay, "G-CCCC", 0xFF0000AA, 0.25, 2000);
		assertPoint(overlay, "400A03", 0xFFFFAA00, 0.5, 36482);
	}

	@Test
	public void beforeAnyPlanesTheCentreSquareStaysAnOutline() throws Exception {
		openSky(true);
		CameraOverlay overlay = SkyFragment.overlay;
		overlay.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// The next pass draws the square with the outline style and the wide halo.
		assertEquals(Paint.Style.STROKE, overlay.paint.getStyle());
		// The halo's stroke is 6 units scaled by the overlay's density.
		assertEquals(6 * overlay.density, overlay.shadowPaint.getStrokeWidth(), 0);
	}

	@Test
	public void filtersLeaveOutPlanesWhenOn() throws Exception {
		FilterModel filters = new FilterModel();
		filters.setAlt(10000, 30000);
		FilterModel.setFiltersToFile(app, filters);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_filters_enabled", true).commit();
		// The 10000 to 30000 ft band keeps BAW1 and EZY4 at 18241 ft and drops G-CCCC at 2000 ft
		// and 400A03 at 36482 ft, so two markers are awaited. EZY4 is behind the camera, which
		// leaves BAW1 as the only label.
		stored = 2;
		openSky(true);
		showPreview();
		fixAndAim();
		assertEquals(List.of("BAW1"), SkyFragment.overlay.planeLabels);
	}

	@Test
	public void withoutRotationSensorAToastSaysSo() throws Exception {
		openSky(false);
		assertEquals(app.getString(R.string.msg_sensor_rotation), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingStopsCameraSensorAndUpdates() throws Exception {
		openSky(true);
		showPreview();
		fixAndAim();
		Camera camera = sky.camera;
		assertTrue(sky.skyManager.mTimerHandler.hasCallbacks(sky.skyManager.mTimer));
		ListView drawer = activity.findViewById(R.id.left_drawer_child);
		// Drawer item 0 replaces the sky. Leaving must release the camera, drop the sensor
		// listener and cancel the update timer.
		drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shadowOf(camera).isReleased());
		assertFalse(shadowOf(sky.sensorManager).hasListener(sky));
		assertFalse(sky.skyManager.mTimerHandler.hasCallbacks(sky.skyManager.mTimer));
		// A later fix at 52 N must not reach the fragment that was left, so its latitude stays at
		// the 51 set by fixAndAim.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(51, sky.latitude, 0);
	}

	@Test
	public void pausingFreesTheCameraAndStopsUpdatesUntilResumed() throws Exception {
		openSky(true);
		showPreview();
		fixAndAim();
		Camera camera = sky.camera;
		// Pausing alone, without leaving the fragment, must also release the camera and cancel the
		// timer.
		screen.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(sky.skyManager.mTimerHandler.hasCallbacks(sky.skyManager.mTimer));

		// Unbound at the pause, the service goes; onResume binds a new one before the sky resumes.
		service.onDestroy();
		service = BehindLicence.bindService(activity);
		screen.resume();
		// The camera is read afresh from sky.camera, since the one held before the pause was
		// released; it needs its surface callbacks again before it previews.
		showPreview();
		assertTrue(shadowOf(sky.camera).isPreviewing());
		fixAndAim();
		assertTrue(sky.skyManager.mTimerHandler.hasCallbacks(sky.skyManager.mTimer));
	}
}
