package com.dorrinix.ppmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dorrinix.ppmobile.service.PPService;
import com.dorrinix.ppmobile.ui.PPActivity;
import com.dorrinix.ppmobile.ui.RegActivity;
import com.dorrinix.ppmobile.util.DrawerAdapter;
import com.dorrinix.ppmobile.util.TimeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests begin behind the licence check, which stays in force: PPActivity is started as the host
 * starts it, sends the start to RegActivity and finishes; then the steps its onCreate takes after
 * the check are performed through its own code, and so are those of onResume (bindService and
 * applySettings).
 */
public final class BehindLicence {

	public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE};

	/** What a user grants on the permissions screen. No time server is asked for the next 10 minutes. */
	public static Application grantPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PERMISSIONS);
		TimeManager.timeStamp = System.currentTimeMillis();
		return app;
	}

	/** PPActivity's static state outlives an activity; a new process starts it afresh. */
	public static void newProcess() {
		PPActivity.fragmentType = 0;
		PPActivity.previousFragmentType = 0;
		PPActivity.serverWarningShown = false;
		PPActivity.noPlanesCount = 0;
		PPActivity.lastNoPlanesTime = Long.MAX_VALUE;
		PPActivity.noPlanesWarningShown = false;
		PPActivity.accountAlertShown = false;
	}

	/** The main screen behind the licence, showing the map, started with the given intent. */
	public static ActivityController<PPActivity> openMainScreen(Intent intent) {
		Application app = grantPermissions();
		newProcess();
		ActivityController<PPActivity> controller = Robolectric.buildActivity(PPActivity.class, intent).create();
		PPActivity activity = controller.get();
		assertTrue(activity.isFinishing());
		assertEquals(RegActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		activity.setContentView(R.layout.activity_main);
		activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
		activity.drawerLayout = activity.findViewById(R.id.drawer_layout);
		ListView drawerList = activity.findViewById(R.id.left_drawer_child);
		drawerList.setAdapter(new DrawerAdapter(activity.getBaseContext(), activity.buildDrawerItems(false)));
		drawerList.setOnItemClickListener(activity.new DrawerItemClickListener());
		activity.handleViewIntent(intent);
		activity.showFragment(0, null);
		controller.start().resume().visible();
		activity.applySettings();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	public static ActivityController<PPActivity> openMainScreen() {
		return openMainScreen(new Intent(Intent.ACTION_MAIN));
	}

	/**
	 * Binds PPService as onResume does, the host creating the service and handing its binder over.
	 * A test that sets no feed gets one on this machine where nothing listens, never the outside feed.
	 */
	public static PPService bindService(PPActivity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (!prefs.contains("pref_source_rcaddress")) {
			prefs.edit().putBoolean("pref_source_radarcape", true)
					.putString("pref_source_rcaddress", "http://127.0.0.1:9/planes.json").commit();
		}
		Intent i = new Intent(activity.getApplicationContext(), PPService.class);
		i.putExtra("com.dorrinix.ppmobile.EXTRA_MESSENGER", new Messenger(activity.handler));
		PPService service = Robolectric.buildService(PPService.class, i).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, PPService.class), service.onBind(i));
		activity.serviceBound = activity.getApplicationContext().bindService(i, activity.serviceConnection, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}
}
