/*
 * Checks the move of saved locations from shared preferences to user_locations.json. The file must
 * read back sorted by name with defaults filled in, and entries lacking a name or a position must
 * be dropped. Running the migration twice must change nothing. When the write fails, the locations
 * must stay in the preferences. Each test seeds the preferences with setLocsToPrefs and then calls
 * updateLegacyPrefs.
 */
package com.dorrinix.ppmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocationModelTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void legacyLocationsMoveToTheFileAndReadBackSorted() throws Exception {
		// Bath has zoom 0 and no country, to check the defaults written by the migration.
		LocationModel.setLocsToPrefs(context, new ArrayList<>(Arrays.asList(
				new LocationModel("Zurich", 47.45f, 8.56f, 10f, "Switzerland"),
				new LocationModel("Bath", 51.38f, -2.36f, 0f, null))));
		LocationModel.updateLegacyPrefs(context);
		// A successful migration removes the preference copy.
		assertFalse(LocationModel.hasLegacyPrefs(context));

		ArrayList<LocationModel> locs = LocationModel.getLocsFromFile(context);
		assertEquals(2, locs.size());
		// Sorted by name, so Bath comes before Zurich.
		assertEquals("Bath", locs.get(0).getName());
		// An unset zoom is saved as 12.
		assertEquals(12f, locs.get(0).getZoom(), 0);
		assertNull(locs.get(0).getCountry());
		// getLoc prints the position with three decimals and a hemisphere letter, then the zoom.
		assertEquals("(47.450°N, 8.560°E) @ 10.0x", locs.get(1).getLoc());
		assertEquals("Switzerland", locs.get(1).getCountry());

		// Migrating again changes nothing; entries without a name or a position are dropped.
		LocationModel.updateLegacyPrefs(context);
		assertEquals(2, LocationModel.getLocsFromFile(context).size());
		// The file is overwritten with raw JSON: the first entry has no position, the second no
		// name, and the third has both plus an extra key that does not stop it being read.
		try (OutputStream out = context.openFileOutput("user_locations.json", Context.MODE_PRIVATE)) {
			out.write("[{\"name\":\"A\"},{\"loc\":[1,2,3]},{\"name\":\"B\",\"loc\":[1,2,3],\"x\":[0]}]".getBytes(StandardCharsets.UTF_8));
		}
		locs = LocationModel.getLocsFromFile(context);
		assertEquals(1, locs.size());
		assertEquals("B", locs.get(0).getName());
	}

	@Test
	public void onAFullDiskTheLegacyLocationsStay() {
		// Writes to /dev/full fail as on a full disk, once the writer's buffer goes out.
		Context fullDisk = new ContextWrapper(context) {
			@Override
			public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
				return new FileOutputStream("/dev/full");
			}
		};
		ArrayList<LocationModel> locs = new ArrayList<>();
		// 150 entries make the JSON larger than the writer's buffer, so bytes actually reach
		// /dev/full and the write fails.
		for (int i = 0; i < 150; i++) locs.add(new LocationModel("Place " + i, 51.5f, -0.1f, 10f, "United Kingdom"));
		LocationModel.setLocsToPrefs(context, locs);
		LocationModel.updateLegacyPrefs(fullDisk);
		// The failed write must leave the legacy preferences in place with all 150 entries.
		assertTrue(LocationModel.hasLegacyPrefs(context));
		assertEquals(150, LocationModel.getLocsFromPrefs(context).size());
	}
}
