/*
 * Drives UpdateHelper.checkUpdates against a local feed server and rewrites the served version
 * file before each check, then counts the dialogs shown. The activity's context is wrapped so that
 * only the versionurl string points at that server; every other resource comes from the activity.
 * Each check does its work in the background on AsyncTask's serial executor and shows its dialog
 * on the main looper. So the helper first waits for the executor, then idles the looper, and only
 * then counts.
 */
package com.dorrinix.ppmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorrinix.ppmobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
	private final Path version = Files.createTempFile("version", ".txt");
	private final FeedServer server = new FeedServer(version, version);
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	// The activity, with the version address pointed at the stand-in.
	private final ContextWrapper context = new ContextWrapper(activity) {
		final Resources resources = new Resources(activity.getAssets(), activity.getResources().getDisplayMetrics(),
				activity.getResources().getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.versionurl ? server.url("/version") : super.getString(id);
			}
		};

		@Override
		public Resources getResources() {
			return resources;
		}
	};

	/**
	 * Declared only because the field initialisers, such as Files.createTempFile, throw checked
	 * exceptions, and Java requires the constructor to declare them.
	 */
	public UpdateHelperTest() throws Exception {
	}

	@After
	public void tearDown() {
		// Stops the feed server after each test.
		server.stop();
	}

	private int dialogsAfterCheck(String served) throws Exception {
		Files.writeString(version, served + "\n");
		// As PPActivity calls it after the licence check: the installed version is 1.0.0.
		UpdateHelper.checkUpdates(context, RegManager.getVersion(activity.getApplicationContext()));
		// The serial executor runs this only after the version check's background work.
		CountDownLatch checked = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
		assertTrue(checked.await(10, TimeUnit.SECONDS));
		// Runs the work queued on the main looper, where the update dialog is shown.
		shadowOf(Looper.getMainLooper()).idle();
		// ShadowDialog keeps every dialog shown during the test, so this count is cumulative. In
		// the test below, 0, 0, 1, 1, 2 means that only 1.1.0 and 1.2.0 each added an offer.
		return ShadowDialog.getShownDialogs().size();
	}

	@Test
	public void offersANewerVersionOnceAndNoOlderOne() throws Exception {
		assertEquals(0, dialogsAfterCheck("0.9.0"));
		assertEquals(0, dialogsAfterCheck("1.0.0"));
		assertEquals(1, dialogsAfterCheck("1.1.0"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.title_update_available), shadowOf(dialog).getTitle());
		// A second check of 1.1.0 adds no dialog, because the version already offered is not
		// offered again straight away.
		assertEquals(1, dialogsAfterCheck("1.1.0"));
		// A release newer than the one offered is offered at once.
		assertEquals(2, dialogsAfterCheck("1.2.0"));

		// Accepting the offer must start an activity for the download address.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.downloadurl), shadowOf(activity).getNextStartedActivity().getDataString());

		// Four days after an offer the same version is offered again; with updates off nothing is.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// 4 × 24 × 3600 × 1000 = 345,600,000 ms; the extra 1000 ms puts the last offer just over
		// four days ago.
		prefs.edit().putLong("pref_updates_askdate", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L - 1000).commit();
		assertEquals(3, dialogsAfterCheck("1.2.0"));
		prefs.edit().putBoolean("pref_updates_notify", false).commit();
		// The count stays at 3 although 1.3.0 is newer, because update notices are now switched
		// off.
		assertEquals(3, dialogsAfterCheck("1.3.0"));
	}

	/**
	 * The text "11.0.0" ends with "1.0.0", so this passes only if the versions are compared as
	 * numbers, where 11 is greater than 1.
	 */
	@Test
	public void offersANewerVersionWhoseNumberHoldsTheInstalledOne() throws Exception {
		// 1.0.0 is installed.
		assertEquals(1, dialogsAfterCheck("11.0.0"));
	}
}
