/*
 * Opens the activity through BehindLicence.openMainScreen and reads results from three places: the
 * tag of the fragment in the content frame, the next intent in the shadow application's
 * started-activity queue, and Robolectric's record of shown dialogs. Helpers drain the main looper
 * after each action, so posted work and fragment transactions have run before those reads. Some
 * tests reach into package-visible state, such as the drawer layout, the map fragment's delegate,
 * and the static no-planes timestamp, which is shared across the whole class.
 */
package com.dorrinix.ppmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.fragments.MapFragment;

import com.dorrinix.ppmobile.BehindLicence;
import com.dorrinix.ppmobile.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import playservices.MapRenderer;

/** The main screen behind the licence: toolbar, drawer, back, VIEW links, service messages, keep-screen-on. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static String shown(PPActivity activity) {
		// The tag of the fragment in the content frame names the screen on show: MAP, TABLE or
		// SKYAR.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getTag();
	}

	private static Intent next() {
		// Pops the next started intent, or returns null if none was started since the last call.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void click(PPActivity activity, int position) {
		ListView drawer = activity.findViewById(R.id.left_drawer_child);
		// Builds the row view for the position and passes it along with the position as id, as a
		// real tap on the drawer would.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void toolbarIsTheActionBarAndEachDrawerPositionDoesItsJob() {
		PPActivity activity = BehindLicence.openMainScreen().get();
		activity.getSupportActionBar().setTitle("Live map");
		assertEquals("Live map", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		ListView drawer = activity.findViewById(R.id.left_drawer_child);
		// Of the thirteen entries, positions 0 to 2 swap the content fragment, 3 and 9 are
		// headers, and the rest start activities or show a dialog.
		assertEquals(13, drawer.getAdapter().getCount());
		assertEquals("MAP", shown(activity));

		click(activity, 1);
		assertEquals("TABLE", shown(activity));
		click(activity, 2);
		assertEquals("SKYAR", shown(activity));
		click(activity, 0);
		assertEquals("MAP", shown(activity));

		String[] screens = {"FiltersActivity", "LocationsActivity", "TableActivity", "TableActivity", "TableActivity"};
		// Positions 4 to 8 each start an activity, looked up in screens at position minus 4;
		// positions 6 to 8 carry table type position minus 6, so position 7 starts TableActivity
		// with type 1.
		for (int position = 4; position <= 8; position++) {
			click(activity, position);
			Intent started = next();
			assertEquals(PPActivity.class.getPackage().getName() + "." + screens[position - 4], started.getComponent().getClassName());
			if (position >= 6) assertEquals(position - 6, started.getIntExtra("com.dorrinix.ppmobile.EXTRA_TABLE_TYPE", -1));
		}
		click(activity, 10);
		assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
		click(activity, 11);
		Intent help = next();
		// Help is opened as an http VIEW intent rather than an activity of the app.
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http", help.getData().getScheme());

		// the headers do nothing
		click(activity, 3);
		click(activity, 9);
		// One call is enough here, because neither header tap started anything.
		assertNull(next());
		assertEquals("MAP", shown(activity));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		click(activity, 12);
		// The last entry shows an about dialog whose view is a TextView holding the version and
		// registration lines.
		String about = ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
		assertTrue(about, about.contains("Version\n1.0.0") && about.contains("Registration Number: NONE"));
	}

	// Back as on the screen behind the check; the check itself has finished the activity.
	private static void back(PPActivity activity) {
		// Clearing the finishing flag lets the exit check further down show that back alone
		// finishes the activity.
		shadowOf(activity).resetIsFinishing();
		activity.onBackPressed();
		// Advancing a second and then calling computeScroll lets the drawer's closing scroll
		// finish, so isDrawerOpen reports the closed state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.drawerLayout.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backClosesTheDrawerPopsTheStackReturnsToTheMapThenAsksToExit() {
		PPActivity activity = BehindLicence.openMainScreen().get();
		// TABLE and then SKYAR are shown; the back-stack count after the second back shows that
		// only the SKYAR change was stacked.
		activity.showFragment(1, null);
		activity.showFragment(2, null);
		shadowOf(Looper.getMainLooper()).idle();
		activity.drawerLayout.openDrawer(Gravity.START, false);

		// The first back only closes the drawer and leaves SKYAR on screen.
		back(activity);
		assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
		assertEquals("SKYAR", shown(activity));
		back(activity);
		assertEquals("TABLE", shown(activity));
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		// With the stack empty and a non-map screen shown, back returns to the map instead of
		// asking to exit.
		back(activity);
		assertEquals("MAP", shown(activity));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		back(activity);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.msg_exit), shadowOf(exit).getMessage());
		assertFalse(activity.isFinishing());
		// Only the positive answer finishes the activity.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void viewLinkStoresThePositionTheMapOpensAt() throws Exception {
		// Latitude, longitude, zoom and a selected ICAO code travel as query parameters, and each
		// is stored in preferences before the map reads them.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ppmobile://map?lat=48.5&lng=9.25&zoom=9&icao=3C4B26"));
		PPActivity activity = BehindLicence.openMainScreen(link).get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(9.25f, prefs.getFloat("PREF_LNG", 0), 0);
		assertEquals("3C4B26", prefs.getString("BUNDLE_ICAO", null));
		// A malformed link, or a view without one, leaves the stored position as it was.
		activity.handleViewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ppmobile://map?lat=north&lng=9")));
		activity.handleViewIntent(new Intent(Intent.ACTION_VIEW));
		assertEquals(9.25f, prefs.getFloat("PREF_LNG", 0), 0);

		MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The map's camera comes from the stored values: 48.5, 9.25 at zoom 9.
		CameraPosition camera = map.googleMap.delegate.getCameraPosition();
		assertEquals(new LatLng(48.5, 9.25), camera.target);
		assertEquals(9, camera.zoom, 0);
		assertEquals("3C4B26", map.selectedIcao);
		assertTrue(map.mapBounds.contains(48.5, 9.25));
		// pref_map_showairports is off: no airport markers
		assertTrue(((MapRenderer) map.googleMap.delegate.asBinder()).markers.isEmpty());
	}

	private static void send(Messenger messenger, int flag, String alert) throws Exception {
		// The message's what is 0 and the flag travels in arg1; any alert text goes in the data
		// bundle under the alert key.
		Message message = Message.obtain(null, 0, flag, 0);
		if (alert != null) {
			Bundle data = new Bundle();
			data.putString("com.dorrinix.ppmobile.BUNDLE_ALERT", alert);
			message.setData(data);
		}
		messenger.send(message);
		// Idling lets the activity's handler process the message before the caller checks dialogs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String lastMessage() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Prefixes the newest dialog's message with the number of dialogs shown so far, so one
		// assertion checks both which dialog appeared and that no extra one did.
		return dialogs.size() + ": " + shadowOf((AlertDialog) dialogs.get(dialogs.size() - 1)).getMessage();
	}

	@Test
	public void serviceMessagesShowTheirDialogsOnce() throws Exception {
		PPActivity activity = BehindLicence.openMainScreen().get();
		Messenger service = BehindLicence.bindService(activity).messenger;

		// Flag 42 without text shows nothing, and with text it shows one dialog; the second alert
		// adds no further dialog.
		send(service, 42, null);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		send(service, 42, "Feed maintenance at 22:00 UTC");
		send(service, 42, "Feed back");
		assertEquals("1: Feed maintenance at 22:00 UTC", lastMessage());

		// Two flag 44 messages add just one dialog, the account refusal, for two in total.
		send(service, 44, null);
		send(service, 44, null);
		assertTrue(lastMessage().startsWith("2: The server did not accept your account."));

		// Three flag 43 messages in quick succession show no dialog yet.
		for (int i = 0; i < 3; i++) send(service, 43, null);
		// the fourth comes 200 s after the third: no warning
		PPActivity.lastNoPlanesTime -= 200_000;
		send(service, 43, null);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// After the gap, two more messages bring the total to three, with the no-planes warning
		// last.
		send(service, 43, null);
		send(service, 43, null);
		assertTrue(lastMessage().startsWith("3: The server has sent no planes"));
	}

	@Test
	public void keepScreenOnFollowsItsSetting() {
		ActivityController<PPActivity> controller = BehindLicence.openMainScreen();
		PPActivity activity = controller.get();
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Masking with the flag ignores the window's other flags; with the default setting the
		// screen is kept on.
		assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);

		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_general_screenlock", false).commit();
		// applySettings rereads the preference and then sets or clears the flag.
		activity.applySettings();
		assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);

		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_general_screenlock", true).commit();
		activity.applySettings();
		assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
		// Pausing clears the flag even though the setting is on.
		controller.pause();
		assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
	}
}
