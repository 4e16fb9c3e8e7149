package app.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.provider.PlaneProvider;
import com.dorrinix.ppmobile.ui.PPActivity;
import com.dorrinix.ppmobile.util.FilterModel;
import com.dorrinix.ppmobile.util.MapBounds;
import com.dorrinix.ppmobile.util.ServiceBindListener;
import com.dorrinix.ppmobile.util.TableCursorTreeAdapter;
import com.google.android.gms.maps.model.LatLng;

/**
 * Table of aircraft read from PlaneProvider.TABLE_URI through loader 2. Tapping a row selects that
 * aircraft and shows its plane view. Tapping the row's child opens fragment 0 for that aircraft.
 */
public class TableFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener, ServiceBindListener {
	public TableCursorTreeAdapter adapter;
	public ExpandableListView listView;
	public float zoom;
	public MapBounds bounds;
	public String selectedIcao, prevIcao;
	/**
	 * These are static, so the chosen sort order carries over to every later instance of this
	 * fragment.
	 */
	public static String sortColumn = "flightno";
	public static boolean sortDescending = false;
	public boolean pendingScroll;

	public boolean filtersEnabled = false;

	public boolean centerOnSelect = true;

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader loader, Object result) {
		Cursor data = (Cursor) result;
		// Check which query just finished.
		if (loader.getId() == 2) {
			// The adapter gets the new cursor first, so group positions line up with the cursor
			// rows scanned below.
			adapter.setGroupCursor(data);
			// If we have a pending scroll, and it's time to do it
			if (pendingScroll && data != null && isResumed()) {
				// Find the row of the selected aircraft, if any
				if (selectedIcao != null) {
					// Start before the first row so the loop also checks row 0, whatever position
					// earlier readers left.
					data.moveToPosition(-1);
					while (data.moveToNext()) {
						// If the plane with the given ICAO has been found
						if (selectedIcao.equals(data.getString(data.getColumnIndex("icao"))))
						{
							// Set the selection before expanding the group
							listView.setSelection(data.getPosition());
							// Expand the group!
							listView.expandGroup(data.getPosition());
							break;
						}
					}
				}
				// This is cleared even when no row matches, so later reloads do not move the list.
				pendingScroll = false;
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoaderReset(Loader loader) {
		if (loader.getId() == 2) {
			// This is called when the last Cursor provided to onLoadFinished()
			// above is about to be closed. We need to make sure we are no
			// longer using it.
			adapter.setGroupCursor(null);
			return;
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		Cursor cursor = adapter.getGroup(groupPosition);

		selectedIcao = cursor.getString(cursor.getColumnIndex("icao"));
		String info[] = {
				cursor.getString(cursor.getColumnIndex("flightno")),
				cursor.getString(cursor.getColumnIndex("registration")),
				cursor.getString(cursor.getColumnIndex("icao"))
		};
		for (int i = 0; i < 2; i++) {
			if (info[i] == null) {
				info[i] = "";
			}
		}
		LatLng latlng = new LatLng(cursor.getDouble(cursor.getColumnIndex("latitude")), cursor.getDouble(cursor.getColumnIndex("longitude")));

		// Show the selected flight
		((PPActivity) getActivity()).shareFlight(info, latlng, zoom);
		// Update the adapter with the latest clicked/current group item.
		adapter.setCurrentItem(selectedIcao);
		// Update previous ICAO
		prevIcao = selectedIcao;
		// Returning false keeps the list's default expand and collapse, which fires onGroupExpand.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		((PPActivity) getActivity()).setInfoEnabled(false);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		centerOnSelect = settings.getBoolean("pref_table_center", true);

		// This must be read before the loader is created, since onCreateLoader builds its
		// selection from it.
		filtersEnabled = settings.getBoolean("pref_filters_enabled", false);

		// PREF_ZOOM marks that map bounds were saved. Without it, bounds are all zero and zoom is
		// 12.
		if (settings.contains("PREF_ZOOM")) {
			bounds = new MapBounds(settings.getFloat("PREF_MAPBOUNDS_N", 0f), settings.getFloat("PREF_MAPBOUNDS_E", 0f), settings.getFloat("PREF_MAPBOUNDS_S", 0f),
					settings.getFloat("PREF_MAPBOUNDS_W", 0f));

			zoom = settings.getFloat("PREF_ZOOM", 8f);
		} else {
			bounds = new MapBounds(0, 0, 0, 0);
			zoom = 12;
		}

		adapter.readPlaneSettings();

		// Prepare the loader for the plane list
		getLoaderManager().restartLoader(2, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// There is only one Loader, so the ID is not checked.
		String[] projection = { "_id _id", "flightno", "registration", "icao", "squawk", "latitude", "longitude", "altitude", "heading", "type", "route", "origin",
				"MarkerId", "vspeed", "Country", "IsMilitary", "Interested", "OperatorFlagCode" };
		// Assume the initial scroll
		pendingScroll = true;
		// Filter the results if filters are enabled
		String filter = (filtersEnabled) ? FilterModel.getQuery(getActivity().getApplicationContext()) : null;

		// No args for plane list
		String[] filterArgs = null;

		// The sort is the column plus an optional suffix. For example, "altitude" descending gives
		// "altitude DESC". The "_id _id" alias gives the cursor the _id column that cursor
		// adapters require.
		return new CursorLoader(getActivity(), PlaneProvider.TABLE_URI, projection, filter, filterArgs, sortColumn + (sortDescending ? " DESC" : ""));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("BUNDLE_ICAO")) {
				// Both fields are set so the adapter starts with this aircraft as the current
				// item.
				selectedIcao = prevIcao = getArguments().getString("BUNDLE_ICAO", null);

				// Indicate a pending scroll
				pendingScroll = true;
			}
		}
		// Initialise the cursor adapter for the list
		adapter = new TableCursorTreeAdapter(null, getActivity(), selectedIcao);
		// listView comes from onCreateView. The adapter must exist before onResume calls
		// readPlaneSettings.
		listView.setAdapter(adapter);
	}

	/**
	 * bounds stays null until onResume has run, and the service may not be attached yet.
	 */
	@Override
	public void onBound() {
		// Update the service's bounds
		if (bounds != null && ((PPActivity) getActivity()).service != null) {
			((PPActivity) getActivity()).service.updateBounds(bounds);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Bundle args = new Bundle();
		args.putString("BUNDLE_ICAO", selectedIcao);
		// Should we centre on this plane?
		if (centerOnSelect) {
			// Attempt to pull the lat/lng details from the cursor
			Cursor cursor = adapter.getGroup(groupPosition);
			if (cursor != null) {
				float lat = cursor.getFloat(cursor.getColumnIndex("latitude"));
				float lng = cursor.getFloat(cursor.getColumnIndex("longitude"));

				// A zero latitude or longitude counts as no position, so nothing is saved.
				if (lat != 0.0f && lng != 0.0f) {
					// Save the preferences
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putFloat("PREF_LAT", lat);
					editor.putFloat("PREF_LNG", lng);
					editor.putString("PREF_ICAO", selectedIcao);
					editor.apply();
				}
			}
		}
		// Show the map view!
		((PPActivity) getActivity()).showFragment(0, args);
		return true;
	}

	@Override
	public void onClick(View view) {
		// Any view id not listed returns early without reloading.
		String column = sortColumn;
		switch (view.getId()) {
		case R.id.table_hdr_flightno:
			column = "flightno";
			break;
		case R.id.table_hdr_regno:
			column = "registration";
			break;
		case R.id.table_hdr_icao:
			column = "icao";
			break;
		case R.id.table_hdr_alt:
			column = "altitude";
			break;
		case R.id.table_hdr_route:
			column = "route";
			break;
		case R.id.table_hdr_type:
			column = "type";
			break;
		case R.id.table_hdr_silhouette:
			column = "Country";
			break;
		case R.id.table_hdr_symbol:
			column = "MarkerId";
			break;
		default:
			return;
		}
		// Sort descending if the same column was previously ascending,
		// otherwise sort ascending
		sortDescending = (column.equals(sortColumn) && !sortDescending) ? true : false;
		// Assign the new column name
		sortColumn = column;
		// Refresh
		getLoaderManager().restartLoader(2, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.table_fragment, container, false);
		// Assign event handlers
		listView = (ExpandableListView) view.findViewById(R.id.list);
		listView.setOnGroupClickListener(this);
		listView.setOnGroupExpandListener(this);
		listView.setOnChildClickListener(this);

		Button symbolView = (Button) view.findViewById(R.id.table_hdr_symbol);
		Button flightnoView = (Button) view.findViewById(R.id.table_hdr_flightno);
		Button regnoView = (Button) view.findViewById(R.id.table_hdr_regno);
		Button icaoView = (Button) view.findViewById(R.id.table_hdr_icao);
		Button altView = (Button) view.findViewById(R.id.table_hdr_alt);
		Button routeView = (Button) view.findViewById(R.id.table_hdr_route);
		Button typeView = (Button) view.findViewById(R.id.table_hdr_type);
		Button silhouetteView = (Button) view.findViewById(R.id.table_hdr_silhouette);

		symbolView.setOnClickListener(this);
		flightnoView.setOnClickListener(this);
		regnoView.setOnClickListener(this);
		icaoView.setOnClickListener(this);

		// These headers are not present in every layout
		if (altView != null) {
			altView.setOnClickListener(this);
			// The route and type headers are assumed to exist whenever the altitude header does.
			routeView.setOnClickListener(this);
			typeView.setOnClickListener(this);
		}
		silhouetteView.setOnClickListener(this);

		return view;
	}

	/**
	 * This keeps at most one group expanded at a time.
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
		// Close any of the other groups
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (i != groupPosition) {
				listView.collapseGroup(i);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
