package com.dorrinix.ppmobile.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Queries a time server and stores its offset from system time.
 * 
 * @see SntpClient
 */
public class TimeManager {
	public static final String NTP_SERVER = "pool.ntp.org";
	
	public static final String TAG = "TimeManager";

	
	// in milliseconds
	public static final long NTP_UPDATE = 10 * 60 * 1000;

	public static TimeManager timeManager;

	public static synchronized TimeManager get() {
		if (timeManager == null) {
			timeManager = new TimeManager();
		}
		return timeManager;
	}

	public static final AtomicBoolean inQuery = new AtomicBoolean(false);
	public static final AtomicLong timeOffset = new AtomicLong(0);
	public static long timeStamp = 0;

	/** call this to get the current time. automatically schedules a timeserver 
	    update by itself.
	 
	 * @return the current time in milliseconds
	 */
	public long currentTimeMillis() {
		// The offset is server time minus local time. For example, a server 500 ms ahead makes the
		// stored offset 500.
		final long now = System.currentTimeMillis() + timeOffset.get();

		// inQuery keeps a second query from starting while one is running.
		if (!inQuery.get()) {
			// timeStamp records when the last query started, so a failed query also waits the full
			// 10 minutes before retrying.
			if (now - timeStamp > NTP_UPDATE) {
				queryTime();
			}
		}

		return now;
	}

	public class NtpQueryTask extends AsyncTask<String, Void, Void> {
		@Override
		public Void doInBackground(String... params) {
			if (!TextUtils.isEmpty(params[0])) {
				final SntpClient client = new SntpClient();
				// Uses a 5-second timeout. On failure the previous offset stays in use.
				if (client.requestTime(params[0], 5 * 1000)) {
					timeOffset.set(client.getNtpTime()
							- System.currentTimeMillis());
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			/** reset in query flag so we can do another query in future */
			inQuery.set(false);
			// A new offset may put the last query more than NTP_UPDATE in the past, and then
			// currentTimeMillis() starts the next one.
			currentTimeMillis();
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			// A cancelled task must also clear the flag, or no further query would ever start.
			inQuery.set(false);
		}
	}

	public synchronized void queryTime() {
		timeStamp = System.currentTimeMillis();
		final NtpQueryTask task = new NtpQueryTask();

		// mark a query as running
		inQuery.set(true);
		task.execute(NTP_SERVER);
	}
}
