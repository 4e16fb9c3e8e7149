/*
 * Tracks aircraft from the plane content provider and projects them onto a camera-style view.
 * getCursorLoader builds a query for markers near mLoc, and the loaded Cursor goes to
 * updatePlanes. Its background task merges the rows into planeMarkerMap, keyed by ICAO, and on
 * completion starts mTimer. mTimer runs a PredictTask every second that drops stale or distant
 * planes and stores each one's predicted position, azimuth and elevation. setOrientation reads
 * that map, turns azimuth and elevation into pixels from the current view size and FOV, and hands
 * points, labels and altitude colours to the static listener. setLoc must run before the loader is
 * built or predictions run, and setFov and setDimens before orientation updates.
 */
package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.dorrinix.ppmobile.provider.PlaneProvider;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.lang.Math.asin;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toRadians;

public class PlaneSkyManager {
	public static final String TAG="PlaneSkyManager";
	
	/**
	 * altToFL returns 1 to 14, so this array needs at least 15 entries. Index 0 is never selected
	 * by it.
	 */
	public static final int altColor[]={0xFFFFFF00, 0xFF0000AA, 0xFF0000FF, 0xFF0022FF, 0xFF00AAFF,
	                                    0xFF00FFFF, 0xFF55FFAA, 0xFFAAFF55, 0xFFFFFF00, 0xFFFFAA00,
	                                    0xFFFF5500, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000};

	public final Context context;
	/**
	 * Observer position; getCursorLoader and predictPositions dereference it, so setLoc must have
	 * been called first.
	 */
	public LatLng mLoc;
	
    /**
     * Observer altitude in feet, subtracted from each predicted plane altitude when computing
     * elevation.
     */
    public double mAlt;
    
    public int mWidth;
	public int mHeight;
    /**
     * Full horizontal and vertical view angles in degrees; setOrientation divides by them, so they
     * must be non-zero before it runs.
     */
    public float mHorzFov;
    public float mVertFov;
    /**
     * Larger of the two view angles, used as the angular cut-off on both axes.
     */
    public float mMaxFovH;

    /**
     * Read from preferences; when true, getCursorLoader appends FilterModel's selection.
     */
    public boolean mFilter=false;

    
    public PlaneSkyManager(Context context) {
        this.context = context;
        readPlaneSettings();
        // Handler() binds to the looper of the thread running the constructor, so the prediction
        // timer is posted there.
        mTimerHandler = new Handler();
    }
    
    public static interface PlaneListener {
        void onNewPlanes(ArrayList<PointF> pointfs, ArrayList<String> info, ArrayList<Integer> colors);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setDimens(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setLoc(double lat, double lng) {
        mLoc = new LatLng(lat, lng);
    }

    public void setAlt(double alt) {
        // Kept in feet so predictPositions can subtract it from the predicted plane altitude. For
        // example, 1000 m becomes 3280.84 ft.
        mAlt = mToFeet(alt);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setOrientation(float[] values) {
        // With no listener, no projection work is done.
        if (mPlaneListener == null) {
            return;
        }

        final ArrayList<PointF> newPoints = new ArrayList<PointF>();
        final ArrayList<String> newStrings = new ArrayList<String>();
        final ArrayList<Integer> newColors = new ArrayList<Integer>();
        
        synchronized (planeMarkerMap) {
    		for (Map.Entry<String, PlaneSkyMarkerInfo> m : planeMarkerMap.entrySet()) {
    			PlaneSkyMarkerInfo marker = m.getValue();
    			
    			// values[0] is subtracted from the azimuth, and the result is wrapped to [-180,
    			// 180), so a plane at 10 with values[0] of 350 gives 20.
    			double az = wrap360(marker.getAz() - values[0]);
    			double el = marker.getEl() + values[1];
    			
                // A plane passes while both offsets are within mMaxFovH, the full view angle
                // rather than half of it, so points can land outside 0..mWidth; az 60 with
                // mHorzFov 60 gives x 2 and px of 1.5 times mWidth.
                if (!(Math.abs(az) > mMaxFovH) && !(Math.abs(el) > mMaxFovH)) {
                	// Rotates (az, el) by values[2] degrees, then divides by half the view angle
                	// so the view edges map to -1 and 1; with values[2] 0, az 15 and mHorzFov 60,
                	// x is 0.5.
                	float x = (float) (az * Math.cos(Math.toRadians(values[2])) - el * Math.sin(Math.toRadians(values[2]))) / mHorzFov * 2;
                    float y = (float) (az * Math.sin(Math.toRadians(values[2])) + el * Math.cos(Math.toRadians(values[2]))) / mVertFov * 2;

                    // Maps -1..1 to 0..mWidth, and y is negated because screen rows grow downward;
                    // x 0.5 on a 1000 px width gives px 750, and y 0.5 on an 800 px height gives
                    // py 200.
                    float px = (x * mWidth + mWidth) / 2;
                    float py = (-y * mHeight + mHeight) / 2;

                    newPoints.add(new PointF(px, py));
                    // The label is the flight number if non-empty, else the registration if
                    // non-empty, else the ICAO code.
                    newStrings.add((marker.getFlightNo() != null) && (marker.getFlightNo().length() > 0) ? marker.getFlightNo() :
                    	(marker.getReg() != null) && (marker.getReg().length() > 0) ? marker.getReg() :
                    		marker.getICAO()
                    		);
                    
                    // Uses the predicted altitude, which stays 0 (colour index 1) until a
                    // PredictTask has processed the plane.
                    newColors.add(altColor[altToFL(marker.getPAlt())]);
                    
                    
                }
    		}
        }
        // Called on the thread that called setOrientation, with three lists of equal length in
        // matching order.
        mPlaneListener.onNewPlanes(newPoints, newStrings, newColors);
    }

    /**
     * Static, so one listener is shared by every instance, and the last setPlaneListener call
     * wins.
     */
    public static PlaneListener mPlaneListener;
    
    public void setPlaneListener(PlaneListener planeListener) {
        mPlaneListener = planeListener;
    }

    /**
     * PlaneUpdateTask writes it, PredictTask prunes and updates it, and setOrientation reads it;
     * ConcurrentHashMap lets them iterate and change it at once without
     * ConcurrentModificationException.
     */
    public final Map<String, PlaneSkyMarkerInfo> planeMarkerMap = new ConcurrentHashMap<String, PlaneSkyMarkerInfo>();

    public void clearMarkers() {
    	planeMarkerMap.clear();
    }
    
	public static final TimeManager timeManager = TimeManager.get();
    public PlaneUpdateTask planeUpdateTask;

    /**
     * Merges one Cursor of marker rows into planeMarkerMap off the main thread.
     */
    public class PlaneUpdateTask extends AsyncTask<Cursor, Void, Void> {
        public PlaneSkyMarkerInfo tempPlane;

        @Override
        public Void doInBackground(Cursor... params) {
        	Cursor pC = params[0];
        	
            int icao = pC.getColumnIndex("icao");
            int reg = pC.getColumnIndex("registration");
            int time = pC.getColumnIndex("time");
            int lat = pC.getColumnIndex("latitude");
            int lon = pC.getColumnIndex("longitude");
            int alt = pC.getColumnIndex("altitude");
            int hdg = pC.getColumnIndex("heading");
            int spd = pC.getColumnIndex("speed");
            int vel = pC.getColumnIndex("vspeed");
            int fln = pC.getColumnIndex("flightno");

            // Check if incoming record is old
            while (pC.moveToNext()) {
                boolean isNew = false;
                boolean doUpdate = false;

                String pICAO = pC.getString(icao);
                tempPlane = planeMarkerMap.get(pICAO);
                if (tempPlane == null) isNew = true;

                if (!isNew) {
                    // Only a strictly newer time replaces stored data, so a row with the same time
                    // as the stored entry (both 1000, say) is skipped.
                    if (tempPlane.getTime() >= pC.getInt(time)) doUpdate = false;
                    else doUpdate = true;
                }

                if (isNew || doUpdate) {
                    // A new object is filled completely before the put below. Existing
                    // entries are changed in place, so they need no put.
                    if (isNew) tempPlane = new PlaneSkyMarkerInfo();

                    tempPlane.setICAO(pC.getString(icao));
                    tempPlane.setReg(pC.getString(reg));

                    tempPlane.setLat(pC.getDouble(lat));
                    tempPlane.setLon(pC.getDouble(lon));
                    tempPlane.setAlt(pC.getDouble(alt));

                    tempPlane.setTime(pC.getInt(time));
                    tempPlane.setHead(pC.getDouble(hdg));
                    tempPlane.setSpeed(pC.getDouble(spd));
                    tempPlane.setVspeed(pC.getInt(vel));
                    tempPlane.setFlightNo(pC.getString(fln));
                    tempPlane.setMod(true);

                    if (isNew) {
                    	planeMarkerMap.put(pICAO, tempPlane);
                    }
                }
            }

            return null;
        }

        
        @Override
        public void onPostExecute(Void result) {
        	
        	// Starts a prediction at once, and mTimer's repost repeats it every second; a
        	// cancelled task gets onCancelled instead of this call, so it never starts a second
        	// chain.
        	mTimer.run();
        }
    }

    /**
     * Builds a loader for markers that pass a distance test around mLoc, plus the user filter when
     * enabled.
     */
    public CursorLoader getCursorLoader() {
    	final String[] projection = {
    		    "_id _id",
    		    "flightno",
    		    "registration",
    		    "icao",
    		    "time",
    		    "speed",
    		    "latitude",
    		    "longitude",
    		    "altitude",
    		    "vspeed",
    		    "heading"
    		};
    	
    	String selQuery=null;
    	
    	if (mFilter) { // There are some filters defined to apply, otherwise we get them all
    		
    		selQuery=FilterModel.getQuery(context);
    	}
    	
    	int dist=10000;
    	// Weighted sum of squared latitude and longitude differences, compared with dist; the
    	// longitude weight is 4784.766 scaled by cos² of the observer latitude, so at 60 degrees
    	// it is a quarter of that. %+f writes the negated coordinate with its sign, such as
    	// "latitude-51.500000" for latitude 51.5, and Locale.US keeps the decimal point a dot in
    	// the SQL.
    	String query=String.format(Locale.US, "(4784.766*(%s%+f)*(%s%+f))+(%f*(%s%+f)*(%s%+f)) < %d",  
    			"latitude", -mLoc.latitude, "latitude", -mLoc.latitude, 4784.766*cos(toRadians(mLoc.latitude))*cos(toRadians(mLoc.latitude)), "longitude", -mLoc.longitude, "longitude", -mLoc.longitude, dist);    	
    	
    	// The filter clause is ANDed in only when FilterModel returns non-empty text.
    	String selection=query+(TextUtils.isEmpty(selQuery) ? "" : " AND " + selQuery);
    	
    	return new CursorLoader(context, PlaneProvider.MARKERS_URI, projection, selection, null, null);     	
    }
    
    public void setFov(float horzFov, float vertFov) {
        mHorzFov = horzFov;
        mVertFov = vertFov;
        mMaxFovH = Math.max(horzFov, vertFov);
    }

    public void readPlaneSettings() {
    	// Without a context, mFilter keeps its current value.
    	if (context == null) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Also called by the constructor; call it again so a changed preference applies to the
        // next getCursorLoader.
        mFilter=preferences.getBoolean("pref_filters_enabled", false);
        
    }
    
    public void updatePlanes(Cursor c) {
    	// Stopping the timer and cancelling any running merge leaves only the task started here
    	// able to restart mTimer; with a null cursor the timer stays stopped until a non-null one
    	// arrives.
    	mTimerHandler.removeCallbacks(mTimer);
    	
        if (planeUpdateTask != null) {
            planeUpdateTask.cancel(true);
        }
        planeUpdateTask = new PlaneUpdateTask();
        if (c != null) {
            planeUpdateTask.execute(c);
        }
    }
    
    
    /*
     * Prediction points
     */

    private double mToFeet(double metres) {
        return metres * 3.28084;
    }

    
    /**
     * Each run starts a new PredictTask and reposts itself after 1000 ms; the chain ends only
     * through removeCallbacks in updatePlanes or onPause.
     */
    public final Runnable mTimer = new Runnable() {
        public PredictTask predictTask;
		@Override
		public void run() {
        	predictTask = new PredictTask();
            predictTask.execute();
            
            mTimerHandler.postDelayed(mTimer, 1000);
		}
    };

    public final Handler mTimerHandler;
    
    public class PredictTask extends AsyncTask<Void, Void, Void> {
    	
    	//Updates all the planes to their predicted locations
        @Override
        public Void doInBackground(Void... params) {

        	if (isCancelled()) return null;
        	
            // Seconds, the same unit as the stored record time it is compared with.
            int currentTime = (int)(timeManager.currentTimeMillis() / 1000); // In seconds

            final int TIMEOUT = 300;
            // With now at 5000, entries whose record time is below 4700 are removed.
            int cutoffTime = currentTime - TIMEOUT;

            // ConcurrentHashMap's iterator supports remove and keeps visiting the remaining
            // entries.
            Iterator<Map.Entry<String, PlaneSkyMarkerInfo>> planeMarkerIterator = planeMarkerMap.entrySet().iterator();
            
            while (planeMarkerIterator.hasNext() && !isCancelled()) {
            	PlaneSkyMarkerInfo plane = planeMarkerIterator.next().getValue();

                // Remove planes that are over TIMEOUT seconds old
                if (plane.getTime() < cutoffTime) {
                	planeMarkerIterator.remove();
                	continue;
                }
                
                double[] p=predictPositions(plane.getLat(), plane.getLon(), plane.getSpeed(), plane.getHead(), plane.getAlt(), plane.getVspeed(), plane.getTime(), currentTime);

                // p[4] is ground distance in miles.
                if (p[4] > 100) { // Plane is too far away, remove it from planeMarkerMap
                	planeMarkerIterator.remove();
                	continue;
                }
                
                // Only predicted and angle fields are written; the reported fields keep what
                // PlaneUpdateTask stored.
                plane.setPLat(p[0]);
                plane.setPLng(p[1]);
                plane.setPAlt(p[3]);

                plane.setAz(p[6]);
                plane.setEl(p[7]);            	
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

        }
    }

    /**
     * Returns [lat°, lon°, r[2], alt ft, ground miles, slant miles, azimuth°, elevation°].
     */
    private double[] predictPositions(double lat, double lon, double gs, double hdg, double alt, int vSpeed, int time, int now) {
        double[] r=new double[8];
        
            int elapsed = (now - time);
            double lat1 = toRadians(lat);
            double lng1 = toRadians(lon);
            // d / earthRadius is used as an angle, so d is in the unit of earthRadius; a negative
            // elapsed value, from a record newer than now, moves the plane backward along its
            // heading.
            double d = .514444444 * gs * (double) elapsed;
            double earthRadius = 6.371e6; // in meters

            double bearing = toRadians(hdg);
            // Great-circle destination from the start point, bearing and angular distance.
            double latitude = asin(sin(lat1) * cos(d / earthRadius) + cos(lat1)
                    * sin(d / earthRadius) * cos(bearing));
            double longitude = lng1 + (atan2(sin(bearing) * sin(d / earthRadius)
                    * cos(lat1), cos(d / earthRadius) - sin(lat1)
                    * sin(latitude)));
            
            r[0] = latitude;
            r[1] = longitude;
            r[2] = hdg;
            r[3] = alt;

            r[2]=toRadians(r[2]);
            
            // Wraps longitude to [-π, π), so 190 degrees becomes -170.
            r[1] = (r[1] + 3 * Math.PI) % (2 * Math.PI) - Math.PI;
            double lat_me = toRadians(mLoc.latitude);
            double lon_me = toRadians(mLoc.longitude);
            
            double dLat = r[0] - lat_me;
            double dLon = r[1] - lon_me;
            
            // vSpeed is applied per 60 s of elapsed time, so 1200 over 30 s adds 600; the result
            // is then clamped at 0.
            r[3] = r[3] + vSpeed * (double) (now - time) / 60D;
            
            if (r[3] < 0) {
            	r[3] = 0;
            }
            
            // Haversine term; atan2(√a, √(1−a)) below is half the central angle between observer
            // and plane.
            double a = sin(dLat / 2) * sin(dLat / 2) + sin(dLon / 2) * cos(lat_me) * cos(r[0]) * sin(dLon / 2);
            r[4] = atan2(sqrt(a), sqrt(1 - a)) * 7918;
            
            double alt_miles = (r[3] * 0.000189393939);
            
            // Combines ground distance with the altitude, scaled by the same factor as the
            // elevation line.
            r[5] = sqrt(r[4] * r[4] + alt_miles * alt_miles);
            
            double y = sin(dLon) * cos(r[0]);
            double x = cos(lat_me) * sin(r[0]) - sin(lat_me) * cos(r[0]) * cos(dLon);
            
            // Initial great-circle bearing from observer to plane, in (-π, π].
            r[6] = atan2(y, x);
            
            // When r[4] is 0, the division gives an elevation of ±90 degrees, or NaN if the
            // heights match as well.
            r[7] = atan((r[3] - mAlt) * 0.000189393939 / r[4]);
            

            r[0] = Math.toDegrees(r[0]);
            r[1] = Math.toDegrees(r[1]);
            
            r[2] = hdg - r[2];
            
            r[6] = Math.toDegrees(r[6]);
            r[7] = Math.toDegrees(r[7]);
        
        return r;
    }

    /**
     * Stops the merge and the timer; a PredictTask that is already running is not cancelled here.
     */
    public void onPause() {
    	if (planeUpdateTask!=null) planeUpdateTask.cancel(true);
    	mTimerHandler.removeCallbacks(mTimer);
    }
    
   // Convert altitude in feet to an index into altColor
    private int altToFL(double alt) {
        // Below 2500 the result is 1; otherwise it is floor(alt / 5000) + 2, capped at 14, so 2500
        // gives 2, 12000 gives 4, and 60000 or more gives 14.
        int fl = 1;
        if (alt >= 2500) {
            fl = (int) Math.floor(alt / 5000) + 2;
            if (fl > 14) fl = 14;
        }
        return fl;
    }

	/**
	 * Shifts by 360 until a is in [-180, 180), so 350 gives -10 and 180 gives -180.
	 */
	public double wrap360(double a) {
		while (a < -180) a += 360;
		while (a >= 180) a -= 360;
		return a;
	}    
}
