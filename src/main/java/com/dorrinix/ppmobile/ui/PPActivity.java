/*
 * Runs the app's main screen, which shows one of three content fragments (map, table, sky view) in
 * a single frame and switches between them from a navigation drawer that also opens the other
 * screens. onCreate sends the user to the permissions or registration screen when needed, prepares
 * storage folders, handles a view link and builds the toolbar and drawer. onResume binds to
 * PPService and passes it a Messenger wrapping MessageHandler, which turns service messages into
 * one-time alert dialogs, and onPause and onDestroy unbind. Static fields hold the current and
 * previous fragment index and the alert flags, so they outlive any single instance of the
 * activity. shareFlight records the selected flight, which the share, info and gallery menu items
 * then use.
 */
package com.dorrinix.ppmobile.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.MapFragment;
import app.fragments.SkyFragment;
import app.fragments.TableFragment;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.service.PPService;
import com.dorrinix.ppmobile.util.DrawerAdapter;
import com.dorrinix.ppmobile.util.DrawerModel;
import com.dorrinix.ppmobile.util.PlayServicesUtils;
import com.dorrinix.ppmobile.util.RegManager;
import com.dorrinix.ppmobile.util.ServiceBindListener;
import com.dorrinix.ppmobile.util.ThemedShareActionProvider;
import com.dorrinix.ppmobile.util.TimeManager;
import com.dorrinix.ppmobile.util.UpdateHelper;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PPActivity extends AppCompatActivity {

	// Constants
	public static final String[] fragmentTags = { "MAP", "TABLE", "SKYAR" };
	public static int fragmentType = 0;
	public static int previousFragmentType = 0;
	public static boolean serverWarningShown = false;
	public static int noPlanesCount = 0;
	/**
	 * Starts at Long.MAX_VALUE, so the first elapsed-time check gives a negative delta, which
	 * counts as recent.
	 */
	public static long lastNoPlanesTime = Long.MAX_VALUE;
	public static boolean noPlanesWarningShown = false;
	public static boolean accountAlertShown = false;

	/**
	 * Wrapped in a Messenger and handed to PPService in onResume, so service messages arrive here
	 * on the main thread.
	 */
	public final MessageHandler handler = new MessageHandler(this);
	/**
	 * Filled by shareFlight and read by the gallery and info menu items.
	 */
	public final SelectedFlight selectedFlight = new SelectedFlight();
	public DrawerLayout drawerLayout;

	public ThemedShareActionProvider shareProvider;
	public PPService service;
	public boolean serviceBound = false, infoEnabled;

	/** Handler for service messages	 */
	public static class MessageHandler extends Handler {

		/**
		 * Weak so a message still queued cannot keep a destroyed activity alive; a cleared
		 * reference makes handleMessage drop the message.
		 */
		public final WeakReference<Context> activityRef;

		public MessageHandler(Context context) {
			activityRef = new WeakReference<>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			final Context activity = activityRef.get();

			if (activity == null) {
				return;
			}

			// arg1 picks the alert; each of the three kinds is shown at most once while its static
			// flag stays set.
			int flag = msg.arg1;

			AlertDialog.Builder bld = null;

			if (!serverWarningShown && flag == 42) {
				Bundle b = msg.peekData();
				// Returning before the flag is set lets a later code-42 message that does carry
				// the alert text still show the dialog.
				if (b == null || !b.containsKey("com.dorrinix.ppmobile.BUNDLE_ALERT")) {
					return;
				}
				serverWarningShown = true;
				// The title string is only a fallback, since the key is already known to be
				// present.
				String svrMsg = b.getString("com.dorrinix.ppmobile.BUNDLE_ALERT", activity.getString(R.string.title_server_warning));
				bld = new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.title_server_warning))
						.setIcon(R.drawable.ic_action_warning_indigo)
						.setMessage(svrMsg);

			} else if (!accountAlertShown && flag == 44) {

				accountAlertShown = true;
				bld = new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.title_server_warning))
						.setIcon(R.drawable.ic_action_warning_indigo)
						.setMessage(Html.fromHtml(activity.getString(R.string.msg_server_account_alert)));

			} else if (!noPlanesWarningShown && flag == 43) {
				// warn once when "no planes" messages keep arriving within a short time
				noPlanesCount++;
				// Seconds since the previous no-planes message, not since the first. Example:
				// messages at 0, 10, 20 and 30 s give count 4 and delta 10 on the fourth, so the
				// warning shows. Nothing here resets the count, so after three messages any
				// message within 180 s of the previous one triggers it.
				long delta = (System.currentTimeMillis() - lastNoPlanesTime) / 1000;
				if (noPlanesCount > 3 && delta < 180) {
					noPlanesWarningShown = true;
					// Shown directly rather than through bld, so the shared show step below is
					// skipped for this branch.
					new AlertDialog.Builder(activity)
							.setTitle(activity.getString(R.string.title_server_warning))
							.setIcon(R.drawable.ic_action_warning_indigo)
							.setMessage(Html.fromHtml(activity.getString(R.string.msg_server_no_planes)))
							.setPositiveButton(android.R.string.ok, null)
							.create().show();
				}
				// Updated on every code-43 message, whether or not the warning was shown.
				lastNoPlanesTime = System.currentTimeMillis();
			}

			if (bld != null) {
				bld.setPositiveButton(android.R.string.ok, null);
				bld.create().show();
			}
		}
	}

	/** Selected flight record */
	public class SelectedFlight {
		public String icao, registration, callsign;
	}

	/** Drawer item click listener
	 */
	public class DrawerItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Highlight the selected item and close the drawer
			// Only positions 0 to 2 can equal fragmentType, so this only skips re-selecting the
			// fragment already shown.
			if (position == fragmentType)
				return;

			Intent mIntent = null;

			// Positions match the order built by buildDrawerItems; positions 0 to 2 are fragment
			// indexes, and 3 and 9 are the empty separator rows.
			switch (position) {
				case 0:
				case 1:
				case 2:
					view.setSelected(true);
					drawerLayout.closeDrawers();
					showFragment(position, null);
					break;
				case 3:
					// Header
					break;
				case 4:
					view.setSelected(true);
					drawerLayout.closeDrawers();
					mIntent = new Intent(getApplicationContext(), FiltersActivity.class);
					break;
				case 5:
					view.setSelected(true);
					drawerLayout.closeDrawers();
					mIntent = new Intent(getApplicationContext(), LocationsActivity.class);
					break;
				case 6:
					view.setSelected(true);
					drawerLayout.closeDrawers();
					mIntent = new Intent(getApplicationContext(), TableActivity.class);
					mIntent.putExtra("com.dorrinix.ppmobile.EXTRA_TABLE_TYPE", 0);
					break;
				case 7:
					view.setSelected(true);
					drawerLayout.closeDrawers();
					mIntent = new Intent(getApplicationContext(), TableActivity.class);
					mIntent.putExtra("com.dorrinix.ppmobile.EXTRA_TABLE_TYPE", 1);
					break;
				case 8:
					view.setSelected(true);
					drawerLayout.closeDrawers();
					mIntent = new Intent(getApplicationContext(), TableActivity.class);
					mIntent.putExtra("com.dorrinix.ppmobile.EXTRA_TABLE_TYPE", 2);
					break;
				case 9:
					// Header
					break;
				case 10:
					view.setSelected(true);
					drawerLayout.closeDrawers();
					mIntent = new Intent(getApplicationContext(), SettingsActivity.class);
					break;
				case 11:
					// The help item opens the page in an external viewer and leaves the drawer
					// open.
					mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.setData(Uri.parse("http://www.tracker-help.example/operation.html"));
					break;
				case 12:
					drawerLayout.closeDrawers();
					TextView aboutView = new TextView(PPActivity.this);
					aboutView.setText(Html.fromHtml(getString(R.string.msg_about_a) +
							RegManager.getVersion(getApplicationContext()) +
							getString(R.string.msg_about_b) +
							RegManager.getRegStringHTML(getApplicationContext())
							+ getString(R.string.msg_about_c)));
					AlertDialog.Builder bld = new AlertDialog.Builder(PPActivity.this)
							.setTitle(getString(R.string.title_about))
							.setIcon(R.drawable.ic_action_about_indigo)
							.setView(aboutView)
							.setPositiveButton(android.R.string.ok, null);
					bld.create().show();
					// Padding and scrolling are set after the dialog is shown; the movement method
					// lets long about text scroll inside the dialog.
					aboutView.setPadding(4, 4, 4, 4);
					aboutView.setVerticalScrollBarEnabled(true);
					aboutView.setMovementMethod(new ScrollingMovementMethod());
					break;
				default:
					return;
			}

			if (mIntent != null) {
				startActivity(mIntent);
			}
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returns before setContentView, so none of the UI below is built while permissions are
		// missing.
		if (!PermissionsActivity.hasAllPermissions(this)) {
			openPermissionsScreen();
			return;
		}

		// Creates the PPmobile folders operators, silhouettes and db on external storage, each
		// with a .nomedia file so media scanners skip their contents.
		if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| Environment.MEDIA_MOUNTED_READ_ONLY
				.equals(Environment.getExternalStorageState()))
				&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// External Storage is readable and writable
			// Create Directory Structure if needed
			File operatorsDir = new File(Environment.getExternalStorageDirectory(), "PPmobile" +
					File.separator +
					"operators");
			File silhouettesDir = new File(Environment.getExternalStorageDirectory(), "PPmobile" +
					File.separator +
					"silhouettes");
			File dbDir = new File(Environment.getExternalStorageDirectory(), "PPmobile" +
					File.separator +
					"db");

			File opMediaFile = new File(Environment.getExternalStorageDirectory(), "PPmobile" +
					File.separator +
					"operators" +
					File.separator +
					".nomedia");

			File slMediaFile = new File(Environment.getExternalStorageDirectory(), "PPmobile" +
					File.separator +
					"silhouettes" +
					File.separator +
					".nomedia");

			File dbMediaFile = new File(Environment.getExternalStorageDirectory(), "PPmobile" +
					File.separator +
					"db" +
					File.separator +
					".nomedia");

			if (!operatorsDir.exists() || !operatorsDir.isDirectory()) {
				operatorsDir.mkdirs();
			}
			try {
				// createNewFile returns false if the file already exists; an IOException is
				// ignored so startup goes on without the marker.
				opMediaFile.createNewFile();
			} catch (IOException e) {
			}

			if (!silhouettesDir.exists() || !silhouettesDir.isDirectory()) {
				silhouettesDir.mkdirs();
			}
			try {
				slMediaFile.createNewFile();
			} catch (IOException e) {
			}

			if (!dbDir.exists() || !dbDir.isDirectory()) {
				dbDir.mkdirs();
			}
			try {
				dbMediaFile.createNewFile();
			} catch (IOException e) {
			}
		}

		Intent i = getIntent();
		// A registration state below 3 replaces this screen with the registration screen; onResume
		// applies the same check and only finishes.
		if (RegManager.getRegState(getApplicationContext()) < 3) {
			Intent mIntent = new Intent(getApplicationContext(), RegActivity.class);
			// The new screen starts a fresh task in place of this one.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// A view link carrying both reg and auth query parameters is passed on as the
			// BUNDLE_REG and BUNDLE_AUTH extras so the registration screen receives them.
			if (Intent.ACTION_VIEW.equals(i.getAction())) {
				Uri data = i.getData();
				Set<String> params = data.getQueryParameterNames();
				if (params.contains(getString(R.string.query_reg))
						&& params.contains(getString(R.string.query_auth))) {
					int reg;
					String auth;
					reg = Integer.valueOf(data.getQueryParameter(getString(R.string.query_reg)));
					auth = data.getQueryParameter(getString(R.string.query_auth));

					mIntent.putExtra("BUNDLE_REG", reg);
					mIntent.putExtra("BUNDLE_AUTH", auth);
				}
			}
			startActivity(mIntent);
			finish();
			return;
		}

		setContentView(R.layout.activity_main);

		// check if google services is installed on device
		if (!PlayServicesUtils.checkGooglePlayServices(this)) {
			// Returns with the layout set but no toolbar, drawer or fragment.
			return;
		}

		/** Init Update Helper - check for update */
		UpdateHelper.checkUpdates(this, RegManager.getVersion(getApplicationContext()));

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

		// Use the toolbar as the action bar
		setSupportActionBar(mToolbar);

		// Init Navigation Drawer
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Set the drawer shadow
		Drawable shadow = ContextCompat.getDrawable(drawerLayout.getContext(), R.drawable.drawer_shadow);
		drawerLayout.setDrawerShadow(shadow, Gravity.START);
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,         // host Activity
				drawerLayout,                      // DrawerLayout object
				mToolbar,      						// toolbar
				R.string.title_draweropen,          // "open drawer" description for accessibility
				R.string.title_drawerclose          // "close drawer" description for accessibility
		);

		// Register the toggle as a drawer listener
		drawerLayout.addDrawerListener(mDrawerToggle);

		// Sync the toggle with the current drawer state
		mDrawerToggle.syncState();

		ListView drawerList = (ListView) findViewById(R.id.left_drawer_child);
		// Built with filters off; applySettings rebuilds the list with the stored filters setting
		// when the activity resumes.
		DrawerAdapter drawerAdapter = new DrawerAdapter(getBaseContext(), buildDrawerItems(false));
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		if (i != null) {
			// The saved hash code equals the current intent's after a recreation such as rotation,
			// so the link is applied once and a rotation does not write its position into the
			// preferences again.
			if (savedInstanceState == null || (!savedInstanceState.containsKey("ARG_INTENT_HASHCODE") ||
					savedInstanceState.getInt("ARG_INTENT_HASHCODE") != i.hashCode())) {
				handleViewIntent(i);
			}
		}

		// fragment
		if (savedInstanceState == null) {
			showFragment(0, null);
		} else {
			// restore state before rotate
			fragmentType = savedInstanceState.getInt("ARG_FRAGTYPE", 0);
			// check to ensure we're not already showing the right fragment
			if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
				showFragment(fragmentType, null);
			}
		}
	}

	/**
	 * Thirteen rows whose order must match the positions in DrawerItemClickListener; the two empty
	 * DrawerModel rows sit at positions 3 and 9. The filters row gets "ON" as its third value when
	 * filtersEnabled, otherwise null.
	 */
	public final ArrayList<DrawerModel> buildDrawerItems(boolean filtersEnabled) {
		ArrayList<DrawerModel> mList = new ArrayList<>();
		mList.add(new DrawerModel(R.drawable.ic_view_map_indigo, getString(R.string.title_map), null));
		mList.add(new DrawerModel(R.drawable.ic_view_table_indigo, getString(R.string.title_table), null));
		mList.add(new DrawerModel(R.drawable.ic_view_skyar_indigo, getString(R.string.title_skyar), null));
		mList.add(new DrawerModel());
		mList.add(new DrawerModel(R.drawable.ic_action_filter_indigo, getString(R.string.title_filters), (filtersEnabled ? "ON" : null)));
		mList.add(new DrawerModel(R.drawable.ic_action_place_indigo, getString(R.string.title_locations), null));
		mList.add(new DrawerModel(R.drawable.ic_airports_indigo, getString(R.string.title_airports), null));
		mList.add(new DrawerModel(R.drawable.ic_operators_indigo, getString(R.string.title_operators), null));
		mList.add(new DrawerModel(R.drawable.ic_airplane_rotated_indigo, getString(R.string.title_airframes), null));

		mList.add(new DrawerModel());
		mList.add(new DrawerModel(R.drawable.ic_action_settings_indigo, getString(R.string.title_settings), null));
		mList.add(new DrawerModel(R.drawable.ic_action_help_indigo, getString(R.string.title_help), null));
		mList.add(new DrawerModel(R.drawable.ic_action_about_indigo, getString(R.string.title_about), null));

		return mList;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.p, menu);

		// A new share provider is made each time the menu is built; shareFlight sets its intent.
		MenuItem item = menu.findItem(R.id.menu_item_share);
		// Set up the share action provider
		shareProvider = new ThemedShareActionProvider(this);
		MenuItemCompat.setActionProvider(item, shareProvider);
		// The share, info and gallery items show only after setInfoEnabled(true), which rebuilds
		// the menu.
		item.setVisible(infoEnabled);

		menu.findItem(R.id.menu_item_info).setVisible(infoEnabled);
		menu.findItem(R.id.menu_item_gallery).setVisible(infoEnabled);
		return true;
	}

	@Override
	public void onPause() {
		// Unbinds before super.onPause; onResume binds again.
		disconnectService();

		// clear screen on
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//  always call super
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFinishing()) {
			return;
		}

		TimeManager.get().queryTime();

		final Context appContext = getApplicationContext();

		// The checks run again here because the user can withdraw permissions or registration
		// while this screen is in the background.
		if (!PermissionsActivity.hasAllPermissions(this)) {
			openPermissionsScreen();
			return;
		}

		// Check reg screen
		if (RegManager.getRegState(appContext) < 3) {
			finish();
			return;
		}

		// Check network status
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();
		if (!isConnected) {
			Toast.makeText(this, R.string.no_network_connection_toast, Toast.LENGTH_LONG).show();
		}

		Intent i = new Intent(getApplicationContext(), PPService.class);
		i.putExtra("com.dorrinix.ppmobile.EXTRA_MESSENGER", new Messenger(handler));
		// service stays null until onServiceConnected runs; serviceBound records whether
		// bindService succeeded so disconnectService only unbinds a live binding.
		serviceBound = getApplicationContext().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

		if (service != null) {
			service.refreshParams();

			service.loadPersistence();
		}

		if (service != null) {
			service.refreshParams();
		}

		// Applied on every resume so changes made in the settings screen take effect on return.
		applySettings();
	}

	/** The steps of onResume that follow its checks and the binding: the settings it applies. */
	public void applySettings() {
		final Context appContext = getApplicationContext();
		// SharedPreferences
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		// Keeps the screen on unless the preference is turned off; the default is on.
		if (sharedPrefs.getBoolean("pref_general_screenlock", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		boolean filtersEnabled = sharedPrefs.getBoolean("pref_filters_enabled", false);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setPadding(0, 0, 0, 0);
		mToolbar.setTitleMargin(0, 0, 0, 0);

		// update drawer via -> (change state)
		ListView drawerList = (ListView) findViewById(R.id.left_drawer_child);
		// Replaces the adapter so the filters row reflects the current filters setting.
		DrawerAdapter drawerAdapter = new DrawerAdapter(getBaseContext(), buildDrawerItems(filtersEnabled));
		drawerList.setAdapter(drawerAdapter);
	}

	// Stop the PP Service's pending work and unbind from it
	public void disconnectService() {
		if (service != null) {
			// cancel downloader -> wait up to 200ms
			ScheduledFuture future = service.fetchFuture;
			if (future != null) {
				// true lets a running fetch be interrupted.
				future.cancel(true);
			}
			try {
				// Waits at most 200 ms; if the wait is interrupted, shutdownNow stops the
				// executor's tasks.
				service.executor.awaitTermination(200L, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				service.executor.shutdownNow();
			}
		}
		if (serviceBound) {
			// Clearing service and serviceBound together lets a second call, such as onPause then
			// onDestroy, skip the unbind.
			getApplicationContext().unbindService(serviceConnection);
			service = null;
			serviceBound = false;
		}
	}

	public void setInfoEnabled(boolean isEnabled) {
		this.infoEnabled = isEnabled;
		// Triggers onCreateOptionsMenu again, which reads infoEnabled for the menu items'
		// visibility.
		getDelegate().invalidateOptionsMenu();
	}

	@Override
	public void onDestroy() {
		disconnectService();
		// Only the account alert is re-armed for the next instance; the server and no-planes flags
		// stay set.
		accountAlertShown = false;
		// always call super
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (isFinishing()) {
			return;
		}

		// Check if google play services.
		if (requestCode == 1001) {
			// if not, let user know we need it and shutdown app
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.msg_google_play), Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			// restart app on all other request codes
			Context context = getApplicationContext();
			// Any other request result restarts the app: an alarm opens PPActivity again about 100
			// ms later, then this instance finishes. FLAG_CANCEL_CURRENT replaces a pending
			// restart with the same request code.
			PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, new Intent(context, PPActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
			finish();
		}
	}


	/**
	 * record holds callsign, registration and ICAO at indexes 0, 1 and 2. Returns without effect
	 * until the options menu has created shareProvider.
	 */
	public void shareFlight(String[] record, LatLng location, float zoomLevel) {
		if (shareProvider == null) {
			return;
		}

		String callsign = record[0];
		String registration = record[1];
		String icao = record[2];
		String lat = Double.toString(location.latitude);
		String lng = Double.toString(location.longitude);
		TimeZone tz = TimeZone.getTimeZone("UTC");
		// The subject's timestamp is the current UTC time in day/month/year form, e.g. 05/03/2024
		// 14:07:09 UTC.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z", Locale.US);
		df.setTimeZone(tz);
		String nowAsISO = df.format(new Date());

		// Builds the shared link from the map position, zoom, ICAO and registration; the values
		// are appended as they are, without URL encoding.
		String url = getString(R.string.shareurl) + "?lat=" + lat + "&lng=" + lng + "&zoom=" + zoomLevel + "&icao=" + icao + "&reg=" + registration;

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND)
				.setData(Uri.parse("ppm"))
				.putExtra(Intent.EXTRA_TEXT, url)
				.setType("text/plain");

		String title = null;
		// The title uses the callsign when present, otherwise the registration, otherwise the
		// ICAO; an empty callsign with registration R gives "Spotted Flight Reg R at ...".
		if (callsign.length() > 0) {
			title = "Spotted Flight " + callsign + " (Reg: " + registration + ") at " + nowAsISO;
		} else if (registration.length() > 0) {
			title = "Spotted Flight Reg " + registration + " at " + nowAsISO;
		} else {
			title = "Spotted Flight ICAO: " + icao + " at " + nowAsISO;
		}

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);

		// Update selected flight fields -> refresh options menu for sharing.
		selectedFlight.registration = record[1];
		selectedFlight.icao = record[2];
		selectedFlight.callsign = record[0];
		// Shows the share, info and gallery items for the flight just recorded.
		setInfoEnabled(true);

		// When you want to share set the share intent.
		shareProvider.setShareIntent(shareIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent mIntent;
		switch (item.getItemId()) {
			case R.id.menu_item_gallery:
				mIntent = new Intent(getApplicationContext(), ImageGridActivity.class);
				// Both screens get the registration and ICAO recorded by the last shareFlight
				// call.
				mIntent.putExtra("BUNDLE_REG", selectedFlight.registration);
				mIntent.putExtra("BUNDLE_ICAO", selectedFlight.icao);
				startActivity(mIntent);
				break;
			case R.id.menu_item_info:
				mIntent = new Intent(getApplicationContext(), PlaneInfoActivity.class);
				mIntent.putExtra("BUNDLE_REG", selectedFlight.registration);
				mIntent.putExtra("BUNDLE_ICAO", selectedFlight.icao);
				startActivity(mIntent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		if (isFinishing()) {
			return;
		}

		// If Drawer is open -> pressing back button will IMMEDIATELY CLOSE
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawers();
			return;
		}

		// If there is a back stack -> allow stack pops
		FragmentManager mFragmentManager = getSupportFragmentManager();
		Fragment cFrag = mFragmentManager.findFragmentById(R.id.content_frame);
		if (cFrag != null && mFragmentManager.getBackStackEntryCount() > 0) {
			// Update Current fragment - pop once
			for (int i = 0; i < PPActivity.fragmentTags.length; i++) {
				// The top entry is named after the fragment that was replaced, so its index
				// becomes fragmentType for the fragment that the pop brings back.
				if (PPActivity.fragmentTags[i].equals(mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1).getName())) {
					PPActivity.fragmentType = i;
					break;
				}
			}
			mFragmentManager.popBackStack();
			return;
		}

		// If current fragment is Table or SkyAR and no back stack -> change main fragment to MAP.
		if (cFrag.getTag().equals(PPActivity.fragmentTags[1]) || cFrag.getTag().equals(PPActivity.fragmentTags[2])) {
			showFragment(0, null);
			return;
		}

		// Confirm Exit
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle(getString(R.string.title_exit));
		// set dialog message
		alertDialogBuilder.setMessage(getString(R.string.msg_exit)).setIcon(R.drawable.ic_action_warning_indigo)
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PPActivity.this.finish();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ARG_FRAGTYPE", fragmentType);

		// Save the current intent
		if (getIntent() != null) {
			outState.putInt("ARG_INTENT_HASHCODE", getIntent().hashCode());
		}
	}

	// Show selected fragment and set appropriate positions (helper)
	public void showFragment(int type, Bundle bundle) {
		Fragment cFrag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Asking for the fragment already shown does nothing, which keeps its state and the back
		// stack as they are.
		if (cFrag != null && cFrag.getTag().equals(fragmentTags[type])) {
			return;
		}
		// reset orientation
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Saved before the switch so the back-stack entry below can be named after the fragment
		// being replaced.
		previousFragmentType = fragmentType;
		Fragment fragment;
		switch (type) {
			case 0:
				fragment = new MapFragment();
				fragmentType = 0;
				break;
			case 1:
				fragment = new TableFragment();
				fragmentType = 1;
				break;
			case 2:
				drawerLayout.closeDrawers();
				// dont allow user to rotate when sky ar is on
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				fragment = new SkyFragment();
				fragmentType = 2;
				break;
			default:
				return;
		}
		if (bundle != null) {
			fragment.setArguments(bundle);
		}

		// Clear up back stack.
		FragmentManager manager = getSupportFragmentManager();
		String tag = PPActivity.fragmentTags[fragmentType];
		// Removes the entries named after the target, which lead back to it, so the stack holds no
		// loop. Example: map to table adds no entry, table to sky adds "TABLE", and going to table
		// again pops that entry and adds none.
		boolean popped = manager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		// Insert the fragment by replacing any existing fragment
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(R.id.content_frame, fragment, fragmentTags[fragmentType]);
		// If we're targeting the map, clear the back stack entirely
		if (fragmentType == 0) {
			if (manager.getBackStackEntryCount() > 0) {
				manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		} else if (previousFragmentType != 0 && !popped) {
			// add to backstack under the previous fragment's tag
			ft.addToBackStack(fragmentTags[previousFragmentType]);
		}
		// fragment open transition
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}

	// Helper for processing a VIEW intent carrying map coordinates.
	public void handleViewIntent(Intent i) {
		// Reads lat and lng, plus optional zoom and ICAO, from a view link whose parameter names
		// come from string resources; a link without both lat and lng is ignored.
		if (Intent.ACTION_VIEW.equals(i.getAction()) && i.getData() != null) {
			Uri data = i.getData();
			Set<String> params = data.getQueryParameterNames();
			if (params.contains(getString(R.string.query_lat))
					&& params.contains(getString(R.string.query_lng))) {
				double lat, lng;
				float zoom;
				try {
					lat = Double.valueOf(data.getQueryParameter(getString(R.string.query_lat)));
					lng = Double.valueOf(data.getQueryParameter(getString(R.string.query_lng)));

					if (params.contains(getString(R.string.query_zoom))) {
						zoom = Float.valueOf(data.getQueryParameter(getString(R.string.query_zoom)));
					} else {
						// Zoom defaults to 8 when the link has none.
						zoom = 8;
					}
				} catch (NumberFormatException e) {
					// A link with malformed lat, lng or zoom text leaves the map where it was.
					return;
				}
				// Store the position in the preferences for the map
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor edit = sharedPrefs.edit();
				// Stored as floats, so the coordinates lose precision beyond float range.
				edit.putFloat("PREF_LAT", (float) lat);
				edit.putFloat("PREF_LNG", (float) lng);
				edit.putFloat("PREF_ZOOM", zoom);

				// Store the icao if the intent has one
				if (params.contains(getString(R.string.query_icao))) {
					String icao = data.getQueryParameter(getString(R.string.query_icao));
					edit.putString("BUNDLE_ICAO", icao);
				}
				// apply writes in the background; the values are in memory before the map fragment
				// is shown, since onCreate calls this before showFragment.
				edit.apply();
			}
		}
	}

	public void openPermissionsScreen() {
		Intent mIntent = new Intent(getApplicationContext(), PermissionsActivity.class);
		// The permissions screen starts a fresh task. finish() follows so this activity does not
		// stay behind it.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(mIntent);
		finish();
	}

	/**
	 * Hands the bound service to this activity and notifies the current fragment.
	 */
	public final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder binder) {
			service = ((PPService.LocalBinder) binder).getService();
			Fragment cFrag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (cFrag == null) {
				return;
			}
			// Only the map and table fragments are cast to ServiceBindListener and told of the
			// binding; the sky fragment is not.
			if (cFrag.getTag().equals(fragmentTags[0]) || cFrag.getTag().equals(fragmentTags[1])) {
				ServiceBindListener frag = (ServiceBindListener) cFrag;
				frag.onBound();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Called when the service process stops unexpectedly; serviceBound stays set because
			// the binding itself remains.
			service = null;
		}
	};

	/**
	 * Hides or shows the toolbar and moves the drawer's top edge with it: while the toolbar is
	 * visible the drawer is padded by its height so it starts below it.
	 */
	public void setToolbarVisible(boolean isVisible) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar == null) {
			return;
		}
		if (isVisible) {
			toolbar.setVisibility(View.VISIBLE);
			drawerLayout.findViewById(R.id.left_drawer).setPadding(0, toolbar.getHeight(), 0, 0);
		} else {
			toolbar.setVisibility(View.GONE);
			drawerLayout.findViewById(R.id.left_drawer).setPadding(0, 0, 0, 0);
		}
	}
}
