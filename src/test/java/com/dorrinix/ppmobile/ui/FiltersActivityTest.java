/*
 * Saves filters through FiltersActivity, then opens the main screen behind the licence and checks
 * that the map, table and sky loaders all return only the planes that pass them. The drawer shows
 * "ON" while filters are saved; clearing them from a new FiltersActivity removes the marker and
 * brings back all four planes once the map reloads its settings.
 */
package com.dorrinix.ppmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.loader.content.CursorLoader;

import app.fragments.FilterFragment;
import app.fragments.MapFragment;
import app.fragments.TableFragment;

import com.dorrinix.ppmobile.BehindLicence;
import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.provider.PlaneProvider;
import com.dorrinix.ppmobile.util.PlaneSkyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest {

	/**
	 * Every plane has the same position, so only altitude, speed and origin can set them apart.
	 */
	private static ContentValues plane(String icao, int altitude, int speed, int origin) {
		ContentValues values = new ContentValues();
		values.put("icao", icao);
		values.put("latitude", 51.5);
		values.put("longitude", -0.5);
		values.put("altitude", altitude);
		values.put("speed", speed);
		values.put("origin", origin);
		return values;
	}

	private static List<String> icaos(CursorLoader loader) {
		List<String> icaos = new ArrayList<>();
		try (Cursor c = loader.loadInBackground()) {
			while (c.moveToNext()) icaos.add(c.getString(c.getColumnIndex("icao")));
		}
		return icaos;
	}

	/**
	 * The filter form lives in the locations_container of a fully set up FiltersActivity.
	 */
	private static FilterFragment openFilters() {
		return (FilterFragment) Robolectric.buildActivity(FiltersActivity.class).setup().get()
				.getSupportFragmentManager().findFragmentById(R.id.locations_container);
	}

	/**
	 * The drawer's fifth item carries the filters marker, built from the stored enabled flag: "ON"
	 * or null.
	 */
	private static String filtersMarker(PPActivity main) {
		return main.buildDrawerItems(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("pref_filters_enabled", false)).get(4).counter;
	}

	@Test
	public void savedFiltersNarrowTheMapTableAndSkyUntilCleared() {
		// Each of the other three planes differs from 400001 in one field (origin 9, altitude
		// 40000, speed 500), and the filters below must exclude each of them.
		RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(PlaneProvider.PLANES_URI, new ContentValues[] {
				plane("400001", 20000, 300, 0), plane("400002", 20000, 300, 9), plane("400003", 40000, 300, 0), plane("400004", 20000, 500, 0)});
		FilterFragment filters = openFilters();
		filters.altMax.setProgress(15);
		filters.altMin.setProgress(5);
		filters.spdMax.setProgress(4);
		filters.spdMin.setProgress(1);
		filters.mlat.setChecked(true);
		filters.mlatVal.setSelection(1);
		filters.view.findViewById(R.id.filter_save).performClick();

		// The main screen starts after the save, so it can only see the filters through what was
		// stored.
		PPActivity main = BehindLicence.openMainScreen().get();
		assertEquals("ON", filtersMarker(main));
		MapFragment map = (MapFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals(List.of("400001"), icaos(map.planeManager.getCursorLoader()));
		main.showFragment(1, null);
		shadowOf(Looper.getMainLooper()).idle();
		TableFragment table = (TableFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The table's loader is built directly and loaded on the test thread.
		assertEquals(List.of("400001"), icaos((CursorLoader) table.onCreateLoader(2, null)));
		PlaneSkyManager sky = new PlaneSkyManager(main);
		// The sky is placed at the planes' position, so distance keeps none of them out.
		sky.setLoc(51.5, -0.5);
		assertEquals(List.of("400001"), icaos(sky.getCursorLoader()));

		openFilters().view.findViewById(R.id.filter_clear).performClick();
		assertNull(filtersMarker(main));
		// The map's plane manager rereads the settings, after which its loader returns all four
		// planes.
		map.planeManager.readPlaneSettings();
		assertEquals(4, icaos(map.planeManager.getCursorLoader()).size());
	}
}
