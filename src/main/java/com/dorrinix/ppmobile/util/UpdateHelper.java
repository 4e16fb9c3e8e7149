/*
 * Checks a remote text file for a newer app version and offers an update dialog. checkUpdates
 * loads the installed version and the last version and time the user was asked into static fields,
 * then starts VersionCheckTask unless notifications are turned off. The task reads one version
 * line in the background, and onPostExecute compares it with those statics using isNewer. The
 * prompt is shown at most once every four days per version, and the time limit is skipped when a
 * version newer than the last one asked about appears.
 */
package com.dorrinix.ppmobile.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorrinix.ppmobile.R;
import app.data.UpdateClickListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class UpdateHelper {
	public static final String TAG = "UpdateHelper";

	public static String version;
	public static String verAsked;
	public static long timeAsked;

	public static void checkUpdates(final Context _ctx, final String _version) {

		// Empty or null input falls back to "1.0.0", so isNewer always gets a parsable installed
		// version.
		version = (TextUtils.isEmpty(_version)) ? "1.0.0" : _version;

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(_ctx);
		timeAsked = prefs.getLong("pref_updates_askdate", 0L);
		verAsked = prefs.getString("pref_updates_asked", "1.0.0");

		if (!prefs.getBoolean("pref_updates_notify", true))
			return;

		// A soft reference lets the context be reclaimed while the request runs. onPostExecute
		// then skips the dialog if it is gone.
		final SoftReference<Context> aCtx = new SoftReference<Context>(_ctx);
		(new VersionCheckTask(aCtx)).execute();
	}

	/**
	 * Compares major, minor, then patch numerically, so "1.10.0" is newer than "1.9.3". Equal
	 * versions give false. Null input or fewer than three parts throws inside the try, and the
	 * method returns false.
	 */
	public static boolean isNewer(final String _ver, final String _last) {
		boolean retval = false;
		try {
			final String[] ver = _ver.split("\\.", 3);
			final String[] last = _last.split("\\.", 3);

			final int[] v = new int[3];
			final int[] l = new int[3];

			for (int i = 0; i < 3; ++i) {
				v[i] = Integer.parseInt(ver[i]);
				l[i] = Integer.parseInt(last[i]);
			}

			if (((v[0] > l[0]) || (v[0] == l[0] && v[1] > l[1]))
					|| (v[0] == l[0] && v[1] == l[1] && v[2] > l[2]))
				retval = true;
		} catch (Exception e) {
		}
		return retval;
	}

	public static class VersionCheckTask extends AsyncTask<Void, Void, String> {

		public final SoftReference<Context> contextRef;

		public final java.util.regex.Pattern versionPattern = java.util.regex.Pattern
				.compile("[0-9]+\\.[0-9]+\\.[0-9]+");

		public HttpURLConnection connection;
		public InputStream stream;

		public VersionCheckTask(final SoftReference<Context> ctx) {
			contextRef = ctx;
		}

		@Override
		public String doInBackground(final Void... params) {
			String nVersion = null;
			try {
				final Context context = contextRef.get();
				connection = (HttpURLConnection) (new URL(
						context.getString(R.string.versionurl)))
						.openConnection();
				connection.setConnectTimeout(4000);
				connection.setReadTimeout(4000);
				connection.setRequestProperty("Accept", "text/plain");
				connection.connect();
				// expect HTTP 200 OK
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new HttpException("HTTP response error");
				}

				stream = connection.getInputStream();
				final BufferedReader r = new BufferedReader(
						new InputStreamReader(connection.getInputStream(),
								Charset.forName("UTF-8")));

				final String versionLine = r.readLine();
				// The whole first line must be exactly three dotted numbers: "2.3.1" matches,
				// "2.3.1 beta" does not. A missing line throws and is swallowed, so the result is
				// null.
				if (versionPattern.matcher(versionLine).matches()) {
					nVersion = versionLine;
				}
			} catch (Exception e) {
			} finally {

				try {
					if (stream != null)
						stream.close();
				} catch (Exception e) {
				}

				try {
					if (connection != null)
						connection.disconnect();
				} catch (Exception e) {
				}
			}
			return nVersion;
		}

		@Override
		public void onPostExecute(final String result) {
			final Context context = contextRef.get();

			final long currentTime = System.currentTimeMillis();
			// 4 * 86,400,000 ms = 345,600,000, which still fits in int arithmetic.
			final long refreshInterval = 4 * 24 * 60 * 60 * 1000; // 4 days
			// A version newer than the last one asked about clears the timer, so its prompt is not
			// held back by the four-day wait. A null result leaves the timer as it was.
			if (isNewer(result, verAsked))
				timeAsked = 0L;

			if (context != null && !TextUtils.isEmpty(result)
					&& !result.equals(version)
					&& isNewer(result, version) && timeAsked < currentTime
					- refreshInterval) {
				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				// Recorded before the dialog shows, so answering "no" still suppresses the prompt
				// for this version for four days.
				prefs.edit().putString("pref_updates_asked", result)
						.putLong("pref_updates_askdate", System.currentTimeMillis()).apply();
				final AlertDialog.Builder alert = new AlertDialog.Builder(
						context);
				alert.setTitle(
						context.getString(R.string.title_update_available))
						.setIcon(R.drawable.ic_action_warning_indigo)
						.setMessage(
								context.getString(R.string.msg_update_download))
						.setNegativeButton(android.R.string.no, null)
						.setPositiveButton(android.R.string.yes,
								new UpdateClickListener(this)).create().show();
			}
		}
	}
}
