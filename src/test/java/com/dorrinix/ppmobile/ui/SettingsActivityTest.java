/*
 * Opens SettingsActivity straight onto one preference page by naming its fragment class in
 * EXTRA_SHOW_FRAGMENT, then clicks list rows and answers the latest alert dialog. Results are
 * checked in the default SharedPreferences, in LocationModel's file, in bitmaps drawn by the map's
 * icon cache and airport manager, and in the request a newly created PPService queues. Each helper
 * idles the main looper after acting, so dialogs and preference changes are in place before
 * assertions. open replaces the activity field, but pages returned earlier keep working in the
 * activity that made them.
 */
package com.dorrinix.ppmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.service.PPService;
import com.dorrinix.ppmobile.util.AirportManager;
import com.dorrinix.ppmobile.util.LocationModel;
import com.dorrinix.ppmobile.util.PlaneIconCache;
import com.dorrinix.ppmobile.util.RegManager;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private SettingsActivity activity;

	private PreferenceFragment open(Class<? extends PreferenceFragment> page) {
		Intent intent = new Intent(context, SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName());
		activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the first platform fragment, which is the requested page.
		return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
	}

	private static void tap(PreferenceFragment page, String key) {
		ListView list = page.getView().findViewById(android.R.id.list);
		// The preference's order value is used as the row position to click.
		list.performItemClick(null, page.findPreference(key).getOrder(), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a button on the most recent dialog, either a confirmation or an EditTextPreference
	 * editor, and then idles so its handler has run.
	 */
	private static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void accountInfoShowsSerialRegistrationAndCodeAndResetAsksBeforeRemovingThem() {
		// Seeds a registration number and a code that the info dialog must echo back.
		prefs.edit().putInt("pref_registration_number", 4711).putString("pref_authentication_code", "0A1B2C3D4").commit();
		PreferenceFragment page = open(SettingsActivity.AccountFragment.class);
		tap(page, "pref_account_info");
		// The serial is RegManager.calcSerial prefixed with PM.
		assertEquals("Serial number: PM" + RegManager.calcSerial(context) + "\nRegistration number: 4711\nAuthentication code: 0A1B2C3D4",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		tap(page, "pref_account_reset");
		// The negative answer keeps the number; the positive answer removes both keys.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(4711, prefs.getInt("pref_registration_number", -1));
		tap(page, "pref_account_reset");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(prefs.contains("pref_registration_number") || prefs.contains("pref_authentication_code"));
	}

	private void pick(PreferenceFragment page, String key, String colour) {
		tap(page, key);
		// Finds the colour's index in the names array and clicks that item in the picker dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(context.getResources().getStringArray(R.array.marker_color_names)).indexOf(colour));
	}

	/** The centre pixels of a plane symbol and an airport marker, as the map's icon cache and airport manager draw them. */
	private List<Integer> mapColours() {
		// Builds both markers from the current preferences; the centre pixel of each gives its
		// fill colour.
		Bitmap plane = new PlaneIconCache(context).getPlaneIcon(1 << PlaneIconCache.TYPE_OFFSET);
		AirportManager airports = new AirportManager(context, null);
		airports.readAirportColor();
		// The airport icon's zzb result is unwrapped with ObjectWrapper to get a Bitmap whose
		// pixels can be read.
		Bitmap airport = (Bitmap) ObjectWrapper.unwrap(airports.mIcon.zzb());
		return List.of(plane.getPixel(plane.getWidth() / 2, plane.getHeight() / 2), airport.getPixel(airport.getWidth() / 2, airport.getHeight() / 2));
	}

	/**
	 * Native graphics mode makes bitmaps hold real drawn pixels, which the colour checks read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedColoursDrawTheMarkersAndResetsRestoreTheDefaultsAndDeleteTheLocationsAfterAsking() {
		// Marker size 7 is seeded so the reset can be seen bringing it back to 3.
		prefs.edit().putInt("pref_planes_markersize", 7).commit();
		PreferenceFragment page = open(SettingsActivity.PlanesFragment.class);
		pick(page, "pref_planes_markerbasecolor", "Red");
		assertEquals("Red", page.findPreference("pref_planes_markerbasecolor").getSummary());
		PreferenceFragment airports = open(SettingsActivity.AirportsFragment.class);
		pick(airports, "pref_airports_markercolor", "Green");
		// Red is drawn as 0xFFFF0000 and Green as 0xFF00CC00.
		assertEquals(List.of(0xFFFF0000, 0xFF00CC00), mapColours());

		// The planes reset restores size 3 and the Yellow base colour; the airports reset removes
		// its key, so the default Magenta is shown and drawn.
		tap(page, "pref_planes_resetcolors");
		assertEquals(3, ((SettingsActivity.PlanesFragment) page).markerSizePreference.mValue);
		assertEquals("Yellow", page.findPreference("pref_planes_markerbasecolor").getSummary());
		tap(airports, "pref_airports_resetcolors");
		assertFalse(prefs.contains("pref_airports_markercolor"));
		assertEquals("Magenta", airports.findPreference("pref_airports_markercolor").getSummary());
		assertEquals(List.of(0xFFFFFF00, Color.MAGENTA), mapColours());

		LocationModel.setLocsToFile(context, new ArrayList<>(Arrays.asList(new LocationModel("Bath", 51.38f, -2.36f, 11f, null))));
		// The locations reset asks first, and the file is unchanged until the positive answer.
		tap(open(SettingsActivity.LocationsFragment.class), "pref_locations_reset");
		assertEquals(1, LocationModel.getLocsFromFile(context).size());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(LocationModel.getLocsFromFile(context).isEmpty());
	}

	@Test
	public void resourcesListThePPmobileFolders() {
		PreferenceFragment page = open(SettingsActivity.ResourcesFragment.class);
		// The root is PPmobile under external storage; tapping operators starts a chooser whose
		// wrapped intent points at that subfolder.
		String root = Environment.getExternalStorageDirectory() + "/PPmobile";
		assertEquals(root, page.findPreference("pref_resources_root").getSummary());
		tap(page, "pref_resources_operators");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(root + "/operators", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().toString());
	}

	/** The next fetch's request; the stopped queue sends none. */
	private static String nextFetch(PPService service) {
		// Stopping the queue keeps the fetch from being sent, so the request stays queued and can
		// be read.
		service.requestQueue.stop();
		service.fetchTask.run();
		String[] fetch = {null};
		// cancelAll visits each queued request and keeps one not already cancelled (the last
		// visited if there are several); returning true cancels all of them, so the next call
		// starts from an empty queue.
		service.requestQueue.cancelAll(request -> {
			if (!request.isCanceled()) fetch[0] = request.getClass().getSimpleName() + " " + request.getUrl();
			return true;
		});
		return fetch[0];
	}

	@Test
	public void sourceSettingsChooseWhereTheServiceFetchesFromAtTheNextRefresh() {
		PreferenceFragment page = open(SettingsActivity.SourceFragment.class);
		// The first tap turns the Radarcape source on, and the address tap opens its edit dialog,
		// which is filled in and confirmed.
		tap(page, "pref_source_radarcape");
		tap(page, "pref_source_rcaddress");
		((EditTextPreference) page.findPreference("pref_source_rcaddress")).getEditText().setText("http://127.0.0.1:8754/planes.json");
		answer(AlertDialog.BUTTON_POSITIVE);

		// The next bind creates a service that reads them.
		PPService service = Robolectric.buildService(PPService.class).create().get();
		// with the bounds, none set yet, as its query
		assertEquals("PlaneJsonRequest http://127.0.0.1:8754/planes.json?lonmax=0&latmin=0&lonmin=0&latmax=0", nextFetch(service));
		// The service above was created after these settings were saved and read them then; the
		// bounds go into its query as zeros because none are set yet. Tapping the source again
		// turns it off.
		tap(page, "pref_source_radarcape");
		// refreshParams rereads the settings, which switches the request type and URL.
		service.refreshParams();
		assertEquals("PlaneTextRequest " + context.getString(R.string.coaaurl), nextFetch(service));
	}
}
