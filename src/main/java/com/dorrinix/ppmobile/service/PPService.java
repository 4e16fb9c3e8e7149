/*
 * Runs a bound Android service that fetches aircraft positions every 30 seconds from one of two
 * HTTP sources and writes them into the plane content provider. onCreate loads the query names,
 * values and slot indices from resources, reads preferences and starts a Volley queue with a disk
 * cache. updateBounds writes the map bounds into the shared queryValues array and schedules
 * FetchTask. Each run enqueues either a POST text request or a GET JSON request, chosen by
 * radarcapeSource. Both parse on Volley's worker thread into PlaneInfo lists for storeAndPurge.
 * Fetching starts only from updateBounds, which sets bounds first, so storeAndPurge can read them.
 */
package com.dorrinix.ppmobile.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.provider.PlaneProvider;
import com.dorrinix.ppmobile.util.MapBounds;
import com.dorrinix.ppmobile.util.PlaneInfo;
import com.dorrinix.ppmobile.util.RegManager;
import com.dorrinix.ppmobile.util.TimeManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PPService extends Service {
	/**
	 * Returned from onBind; getService gives in-process clients direct access to this instance.
	 */
	public final IBinder binder = new LocalBinder();
	/**
	 * Taken from the bind intent when present; onDestroy clears it.
	 */
	public Messenger messenger;
	
	public RequestQueue requestQueue;
	/**
	 * One thread, so FetchTask runs happen one after another; updateBounds replaces the executor
	 * when scheduling fails.
	 */
	public ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	public Runnable fetchTask;
	public ScheduledFuture<?> fetchFuture;
	/**
	 * queryNames[i] pairs with queryValues[i] in the POST form; the slots at the indices below are
	 * rewritten at runtime.
	 */
	public String[] queryNames;
	public String[] queryValues;
	/**
	 * Copy of the latest bounds; storeAndPurge reads its NSEW strings and its wrap flag.
	 */
	public MapBounds bounds;
	/**
	 * Applied with matches(), so the whole line must fit, after the length check in
	 * PlaneTextRequest.
	 */
	public final Pattern linePattern = Pattern.compile(
			"[^\\r\\n]{16}[A-G0-9]{6}[^\\r\\n]{15}[ ]{0,2}\\-?[0-9]{1,2}\\.[0-9]{6}" +
			"[ ]{1,4}\\-?[0-9]{1,3}\\.[0-9]{6}[ ]{1,5}\\-?[0-9]{1,5}\\.[0-9]([ ]{1,3}" +
			"[0-9]{1,3}\\.[0-9]){2}[ ]{1,3}[0-9]{10}[ ][^\\r\\n]{11}[ ]{1,2}[0-9]{1,2}" +
			"[ ][^\\r\\n]{4}([ ]{1,5}\\-?[0-9]{1,4})?");
	
	/**
	 * Static so the static storeAndPurge can read it.
	 */
	public static final TimeManager timeManager = TimeManager.get();
	/**
	 * Seconds a row is kept past its time; loadPersistence replaces the default.
	 */
	public long persistenceSeconds = 300;
	/**
	 * These static flags are written by refreshParams and read by the parsers and storeAndPurge.
	 */
	public static boolean poslessTable;
	public static boolean flarmEnabled = true;
	public static boolean radarcapeSource = true;
	public static String radarcapeAddress;
	
	/**
	 * boundsIndex starts four consecutive slots in N, S, E, W order; positionIndex starts two
	 * slots, latitude then longitude.
	 */
	public int boundsIndex;
	public int regIndex;
	public int serialIndex;
	public int authIndex;
	public int versionIndex;
	public int positionIndex;
	public int poslessIndex;
	/**
	 * Only the first four names are used, as GET query keys paired with the bounds slots.
	 */
	public String[] beastQueryNames;
	
	public class LocalBinder extends Binder {
		public PPService getService() {
			return PPService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// The extra is optional; if the key is present with a null value, requireNonNull throws.
		if(intent.hasExtra("com.dorrinix.ppmobile.EXTRA_MESSENGER")) {
			messenger = (Messenger) intent.getExtras().get("com.dorrinix.ppmobile.EXTRA_MESSENGER");
			Objects.requireNonNull(messenger);
		}
		return binder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it.
        return START_STICKY;
    }
	
	@Override
    public void onCreate() {
		Resources res = getResources();
		// The arrays must load before refreshParams, which returns early while queryValues is
		// null.
		queryNames = res.getStringArray(R.array.querynames);
		queryValues = res.getStringArray(R.array.queryvals);
		boundsIndex = res.getInteger(R.integer.llindex);
		regIndex = res.getInteger(R.integer.rindex);
		serialIndex = res.getInteger(R.integer.sindex);
		authIndex = res.getInteger(R.integer.aindex);
		versionIndex = res.getInteger(R.integer.vindex);
		poslessIndex = res.getInteger(R.integer.plindex);
		positionIndex = res.getInteger(R.integer.hllindex);
		beastQueryNames = res.getStringArray(R.array.querynamesbeast);
		refreshParams();
		loadPersistence();
		// FetchTask copies radarcapeAddress when constructed, so it must follow refreshParams;
		// later address changes don't reach this task.
		fetchTask = new FetchTask();
		
		Network network = new BasicNetwork(new HurlStack());

		File cacheDir = new File(getCacheDir(), "volley");

        Cache cache = new DiskBasedCache(cacheDir);
        requestQueue = new RequestQueue(cache, network);
        // Starts the dispatcher threads; requests added before this would wait.
        requestQueue.start();
    }
	
	/**
	 * getParams reads queryValues at send time, so the new position goes out with the next POST.
	 */
	public void setPosition(double lat, double lon) {
		queryValues[positionIndex] = Double.toString(lat);
		queryValues[positionIndex + 1] = Double.toString(lon);
	}
	
	public void updateBounds(final MapBounds b) {
		// Copied so later changes to the caller's object don't alter the stored bounds.
		bounds = new MapBounds(b);
		queryValues[boundsIndex] = Double.toString(bounds.getN());
		queryValues[boundsIndex + 1] = Double.toString(bounds.getS());
		queryValues[boundsIndex + 2] = Double.toString(bounds.getE());
		queryValues[boundsIndex + 3] = Double.toString(bounds.getW());
		if(fetchFuture != null) {
			// Interrupts a run in progress.
			fetchFuture.cancel(true);
		}
		try {
			// The executor isn't shut down here, so this returns after the 200 ms timeout; only an
			// interrupt takes the catch path.
			executor.awaitTermination(200, TimeUnit.MILLISECONDS);
		} catch(Exception e) {
			executor.shutdown();
			executor = Executors.newSingleThreadScheduledExecutor();
			fetchFuture = executor.scheduleWithFixedDelay(fetchTask, 0, 30, TimeUnit.SECONDS);
			// Scheduled once on the fresh executor; the step below would schedule it a second time.
			return;
		}
		try {
			// First run immediately, then 30 s after each finish; scheduling on an executor
			// already shut down, as by onDestroy, throws and falls to the replacement below.
			fetchFuture = executor.scheduleWithFixedDelay(fetchTask, 0, 30, TimeUnit.SECONDS);
		} catch(Exception e) {
			executor.shutdown();
			executor = Executors.newSingleThreadScheduledExecutor();
			fetchFuture = executor.scheduleWithFixedDelay(fetchTask, 0, 30, TimeUnit.SECONDS);
		}
	}
	
	public void refreshParams() {
		Context c = getApplicationContext();
		if(queryValues == null || c == null) {
			return;
		}
		// Rereads registration values and preferences; the next request sends them.
		queryValues[serialIndex] = Integer.toString(RegManager.calcSerial(c));
		queryValues[regIndex] = Integer.toString(RegManager.getReg(c));
		queryValues[authIndex] = RegManager.getAuth(c);
		queryValues[versionIndex] = RegManager.getVersion(c);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		poslessTable = prefs.getBoolean("pref_table_posless", false);
		// Kept both as a static flag for the parsers and as "1" or "0" in the POST form.
		queryValues[poslessIndex] = poslessTable ? "1" : "0";
		flarmEnabled = prefs.getBoolean("pref_planes_flarm", true);
		radarcapeSource = prefs.getBoolean("pref_source_radarcape", false);
		radarcapeAddress = prefs.getString("pref_source_rcaddress", "https://tracker.example/radarcape.php");
	}
	
	public void loadPersistence() {
		Context c = getApplicationContext();
		if(c == null) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// The preference must hold an int.
		persistenceSeconds = prefs.getInt("pref_planes_persistence", 300);
	}
	
	/**
	 * Successful parses return value 0; the rows are stored during parsing, not through this
	 * result.
	 */
	public class PlaneResult {
		public int value;
		public PlaneResult(final int _value) {
			value = _value;
		}
	}
	
	// Inserts the parsed planes, then deletes rows that are too old or outside the current bounds.
	public static void storeAndPurge(PPService pps, List<PlaneInfo> infos) {
		long t1 = timeManager.currentTimeMillis();
		long persistenceSeconds = pps.persistenceSeconds;
		// purgeTarget is in seconds: with t1 = 1,000,000 ms and 300 s, rows with time below 700
		// are selected.
		long purgeTarget = t1 / 1000L - persistenceSeconds;
		ContentResolver cr = pps.getContentResolver();
		ContentValues[] values = new ContentValues[infos.size()];
		int pos = 0;
		for(PlaneInfo info: infos) {
			values[pos] = new ContentValues();
			// Optional text columns are put only when non-empty; otherwise the column is left out
			// of the row.
			if(!TextUtils.isEmpty(info.getFlightNo())) {
				values[pos].put("flightno", info.getFlightNo());
			}
			if(!TextUtils.isEmpty(info.getReg())) {
				values[pos].put("registration", info.getReg());
			}
			values[pos].put("icao", info.getICAO());
			try {
				// Parsed as hex, e.g. "00A1F0" gives 41456; text that isn't hex stores 0.
				values[pos].put("icaoint", Integer.parseInt(info.getICAO(), 16));
			} catch (NumberFormatException nfe) {
				values[pos].put("icaoint", 0);
			}
			if(!TextUtils.isEmpty(info.getType())) {
				values[pos].put("type", info.getType());
			}
			if(!TextUtils.isEmpty(info.getRoute())) {
				values[pos].put("route", info.getRoute());
			}
			values[pos].put("latitude", info.getLat());
			values[pos].put("longitude", info.getLon());
			values[pos].put("altitude", info.getAlt());
			values[pos].put("heading", info.getHead());
			values[pos].put("speed", info.getSpeed());
			values[pos].put("time", info.getTime());
			values[pos].put("squawk", info.getSquawk());
			values[pos].put("origin", String.valueOf(info.getOrig()));
			values[pos].put("sharers", info.getSharers());
			values[pos].put("sharevod", info.getShVod());
			values[pos].put("vspeed", info.getVSpeed());
			++pos;
		}
		// One provider call inserts every row; clearing empties the caller's list.
		cr.bulkInsert(PlaneProvider.PLANES_URI, values);
		infos.clear();
		
		StringBuilder selection = new StringBuilder();
		// With the posless table on, the bounds clauses apply only to rows whose latitude and
		// longitude are both nonzero, so rows without a position leave only through the time test.
		if(poslessTable) {
			selection.append("(" + "time" + "<");
			selection.append(Long.toString(purgeTarget));
			selection.append(")||(((" + "latitude" + ">?)||(");
			selection.append("latitude" + "<?)||((");
			selection.append("longitude" + ">?)");
			// With wrapped bounds, W exceeds E; with W = 170 and E = -170, longitude 0 meets both
			// >-170 and <170, so the clauses are joined with AND; longitude 175 fails <170.
			if(!pps.bounds.isWrappedLng()) {
				selection.append("||(");
			} else {
				selection.append(" AND (");
			}
			selection.append("longitude" + "<?))) AND (");
			selection.append("latitude" + "!=0 AND ");
			selection.append("longitude" + "!=0))");
		} else {
			selection.append("(" + "time" + "<");
			selection.append(Long.toString(purgeTarget));
			selection.append(")||(" + "latitude" + ">?)||(");
			selection.append("latitude" + "<?)||((");
			selection.append("longitude" + ">?)");
			if(!pps.bounds.isWrappedLng()) {
				selection.append("||(");
			} else {
				selection.append(" AND (");
			}
			selection.append("longitude" + "<?))");
		}
		// With flarmEnabled false, rows with origin 14 are also selected for deletion.
		selection.append(flarmEnabled ? "" : "||(" + "origin" + "=14)");
		String where = selection.toString();
		// The four placeholders take the bounds in N, S, E, W order, matching latitude >, latitude
		// <, longitude >, longitude <.
		cr.delete(PlaneProvider.PLANES_URI, where, pps.bounds.toStringArrayNSEW());
		
		long t2 = timeManager.currentTimeMillis();
	}
	
	/**
	 * Each run only enqueues one request; the listeners are empty because storing happens inside
	 * parseNetworkResponse.
	 */
	public class FetchTask implements Runnable {
		public final String coaaUrl;
		public final String sourceUrl;
		
		public FetchTask() {
			coaaUrl = getString(R.string.coaaurl);
			sourceUrl = radarcapeAddress;
		}
		
		@Override
		public void run() {
			// Read at every run, so a preference change through refreshParams switches sources on
			// the next run.
			if(radarcapeSource) {
				requestQueue.add(new PlaneJsonRequest(sourceUrl,
						new Response.Listener<PlaneResult>() {
				    @Override
				    public void onResponse(PlaneResult result) {
				    }
				}, null,
				new Response.ErrorListener() {
				    @Override
				    public void onErrorResponse(VolleyError error) {
				    }
				}));
			} else {
				requestQueue.add(new PlaneTextRequest(coaaUrl,
						new Response.Listener<PlaneResult>() {
				    @Override
				    public void onResponse(PlaneResult result) {
				    }
				}, null,
				new Response.ErrorListener() {
				    @Override
				    public void onErrorResponse(VolleyError error) {
				    }
				}));
			}
		}
	}
	
	@Override
    public void onDestroy() {
        if(fetchFuture != null) {
        	fetchFuture.cancel(true);
        }
		// Stops the schedule, then Volley's dispatcher threads.
		executor.shutdownNow();
		requestQueue.stop();
		messenger = null;
    }
	
	/**
	 * Sends every query name and value as a POST form and parses a fixed-width text reply line by
	 * line.
	 */
	public class PlaneTextRequest extends Request<PlaneResult> {
		public final Response.Listener<PlaneResult> listener;
		public final Map<String, String> extraHeaders = null;
		public PlaneTextRequest(String url, Response.Listener<PlaneResult> listener, Map<String, String> extraHeaders, Response.ErrorListener errorListener) {
			super(Method.POST, url, errorListener);
			this.listener = listener;
		}
		
		@Override
		public Map<String, String> getParams() {
			HashMap<String, String> params = new HashMap<String, String>();
			// Built at send time from the current queryValues; a repeated name keeps its last
			// value.
			for(int i = 0; i < queryNames.length; ++i) {
				params.put(queryNames[i], queryValues[i]);
			}
			return params;
		}
		
		@Override
		public Map<String, String> getHeaders() {
			return (extraHeaders == null) ? Collections.<String, String>emptyMap() : extraHeaders;
		}
		
		@Override
	    public Response<PlaneResult> parseNetworkResponse(NetworkResponse response) {
			ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
			ArrayList<PlaneInfo> planes = new ArrayList<>();
			try {
				// Volley falls back to ISO-8859-1 when the reply names no charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(bais, HttpHeaderParser.parseCharset(response.headers)));
				String line;
				while((line = br.readLine()) != null) {
					if(TextUtils.isEmpty(line)) {
						continue;
					}
					// Only lines of exactly 112 or 118 characters reach the regex.
					if((line.length() != 112 && line.length() != 118) || !linePattern.matcher(line).matches()) {
						continue;
					}
					PlaneInfo info = new PlaneInfo(line);
					// Planes with a zero latitude or longitude are dropped unless the posless
					// table is on; origin 14 is dropped when flarmEnabled is false.
					if((poslessTable || !(info.getLat() == 0. || info.getLon() == 0.)) && (flarmEnabled || info.getOrig() != 14)) {
						planes.add(info);
					}
				}
			} catch(Exception e) {
		        // Any failure, including one inside PlaneInfo, discards every plane read so far
		        // and stores nothing.
		        return Response.error(new ParseError(e));
			}
			// An empty reply skips storeAndPurge, so no rows are purged on that run.
			if(planes.size() > 0) {
				storeAndPurge(PPService.this, planes);
			}
	        return Response.success(new PlaneResult(0), HttpHeaderParser.parseCacheHeaders(response));
	    }
		
		@Override
		public void deliverResponse(PlaneResult response) {
			// Volley calls this on the main thread after parsing succeeds.
			listener.onResponse(response);
		}
	}
	
	/**
	 * Sends the four bounds as GET query parameters and parses a JSON array of plane objects.
	 */
	public class PlaneJsonRequest extends Request<PlaneResult> {
		public final Response.Listener<PlaneResult> listener;
		public final Map<String, String> extraHeaders = null;
		public PlaneJsonRequest(String url, Response.Listener<PlaneResult> listener, Map<String, String> extraHeaders, Response.ErrorListener errorListener) {
			super(Method.GET, url, errorListener);
			this.listener = listener;
		}
		
		@Override
		public Map<String, String> getParams() {
			HashMap<String, String> params = new HashMap<String, String>();
			// beastQueryNames[0..3] pair with bounds slots N, S, E, W.
			for(int i = 0; i < 4; ++i) {
				params.put(beastQueryNames[i], queryValues[boundsIndex + i]);
			}
			return params;
		}
		
		@Override
		public String getUrl() {
			// Volley sends getParams only as the body of a POST, so a GET carries them in its query.
			Uri.Builder builder = Uri.parse(super.getUrl()).buildUpon();
			for(Map.Entry<String, String> param : getParams().entrySet()) {
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
			return builder.build().toString();
		}
		
		@Override
		public Map<String, String> getHeaders() {
			return (extraHeaders == null) ? Collections.<String, String>emptyMap() : extraHeaders;
		}
		
		@Override
	    public Response<PlaneResult> parseNetworkResponse(NetworkResponse response) {
			ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
			ArrayList<PlaneInfo> planes = new ArrayList<>();
			try {
				JsonReader reader = new JsonReader(new InputStreamReader(bais, HttpHeaderParser.parseCharset(response.headers)));
				// The reply must be a top-level array; anything else throws and becomes a
				// ParseError.
				reader.beginArray();
				while(reader.hasNext()) {
					PlaneInfo info = new PlaneInfo();
					// Every plane from this source gets origin 15.
					info.setOrig((byte) 15);
					reader.beginObject();
					while(reader.hasNext()) {
						String name = reader.nextName();
						switch(name) {
						case "uti":
							info.setTime(reader.nextInt());
							break;
						case "hex":
							info.setICAO(reader.nextString());
							break;
						case "fli":
							info.setFlightNo(reader.nextString());
							break;
						case "lat":
							// A null value leaves the field at its PlaneInfo default.
							if(reader.peek() == JsonToken.NULL) {
								reader.nextNull();
							} else {
								info.setLat(reader.nextDouble());
							}
							break;
						case "lon":
							if(reader.peek() == JsonToken.NULL) {
								reader.nextNull();
							} else {
								info.setLon(reader.nextDouble());
							}
							break;
						case "alt":
							if(reader.peek() == JsonToken.NULL) {
								reader.nextNull();
							} else {
								info.setAlt(reader.nextDouble());
							}
							break;
						case "spd":
							if(reader.peek() == JsonToken.NULL) {
								reader.nextNull();
							} else {
								info.setSpeed(reader.nextDouble());
							}
							break;
						case "trk":
							if(reader.peek() == JsonToken.NULL) {
								reader.nextNull();
							} else {
								info.setHead(reader.nextDouble());
							}
							break;
						case "org":
							// org is prepended and des appended after a hyphen, so either key
							// order builds the route as origin-destination.
							info.setRoute(reader.nextString() + info.getRoute());
							break;
						case "des":
							info.setRoute(info.getRoute() + "-" + reader.nextString());
							break;
						case "typ":
							info.setType(reader.nextString());
							break;
						case "reg":
							info.setReg(reader.nextString());
							break;
						case "squ":
							String sq = reader.nextString();
							// An empty squawk stores 0; text that isn't numeric throws and fails
							// the whole reply.
							info.setSquawk(TextUtils.isEmpty(sq) ? 0 : Integer.parseInt(sq));
							break;
						case "vrt":
							if(reader.peek() == JsonToken.NULL) {
								reader.nextNull();
							} else {
								info.setVSpeed(reader.nextInt());
							}
							break;
						default:
							// Unknown keys are skipped, including nested objects or arrays.
							reader.skipValue();
							break;
						}
					}
					reader.endObject();
					// Only objects with a hex code are kept; this path applies no position or
					// origin filter.
					if(!TextUtils.isEmpty(info.getICAO())) {
						planes.add(info);
					}
				}
				reader.endArray();
				reader.close();
			} catch(Exception e) {
		        return Response.error(new ParseError(e));
			}
			if(planes.size() > 0) {
				storeAndPurge(PPService.this, planes);
			}
	        return Response.success(new PlaneResult(0), HttpHeaderParser.parseCacheHeaders(response));
	    }
		
		@Override
		public void deliverResponse(PlaneResult response) {
			listener.onResponse(response);
		}
	}
}
