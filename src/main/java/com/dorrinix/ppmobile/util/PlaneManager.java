/*
 * Keeps a map of aircraft markers in step with rows from the plane content provider, predicting
 * positions between reports. updatePlanes starts a CursorLoadTask that merges cursor rows into
 * planeMarkerMap, keyed by ICAO. When it finishes it runs mTimer, which starts a MarkerUpdateTask
 * to build marker options off the UI thread; its onPostExecute runs updateMap to add, move,
 * restyle or remove markers. While prediction is on, mTimer reposts itself each second, so
 * positions advance between loads. planeMarkerMap is shared by these tasks and the UI thread, and
 * onPause stops the cycle and clears every marker.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import app.data.PlaneRecord;
import app.map.model.RemoteCallFailedException;

import com.dorrinix.ppmobile.provider.PlaneProvider;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import playservices.maps.BitmapDescriptorFactory;
import playservices.maps.GoogleMap;

public class PlaneManager {
	public static final String TAG = PlaneManager.class.getSimpleName();

	public static final TimeManager timeManager = TimeManager.get();

	public Context context;

	public GoogleMap mMap;

	/**
	 * Static, so one load is in flight across every PlaneManager; starting or cancelling one
	 * affects them all.
	 */
	public static CursorLoadTask queryPlanes;
	/**
	 * Concurrent map, so the background tasks and updateMap can walk and change it at once without
	 * ConcurrentModificationException.
	 */
	public final Map<String, PlaneRecord> planeMarkerMap;
	public MapBounds mapBounds;

	/**
	 * Every row from getCursorLoader must satisfy this; any filter clause is ANDed onto it.
	 */
	public static final String whereHasPosition = "latitude!=0 AND longitude!= 0";

	public int mTimeout = 300; // timeout for planes in planeMarkerMap (sec)

	public boolean mPredict = true; // predict plane positions

	public int mPredictAlt = 3000; // altitude for prediction

	public boolean mFlarm = true; // show flarm objects

	public boolean mFilter = false; // filter objects

	public final PlaneIconCache planeIconCache;
	public final PlaneSelection mSel;
	public String mCurrIcon;
	/**
	 * True while the plane named by mCurrIcon still needs its info window reopened (see
	 * setInitialItem).
	 */
	public boolean mFirst = false;

	public static final String[] selectionIcaoLatLng = new String[] {
			"icao", "registration",
			"time", "latitude",
			"longitude", "altitude",
			"heading", "speed",
			"origin", "route",
			"vspeed", "type",
			"squawk", "MarkerId",
			"flightno", "Interested" };

	public static interface PlaneSelection {

		public void setSelNone();

	}

	public PlaneManager(Context cxt, GoogleMap map, PlaneSelection sel) {
		context = cxt;
		mMap = map;
		mSel = sel;
		planeMarkerMap = new ConcurrentHashMap<String, PlaneRecord>();
		planeIconCache = new PlaneIconCache(context);

		// Runs before mTimerHandler is assigned; it reads only the icon cache, context and
		// preferences.
		readPlaneSettings();

		mTimerHandler = new Handler(); // handler for the update timer
	}

	/**
	 * Merges one cursor of plane rows into planeMarkerMap on a background thread. Existing records
	 * are updated in place and flagged modified, so MarkerUpdateTask redraws their icons.
	 */
	public class CursorLoadTask extends AsyncTask<Cursor, Void, Void> {
		public PlaneRecord plane;

		@Override
		public Void doInBackground(Cursor... param) {
			Cursor c = param[0];

			if (isCancelled() || c == null)
				return null;

			final int colIcao = c.getColumnIndex("icao");
			final int colReg = c
					.getColumnIndex("registration");
			final int colTime = c.getColumnIndex("time");
			final int colLat = c.getColumnIndex("latitude");
			final int colLon = c.getColumnIndex("longitude");
			final int colAlt = c.getColumnIndex("altitude");
			final int colHead = c.getColumnIndex("heading");
			final int colSpeed = c.getColumnIndex("speed");
			final int colRoute = c.getColumnIndex("route");
			final int colVspeed = c.getColumnIndex("vspeed");
			final int colType = c.getColumnIndex("type");
			final int colSquawk = c.getColumnIndex("squawk");
			final int colMarkerId = c
					.getColumnIndex("MarkerId");
			final int colFlightNo = c
					.getColumnIndex("flightno");
			final int colRep = c.getColumnIndex("origin");
			final int colInt = c
					.getColumnIndex("Interested");

			// Also checks cancellation each row, so a newer load or bounds change stops this merge
			// early.
			while (c.moveToNext() && !isCancelled()) {
				if (!mFlarm && c.getInt(colRep) == 14) // origin == FLARM
					continue;

				String key = c.getString(colIcao);
				boolean newMarker = false, checkTime = false;

				plane = planeMarkerMap.get(key);

				if (plane == null) {
					newMarker = true;
				}

				if (!newMarker) {
					// Only a strictly newer report time overwrites a known plane; an equal or
					// older row is ignored.
					checkTime = (plane.getTime() < c.getInt(colTime));
				}

				if (newMarker || checkTime) {
					if (newMarker) {
						plane = new PlaneRecord();
					}

					plane.setICAO(c.getString(colIcao));
					plane.setReg(c.getString(colReg));
					plane.setLat(c.getDouble(colLat));
					plane.setLon(c.getDouble(colLon));
					plane.setAlt(c.getDouble(colAlt));
					plane.setTime(c.getInt(colTime));
					plane.setHead(c.getDouble(colHead));
					plane.setSpeed(c.getDouble(colSpeed));
					plane.setRoute(c.getString(colRoute));
					plane.setVspeed(c.getInt(colVspeed));
					plane.setType(c.getString(colType));
					plane.setSquawk(c.getInt(colSquawk));

					// marker ids of the form "$A".."$Z" map to symbols 1..26
					int symbol;
					// Examples: null column gives 27, "$c" gives 'C' - 'A' + 1 = 3, and any other
					// string such as "X1" gives 0.
					if (c.isNull(colMarkerId)) {
						symbol = 27;
					} else {
						symbol = 0;
						String markerId = c.getString(colMarkerId);
						try {
							if (!TextUtils.isEmpty(markerId)
									&& markerId.matches("(?i)\\$[A-Z]")) {
								symbol = markerId.toUpperCase(Locale.US).charAt(1) - 'A' + 1;
							}
						} catch (NumberFormatException e) {
							symbol = 0;
						}
					}
					plane.setSymbol(symbol);
					plane.setFlightNo(c.getString(colFlightNo));
					plane.setRep(c.getInt(colRep));
					plane.setMod(true);

					// Per-second deltas are fixed here at load time; predictPositions later scales
					// them by elapsed seconds.
					double[] predict = predictStep(plane.getLat(),
							plane.getSpeed(), plane.getHead(), plane.getAlt());

					plane.setDLat(predict[0]);
					plane.setDLon(predict[1]);

					plane.setInterested(c.getInt(colInt) > 0);

					if (newMarker) {
						planeMarkerMap.put(key, plane);
					}
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// A cancelled task does not restart the marker timer; the next updatePlanes does.
			if (!isCancelled()) {
				// create or update map and associated currItem
				mTimer.run();
			}
		}
	}

	/**
	 * Builds or refreshes cached MarkerOptions for each live plane off the UI thread, then hands
	 * over to updateMap on the UI thread.
	 */
	public class MarkerUpdateTask extends AsyncTask<Void, Void, Void> {
		@Override
		public Void doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}

			int currTime = (int) (timeManager.currentTimeMillis() / 1000L);
			int cutoffTime = currTime - mTimeout;

			for (Entry<String, PlaneRecord> entry : planeMarkerMap.entrySet()) {
				if (isCancelled()) return null;

				PlaneRecord plane = entry.getValue();

				// skip planes older than the timeout
				if (plane.getTime() < cutoffTime) {
					continue;
				}

				MarkerOptions cachedOptions = plane.getMarkerOptions();
				if (cachedOptions == null) {
					plane.setMarkerOptions(new MarkerOptions());
					cachedOptions = plane.getMarkerOptions();
					// title, centered anchor and flat marker
					cachedOptions.title(plane.getICAO());
					cachedOptions.anchor(0.5F, 0.5F);
					cachedOptions.flat(true);
				}

				LatLng latlng = predictPositions(plane.getLat(),
						plane.getLon(), plane.getDLat(), plane.getDLon(),
						plane.getAlt(), plane.getTime(), currTime);
				if (latlng == null) {
					throw new IllegalArgumentException("latlng cannot be null - a position is required.");
				}
				cachedOptions.position(latlng);

				// The icon is redrawn only when missing or when a load changed the plane;
				// updateMap clears the modified flag after pushing it.
				if (cachedOptions.getIcon() == null || plane.getMod()) {
					// optimization - cache of specific ICON number
					// so do not have to recomputed always
					int iconkey = (plane.getSymbol() << PlaneIconCache.TYPE_OFFSET)
							| ((plane.getVspeed() > 0 ? 1 : (plane.getVspeed() < 0 ? 2 : 0)) << PlaneIconCache.CLIMB_OFFSET)
							| ((plane.getAlt() < 2500 ? 1 : (Math.min(2 + (int) (Math
									.floor(plane.getAlt() / 5000)), 14))) << PlaneIconCache.ALT_OFFSET)
							| (int) (Math.round(plane.getHead() / 6.0) << PlaneIconCache.HDG_OFFSET)
							| (plane.getRep() == 9.0 ? PlaneIconCache.MLAT_MASK : 0)
							| (plane.getInterested() ? PlaneIconCache.INTEREST_MASK : 0);

					PlaneIconCache.IconInfo ii = planeIconCache.drawText(
							planeIconCache.getPlaneIcon(iconkey), plane);
					// icon, anchor and info window anchor
					cachedOptions.icon(BitmapDescriptorFactory.fromBitmap(ii.bitmap));
					cachedOptions.anchor(ii.anchorX, ii.anchorY);
					cachedOptions.infoWindowAnchor(ii.anchorX, 0.0F);
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (!isCancelled()) {
				updateMap();
			}
		}
	}

	/**
	 * Applies the prepared options to real map markers on the UI thread. mapBounds must already be
	 * set through updateBounds, since it is read without a null check.
	 */
	private void updateMap() {
		// Caps marker adds and removes per pass at 150; the rest wait for the next tick.
		final int maxOperations = 150;
		int operations = 0;

		// The same cutoff as in MarkerUpdateTask.
		int cutoffTime = (int) (timeManager.currentTimeMillis()/1000L) - mTimeout;

		// Drops a pending reselect when the chosen plane is no longer in the map at all.
		if (mFirst && mCurrIcon != null) {
			if (!planeMarkerMap.containsKey(mCurrIcon)) {
				mCurrIcon = null;
				mFirst = false;
			}
		}

		Iterator<Entry<String, PlaneRecord>> iterator = planeMarkerMap
				.entrySet().iterator();

		while (iterator.hasNext() && operations < maxOperations) {
			Entry<String, PlaneRecord> entry = iterator.next();
			PlaneRecord plane = entry.getValue();
			
			// discard markers > timeout
			boolean discard = plane.getTime() < cutoffTime;

			if (!discard) {
				if (!mapBounds.contains(plane.getLat(), plane.getLon())) {
					discard = true;
				}
			}

			if (!discard) {
				// if currently selected airplane but not in view anymore
				if (plane.getMarker() != null
						&& !mapBounds.contains(plane.getMarker().getPosition())) {
					if (plane.getICAO().equals(mCurrIcon) || plane.getMarker().isInfoWindowShown()) {
						if (mSel != null)
							mSel.setSelNone();
						plane.getMarker().hideInfoWindow();
					}
				}

				// if currently there is no associated marker
				if (plane.getMarker() == null) {
					if (plane.getMarkerOptions() != null) {
						plane.setMarker(mMap.addMarker(plane
								.getMarkerOptions()));						
						operations++;
					}
				} else { // there is already an associated marker
					// if it has been modified (icon has changed)
					if (plane.getMod()) {
						boolean isVisible = plane.getMarker().isInfoWindowShown();

						BitmapDescriptor icon = plane.getMarkerOptions().getIcon();
						plane.getMarker().setIcon(icon);

						if (isVisible)
							plane.getMarker().showInfoWindow();
					}
				}

				// if exists associated marker
				if (plane.getMarker() != null) {
					// update position of associated marker
					LatLng position = plane.getMarkerOptions().getPosition();
					if (position == null) {
						throw new IllegalArgumentException("latlng cannot be null - a position is required.");
					}
					try {
						plane.getMarker().remote.setPosition(position);
					} catch (RemoteException e) {
						throw new RemoteCallFailedException(e);
					}
					
					plane.setMod(false);

					// if the prior selected plane - reselect it
					if (mFirst) {
						if (plane.getICAO().equals(mCurrIcon)) {
							plane.getMarker().showInfoWindow();
							mFirst = false;
						}
					}
					// Planes that keep a marker stay in planeMarkerMap; only entries that fall
					// through reach iterator.remove below.
					continue;
				}
			} else {						
				// Remove as planeMarkerMap entry
				// if we have associated a Marker with this
				// Plane - then remove associated marker
				if (plane.getMarker() != null) {
					// if this plane was selected (currIcon)
					if (plane.getICAO().equals(mCurrIcon)
							|| plane.getMarker().isInfoWindowShown()) {
						if (mSel != null)
							mSel.setSelNone();
						plane.getMarker().hideInfoWindow();
					}

					plane.getMarker().remove();
					plane.setMarker(null);
					plane.setMarkerOptions(null);
					operations++;
				}
			}

			// Reached by discarded entries and by in-view entries that still have no marker
			// options; a later load re-adds the row if it is still returned.
			iterator.remove();
		}
	}

	/**
	 * Returns degrees of latitude and longitude moved per second along a great circle. Example:
	 * 400 kts at heading 0 gives 0.514444444 * 400 / 6371000, about 3.23e-5 rad, so about 0.00185
	 * degrees of latitude per second and no longitude change.
	 */
	private double[] predictStep(double lat, double s, double h, double alt) {
		final double knot2meterpersec = 0.514444444, earthradius = 6371000;
		double[] dlatlon = new double[2];
		// distance traveled each sec
		if (s == 0 || !mPredict || alt < mPredictAlt) {
			dlatlon[0] = 0;
			dlatlon[1] = 0;
			return dlatlon;
		}
		double dist = knot2meterpersec * s / earthradius;
		double tc = Math.toRadians(h);
		lat = Math.toRadians(lat);

		// get change in lat, lon over one sec
		double dLat = Math.asin(Math.sin(lat) * Math.cos(dist) + Math.cos(lat)
				* Math.sin(dist) * Math.cos(tc));
		double dLon = Math.atan2(Math.sin(tc) * Math.sin(dist) * Math.cos(lat),
				Math.cos(dist) - Math.sin(lat) * Math.sin(dLat));

		// change in degrees each sec
		dlatlon[0] = (Math.toDegrees(dLat) - Math.toDegrees(lat));
		dlatlon[1] = Math.toDegrees(dLon);
		return dlatlon;
	}

	/**
	 * Extrapolates linearly from the last report. Example: a report 10 s old with dLat 0.00185
	 * moves the plane 0.0185 degrees of latitude.
	 */
	private LatLng predictPositions(double lat, double lon, double dLat,
			double dLon, double alt, int time, int curtime) {
		final double[] latlon = new double[2];

		// If both per-second deltas are zero, the reported position is used unchanged, the same as
		// when prediction is off or the plane is below mPredictAlt.
		if ((dLat == 0 && dLon == 0) || !mPredict || alt < mPredictAlt) {
			latlon[0] = lat;
			latlon[1] = lon;
		} else {
			// use predictions
			final int dt = curtime - time;
			latlon[0] = lat + (dLat * dt);
			latlon[1] = lon + (dLon * dt);
		}

		return new LatLng(latlon[0], latlon[1]);
	}

	public final Handler mTimerHandler;

	/**
	 * Each run starts a fresh MarkerUpdateTask; while prediction is on it reposts itself every
	 * 1000 ms. Without prediction, markers refresh only after each load.
	 */
	public final Runnable mTimer = new Runnable() {
		MarkerUpdateTask markerTask;

		@Override
		public void run() {
			markerTask = new MarkerUpdateTask();
			markerTask.execute();

			if (mPredict)
			mTimerHandler.postDelayed(mTimer, 1000);
		}
	};

	/**
	 * With filtering on and a filter query such as q, the selection becomes "latitude!=0 AND
	 * longitude!= 0 AND q"; an empty query adds nothing.
	 */
	public CursorLoader getCursorLoader() {
		String q = null;

		if (mFilter) {
			q = FilterModel.getQuery(context);
		}

		String whereClause = whereHasPosition
				+ (TextUtils.isEmpty(q) ? "" : " AND " + q);

		return new CursorLoader(context, PlaneProvider.MARKERS_URI,
				selectionIcaoLatLng, whereClause, null, null);
	}

	/**
	 * Stops the timer so no marker pass runs against a half-merged map; the new load's
	 * onPostExecute restarts it. A null cursor, map or context leaves the timer stopped.
	 */
	public void updatePlanes(Cursor c) {
		if (mTimerHandler != null)
			mTimerHandler.removeCallbacks(mTimer);

		if (mMap != null && context != null && c != null) {
			if (queryPlanes != null) {
				queryPlanes.cancel(true);
			}

			queryPlanes = new CursorLoadTask();
			queryPlanes.execute(c);
		}
	}

	/**
	 * Cancels the running merge so the new bounds take effect; the next updatePlanes starts a
	 * fresh one.
	 */
	public void updateBounds(MapBounds mb) {
		if (queryPlanes != null) {
			queryPlanes.cancel(true);
		}

		mapBounds = mb;
	}

	public void onPause() {
		if (mTimerHandler != null) 
			mTimerHandler.removeCallbacks(mTimer);

		if (queryPlanes != null) {
			queryPlanes.cancel(true);
		}

		removeAll();
	}

	/**
	 * Hides info windows and removes each marker before dropping its entry; the final clear() also
	 * drops entries added while the loop ran.
	 */
	public void removeAll() {
		Iterator<Entry<String, PlaneRecord>> iterator = planeMarkerMap
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, PlaneRecord> entry = iterator.next();
			PlaneRecord plane = entry.getValue();
			if (plane.getMarker() != null) {
				plane.getMarker().hideInfoWindow();
				plane.getMarker().remove();				
				plane.setMarker(null);
				plane.setMarkerOptions(null);
			}
			iterator.remove();
		}

		planeMarkerMap.clear();
	}

	/**
	 * The next updateMap passes reopen this plane's info window once it has a marker, then clear
	 * mFirst.
	 */
	public void setInitialItem(String icao) {
		mCurrIcon = icao;
		mFirst = true;
	}

	/**
	 * Also clears and reloads the icon cache, so icons follow changed preferences. Defaults match
	 * the field initializers.
	 */
	public void readPlaneSettings() {
		if (planeIconCache != null) {
			planeIconCache.clearCache();
			planeIconCache.readPlaneSettings(true);
		}

		if (context == null)
			return;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		mTimeout = prefs.getInt("pref_planes_persistence",
				300);
		mPredict = prefs.getBoolean("pref_planes_prediction",
				true);
		mPredictAlt = prefs.getInt("pref_planes_predictalt",
				3000);
		mFlarm = prefs
				.getBoolean("pref_planes_flarm", true);
		mFilter = prefs.getBoolean("pref_filters_enabled",
				false);
	}

	public void setMap(GoogleMap map) {
		mMap = map;
	}

	public void setContext(Context cxt) {
		context = cxt;
	}

	/**
	 * key must be present in planeMarkerMap, since the record is read without a null check.
	 * Altitude 35000.4 formats as "35,000ft"; missing flight number or registration become empty
	 * strings.
	 */
	public String[] getMarkerInfo(String key) {
		String markerInfo[] = new String[7];
		PlaneRecord plane = planeMarkerMap.get(key);

		markerInfo[0] = (plane.getFlightNo() == null ? "" : plane.getFlightNo());
		markerInfo[1] = (plane.getReg() == null ? "" : plane.getReg());		
		markerInfo[2] = plane.getICAO();

		markerInfo[3] = String.format(Locale.US, "%,.0fft", plane.getAlt());
		markerInfo[4] = String.format(Locale.US, "%,.0fkts", plane.getSpeed());

		markerInfo[5] = plane.getRoute();
		markerInfo[6] = plane.getType();
		
		return markerInfo;
	}
}
