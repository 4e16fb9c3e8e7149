package app.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.ui.CameraOverlay;
import com.dorrinix.ppmobile.ui.PPActivity;
import com.dorrinix.ppmobile.util.FusedLocationService;
import com.dorrinix.ppmobile.util.MapBounds;
import com.dorrinix.ppmobile.util.PlaneSkyManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

import java.util.List;

/**
 * Camera view that draws planes over the live preview. It is aimed by the rotation vector sensor
 * and fed cursors from loader 5 once the first location fix of each resume arrives.
 */
public class SkyFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		LocationListener, SensorEventListener,
		GoogleApiClient.OnConnectionFailedListener, CameraOverlay.SizeListener {
	public Loader<Cursor> loader;

	public static int remapX;
	public static int remapY;

	public FusedLocationService locationService;
	public Camera camera;
	public CameraPreview preview;
	public PlaneSkyManager skyManager;
	public static CameraOverlay overlay;

	public SensorManager sensorManager;
	public Sensor rotationSensor;

	public boolean awaitingCursor;
	public boolean locationInitialized;
	/**
	 * 4x4 form. getRotationMatrixFromVector, remapCoordinateSystem and getOrientation all accept a
	 * 16-element matrix.
	 */
	public final float[] rotationMatrix = new float[16];
	/**
	 * Azimuth, pitch and roll. getOrientation fills them in radians, and onSensorChanged converts
	 * them to degrees.
	 */
	public final float[] orientation = new float[3];
	public double latitude, longitude, altitude;

	public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
		public Camera camera;
		public final SurfaceHolder holder;

		public CameraPreview (Context context, Camera camera) {
			super(context);
			this.camera = camera;

			holder = getHolder();
			holder.addCallback(this);
		}

		@Override
		public void surfaceCreated (SurfaceHolder holder) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
				// Also a camera that could not be opened again on resume
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed (SurfaceHolder holder) {}

		@Override
		public void surfaceChanged (SurfaceHolder holder, int format, int w, int h) {
			if (this.holder.getSurface() == null) {
				return;
			}
			try {
				// The preview must be stopped before its parameters change. A failure here is
				// ignored because the preview may not be running yet.
				camera.stopPreview();
			} catch (Exception e) {}

			try {
				camera.setPreviewDisplay(this.holder);
				Camera.Parameters p = camera.getParameters();

				// Match the preview to the screen orientation
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					// The camera image is landscape, so a portrait screen needs a 90 degree turn.
					camera.setDisplayOrientation(90);
				} else {
					camera.setDisplayOrientation(0);
				}

				skyManager.setFov(p.getVerticalViewAngle(), p.getHorizontalViewAngle());

				// Set the proper focus mode
				overlay.getClass(); // null check on the overlay
				List<String> list = p.getSupportedFocusModes();
				if (list != null) {
					// Prefers continuous video focus, then continuous picture, then auto. A camera
					// with none of them keeps its own focus mode.
					if (list.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					} else if (list.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					} else if (list.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
						p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					}
				}

				// Make sure width/height matches the view w/h
				List<Camera.Size> sizes = p.getSupportedPictureSizes();
				int[] screenSize = new int[] { getWidth(), getHeight() };
				int idx, minIdx = 0;
				double cVal, minVal = Double.MAX_VALUE;

				// Puts the longer screen side in index 0, since it is compared against each size's
				// width.
				if (screenSize[1] > screenSize[0]) {
					int tmp = screenSize[1];
					screenSize[1] = screenSize[0];
					screenSize[0] = tmp;
				}

				for (idx = 0; idx < sizes.size(); idx++) {
					// Score is |(w - W) * (h - H)| / (W * H), and the lowest wins. For a 1280x720
					// screen, 1600x900 scores 320 * 180 / 921600 = 0.0625. A size matching either
					// side exactly scores 0.
					cVal = (double)((sizes.get(idx).width - screenSize[0])
							* (sizes.get(idx).height - screenSize[1]))
							/ (screenSize[0] * screenSize[1]);
					cVal = Math.abs(cVal);
					if (cVal < minVal) {
						minVal = cVal;
						minIdx = idx;
					}
				}
				// With an empty size list this throws, and the catch below skips setParameters and
				// the preview restart.
				p.setPictureSize(sizes.get(minIdx).width,
						sizes.get(minIdx).height);

				// Set parameters
				camera.setParameters(p);
				// Start preview
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader (final int id,
			final Bundle args) {
		// Every id gets the sky manager's one cursor loader.
		return skyManager.getCursorLoader();
	}

	/**
	 * Updates the planes with new cursor data
	 */
	@Override
	public void onLoadFinished (final Loader<Cursor> loader, final Cursor data) {
		/* Skip updates while not resumed */
		if (!isResumed()) {
			return;
		}
		// 5 is the plane loader id
		if (loader.getId() == 5 && awaitingCursor) {
			skyManager.updatePlanes(data);
		}
	}

	@Override
	public void onLoaderReset (final Loader<Cursor> loader) {
		// When loader 5 is reset, its cursor is no longer used and the planes are cleared.
		if (loader.getId() == 5) {
			skyManager.updatePlanes(null);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Toast.makeText(
			getActivity(),
			getString(R.string.msg_loc_failed) + ": " + connectionResult.toString(),
			Toast.LENGTH_SHORT
		).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
		// Get a reference to the rotation vector sensor
		if (sensorManager != null) {
			rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		}
		if (rotationSensor == null) {
			Toast.makeText(
					getActivity(),
					getString(R.string.msg_sensor_rotation),
					Toast.LENGTH_LONG
			).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		// inflate and return the layout
		View v = inflater.inflate(R.layout.sky_fragment, container, false);
		// Instantiate the sky manager
		skyManager = new PlaneSkyManager(getActivity());
		// Get the camera overlay instance
		overlay = (CameraOverlay)v.findViewById(R.id.sky_overlay);
		overlay.setSizeListener(this);
		// Register the overlay as a listener for plane creation
		skyManager.setPlaneListener(overlay);

		// Get the correct rotation parameters from the display
		int rotation = ((WindowManager)getActivity().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay()
				.getRotation();
		// Rotation 0 and every other rotation (90, 180, 270) get different axis pairs, so
		// orientation is reported for the camera looking out of the back.
		if (rotation == Surface.ROTATION_0) {
			remapX = SensorManager.AXIS_X;
			remapY = SensorManager.AXIS_Z;
		} else {
			remapX = SensorManager.AXIS_MINUS_Y;
			remapY = SensorManager.AXIS_X;
		}

		// Release any previous camera
		releaseCamera();
		// Get the camera instance
		try {
			// Camera.open returns null when there is no back-facing camera. A thrown exception
			// also leaves camera null, and then no preview is added.
			camera = Camera.open();
		} catch (Exception e){
			e.printStackTrace();
		}
		// Check for the camera to see if we launch the preview
		if (camera != null) {
			preview = new CameraPreview(getActivity().getBaseContext(), camera);
			FrameLayout placeholder = (FrameLayout)v.findViewById(R.id.camera_preview);
			placeholder.addView(preview);
		}
		return v;
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		// Frees the camera for other apps once the fragment is gone.
		releaseCamera();
	}

	@Override
	public void onLocationChanged (Location location) {
		// Callback here onto the PPActivity
		latitude  = location.getLatitude();
		longitude = location.getLongitude();

		PPActivity parentActivity = (PPActivity)getActivity();
		if (parentActivity != null) {
			parentActivity.service.setPosition(location.getLatitude(), location.getLongitude());
		}
		if (location.hasAltitude()) {
			altitude = location.getAltitude();
		}
		// Only the first fix after each resume sets the bounds and starts the loader. Later fixes
		// only update position and altitude.
		if (!locationInitialized) {
			// Bounding box around the current location
			double scale = 1.44567 / Math.cos(Math.toRadians(latitude));
			MapBounds bounds = new MapBounds(
					latitude + 1.44567, longitude + scale,
					latitude - 1.44567, longitude - scale);
			/* Callback back onto the PPActivity and start the cursor loads */
			((PPActivity)getActivity()).service.updateBounds(bounds);
			skyManager.setLoc(latitude, longitude);
			skyManager.setAlt(altitude);
			// From here on, onLoadFinished passes cursors for id 5 to the sky manager.
			awaitingCursor = true;

			// loader is null until the first fix after creation. Later resumes take the second
			// branch with the same id 5.
			if (loader == null) {
				loader = getLoaderManager().initLoader(
						5, null, this);
			}	else {
				loader = getLoaderManager().restartLoader(
						5, null, this);
			}
			locationInitialized = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Restore the activity's orientation and toolbar
		PPActivity parentActivity = (PPActivity)getActivity();
		if (parentActivity != null) {
			// Undoes what onResume set: free orientation and a visible toolbar.
			parentActivity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			parentActivity.setToolbarVisible(true);
		}
		// Detach the sensorManager listener
		if (sensorManager != null) {
			// Stops sensor updates while the fragment is not in front.
			sensorManager.unregisterListener(this);
		}
		// Stop location services
		if (locationService != null) {
			locationService.stop();
		}
		// Stop the prediction timer; the first load after the next resume starts it again
		skyManager.onPause();
		// Free the camera for other apps; onResume opens it again
		releaseCamera();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cleared so the first fix after this resume rebuilds the bounds and reloads the planes.
		awaitingCursor = false;
		locationInitialized = false;

		/* Hide the info view and the toolbar */
		PPActivity parentActivity = (PPActivity)getActivity();
		if (parentActivity != null) {
			parentActivity.setInfoEnabled(false);
			parentActivity.setToolbarVisible(false);
			overlay.setActionBarOffset (0);
		}
		// Reread any preference settings
		if (skyManager != null) {
			skyManager.readPlaneSettings();
		}
		skyManager.clearMarkers();

		// Start location services
		if (locationService == null) {
			// Created once with a 10 s update interval and 5 s fastest interval, then started
			// again on every resume.
			locationService = new FusedLocationService(getActivity())
				.setInterval	  (10000L)
				.setFastestInterval (5000L)
				.setLocationListener(this)
				.setConnectionFailedListener(this);
		}
		if (locationService != null) {
			locationService.start();
		}
		// Open the camera that onPause released and restart its preview
		if (camera == null && preview != null) {
			try {
				camera = preview.camera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (camera != null && preview.holder.getSurface().isValid()) {
				preview.surfaceCreated(preview.holder);
			}
		}
		if (sensorManager != null) {
			sensorManager.registerListener(
					this,
					rotationSensor,
					SensorManager.SENSOR_DELAY_GAME
			);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the rotation vector is handled. Any other sensor event is ignored.
		if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
			return;
		}
		SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
		// Re-map coordinate system
		SensorManager.remapCoordinateSystem(rotationMatrix, remapX, remapY, rotationMatrix);
		// Get the orientation of the device
		SensorManager.getOrientation(rotationMatrix, orientation);
		// Convert from radians to degrees
		orientation[0] = (float)Math.toDegrees(orientation[0]);
		orientation[1] = (float)Math.toDegrees(orientation[1]);
		orientation[2] = (float)Math.toDegrees(orientation[2]);
		// Give to sky manager, then marker
		skyManager.setOrientation (orientation);
		// The same array goes to both consumers, so order matters: the sky manager gets pitch as
		// measured, the overlay gets it negated.
		orientation[1] = -1 * orientation[1];
		overlay.setMarker(orientation);
	}

	public final void releaseCamera () {
		// The preview is stopped before release, and camera is nulled, so a second call does
		// nothing.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (preview != null) {
			preview.destroyDrawingCache();
			// The preview view stays, but it no longer points at the released camera.
			preview.camera = null;
		}
	}
}
