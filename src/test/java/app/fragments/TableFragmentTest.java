/*
 * Checks TableFragment, opened either from the drawer or through showFragment with a bundle. The
 * data is three planes bulk-inserted into PlaneProvider, plus bitmap icons written to external
 * storage under PPmobile. setUp resets the static sort to flightno ascending. open and settle idle
 * the main looper and wait for the table's loaders before rows are read through the adapter.
 * Helpers read a group row's text, bitmaps and symbol background, and icaos lists the row order.
 * The tests cover sorting, expanding, selection, the menu and the move to the map, then filtering,
 * an ICAO argument and the bounds the bound service receives.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import com.dorrinix.ppmobile.BehindLicence;
import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.provider.PlaneProvider;
import com.dorrinix.ppmobile.service.PPService;
import com.dorrinix.ppmobile.ui.PPActivity;
import com.dorrinix.ppmobile.util.FilterModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TableFragmentTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private PPActivity activity;
	private TableFragment table;

	private static ContentValues plane(String icao, String flightno, String reg, String type, double lat, double lon, double alt) {
		ContentValues v = new ContentValues();
		v.put("icao", icao);
		// The hex ICAO is parsed in base 16; a string that is not hex would throw
		// NumberFormatException.
		v.put("icaoint", Integer.parseInt(icao, 16));
		// Every plane shares time 100 and route EGLL-EIDW, which the second test reads back from
		// the row.
		v.put("time", 100);
		v.put("flightno", flightno);
		v.put("registration", reg);
		v.put("type", type);
		v.put("route", "EGLL-EIDW");
		v.put("latitude", lat);
		v.put("longitude", lon);
		v.put("altitude", alt);
		return v;
	}

	private static void icon(String dir, String name, int width) throws Exception {
		// Width is the only thing that differs between icons, so the tests tell the operator logo
		// (30) from the silhouette (20) by their widths.
		File file = new File(Environment.getExternalStorageDirectory(), "PPmobile/" + dir + "/" + name + ".bmp");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Before
	public void setUp() throws Exception {
		// External storage is marked mounted so the icon files can be written here and found by
		// the table.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The sort column and direction are static fields, so each test resets them to flightno
		// ascending.
		TableFragment.sortColumn = "flightno";
		TableFragment.sortDescending = false;
		app.getContentResolver().bulkInsert(PlaneProvider.PLANES_URI, new ContentValues[] {
				plane("4CA7B2", "EIN123", "EI-ABC", "A320", 53.4, -6.2, 35000),
				plane("400ABC", "", "G-ABCD", "C172", 0, 0, 1200),
				plane("A12345", "UAL9", "N9", "B738", 40.6, -73.7, 8000)});
		icon("operators", "EIN", 30);
		icon("silhouettes", "C172", 20);
	}

	private void open(Bundle args) {
		activity = BehindLicence.openMainScreen().get();
		// A null bundle goes through drawer item 1; otherwise showFragment opens the same item
		// with the arguments attached.
		if (args == null) {
			ListView drawer = activity.findViewById(R.id.left_drawer_child);
			drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
		} else {
			activity.showFragment(1, args);
		}
		settle();
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		table = (TableFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Waits up to 400 rounds of 10 ms, idling each round so loader results are delivered. It
		// gives up quietly on timeout.
		for (int i = 0; i < 400 && LoaderManager.getInstance(table).hasRunningLoaders(); i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private View row(int group) {
		// The group row is bound anew from the adapter rather than taken from the list on screen.
		return table.adapter.getGroupView(group, false, null, table.listView);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Bitmap image(View row, int id) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
	}

	private static int background(View row) {
		return ((ColorDrawable) row.findViewById(R.id.table_symbol).getBackground()).getColor();
	}

	private String icaos() {
		StringBuilder s = new StringBuilder();
		// Each ICAO is followed by a space, and the trailing space is trimmed at the end.
		for (int i = 0; i < table.adapter.getGroupCount(); i++) s.append(text(row(i), R.id.table_icao)).append(' ');
		return s.toString().trim();
	}

	@Test
	public void drawerOpensTheTableWhoseRowsSortExpandAndLeadToTheMap() {
		open(null);
		// With flightno ascending, the empty flight number of 400ABC comes first, then EIN123,
		// then UAL9.
		assertEquals("400ABC 4CA7B2 A12345", icaos());
		View row = row(1);
		assertEquals("EIN123", text(row, R.id.table_flightno));
		assertEquals("EI-ABC", text(row, R.id.table_regno));
		assertNotNull(image(row, R.id.table_symbol));
		assertNotNull(image(row, R.id.table_flag));
		// the operator's logo, found by the callsign
		assertEquals(30, image(row, R.id.table_silhouette).getWidth());
		assertEquals(app.getColor(R.color.gray_4a), background(row));
		// no position: greyed; no operator logo: the type's silhouette; neither: none
		assertEquals(app.getColor(R.color.gray_20a), background(row(0)));
		assertEquals(20, image(row(0), R.id.table_silhouette).getWidth());
		assertNull(image(row(2), R.id.table_silhouette));

		// Pressing the current column's header flips it to descending: UAL9, EIN123, empty. The
		// regno header then sorts EI-ABC, G-ABCD, N9.
		activity.findViewById(R.id.table_hdr_flightno).performClick();
		settle();
		assertEquals("A12345 4CA7B2 400ABC", icaos());
		activity.findViewById(R.id.table_hdr_regno).performClick();
		settle();
		assertEquals("4CA7B2 400ABC A12345", icaos());

		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		assertFalse(menu.findItem(R.id.menu_item_info).isVisible());
		// After the regno sort, row 0 is 4CA7B2. Expanding it selects that plane and shows the
		// info, gallery and share items.
		table.listView.performItemClick(row(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(table.listView.isGroupExpanded(0));
		View selected = row(0);
		assertTrue(selected.isSelected());
		// bound again for another plane, the row is no longer marked
		assertFalse(table.adapter.getGroupView(1, false, selected, table.listView).isSelected());
		assertTrue(menu.findItem(R.id.menu_item_info).isVisible() && menu.findItem(R.id.menu_item_gallery).isVisible()
				&& menu.findItem(R.id.menu_item_share).isVisible());
		assertEquals("4CA7B2", activity.selectedFlight.icao);

		// Flat position 1 is the first child under the expanded group 0; clicking it moves to the
		// map for 4CA7B2.
		table.listView.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals("4CA7B2", map.selectedIcao);
		// pref_table_center is on by default: the map opens at the plane's saved position
		assertEquals(-6.2f, MapFragment.cameraTarget.longitude, 1e-4);
	}

	@Test
	@Config(qualifiers = "land")
	public void openedWithAnIcaoItExpandsThatFilteredRowAndTheBoundServiceGetsTheSavedBounds() {
		FilterModel filters = new FilterModel();
		// The ceiling of 30000 ft removes 4CA7B2 at 35000 ft and keeps 400ABC and A12345.
		filters.setAlt(0, 30000);
		FilterModel.setFiltersToFile(app, filters);
		prefs.edit().putBoolean("pref_filters_enabled", true).putBoolean("pref_source_radarcape", true).putString("pref_source_rcaddress", "http://127.0.0.1:9/").commit();
		Bundle args = new Bundle();
		args.putString("BUNDLE_ICAO", "A12345");
		open(args);
		// 4CA7B2 flies above the filter's ceiling
		assertEquals("400ABC A12345", icaos());
		assertTrue(table.listView.isGroupExpanded(1));
		View row = row(1);
		// 8000 ft is shown as FL080, the altitude in hundreds of feet padded to three digits.
		assertEquals("FL080", text(row, R.id.table_alt));
		assertEquals("EGLL-EIDW", text(row, R.id.table_route));
		assertEquals("B738", text(row, R.id.table_type));

		PPService service = BehindLicence.bindService(activity);
		// the bounds the map saved when it gave way to the table
		assertTrue(prefs.contains("PREF_ZOOM"));
		assertEquals(prefs.getFloat("PREF_MAPBOUNDS_N", 0), service.bounds.getN(), 0);
		assertEquals(prefs.getFloat("PREF_MAPBOUNDS_W", 0), service.bounds.getW(), 0);
		// This class has no tearDown, so the service bound in this test is destroyed here.
		service.onDestroy();
	}
}
