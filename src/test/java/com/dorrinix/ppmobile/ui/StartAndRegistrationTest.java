/*
 * Drives the launch flow under Robolectric through the permissions screen, the disclaimer, the
 * registration screen and the settings menu. Activities are built by hand: follow takes the next
 * intent the app recorded as started, then builds and sets up that activity. The order of follow
 * calls must therefore match the order in which the app starts its screens. The controller field
 * keeps the last activity built, so a test can pause and resume it. Most tests call
 * BehindLicence.grantPermissions first, so that launch goes past the permissions screen.
 */
package com.dorrinix.ppmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrinix.ppmobile.BehindLicence;
import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.util.RegManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAndRegistrationTest {

	/**
	 * Robolectric's application for the current test; its shadow records every activity the app
	 * starts.
	 */
	private Application app;
	/**
	 * Set by each follow call; the first-run test pauses and resumes it to replay a return from
	 * the system settings page.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the activity the app started last, as the host does. */
	private Activity follow() throws Exception {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call takes
		// one started activity; with nothing started it returns null and the next line throws.
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The class is loaded by name from the intent's component and built with that same intent,
		// so its extras reach the activity; setup runs the lifecycle up to resumed and visible.
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		// Runs work the activity posted to the main looper during setup, such as starting the next
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * Starts the package's launch intent and expects PPActivity, then returns the screen
	 * PPActivity forwarded to: the permissions screen or the disclaimer, depending on what is
	 * granted.
	 */
	private Activity launch() throws Exception {
		app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertTrue(follow() instanceof PPActivity);
		return follow();
	}

	/**
	 * Needs the granted permissions so launch lands on the disclaimer; accepting it starts the
	 * registration screen returned here.
	 */
	private RegActivity registrationScreen() throws Exception {
		BehindLicence.grantPermissions();
		launch().findViewById(R.id.disc_btn_accept).performClick();
		return (RegActivity) follow();
	}

	@Test
	public void firstRunAsksForThePermissionsAndGoesOn() throws Exception {
		AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
		// MODE_DEFAULT leaves the write-settings grant unset, so launch must stop at the
		// permissions screen.
		shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
		Activity permissions = launch();
		assertTrue(permissions instanceof PermissionsActivity);

		permissions.findViewById(R.id.perm_btn_next).performClick();
		// The shadow records the request instead of showing a system dialog.
		PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
		List<String> declared = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// The request must ask for exactly as many permissions as BehindLicence.PERMISSIONS, and
		// each one must be declared in the manifest.
		assertEquals(BehindLicence.PERMISSIONS.length, request.requestedPermissions.length);
		assertTrue(declared.containsAll(Arrays.asList(request.requestedPermissions)));
		// A refusal is not asked again at once: the screen waits for the button.
		int[] refused = new int[request.requestedPermissions.length];
		Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
		permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
		// The same request object means no new requestPermissions call followed the refusal.
		assertSame(request, shadowOf(permissions).getLastRequestedPermission());

		// Granted in the shadow first, so the screen's own permission checks agree with the
		// results; a new int array is all zeros, which equals PERMISSION_GRANTED.
		shadowOf(app).grantPermissions(request.requestedPermissions);
		int[] granted = new int[request.requestedPermissions.length];
		permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		// Once the runtime permissions are given, the screen opens the system write-settings page
		// for this package.
		Intent writeSettings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
		assertEquals("package:" + app.getPackageName(), writeSettings.getDataString());
		// The settings screen lets the user allow it only to an app that declares it.
		assertTrue(declared.contains(Manifest.permission.WRITE_SETTINGS));
		// MODE_ALLOWED stands for the user switching the setting on; the pause and resume then
		// replay coming back, where the screen rechecks and finishes.
		shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		controller.pause().resume();
		assertTrue(permissions.isFinishing());
		// The main screen starts again and, with no disclaimer accepted yet, forwards to
		// RegActivity.
		assertTrue(follow() instanceof PPActivity);
		assertTrue(follow() instanceof RegActivity);
	}

	@Test
	public void disclaimerDeclineWarnsAndAcceptOpensRegistration() throws Exception {
		BehindLicence.grantPermissions();
		Activity disclaimer = launch();
		// With permissions granted and pref_disclaimer unset, the launch lands on a RegActivity
		// showing the disclaimer.
		assertTrue(disclaimer instanceof RegActivity);

		disclaimer.findViewById(R.id.disc_btn_decline).performClick();
		ShadowAlertDialog warning = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertEquals(app.getString(R.string.title_warning), warning.getTitle());
		assertEquals(app.getString(R.string.msg_warn_disclaimer), warning.getMessage());
		// Decline only shows the warning dialog; no activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		disclaimer.findViewById(R.id.disc_btn_accept).performClick();
		// Accepting stores pref_disclaimer as true before opening registration, so later launches
		// skip the disclaimer.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_disclaimer", false));
		Activity registration = follow();
		// The body is the serial label followed by RegManager.calcSerial for this app.
		assertEquals(app.getString(R.string.reg_serno) + RegManager.calcSerial(app),
				((TextView) registration.findViewById(R.id.reg_body)).getText().toString());
	}

	@Test
	public void checkRefusesEmptyAndMadeUpNumbers() throws Exception {
		RegActivity registration = registrationScreen();
		EditText reg = registration.findViewById(R.id.reg_edt_reg);
		// Checking with an empty number shows the msg_warn_regno toast.
		registration.findViewById(R.id.reg_btn_chkauth).performClick();
		assertEquals(app.getString(R.string.msg_warn_regno), ShadowToast.getTextOfLatestToast());
		// Index 2 is the right-hand compound drawable; non-empty bounds mean a drawable is shown
		// at the end of the field.
		assertFalse(reg.getCompoundDrawables()[2].getBounds().isEmpty());

		// a number longer than an int takes is cut to nine digits
		reg.setText("12345678901");
		assertEquals("123456789", reg.getText().toString());
		((EditText) registration.findViewById(R.id.reg_edt_auth)).setText("0123456ab");
		// Cleared so the next assertion sees only the toast from this click.
		ShadowToast.reset();
		registration.findViewById(R.id.reg_btn_chkauth).performClick();
		assertEquals(app.getString(R.string.msg_warn_regno), ShadowToast.getTextOfLatestToast());
		// A refused number is not saved, the state stays unregistered and no screen is opened.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("pref_registration_number"));
		assertEquals(RegManager.REG_STATE_UNREG, RegManager.getRegState(app));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void buyAndRegistrationInfoOpenTheBrowser() throws Exception {
		RegActivity registration = registrationScreen();
		// The buy button opens a browser VIEW intent whose URL ends with "=PM" and the serial.
		registration.findViewById(R.id.reg_btn_getreg).performClick();
		Intent buy = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertTrue(buy.getDataString().endsWith("=PM" + RegManager.calcSerial(app)));

		registration.findViewById(R.id.reg_btn_reginfo).performClick();
		Intent info = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, info.getAction());
		// The info button links to the page's "registration" fragment.
		assertEquals("registration", info.getData().getFragment());
	}

	@Test
	public void settingsMenuOpensEveryHeadersPreferences() throws Exception {
		BehindLicence.grantPermissions();
		// clickMenuItem returns true only when the activity handled the settings item.
		assertTrue(shadowOf(launch()).clickMenuItem(R.id.action_settings));
		PreferenceActivity settings = (PreferenceActivity) follow();
		// Nine headers are expected; the loop opens each one in turn.
		assertEquals(9, settings.getListAdapter().getCount());
		for (int i = 0; i < 9; i++) {
			// An item click with a null view still reaches the header switch, which shows that
			// header's fragment.
			settings.getListView().performItemClick(null, i, i);
			shadowOf(Looper.getMainLooper()).idle();
			// get(0) relies on only the shown fragment being attached; the back press at the end
			// pops it, so each header starts from the list.
			PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
			// The fragment shown must be the class named by the header.
			assertEquals(((PreferenceActivity.Header) settings.getListAdapter().getItem(i)).fragment, fragment.getClass().getName());
			assertTrue(fragment.getPreferenceScreen().getPreferenceCount() > 0);
			settings.onBackPressed();
		}
	}
}
