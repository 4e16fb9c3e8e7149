/*
 * Drives PlaneProvider through the application's ContentResolver. The tests check that bulk
 * inserts only overwrite a plane when the new row has a later time, that an update through the
 * displayed path marks the chosen planes, and that the bundled airport and aircraft type data can
 * be queried. The last test also checks that the asset database carries its version and that
 * upgrade scripts from a zip of assets run one after another.
 */
package com.dorrinix.ppmobile.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.database.AssetDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class PlaneProviderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	/**
	 * Only icao, time and altitude are set; the other columns are left to the table.
	 */
	private static ContentValues plane(String icao, int time, double altitude) {
		ContentValues values = new ContentValues();
		values.put("icao", icao);
		values.put("time", time);
		values.put("altitude", altitude);
		return values;
	}

	/**
	 * Reads ABC123's altitude and requires exactly one row for it, so a duplicate insert would
	 * fail here.
	 */
	private double altitude() {
		try (Cursor c = resolver.query(PlaneProvider.PLANES_URI, null, "icao=?", new String[] {"ABC123"}, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			return c.getDouble(c.getColumnIndex("altitude"));
		}
	}

	@Test
	public void bulkInsertOnlyRefreshesNewerRows() {
		assertEquals(1, resolver.bulkInsert(PlaneProvider.PLANES_URI, new ContentValues[] {plane("ABC123", 100, 1000)}));
		// Time 90 is older than the stored 100, so nothing changes, 0 is counted and the altitude
		// stays 1000.
		assertEquals(0, resolver.bulkInsert(PlaneProvider.PLANES_URI, new ContentValues[] {plane("ABC123", 90, 2000)}));
		assertEquals(1000, altitude(), 0);
		// A refreshed row is not counted as inserted.
		assertEquals(1, resolver.bulkInsert(PlaneProvider.PLANES_URI,
				new ContentValues[] {plane("ABC123", 110, 3000), plane("DEF456", 110, 500)}));
		// ABC123 at time 110 replaced the row at time 100, while only DEF456 counted as inserted.
		assertEquals(3000, altitude(), 0);
	}

	@Test
	public void selectedPlanesAreMarkedDisplayed() {
		resolver.bulkInsert(PlaneProvider.PLANES_URI, new ContentValues[] {plane("ABC123", 100, 1000), plane("DEF456", 100, 500)});
		// The displayed path sets the flag on the rows the selection matches, here one.
		assertEquals(1, resolver.update(Uri.parse("content://com.dorrinix.ppmobile/planes/displayed"), null, "icao=?", new String[] {"ABC123"}));
		// Sorted by icao, so ABC123 (marked, 1) comes before DEF456 (0).
		try (Cursor c = resolver.query(PlaneProvider.PLANES_URI, new String[] {"displayed"}, null, null, "icao")) {
			c.moveToFirst();
			assertEquals(1, c.getInt(0));
			c.moveToNext();
			assertEquals(0, c.getInt(0));
		}
	}

	@Test
	public void assetDatabaseIsStampedAndUpgradeScriptsAreChained() throws Exception {
		// AirportId is aliased to _id, and Icao and Iata are joined with "--", so LIKE '%LHR%'
		// matches either code.
		try (Cursor c = resolver.query(PlaneProvider.AIRPORT_INFO_URI, new String[] {"AirportId _id", "Name"},
				"(Icao||\"--\"||Iata) LIKE '%LHR%'", null, null)) {
			c.moveToFirst();
			assertEquals("Heathrow", c.getString(1));
		}
		try (Cursor c = resolver.query(PlaneProvider.AT_VIEW_URI, null, "Icao=?", new String[] {"B744"}, null)) {
			c.moveToFirst();
			assertEquals("Boeing 747-400", c.getString(c.getColumnIndex("Manufacturer")) + " " + c.getString(c.getColumnIndex("Model")));
		}
		// Opening the helper at 14 leaves PPDatabase at version 14 on disk, the start point for
		// the upgrade below.
		PlaneProvider.PlaneDatabaseHelper helper = new PlaneProvider.PlaneDatabaseHelper(app, "PPDatabase", null, 14);
		assertEquals(14, helper.getWritableDatabase().getVersion());
		helper.close();

		// Scripts 14-15 and 15-16 run in that order: the second needs the first's table.
		File zip = File.createTempFile("assets", ".zip");
		// The 15-16 script is written first, so the result only comes out right if the scripts are
		// applied by version and not in archive order.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("assets/databases/PPDatabase_upgrade_15-16.sql"));
			out.write("UPDATE Extra SET v = v * 2;".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("assets/databases/PPDatabase_upgrade_14-15.sql"));
			out.write("CREATE TABLE Extra (v INTEGER); INSERT INTO Extra VALUES (15);".getBytes(StandardCharsets.UTF_8));
		}
		// The zip mimics an APK layout with files under assets/, and the wrapper context swaps in
		// only its AssetManager.
		AssetManager assets = new AssetManager();
		assets.addAssetPath(zip.getPath());
		Context context = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		// Going from 14 to 16 runs 14-15, which stores 15, then 15-16, which doubles it, giving
		// 30.
		SQLiteDatabase db = new AssetDatabaseHelper(context, "PPDatabase", null, 16).getWritableDatabase();
		assertEquals(16, db.getVersion());
		try (Cursor c = db.rawQuery("SELECT v FROM Extra", null)) {
			c.moveToFirst();
			assertEquals(30, c.getInt(0));
		}
	}
}
