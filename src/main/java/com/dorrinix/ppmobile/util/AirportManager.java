package com.dorrinix.ppmobile.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import androidx.loader.content.CursorLoader;

import com.dorrinix.ppmobile.provider.PlaneProvider;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import playservices.maps.BitmapDescriptorFactory;
import playservices.maps.GoogleMap;
import playservices.maps.Marker;

/**
 * Airport markers of the visible map bounds, each titled with its ICAO code, in the colour that
 * the airport settings keep.
 */
public class AirportManager {
	public static final int DEFAULT_COLOR = Color.MAGENTA;

	public static final String[] selectionAirport = new String[] {
			"Icao", "Iata", "Name", "Location", "Country", "Latitude", "Longitude" };

	public Context context;
	public GoogleMap mMap;
	public MapBounds mapBounds;
	public int mColor = DEFAULT_COLOR;
	public BitmapDescriptor mIcon;
	public String mCurrIcon;
	public boolean mFirst = false;

	public final Map<String, Marker> airportMarkerMap = new HashMap<String, Marker>();
	// ICAO, IATA, name, location and country of each airport with a marker
	public final Map<String, String[]> airportInfoMap = new HashMap<String, String[]>();

	public AirportManager(Context cxt, GoogleMap map) {
		context = cxt;
		mMap = map;
	}

	public void updateBounds(MapBounds mb) {
		mapBounds = mb;
	}

	/**
	 * Reads the marker colour. The markers drawn so far are dropped, so the next load draws them
	 * in that colour.
	 */
	public void readAirportColor() {
		mColor = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt("pref_airports_markercolor", DEFAULT_COLOR);
		float size = 12 * context.getResources().getDisplayMetrics().density;
		Bitmap bmp = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(mColor);
		new Canvas(bmp).drawCircle(size / 2, size / 2, size / 2, p);
		mIcon = BitmapDescriptorFactory.fromBitmap(bmp);
		removeAll();
	}

	/**
	 * Airports inside the bounds; a box across ±180° takes the longitudes outside west..east.
	 */
	public CursorLoader getCursorLoader() {
		String where = "Latitude<=? AND Latitude>=? AND (Longitude<=?"
				+ (mapBounds.isWrappedLng() ? " OR " : " AND ") + "Longitude>=?)";
		return new CursorLoader(context, PlaneProvider.AIRPORT_INFO_URI,
				selectionAirport, where, mapBounds.toStringArrayNSEW(), null);
	}

	/**
	 * Adds a marker for each airport of the cursor that has none and removes the markers of the
	 * airports that it no longer holds.
	 */
	public void updateAirports(Cursor c) {
		if (mMap == null || c == null || c.isClosed())
			return;

		Set<String> current = new HashSet<String>();
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			String icao = c.getString(0);
			current.add(icao);
			Marker marker = airportMarkerMap.get(icao);
			if (marker == null) {
				airportInfoMap.put(icao, new String[] {
						icao, c.getString(1), c.getString(2), c.getString(3), c.getString(4) });
				marker = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(c.getDouble(5), c.getDouble(6)))
						.title(icao)
						.icon(mIcon)
						.anchor(0.5F, 0.5F));
				airportMarkerMap.put(icao, marker);
			}
			// the prior selected airport is selected again once
			if (mFirst && icao.equals(mCurrIcon)) {
				marker.showInfoWindow();
				mFirst = false;
			}
		}

		Iterator<Entry<String, Marker>> iterator = airportMarkerMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, Marker> entry = iterator.next();
			if (!current.contains(entry.getKey())) {
				entry.getValue().remove();
				airportInfoMap.remove(entry.getKey());
				iterator.remove();
			}
		}
	}

	public void removeAll() {
		for (Marker marker : airportMarkerMap.values()) {
			marker.remove();
		}
		airportMarkerMap.clear();
		airportInfoMap.clear();
	}

	public void setInitialItem(String icao) {
		mCurrIcon = icao;
		mFirst = true;
	}

	/**
	 * ICAO, IATA, name, location and country of an airport that has a marker.
	 */
	public String[] getMarkerInfo(String key) {
		return airportInfoMap.get(key);
	}
}
