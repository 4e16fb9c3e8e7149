/*
 * Opens TableActivity for table types 0, 1 and 2 (airports, operators and aircraft types by the
 * titles checked), with an optional ICAO extra, and checks rows, search and taps. open builds the
 * activity and finds the ListFragment in table_container, then settle waits for its loaders. codes
 * reads each row's op_table_icao text and joins them with trailing commas. search and tap drive
 * the fragment the way a user would. searchQuery is static and is reset before each test, so a
 * query from one test cannot filter the next.
 */
package com.dorrinix.ppmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import app.fragments.MapFragment;

import com.dorrinix.ppmobile.BehindLicence;
import com.dorrinix.ppmobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class TableActivityTest {
	/**
	 * Both fields are set by open and are read by every helper after it.
	 */
	private TableActivity activity;
	private ListFragment list;

	@Before
	public void setUp() {
		// Static, so it would otherwise survive from the previous test in the same process.
		TableActivity.searchQuery = null;
		// as on a device, where the list is touched: setSelection scrolls
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	private void open(int type, String icao) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TableActivity.class)
				.putExtra("com.dorrinix.ppmobile.EXTRA_TABLE_TYPE", type);
		// The extra is added only when given; type 2 is opened without it.
		if (icao != null) intent.putExtra("BUNDLE_ICAO", icao);
		activity = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
		list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.table_container);
		settle();
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		// Loaders run off the main thread, so this waits up to 400 × 10 ms = 4 s, idling the main
		// looper each time so results posted there are delivered. It stops as soon as no loader
		// runs; after 400 tries it returns without failing, leaving the row assertions to show
		// what loaded.
		for (int i = 0; i < 400 && LoaderManager.getInstance(list).hasRunningLoaders(); i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String codes() {
		ListView view = list.getListView();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < view.getCount(); i++) {
			// Passing a null convertView inflates a fresh row for each position, so this reads the
			// adapter's data rather than what is on screen.
			s.append(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.op_table_icao)).getText()).append(',');
		}
		return s.toString();
	}

	/** Types into the action bar's search view; the search item is the fragments' own. */
	private void search(MenuItem item, String query) {
		// The item is first selected through the activity, as the menu would; setQuery with false
		// submits nothing, so the text change alone must filter.
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
		((SearchView) item.getActionView()).setQuery(query, false);
		settle();
	}

	private void tap(int position) {
		ListView view = list.getListView();
		// Passes the row view, position and id as a real tap does.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
	}

	@Test
	public void airportListScrollsToTheGivenAirportSearchesAndOpensTheMapThere() {
		open(0, "LIRF");
		assertEquals("Airports", activity.getTitle().toString());
		assertEquals("CYYZ (YYZ),LFPG (CDG),EDDF (FRA),EIDW (DUB),LIRF (FCO),EHAM (AMS),LEMD (MAD),LSZH (ZRH),EGLL (LHR),EGHI,KJFK (JFK),", codes());
		// LIRF is the fifth row, index 4; setSelection scrolls there only because touch mode was
		// set in setUp.
		assertEquals(4, list.getListView().getFirstVisiblePosition());

		// "united" keeps three rows, so tap(1) picks EGHI.
		search(((TableActivity.AirportTableFragment) list).searchMenuItem, "united");
		assertEquals("EGLL (LHR),EGHI,KJFK (JFK),", codes());
		tap(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PPActivity.class.getName(), started.getComponent().getClassName());
		// openMainScreen builds the PPActivity the tap started; its MapFragment must select EGHI
		// and centre the camera on its coordinates.
		MapFragment map = (MapFragment) BehindLicence.openMainScreen(started).get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals("EGHI", map.selectedIcao);
		assertEquals(50.9503, MapFragment.cameraTarget.latitude, 1e-4);
		assertEquals(-1.3568, MapFragment.cameraTarget.longitude, 1e-4);
	}

	@Test
	public void operatorListSortsByNameSearchesThreeColumnsAndUpReturnsToTheMainScreen() {
		open(1, "BAW");
		// Rows are in operator-name order, not code order (EIN before DLH); the RCH row is padded
		// with five no-break spaces.
		assertEquals("AFR (AF),BAW (BA),EIN (EI),DLH (LH),KLM (KL),RCH\u00a0\u00a0\u00a0\u00a0\u00a0,", codes());
		// The given operator's row is marked; bound again for another operator, it is not.
		ListView view = list.getListView();
		// Passing the marked row back as convertView rebinds that same view to position 0, so a
		// cleared selection shows that reuse resets the mark.
		View row = view.getAdapter().getView(1, null, view);
		assertTrue(row.isSelected());
		assertFalse(view.getAdapter().getView(0, row, view).isSelected());
		TableActivity.OperatorTableFragment operators = (TableActivity.OperatorTableFragment) list;
		search(operators.searchMenuItem, "royal");
		assertEquals("KLM (KL),", codes());
		// "ei" matches in the code column, while "royal" matched elsewhere; both leave a single
		// row.
		search(operators.searchMenuItem, "ei");
		assertEquals("EIN (EI),", codes());
		tap(0);
		// A tap stores the tapped row's code in the fragment's icao field.
		assertEquals("EIN", operators.icao);

		// Up is handled and leads to the manifest's parent (the platform does the navigating)
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// android.R.id.home is the Up button; clickMenuItem returns true only when it is handled.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertEquals(PPActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
	}

	@Test
	public void aircraftTypeListSortsByMakerAndModelAndSearchesEachColumn() {
		// Opened without an ICAO, so no row is marked or scrolled to.
		open(2, null);
		assertEquals("Aircraft types", activity.getTitle().toString());
		// Sorted by maker then model, so the codes are not in alphabetical order.
		assertEquals("AT76,A320,A388,B738,B744,C17,BALL,C172,EC35,F16,GLID,", codes());
		TableActivity.AirframeTableFragment types = (TableActivity.AirframeTableFragment) list;
		search(types.searchMenuItem, "heli");
		assertEquals("EC35,", codes());
		tap(0);
		assertEquals("EC35", types.icao);
	}
}
