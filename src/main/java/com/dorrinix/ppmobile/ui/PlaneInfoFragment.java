/*
 * Shows the details of one aircraft, identified by the ICAO and registration values taken from the
 * hosting activity's intent. onCreateView binds the views, then starts two background tasks.
 * PlaneDataTask reads the aircraft row and related airport, operator and type rows from the
 * content provider into the shared InfoHolder, and fills the views on the main thread.
 * PhotoUrlTask downloads a web page for the registration and scrapes photo URLs and captions from
 * it. The inflated layout decides how photos appear: as one ImageView when it has no photo list,
 * otherwise as a ListView backed by PhotoAdapter.
 */
package com.dorrinix.ppmobile.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.provider.PlaneProvider;
import com.dorrinix.ppmobile.util.FlagIconCache;
import com.dorrinix.ppmobile.util.ImageCache;
import com.dorrinix.ppmobile.util.ImageFetcher;
import com.dorrinix.ppmobile.util.OperatorIconCache;
import com.dorrinix.ppmobile.util.PlaneInfo;
import com.dorrinix.ppmobile.util.SilhouetteIconCache;
import com.dorrinix.ppmobile.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own click listener for photo-list items and the single photo view; both paths lead
 * to the full-size image or to the gallery activity.
 */
public class PlaneInfoFragment
extends Fragment
implements
	android.widget.AdapterView.OnItemClickListener,
	android.view.View.OnClickListener
{
	/**
	 * Names the disk cache directory handed to ImageCache for downloaded photo thumbnails.
	 */
	private final static String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Created in onCreateView and closed in onDestroy, so lifecycle callbacks that use it assume
	 * the view has been created.
	 */
	public ImageFetcher imageFetcher;

	/**
	 * Holds parallel lists in which captions.get(i) belongs to urls.get(i); PhotoUrlTask trims
	 * them to equal length before anyone reads them.
	 */
	public class PhotoList {
		public ArrayList<String> captions;
		public ArrayList<String> urls;

		public PhotoList() {
			super();
			this.urls = new ArrayList<>();
			this.captions = new ArrayList<>();
		}
	}

	/**
	 * Extends PlaneInfo with fields resolved from lookup tables; PlaneDataTask writes them on a
	 * worker thread and onPostExecute reads them on the main thread.
	 */
	public class InfoHolder
	extends PlaneInfo
	{
		public String fromIcao = "";
		public String fromIata = "";
		public String fromLocation = "";
		public String toIcao = "";
		public String toIata = "";
		public String toLocation = "";
		/**
		 * Percentage from 0 to 100 along the route. It stays 0 unless both airports and their
		 * coordinates were found.
		 */
		public int routeProgress = 0;
		/**
		 * Set when either endpoint airport is found. It decides whether the three route rows are
		 * filled or hidden.
		 */
		public boolean routeKnown = false;
		public String country = "";
		public String operatorName = "";
		public String operatorCode = "";
		/**
		 * Starts at -1 but is always overwritten by PlaneDataTask with a value from 0 to 26.
		 */
		public int category = -1;
		public boolean military = false;
		public String operatorFlagCode = "";
		/**
		 * Stays null when the aircraft has no type; otherwise it holds at least one entry, so the
		 * spinner gets an adapter only in that case.
		 */
		public ArrayList<String> models;

		public InfoHolder() {
			super();
		}
	}

	/**
	 * Loads the aircraft and its lookups off the main thread, then writes every detail view in
	 * onPostExecute. Each step after the first query depends on fields set by the earlier steps.
	 */
	public class PlaneDataTask
	extends android.os.AsyncTask<Void, Integer, Void>
	{
		public PlaneDataTask() {
			super();
		}

		/**
		 * Returns true for an empty string, because the loop never runs. Any non-letter character,
		 * such as a digit, gives false.
		 */
		public boolean isAlphabetic(String str) {
			for (int i = 0; i < str.length(); i++) {
				if (!(Character.isLetter(str.charAt(i))))
					return false;
			}

			return true;
		}

		/**
		 * Runs four lookups in turn: the aircraft row, then the route's airports, then the
		 * operator from the flight number, then the models for the type code. It returns early and
		 * leaves info at its defaults if no aircraft row matches.
		 */
		protected Void doInBackground(Void... params) {
			// The cast assumes the host is an AppCompatActivity. The resolver is reused for every
			// later query in this method.
			android.content.ContentResolver cr = ((AppCompatActivity)PlaneInfoFragment.this.getActivity()).getContentResolver();
			String where = "icao=?";

			Cursor c = cr.query(
				PlaneProvider.TABLE_URI,
				null,
				where,
				new String[] { PlaneInfoFragment.this.icao },
				null
			);

			// An empty or null cursor ends the task with info untouched; onPostExecute still runs
			// and shows default values.
			if ((c == null) || (c.getCount() < 1)) {
				if (c != null) c.close();
				return null;
			}

			// Only the first matching row is used if several share the ICAO.
			c.moveToFirst();

			int icaoColumn          = c.getColumnIndex("icao");
			int regColumn           = c.getColumnIndex("registration");
			int timeColumn          = c.getColumnIndex("time");
			int latColumn           = c.getColumnIndex("latitude");
			int lonColumn           = c.getColumnIndex("longitude");
			int altColumn           = c.getColumnIndex("altitude");
			int headColumn          = c.getColumnIndex("heading");
			int speedColumn         = c.getColumnIndex("speed");
			int vspeedColumn        = c.getColumnIndex("vspeed");
			// The category is derived from the marker id column instead of a numeric category
			// column.
			int categoryColumn      = c.getColumnIndex("MarkerId");
			int flightNoColumn      = c.getColumnIndex("flightno");
			int squawkColumn        = c.getColumnIndex("squawk");
			int routeColumn         = c.getColumnIndex("route");
			int countryColumn       = c.getColumnIndex("Country");
			int typeColumn          = c.getColumnIndex("type");
			int milColumn           = c.getColumnIndex("IsMilitary");
			int origColumn          = c.getColumnIndex("origin");
			int sharersColumn       = c.getColumnIndex("sharers");
			int operatorFlagCodeColumn = c.getColumnIndex("OperatorFlagCode");

			PlaneInfoFragment.this.info.setICAO      (c.getString(icaoColumn));
			PlaneInfoFragment.this.info.setReg       (c.getString(regColumn));
			PlaneInfoFragment.this.info.setTime      (c.getInt(timeColumn));
			PlaneInfoFragment.this.info.setLat       (c.getDouble(latColumn));
			PlaneInfoFragment.this.info.setLon       (c.getDouble(lonColumn));
			PlaneInfoFragment.this.info.setAlt       (c.getDouble(altColumn));
			PlaneInfoFragment.this.info.setHead      (c.getDouble(headColumn));
			PlaneInfoFragment.this.info.setSpeed     (c.getDouble(speedColumn));
			PlaneInfoFragment.this.info.setVSpeed    (c.getInt(vspeedColumn));
			{
				// marker ids "$A".."$Z" map to categories 1..26, anything else to 0
				String markerId = c.getString(categoryColumn);
				// Worked example: "$c" matches case-insensitively and is uppercased to "$C", so
				// the category is 'C' - 'A' + 1 = 3. Strings like "$1" or "AB" give 0.
				try {
					if (!TextUtils.isEmpty(markerId) && markerId.matches("(?i)\\$[A-Z]"))
						PlaneInfoFragment.this.info.category = markerId.toUpperCase().charAt(1) - 'A' + 1;
					else
						PlaneInfoFragment.this.info.category = 0;
				}
				catch (NumberFormatException e) {
					PlaneInfoFragment.this.info.category = 0;
				}
			}
			PlaneInfoFragment.this.info.setFlightNo  (c.getString(flightNoColumn));
			PlaneInfoFragment.this.info.setSquawk    (c.getInt(squawkColumn));
			{
				String route = c.getString(routeColumn);
				// The route is stored uppercased so the airport lookups below match their codes.
				// An empty or null route is not stored.
				if ((route != null) && (route.length() > 0))
					PlaneInfoFragment.this.info.setRoute (route.toUpperCase());
			}
			// A null country becomes "" because onPostExecute later calls replace on it for the
			// flag lookup.
			PlaneInfoFragment.this.info.country = c.isNull(countryColumn) ? "" : c.getString(countryColumn);
			PlaneInfoFragment.this.info.setType      (c.getString(typeColumn));
			// Any positive value counts as military; zero or negative does not.
			PlaneInfoFragment.this.info.military     = c.getInt(milColumn) > 0;
			// The origin is narrowed to a byte, so only values from -128 to 127 survive unchanged.
			// The switch in onPostExecute lists codes from -1 to 40.
			PlaneInfoFragment.this.info.setOrig      ((byte)c.getInt(origColumn));
			PlaneInfoFragment.this.info.setSharers   (c.getString(sharersColumn));
			PlaneInfoFragment.this.info.operatorFlagCode = c.getString(operatorFlagCodeColumn);

			// The cursor is closed before reusing variable c for the next queries.
			c.close();

			// route
			double[] depLL = {Double.MAX_VALUE, Double.MAX_VALUE};
			// Double.MAX_VALUE marks a coordinate as not found; the progress calculation only runs
			// when the departure coordinates were replaced.
			double[] dstLL = {Double.MAX_VALUE, Double.MAX_VALUE};

			// The route splits on dash, space or '>'. For example, "EGLL-KJFK" and "LHR JFK" both
			// yield two codes, and any further parts are ignored.
			String[] routeParts = PlaneInfoFragment.this.info.getRoute().split("[- >]");

			// Both of the first two parts must be letters only; a route with digits in either code
			// skips the airport lookups and leaves routeKnown false.
			if ((routeParts.length >= 2)
			&&  this.isAlphabetic(routeParts[0])
			&&  this.isAlphabetic(routeParts[1])) {
				// Codes longer than three letters are matched against the Icao column and others
				// against Iata. For example, "KJFK" searches Icao and "JFK" searches Iata.
				String field = (routeParts[0].length() > 3) ? "Icao" : "Iata";

				where = field + "=?";

				c = cr.query(
					PlaneProvider.AIRPORTS_URI,
					null,
					where,
					new String[] { routeParts[0] },
					null
				);

				if ((c != null) && (c.getCount() > 0)) {
					c.moveToFirst();

					icaoColumn      = c.getColumnIndex("Icao");
					int iataColumn       = c.getColumnIndex("Iata");
					int locationColumn   = c.getColumnIndex("Location");
					latColumn       = c.getColumnIndex("Latitude");
					lonColumn       = c.getColumnIndex("Longitude");

					PlaneInfoFragment.this.info.fromIcao = c.getString(icaoColumn);
					PlaneInfoFragment.this.info.fromIata = c.getString(iataColumn);
					PlaneInfoFragment.this.info.fromLocation = c.getString(locationColumn);
					depLL[0] = c.getDouble(latColumn);
					depLL[1] = c.getDouble(lonColumn);
					// Finding the departure airport alone is enough to show the route rows.
					PlaneInfoFragment.this.info.routeKnown = true;
				}
				else {
					// If the lookup fails, the raw code is still shown as the departure ICAO, but
					// routeKnown is not set by this branch.
					PlaneInfoFragment.this.info.fromIcao = routeParts[0];
				}

				if (c != null) {
					c.close();
					c = null;
				}

				// The destination goes through the same column choice as the departure.
				field = (routeParts[1].length() > 3) ? "Icao" : "Iata";

				where = field + "=?";

				c = cr.query(
					PlaneProvider.AIRPORTS_URI,
					null,
					where,
					new String[] { routeParts[1] },
					null
				);

				if ((c != null) && (c.getCount() > 0)) {
					c.moveToFirst();

					icaoColumn      = c.getColumnIndex("Icao");
					int iataColumn       = c.getColumnIndex("Iata");
					int locationColumn   = c.getColumnIndex("Location");
					latColumn       = c.getColumnIndex("Latitude");
					lonColumn       = c.getColumnIndex("Longitude");

					PlaneInfoFragment.this.info.toIcao = c.getString(icaoColumn);
					PlaneInfoFragment.this.info.toIata = c.getString(iataColumn);
					PlaneInfoFragment.this.info.toLocation = c.getString(locationColumn);

                    // Progress needs both endpoints, so the destination coordinates are read only
                    // when the departure lookup gave coordinates.
                    if (depLL[0] != Double.MAX_VALUE
                    &&  depLL[1] != Double.MAX_VALUE) {
						dstLL[0] = c.getDouble(latColumn);
						dstLL[1] = c.getDouble(lonColumn);

                        // Location.distanceBetween writes its result in metres into element 0 of
                        // the array passed to it.
                        float distTravelTotal[] = {0f};
                        float distTravelLeft[] = {0f};

						Location.distanceBetween(depLL[0], depLL[1], dstLL[0], dstLL[1], distTravelTotal);
						// The remaining distance is measured from the aircraft's current reported
						// position to the destination.
						Location.distanceBetween(PlaneInfoFragment.this.info.getLat(), PlaneInfoFragment.this.info.getLon(), dstLL[0], dstLL[1], distTravelLeft);

						// Worked example: a total of 1000 km with 250 km left gives 1 - 0.25 =
						// 0.75.
						double progress = 1.0f - distTravelLeft[0]/distTravelTotal[0];

						// The value is clamped to [0, 1] because the aircraft can be farther from
						// the destination than the departure airport is, which gives a negative
						// value.
						progress = Math.min(Math.max(progress, 0.0), 1.0);

						// Truncated to a percentage, so 0.75 becomes 75 and 0.999 becomes 99.
						PlaneInfoFragment.this.info.routeProgress = (int)(progress*100.0);
					}

					PlaneInfoFragment.this.info.routeKnown = true;
				}
				else {
					// As with the departure, an unknown destination still shows its raw code.
					PlaneInfoFragment.this.info.toIcao = routeParts[1];
				}

				if (c != null) {
					c.close();
					c = null;
				}
			}

			// flightno
			String flightNo = PlaneInfoFragment.this.info.getFlightNo();

			// The operator is derived only from flight numbers of more than three characters whose
			// first three are letters, such as "BAW123".
			if ((flightNo != null)
			&&  (flightNo.length() > 3)
			&&  this.isAlphabetic(flightNo.substring(0, 3))) {
				// Only the fourth character is checked for a digit. "BAW123" passes, while
				// "BAWX12" leaves the operator empty.
				String anyNumber = flightNo.substring(3, 4);

				boolean allNumbers = true;

				for (int i = 0; i < anyNumber.length(); i++) {
					if (!Character.isDigit(anyNumber.charAt(i))) {
						allNumbers = false;
						break;
					}
				}

				if (allNumbers) {
					// The three-letter prefix becomes the operator code and is used as the Icao
					// key in the operators table.
					PlaneInfoFragment.this.info.operatorCode = flightNo.substring(0, 3);

					where = "Icao=?";

					c = cr.query(
						PlaneProvider.OPERATORS_URI,
						null,
						where,
						new String[] { PlaneInfoFragment.this.info.operatorCode },
						null
					);

					if ((c != null) && (c.getCount() > 0)) {
						c.moveToFirst();
						int nameColumn = c.getColumnIndex("Name");
						PlaneInfoFragment.this.info.operatorName = c.getString(nameColumn);
					}
					else {
						// If the operator is not in the table, its code is shown in place of a
						// name.
						PlaneInfoFragment.this.info.operatorName = PlaneInfoFragment.this.info.operatorCode;
					}

					if (c != null) {
						c.close();
						c = null;
					}
				}
			}

			// type
			String type = PlaneInfoFragment.this.info.getType();

			// A null or empty type leaves models null, and the spinner keeps whatever adapter it
			// had.
			if ((type != null) && (type.length() > 0)) {
				where = "Icao=?";

				c = cr.query(
					PlaneProvider.AT_VIEW_URI,
					null,
					where,
					new String[] { type },
					null
				);

				if ((c != null) && (c.getCount() > 0)) {
					// The cursor is positioned before the first row so the moveToNext loop reads
					// every row, starting with the first.
					c.moveToPosition(-1);

					int manufColumn = c.getColumnIndex("Manufacturer");
					int modelColumn = c.getColumnIndex("Model");

					// Each matching row adds one "Manufacturer Model" entry, so one type code can
					// give several spinner choices.
					PlaneInfoFragment.this.info.models = new ArrayList<>(c.getCount());

					while (c.moveToNext())
						PlaneInfoFragment.this.info.models.add(
							c.getString(manufColumn) + " " +
							c.getString(modelColumn)
						);
				}
				else {
					// An unknown type code is offered as the only spinner entry.
					PlaneInfoFragment.this.info.models = new ArrayList<>(1);
					PlaneInfoFragment.this.info.models.add(type);
				}

				if (c != null) {
					c.close();
					c = null;
				}
			}

			// The result travels through the shared info object, not through the return value.
			return null;
		}

		/**
		 * Runs on the main thread after doInBackground and writes every detail view from info.
		 */
		protected void onPostExecute(Void result) {
			// Skips all view updates if the fragment is detached, its activity is finishing, the
			// task was cancelled or the fragment is not resumed. The view fields may no longer be
			// on screen in those cases.
			if (PlaneInfoFragment.this.getActivity() == null)
				return;

			if (PlaneInfoFragment.this.getActivity().isFinishing())
				return;

			if (this.isCancelled())
				return;

			if (!PlaneInfoFragment.this.isResumed())
				return;

			// The two branches render the same text; the flags argument of Html.fromHtml is only
			// passed on Android N and later. The tag reads as the bold flight number followed by
			// the registration in parentheses when there is one.
			if(Utils.hasNougat()) {
				PlaneInfoFragment.this.tagView.setText(Html.fromHtml(
					"<b>"+
					PlaneInfoFragment.this.info.getFlightNo()+
					"</b>"+
					((PlaneInfoFragment.this.info.getReg().length() > 0) ?
						(" (" + PlaneInfoFragment.this.info.getReg() + ")") :
						("")),
					Html.FROM_HTML_MODE_LEGACY
				));
			}
			else {
				PlaneInfoFragment.this.tagView.setText(Html.fromHtml(
					"<b>"+
					PlaneInfoFragment.this.info.getFlightNo()+
					"</b>"+
					((PlaneInfoFragment.this.info.getReg().length() > 0) ?
						(" ("+PlaneInfoFragment.this.info.getReg()+")") :
						("")))
				);
			}

			PlaneInfoFragment.this.flightNoView.setText(PlaneInfoFragment.this.info.getFlightNo());
			PlaneInfoFragment.this.regView     .setText(PlaneInfoFragment.this.info.getReg());
			PlaneInfoFragment.this.icaoView    .setText(PlaneInfoFragment.this.info.getICAO());
			// Pads the squawk to four digits, so 700 shows as "0700".
			PlaneInfoFragment.this.squawkView  .setText(String.format(Locale.US, "%04d",PlaneInfoFragment.this.info.getSquawk()));

			// The airport headers read as the bold ICAO followed by the IATA in parentheses when
			// there is one. The seek bar shows routeProgress.
			if (PlaneInfoFragment.this.info.routeKnown) {
				if (Utils.hasNougat()) {
					PlaneInfoFragment.this.fromIataView.setText(
						Html.fromHtml("<b>"+
							PlaneInfoFragment.this.info.fromIcao+
							"</b>"+
							((PlaneInfoFragment.this.info.fromIata.length() > 0) ?
								(" (" + PlaneInfoFragment.this.info.fromIata + ")") : ""),
							Html.FROM_HTML_MODE_LEGACY
						)
					);

					PlaneInfoFragment.this.toIataView.setText(
						Html.fromHtml(
							"<b>"+
							PlaneInfoFragment.this.info.toIcao+
							"</b>"+
							((PlaneInfoFragment.this.info.toIata.length() > 0) ?
								(" (" + PlaneInfoFragment.this.info.toIata + ")") :
								("")),
							Html.FROM_HTML_MODE_LEGACY
						)
					);
				}
				else {
					PlaneInfoFragment.this.fromIataView.setText(
						Html.fromHtml(
							"<b>"+
							PlaneInfoFragment.this.info.fromIcao+
							"</b>"+
							((PlaneInfoFragment.this.info.fromIata.length() > 0) ?
								(" (" + PlaneInfoFragment.this.info.fromIata + ")") :
								("")
							)
						)
					);
					
					PlaneInfoFragment.this.toIataView.setText(
						Html.fromHtml(
							"<b>"+
							PlaneInfoFragment.this.info.toIcao+
							"</b>"+
							((PlaneInfoFragment.this.info.toIata.length() > 0) ?
								(" (" + PlaneInfoFragment.this.info.toIata + ")") :
								("")
							)
						)
					);
				}

				PlaneInfoFragment.this.fromView.setText(PlaneInfoFragment.this.info.fromLocation);
				PlaneInfoFragment.this.toView  .setText(PlaneInfoFragment.this.info.toLocation);
				PlaneInfoFragment.this.routeSeekBar.setProgress(PlaneInfoFragment.this.info.routeProgress);
			}
			else {
				// With no airport found, all three route rows are removed from the layout.
				PlaneInfoFragment.this.routeARow.setVisibility(View.GONE);
				PlaneInfoFragment.this.routeBRow.setVisibility(View.GONE);
				PlaneInfoFragment.this.routeCRow.setVisibility(View.GONE);
			}

			PlaneInfoFragment.this.opView  .setText(PlaneInfoFragment.this.info.operatorName);
			PlaneInfoFragment.this.regcoView.setText(PlaneInfoFragment.this.info.country);

			if (PlaneInfoFragment.this.info.models != null)
				PlaneInfoFragment.this.typeSpinner.setAdapter(new ArrayAdapter<>(
					PlaneInfoFragment.this.getActivity(),
					android.R.layout.simple_spinner_item,
					PlaneInfoFragment.this.info.models
				));

			// Shows "YES" or "No" for the military flag.
			PlaneInfoFragment.this.milView .setText((PlaneInfoFragment.this.info.military) ? "YES" : "No");

			Bitmap operatorIcon = null;

			String operatorIconCode = PlaneInfoFragment.this.info.operatorFlagCode;

			// The operator flag code from the aircraft row is tried first.
			if (!TextUtils.isEmpty(operatorIconCode))
				operatorIcon = PlaneInfoFragment.this.operatorIconCache.getOperatorIcon(operatorIconCode);

			// Fallback: if no icon was found, the first three characters of a flight number longer
			// than three characters are tried as an operator code, except for the flight number
			// "GOTO_FMS".
			if (operatorIcon == null) {
				operatorIconCode = PlaneInfoFragment.this.info.getFlightNo();

				if (!TextUtils.isEmpty(operatorIconCode)
				&&  (operatorIconCode.length() > 3)
				&&  !operatorIconCode.equals("GOTO_FMS"))  {
					operatorIcon = PlaneInfoFragment.this.operatorIconCache.getOperatorIcon(operatorIconCode.substring(0, 3));
				}
			}

			// A null bitmap clears the operator icon view when neither lookup found an icon.
			PlaneInfoFragment.this.opIconView.setImageBitmap(operatorIcon);

			// Spaces in the country name become dashes to form the flag icon key; for example,
			// "New Zealand" becomes "New-Zealand".
			PlaneInfoFragment.this.regcoIconView.setImageBitmap(PlaneInfoFragment.this.flagIconCache.getFlagIcon(PlaneInfoFragment.this.info.country.replace(" ", "-")));

			PlaneInfoFragment.this.typeIconView.setImageBitmap(PlaneInfoFragment.this.silhouetteIconCache.getSilhouetteIcon(PlaneInfoFragment.this.info.getType()));

			// Numbers are printed with Double.toString and the unit appended, for example
			// "35000.0'" for altitude.
			PlaneInfoFragment.this.latView .setText(Double.toString(PlaneInfoFragment.this.info.getLat())  +"°");
			PlaneInfoFragment.this.lngView .setText(Double.toString(PlaneInfoFragment.this.info.getLon())  +"°");
			PlaneInfoFragment.this.altView .setText(Double.toString(PlaneInfoFragment.this.info.getAlt())  +"'");
			PlaneInfoFragment.this.hdgView .setText(Double.toString(PlaneInfoFragment.this.info.getHead()) +"°");
			PlaneInfoFragment.this.spdView .setText(Double.toString(PlaneInfoFragment.this.info.getSpeed())+"kts");
			PlaneInfoFragment.this.vspdView.setText(Integer.toString(PlaneInfoFragment.this.info.getVSpeed()) + "fpm");
			// The stored time is in seconds, so it is multiplied by 1000 for Date. It is formatted
			// as UTC HH:mm:ss with a "U" suffix, so 3600 shows as "01:00:00U".
			PlaneInfoFragment.this.timeView.setText(
				PlaneInfoFragment.this.timeFormat.format(
					new java.util.Date((long)PlaneInfoFragment.this.info.getTime()*1000L)
				)+"U"
			);

			String repText;

			// Maps the origin byte to a report-source label. Several codes share a label, and any
			// code not listed shows "Unknown".
			switch (PlaneInfoFragment.this.info.getOrig()) {
				case -1:
				case 0:
				case 1:
				case 5:  repText = "ACARS";          break;
				case 2:  repText = "ACARS AMDAR";    break;
				case 3:  repText = "SBS1 Log";       break;
				case 4:  repText = "HFDL Pos";       break;
				case 6:  repText = "SBS1 TCP";       break;
				case 7:  repText = "RadarBox TCP";   break;
				case 8:  repText = "RadarBox Log";   break;
				case 9:  repText = "MLAT";           break;
				case 11: repText = "DF-18";          break;
				case 12: repText = "Mode-A/C";       break;
				case 13: repText = "Beamfinder";     break;
				case 14: repText = "FLARM";          break;
				case 15: repText = "Radarcape";      break;
				case 16: repText = "DF16";           break;
				case 17:
				case 19: repText = "Inmarsat ACARS"; break;
				case 18: repText = "Pirep";          break;
				case 20: repText = "Inmarsat";       break;
				case 21: repText = "Drone Pos";      break;
				case 22: repText = "Inmarsat CPDLC"; break;
				case 30: repText = "Inmarsat GES02"; break;
				case 31: repText = "Inmarsat GES05"; break;
				case 32: repText = "Inmarsat GES43"; break;
				case 33: repText = "Inmarsat GES44"; break;
				case 34: repText = "Inmarsat GES50"; break;
				case 35: repText = "Inmarsat GES82"; break;
				case 36: repText = "Inmarsat GES85"; break;
				case 37: repText = "Inmarsat GES90"; break;
				case 38: repText = "Inmarsat GESC1"; break;
				case 39: repText = "Inmarsat GESC5"; break;
				case 40: repText = "Inmarsat GESD0"; break;
				default: repText = "Unknown";        break;
			}

			PlaneInfoFragment.this.repView.setText(repText);

			String categoryText;

			// The labels follow the 0..26 range that the marker id parsing produces.
			switch (PlaneInfoFragment.this.info.category) {
				case 0:  categoryText = "No Category";             break;
				case 1:  categoryText = "Small Prop x1";           break;
				case 2:  categoryText = "Large Turboprop x1";      break;
				case 3:  categoryText = "Small Prop x2";           break;
				case 4:  categoryText = "Large Prop x2";           break;
				case 5:  categoryText = "Small Business Jet";      break;
				case 6:  categoryText = "Large Business Jet";      break;
				case 7:  categoryText = "Glider / U2";             break;
				case 8:  categoryText = "Jet Rear x2";             break;
				case 9:  categoryText = "Small Jet x2";            break;
				case 10: categoryText = "Large Jet x2";            break;
				case 11: categoryText = "Small Jet x4";            break;
				case 12: categoryText = "Large Jet x4";            break;
				case 13: categoryText = "Large Turboprop x2";      break;
				case 14: categoryText = "Large Turboprop x4";      break;
				case 15: categoryText = "Small Helicopter";        break;
				case 16: categoryText = "Medium Helicopter";       break;
				case 17: categoryText = "Large Helicopter";        break;
				case 18: categoryText = "Chinook";                 break;
				case 19: categoryText = "Large Transport Prop x4"; break;
				case 20: categoryText = "Large Transport Jet x4";  break;
				case 21: categoryText = "Osprey";                  break;
				case 22: categoryText = "Small Military Jet";      break;
				case 23: categoryText = "Delta Military Jet";      break;
				case 24: categoryText = "Military Jet";            break;
				case 25: categoryText = "ULAC";                    break;
				case 26: categoryText = "A400";                    break;
				default: categoryText = "Unknown";                 break;
			}

			PlaneInfoFragment.this.utagView.setText(categoryText);

			// The short sharers view gets only the first two characters and is left unchanged when
			// the string is shorter.
			if (PlaneInfoFragment.this.info.getSharers().length() >= 2)
				PlaneInfoFragment.this.shView.setText(PlaneInfoFragment.this.info.getSharers().substring(0, 2));

			PlaneInfoFragment.this.sharersView.setText(PlaneInfoFragment.this.info.getSharers());
		}
	}

	/**
	 * Scrapes photo thumbnail URLs and captions for the registration from a web page. It returns a
	 * PhotoList that onPostExecute shows in the single view or hands to the list adapter.
	 */
	public class PhotoUrlTask
	extends android.os.AsyncTask<Void, Integer, PhotoList>
	{
		public PhotoUrlTask() {
			super();
		}

		/**
		 * Both patterns are applied to the whole page joined into one string. The URL list and the
		 * caption list are filled independently and then trimmed to the shorter length.
		 */
		protected PhotoList doInBackground(Void... params) {
			// Group 1 captures the full thumbnail URL from each img tag whose source matches the
			// expected host and path shape.
			java.util.regex.Pattern photoUrlPattern =
				java.util.regex.Pattern.compile(
					"<img src=\"(https://t\\.plnspttrs.net/[0-9]{4,8}/[\\w]+\\.jpg)",
					java.util.regex.Pattern.CASE_INSENSITIVE
				);

			java.util.regex.Pattern photoCaptionPattern =
				java.util.regex.Pattern.compile(
					"photo_card__data_photographer\">\\s+(\u00A9( [\\S]+)+)",
					java.util.regex.Pattern.CASE_INSENSITIVE
				);

			PhotoList photos = new PhotoList();

			HttpURLConnection urlConnection = null;

			// Any failure in connecting, reading or matching is caught, and the PhotoList built so
			// far is returned. Because matching happens only after the whole page is read, a read
			// failure yields empty lists.
			try {
				// The base address comes from a shared preference with a built-in default, and the
				// registration is appended to it directly.
				URL url = new URL(android.preference.PreferenceManager.getDefaultSharedPreferences(PlaneInfoFragment.this.getActivity()).getString("pref_photos_address", "https://planespotters.net/photos/reg/")+PlaneInfoFragment.this.registration);
				urlConnection = (HttpURLConnection)url.openConnection();
				// Two-second connect and read timeouts keep a slow server from holding the task
				// for long.
				urlConnection.setConnectTimeout(2000);
				urlConnection.setReadTimeout(2000);

				if (urlConnection.getInputStream() != null) {
					BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line;

					// readLine drops line breaks, so the page is joined without them; the patterns
					// must not rely on newlines.
					while ((line = rd.readLine()) != null)
						sb.append(line);

					String sbs = sb.toString();

					java.util.regex.Matcher photoMatcher = photoUrlPattern.matcher(sbs);

					while (photoMatcher.find()) {
						String url2 = photoMatcher.group(1);
						photos.urls.add(url2);
					}

					java.util.regex.Matcher captionMatcher = photoCaptionPattern.matcher(sbs);

					while (captionMatcher.find()) {
						String caption = captionMatcher.group(1);
						photos.captions.add(caption);
					}

					// Worked example: five URLs and three captions give capDiff = 2, so the last
					// two URLs are dropped. With more captions than URLs, the extra captions are
					// dropped instead.
					int capDiff = photos.urls.size() - photos.captions.size();

					if (capDiff > 0) {
						for (int i = 0; i < capDiff; i++) {
							photos.urls.remove(photos.urls.size()-1);
						}
					}
					else if (capDiff < 0) {
						for (int i = 0; i < -capDiff; i++) {
							photos.captions.remove(photos.captions.size() - 1);
						}
					}

					rd.close();
				}
			}
			catch (Exception e) {
			}
			finally {
				// The connection is released whether or not the request succeeded.
				if (urlConnection != null)
					urlConnection.disconnect();
			}

			return photos;
		}

		/**
		 * A cancelled task hides the photo area instead of leaving an empty placeholder.
		 */
		protected void onCancelled() {
			PlaneInfoFragment.this.updateVisibility();
		}

		/**
		 * Applies the same detach, finish, cancel and resume checks as PlaneDataTask before
		 * touching views.
		 */
		protected void onPostExecute(PhotoList photos){
			Activity a = PlaneInfoFragment.this.getActivity();

			if (a == null)
				return;

			if (a.isFinishing())
				return;

			if (this.isCancelled())
				return;

			if (!PlaneInfoFragment.this.isResumed())
				return;

			// An empty result hides the photo area through updateVisibility.
			if ((photos != null) && (photos.urls.size() > 0)) {
				// Single-photo mode shows only the first photo. captions.get(0) is available
				// because the lists were trimmed to equal length.
				if (PlaneInfoFragment.this.singlePhotoMode) {
					PlaneInfoFragment.this.imageFetcher.loadImage(photos.urls.get(0), PlaneInfoFragment.this.photoView);
					PlaneInfoFragment.this.captionView.setText(photos.captions.get(0));
				}
				else {
					// The fragment keeps its final PhotoList and swaps its lists in; setting the
					// adapter afterwards makes the list read the new contents through getCount and
					// getView.
					PlaneInfoFragment.this.photos.urls = photos.urls;
					PlaneInfoFragment.this.photos.captions = photos.captions;
					PlaneInfoFragment.this.photoList.setAdapter(PlaneInfoFragment.this.photoAdapter);
				}
			}
			else {
				PlaneInfoFragment.this.updateVisibility();
			}
		}

	}

	/**
	 * Set to true in onCreateView when the layout has no photo list; it decides which photo views
	 * exist and which branch each photo path takes.
	 */
	public boolean singlePhotoMode = false;

	/**
	 * Both values are read from the activity intent in onCreateView and passed on to the gallery
	 * activity and to the queries.
	 */
	public String registration;
	public String icao;

	/**
	 * Built in onCreate as a US-locale HH:mm:ss format in UTC for the last-report time.
	 */
	public DateFormat timeFormat;

	public OperatorIconCache operatorIconCache;
	public SilhouetteIconCache silhouetteIconCache;
	public FlagIconCache flagIconCache;

	/**
	 * Shared with PhotoAdapter, which reads its lists for every row. PhotoUrlTask replaces the
	 * lists inside it instead of replacing the object.
	 */
	public final PhotoList photos = new PhotoList();

	/**
	 * Filled by PlaneDataTask in the background and read in its onPostExecute.
	 */
	public final InfoHolder info = new InfoHolder();

	/**
	 * All view fields are bound in onCreateView and written by PlaneDataTask.onPostExecute.
	 */
	public TextView tagView;
	public TextView flightNoView;
	public TextView regView;
	public TextView icaoView;
	public TextView squawkView;
	public TextView fromIataView;
	public TextView fromView;
	public TextView toIataView;
	public TextView toView;
	public TextView opView;
	public TextView regcoView;
	public Spinner typeSpinner;
	public TextView milView;
	public ImageView opIconView;
	public ImageView regcoIconView;
	public ImageView typeIconView;
	public SeekBar routeSeekBar;
	public TextView latView;
	public TextView lngView;
	public TextView altView;
	public TextView hdgView;
	public TextView spdView;
	public TextView vspdView;
	public TextView timeView;
	public TextView repView;
	public TextView utagView;
	public TextView shView;
	public TextView sharersView;
	/**
	 * These three rows hold the route display and are hidden together when no airport was found.
	 */
	public TableRow routeARow;
	public TableRow routeBRow;
	public TableRow routeCRow;

	/**
	 * Bound only in single-photo mode; otherwise they stay null.
	 */
	public ImageView photoView;
	public TextView captionView;

	/**
	 * Null when the layout has no photo list, which switches the fragment into single-photo mode.
	 */
	public ListView photoList;
	public PhotoAdapter photoAdapter;

	/**
	 * Optional spacers; updateVisibility changes them only when the layout has all four.
	 */
	public LinearLayout spacerA;
	public LinearLayout spacerA1;
	public LinearLayout spacerB;
	public LinearLayout spacerB1;

	/**
	 * Hides the photo area. In single-photo mode only the photo and its caption are hidden. In
	 * list mode the list and its inner spacers give way to the outer spacers, where the layout
	 * has all four.
	 */
	public final void updateVisibility() {
		if (this.singlePhotoMode) {
			this.photoView.setVisibility(View.GONE);
			this.captionView.setVisibility(View.GONE);
		}
		else if(
			(this.spacerA  != null)
		    && (this.spacerB  != null)
		    && (this.spacerA1 != null)
		    && (this.spacerB1 != null)
		) {
			this.spacerA.setVisibility(View.VISIBLE);
			this.spacerA1.setVisibility(View.GONE);
			this.photoList.setVisibility(View.GONE);
			this.spacerB.setVisibility(View.VISIBLE);
			this.spacerB1.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the gallery activity for this aircraft with the same registration and ICAO extras this
	 * fragment was started with.
	 */
	public final void openGallery() {
		Intent intent = new Intent(this.getActivity().getApplicationContext(), ImageGridActivity.class);

		intent.putExtra("BUNDLE_REG", this.registration);
		intent.putExtra("BUNDLE_ICAO", this.icao);

		this.startActivity(intent);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onClick(View v) {
		this.openGallery();
	}

	/**
	 * Creates the icon caches, the UTC time format and the adapter before onCreateView, which
	 * depends on them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables onCreateOptionsMenu so the gallery menu item appears.
		this.setHasOptionsMenu(true);

		this.operatorIconCache = new OperatorIconCache(this.getActivity());
		this.silhouetteIconCache = new SilhouetteIconCache(this.getActivity());
		this.flagIconCache = new FlagIconCache(this.getActivity());

		this.timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
		this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		this.photoAdapter = new PhotoAdapter();
	}

	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.plane_info, menu);

		// The gallery item is forced visible regardless of how it is declared in the menu
		// resource.
		menu.findItem(R.id.menu_item_gallery).setVisible(true);
	}

	/**
	 * Builds the image fetcher, picks list or single-photo mode from the layout, binds all views
	 * and reads the intent extras. It then starts the photo task, when there is a registration,
	 * and the data task, both of which write into the views bound here.
	 */
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.plane_info_fragment, container, false);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.getActivity(), IMAGE_CACHE_DIR);
		// A quarter of the memory cache budget is given to photo thumbnails.
		cacheParams.setMemCacheSizePercent(0.25f);

		this.imageFetcher = new ImageFetcher(this.getActivity(), 600);
		this.imageFetcher.setLoadingImage(R.drawable.empty_photo);
		this.imageFetcher.addImageCache(this.getActivity().getSupportFragmentManager(), cacheParams);

		this.photoList = (ListView)v.findViewById(R.id.pif_lv_photos);

		// A layout with the photo list uses list mode; otherwise the single photo view and caption
		// are bound instead.
		if (this.photoList != null) {
			this.photoList.setOnItemClickListener(this);

			this.photoList.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Resumes fetcher work whenever the list is idle or being touched, meaning any
					// state other than a fling.
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
						PlaneInfoFragment.this.imageFetcher.setPauseWork(false);
				}

				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

			// Runs once after the first layout, when the list width is known, to size the rows; it
			// removes itself at the end.
			this.photoList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public void onGlobalLayout() {
					int newLayoutWidth = PlaneInfoFragment.this.photoList.getWidth();

					// Row images are 0.665 times the list width. For example, a width of 1080
					// gives ceil(718.2) = 719 pixels.
					int imageHeight = (int)Math.ceil((double)newLayoutWidth*0.665);

					// Only a changed height rebuilds the shared layout params and refreshes the
					// rows, so getView can resize views created earlier.
					if (imageHeight != PlaneInfoFragment.this.photoAdapter.imageHeight) {
						PlaneInfoFragment.this.photoAdapter.imageHeight = imageHeight;
						PlaneInfoFragment.this.photoAdapter.imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PlaneInfoFragment.this.photoAdapter.imageHeight);

						PlaneInfoFragment.this.imageFetcher.setImageSize(imageHeight);
						PlaneInfoFragment.this.photoAdapter.notifyDataSetChanged();
					}

					PlaneInfoFragment.this.imageFetcher.setImageSize(newLayoutWidth);

					// Removing the listener stops this sizing from running on later layout passes.
					PlaneInfoFragment.this.photoList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}
		else {
			this.photoView   = (ImageView)v.findViewById(R.id.pif_photo);
			this.photoView.setOnClickListener(this);
			this.captionView = (TextView) v.findViewById(R.id.pif_photo_caption);
			// Set after binding, so updateVisibility and PhotoUrlTask use the single-view branch
			// from here on.
			this.singlePhotoMode = true;
		}

		this.tagView        = (TextView)v.findViewById(R.id.pif_photo_tag);
		this.flightNoView   = (TextView)v.findViewById(R.id.pif_flightno);
		this.regView        = (TextView)v.findViewById(R.id.pif_reg);
		this.icaoView       = (TextView)v.findViewById(R.id.pif_icao);
		this.squawkView     = (TextView)v.findViewById(R.id.pif_squawk);
		this.fromIataView   = (TextView)v.findViewById(R.id.pif_from_iata);
		this.fromView       = (TextView)v.findViewById(R.id.pif_from);
		this.toIataView     = (TextView)v.findViewById(R.id.pif_to_iata);
		this.toView         = (TextView)v.findViewById(R.id.pif_to);
		this.opView         = (TextView)v.findViewById(R.id.pif_op);
		this.regcoView      = (TextView)v.findViewById(R.id.pif_regco);
		this.typeSpinner    = (Spinner) v.findViewById(R.id.pif_type);
		this.milView        = (TextView)v.findViewById(R.id.pif_mil);
		this.opIconView     = (ImageView)v.findViewById(R.id.pif_iv_op);
		this.regcoIconView  = (ImageView)v.findViewById(R.id.pif_iv_regco);
		this.typeIconView   = (ImageView)v.findViewById(R.id.pif_iv_type);
		this.routeSeekBar   = (SeekBar) v.findViewById(R.id.pif_sb_route);
		this.latView        = (TextView)v.findViewById(R.id.pif_lat);
		this.lngView        = (TextView)v.findViewById(R.id.pif_lng);
		this.altView        = (TextView)v.findViewById(R.id.pif_alt);
		this.hdgView        = (TextView)v.findViewById(R.id.pif_hdg);
		this.spdView        = (TextView)v.findViewById(R.id.pif_spd);
		this.vspdView       = (TextView)v.findViewById(R.id.pif_vspd);
		this.timeView       = (TextView)v.findViewById(R.id.pif_time);
		this.repView        = (TextView)v.findViewById(R.id.pif_rep);
		this.utagView       = (TextView)v.findViewById(R.id.pif_utag);
		this.shView         = (TextView)v.findViewById(R.id.pif_sh);
		this.sharersView    = (TextView)v.findViewById(R.id.pif_sharers);
		this.routeARow      = (TableRow)v.findViewById(R.id.pif_tr_routea);
		this.routeBRow      = (TableRow)v.findViewById(R.id.pif_tr_routeb);
		this.routeCRow      = (TableRow)v.findViewById(R.id.pif_tr_routec);

		this.spacerA  = (LinearLayout)v.findViewById(R.id.pif_ll_spacer_a     );
		this.spacerB  = (LinearLayout)v.findViewById(R.id.pif_ll_spacer_b     );
		this.spacerA1 = (LinearLayout)v.findViewById(R.id.pif_ll_spacer_a1    );
		this.spacerB1 = (LinearLayout)v.findViewById(R.id.pif_ll_spacer_b1    );

		// Both extras may be null; only the registration is checked before it is used.
		this.registration = this.getActivity().getIntent().getStringExtra("BUNDLE_REG");
		this.icao = this.getActivity().getIntent().getStringExtra("BUNDLE_ICAO");

		// With no registration there is nothing to search for, so the photo area is hidden at
		// once.
		if ((this.registration != null) && (this.registration.length() > 0))
			new PhotoUrlTask().execute((Void)null);
		else
			this.updateVisibility();

		// Consuming every touch makes the route seek bar display-only; the user cannot drag it.
		routeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

		// Started last, after every view it writes has been bound.
		new PlaneDataTask().execute((Void)null);

		return v;
	}

	public void onDestroy() {
		super.onDestroy();
		// Closes the cache that onCreateView opened.
		this.imageFetcher.closeCache();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String urlStr = PlaneInfoFragment.this.photos.urls.get((int)id).replace("/thumbnail/", "/original/");
		intent.setData(Uri.parse(urlStr));
		this.startActivity(intent);
	}

	/**
	 * Handles only the gallery item; every other item returns false so the host can handle it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_item_gallery:
				this.openGallery();
				return true;
		}

		return false;
	}

	/**
	 * While paused, pending fetcher tasks are told to exit early, and the cache is flushed to
	 * disk.
	 */
	public void onPause() {
		super.onPause();

		this.imageFetcher.setPauseWork(false);
		this.imageFetcher.setExitTasksEarly(true);
		this.imageFetcher.flushCache();
	}

	/**
	 * Lets the fetcher run tasks fully again after onPause stopped them early.
	 */
	public void onResume() {
		super.onResume();
		this.imageFetcher.setExitTasksEarly(false);
	}

	/**
	 * Shows each scraped photo as a row with a cropped image and a caption, reading from the
	 * fragment's shared photos lists.
	 */
	public class PhotoAdapter
	extends BaseAdapter
	{
		/**
		 * Set by the global layout listener. Rows whose height differs from it get imageParams
		 * applied again in getView.
		 */
		public int imageHeight = 0;
		/**
		 * Starts filling the parent until the list width is known, after which the layout listener
		 * replaces it with a fixed height.
		 */
		public RelativeLayout.LayoutParams imageParams;

		public PhotoAdapter() {
			super();
			this.imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}

		/**
		 * Reads the fragment's list on every call, so lists swapped in by PhotoUrlTask show up
		 * after the adapter is set.
		 */
		public int getCount() {
			return PlaneInfoFragment.this.photos.urls.size();
		}

		public Object getItem(int position) {
			return PlaneInfoFragment.this.photos.urls.get(position);
		}

		/**
		 * The id is the position, which onItemClick relies on to index the URL list.
		 */
		public long getItemId(int position) {
			return position;
		}

		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Reuses recycled row views when given one, sets the caption and the image height, then
		 * asks the fetcher to load the photo for this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView item;
			View view;

			if (convertView == null) {
				view = PlaneInfoFragment.this.getActivity().getLayoutInflater().inflate(R.layout.image_caption, null);

				// A new row's image view is cast to RecyclingImageView, so the image_caption
				// layout must use that class for imgPhoto.
				item = (RecyclingImageView)view.findViewById(R.id.imgPhoto);
				item.setScaleType(ImageView.ScaleType.CENTER_CROP);
				item.setLayoutParams(this.imageParams);
			}
			else {
				view = convertView;
				item = (ImageView)view.findViewById(R.id.imgPhoto);
			}

			TextView captionView = (TextView)view.findViewById(R.id.txtCaption);
			captionView.setText(PlaneInfoFragment.this.photos.captions.get(position));
			// Selecting the caption lets a marquee-style TextView scroll long text.
			captionView.setSelected(true);

			// A recycled row created before the width was measured may still have the old height,
			// so it gets the current params.
			if (item.getLayoutParams().height != this.imageHeight)
				item.setLayoutParams(this.imageParams);

			PlaneInfoFragment.this.imageFetcher.loadImage(PlaneInfoFragment.this.photos.urls.get(position), item);

			return view;
		}

		/**
		 * Every row uses the same layout, so one view type is declared.
		 */
		public int getItemViewType(int position) { return 0; }
		public int getViewTypeCount() { return 1; }
	}
}
