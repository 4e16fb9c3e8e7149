/*
 * Drives the saved-locations screen through one fragment container, which holds either a list
 * fragment or an editor fragment opened from the add menu or a row's edit action. Helpers idle the
 * main looper before reading that container, fill in and confirm the editor, and long-press list
 * rows to reach the list's contextual action mode. Saved locations live in LocationModel's file:
 * tests seed it, then read it back to confirm what a save, cancel or remove wrote. A tap on a row
 * starts the main map screen, and the test replays that intent to check the camera position.
 */
package com.dorrinix.ppmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fragments.LocationEditFragment;
import app.fragments.LocationsListFragment;
import app.fragments.MapFragment;

import com.dorrinix.ppmobile.BehindLicence;
import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.util.LocationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationsActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private LocationsActivity activity;

	private Fragment shown() {
		// Idling first lets a fragment replace committed by the previous click take effect before
		// the container is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.locations_container);
	}

	private void save(String name) {
		LocationEditFragment editor = (LocationEditFragment) shown();
		editor.nameField.setText(name);
		// Confirming runs the editor's name checks; an empty or duplicate name keeps the editor
		// shown and raises an alert instead of saving.
		editor.getView().findViewById(R.id.loc_btn_ok).performClick();
	}

	private static ListView listOf(Fragment fragment) {
		return ((LocationsListFragment) fragment).getListView();
	}

	private ActionMode longPress(ListView list, int position) {
		// Calls the long-click listener directly, passing the position as both position and id,
		// then reads the list's private action mode field by reflection so the caller gets the
		// mode that the press started.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		return ReflectionHelpers.getField(list, "mChoiceActionMode");
	}

	@Test
	public void addOpensTheEditorAtTheMapPositionAndSavesOnlyANewName() {
		// Each AsyncTask runs inline as soon as it is submitted, so background work the editor
		// starts has finished before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The editor takes its coordinates from these stored map values; 51.5 and -0.12 appear as
		// 51.500 and -0.120, with three decimals.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putFloat("PREF_LAT", 51.5f).putFloat("PREF_LNG", -0.12f).putFloat("PREF_ZOOM", 9f).commit();
		activity = Robolectric.buildActivity(LocationsActivity.class).setup().get();
		// No location is saved yet, so the list shows its placeholder.
		assertEquals(View.VISIBLE, ((LocationsListFragment) shown()).placeholderLayout.getVisibility());

		shadowOf(activity).clickMenuItem(R.id.menu_item_add);
		LocationEditFragment editor = (LocationEditFragment) shown();
		assertEquals("Location (51.500, -0.120)", editor.latLngText.getText().toString());
		// Robolectric's geocoder knows no address.
		assertEquals(View.GONE, editor.countryLayout.getVisibility());
		// An empty name is refused with the invalid-name alert, and nothing is written.
		save("");
		assertEquals(context.getString(R.string.msg_loc_invalid_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		save("Home");
		assertEquals(1, listOf(shown()).getCount());

		// A second location that reuses an existing name gets the name-exists alert.
		shadowOf(activity).clickMenuItem(R.id.menu_item_add);
		save("Home");
		assertEquals(context.getString(R.string.msg_loc_name_exists), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((LocationEditFragment) shown()).nameField.setText("Work");
		// Cancel discards the editor even though the name is now unique, so the file still holds
		// one location.
		shown().getView().findViewById(R.id.loc_btn_cancel).performClick();
		assertEquals(1, LocationModel.getLocsFromFile(context).size());
	}

	/** A geocoder whose service cannot be reached. */
	@Implements(Geocoder.class)
	public static class OfflineGeocoder {
		/**
		 * Every reverse lookup throws an IOException, so the editor's country lookup always fails.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			throw new IOException("offline");
		}
	}

	@Test
	@Config(shadows = OfflineGeocoder.class)
	public void anOfflineGeocoderLeavesTheCountryOut() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(LocationsActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_item_add);
		LocationEditFragment editor = (LocationEditFragment) shown();
		assertEquals(View.GONE, editor.countryLayout.getVisibility());
		// The failed lookup also leaves the location model itself without a country.
		assertFalse(editor.location.hasCountry());
	}

	@Test
	public void checkedRowsAreRemovedOrEditedAndATapOpensTheMapThere() {
		// Three rows are seeded, and only the first has a country; its flag drawable is checked
		// below.
		LocationModel.setLocsToFile(context, new ArrayList<>(Arrays.asList(new LocationModel("Bath", 51.38f, -2.36f, 11f, "United Kingdom"),
				new LocationModel("Cork", 51.9f, -8.47f, 10f, null), new LocationModel("Dover", 51.13f, 1.31f, 12f, null))));
		ActivityController<LocationsActivity> screen = Robolectric.buildActivity(LocationsActivity.class).setup();
		activity = screen.get();
		ListView list = listOf(shown());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bath", ((TextView) row.findViewById(R.id.loc_table_name)).getText().toString());
		// Coordinates are shown with three decimals and the zoom with one decimal followed by x.
		assertEquals("(51.380°N, -2.360°E) @ 11.0x", ((TextView) row.findViewById(R.id.loc_table_loc)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.loc_table_flag)).getDrawable()).getBitmap());

		// Long-pressing rows 1 and 2 checks both in the same action mode; with two rows checked
		// the edit item is hidden.
		ActionMode mode = longPress(list, 1);
		longPress(list, 2);
		assertFalse(mode.getMenu().findItem(R.id.menu_item_edit).isVisible());
		// Remove deletes both checked rows, which leaves only the first.
		mode.getMenu().performIdentifierAction(R.id.menu_item_remove, 0);
		assertEquals(1, list.getCount());
		// The file is read after a pause and resume, so the check covers whatever the screen has
		// written by then.
		screen.pause().resume();
		assertEquals(1, LocationModel.getLocsFromFile(context).size());

		// With a single row checked, edit opens the editor filled from that row, country included.
		longPress(list, 0).getMenu().performIdentifierAction(R.id.menu_item_edit, 0);
		LocationEditFragment editor = (LocationEditFragment) shown();
		assertEquals("Bath", editor.nameField.getText().toString());
		assertEquals("United Kingdom", editor.countryText.getText().toString());
		save("Bath Spa");
		// Tapping the renamed row starts the main screen; the intent is replayed through
		// openMainScreen, and the map's static camera fields must then hold the row's latitude and
		// zoom.
		listOf(shown()).performItemClick(null, 0, 0);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(PPActivity.class.getName(), map.getComponent().getClassName());
		BehindLicence.openMainScreen(map);
		assertEquals(51.38, MapFragment.cameraTarget.latitude, 1e-4);
		assertEquals(11f, MapFragment.zoomLevel, 0);
	}
}
