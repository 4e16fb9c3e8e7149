/*
 * Checks that FilterModel limits saved to file become a selection on the plane provider, and that
 * the file reads back. selected saves the filters with setFiltersToFile, then queries TABLE_URI
 * using the selection from getQuery, sorted by icao. The same five rows, which differ only in
 * altitude, speed and origin, are filtered twice with different settings. Clearing the file leaves
 * no filters and no selection.
 */
package com.dorrinix.ppmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorrinix.ppmobile.provider.PlaneProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterModelTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * time is fixed at 100 for every row; only altitude, speed and origin vary between planes.
	 */
	private static ContentValues plane(String icao, double altitude, double speed, int origin) {
		ContentValues values = new ContentValues();
		values.put("icao", icao);
		values.put("time", 100);
		values.put("altitude", altitude);
		values.put("speed", speed);
		values.put("origin", origin);
		return values;
	}

	private List<String> selected(FilterModel filters) {
		// getQuery takes the context, not the model, so the filters must be saved before querying.
		FilterModel.setFiltersToFile(context, filters);
		List<String> icaos = new ArrayList<>();
		try (Cursor c = context.getContentResolver().query(PlaneProvider.TABLE_URI, null, FilterModel.getQuery(context), null, "icao")) {
			while (c.moveToNext()) icaos.add(c.getString(c.getColumnIndex("icao")));
		}
		return icaos;
	}

	@Test
	public void queryKeepsThePlanesWithinTheSavedLimitsAndTheFileRoundTrips() {
		context.getContentResolver().bulkInsert(PlaneProvider.PLANES_URI, new ContentValues[] {
				plane("MLAT01", 20000, 300, 9), plane("FLARM1", 20000, 300, 14), plane("ADSB01", 20000, 300, 0),
				plane("MLAT02", 40000, 300, 9), plane("FLARM2", 20000, 500, 14)});

		FilterModel filters = new FilterModel();
		filters.setAlt(10000, 30000);
		filters.setSpd(0, 400);
		// Value 0 keeps only such planes: MLAT or FLARM ones, within the ranges.
		filters.setMlat(true, 0);
		filters.setGlid(true, 0);
		filters.setSh(true, "AB");
		// MLAT02 is out at 40000 ft (max 30000), FLARM2 at speed 500 (max 400), and ADSB01 because
		// value 0 keeps only MLAT or FLARM planes.
		assertEquals(Arrays.asList("FLARM1", "MLAT01"), selected(filters));

		FilterModel read = FilterModel.getFiltersFromFile(context);
		assertEquals(30000, read.getAltMax());
		assertEquals(400, read.getSpdMax());
		// Reading back must restore the enabled flags, with the military flag still off.
		assertEquals(true, read.getGlid() && read.getMlat() && read.getSh() && !read.getMil());
		assertEquals("AB", read.getShVal());

		// Any other value hides such planes.
		read.setMlat(true, 1);
		read.setGlid(false, 0);
		// MLAT01 is now hidden by value 1, and with the glider filter off ADSB01 returns; FLARM2
		// is still out on speed.
		assertEquals(Arrays.asList("ADSB01", "FLARM1"), selected(read));

		FilterModel.clearFiltersFile(context);
		// With no file, both the model and the selection are null, so the provider query is
		// unfiltered.
		assertNull(FilterModel.getFiltersFromFile(context));
		assertNull(FilterModel.getQuery(context));
	}
}
