package com.dorrinix.ppmobile.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.fragments.AirframeFastScrollLayoutListener;
import app.fragments.AirportFastScrollLayoutListener;
import app.fragments.OperatorFastScrollLayoutListener;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.provider.PlaneProvider;
import com.dorrinix.ppmobile.util.AirframeTableCursorAdapter;
import com.dorrinix.ppmobile.util.AirportTableCursorAdapter;
import com.dorrinix.ppmobile.util.OperatorTableCursorAdapter;

/**
 * Allows user to select airport, operator, or airframe from a searchable list.
 */
public class TableActivity extends AppCompatActivity {

    /**
     * Static, so one filter is shared by all three table fragments and lasts as long as the
     * process. A query typed in one table is still applied when another table or a new
     * TableActivity loads. Null or empty means no filter.
     */
    public static String searchQuery;//Query to be applied to filter table.

    @Override
    /**
     * Creates the table fragment chosen by the intent's table type extra and adds it to the container,
     * unless the activity is being restored from {@param savedInstanceState}.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        // On restore, the fragment manager puts the previous fragment back by itself. Adding a new
        // one here as well would stack a second table in the container.
        if(savedInstanceState == null) {
            Intent i = getIntent();
            Fragment fragment;
            // 1 selects operators and 2 selects airframes. Any other value, including a missing
            // extra (default 0), falls through to the airport table.
            switch(i.getIntExtra("com.dorrinix.ppmobile.EXTRA_TABLE_TYPE", 0)){
                case 1: fragment = new OperatorTableFragment();
                    break;
                case 2: fragment = new AirframeTableFragment();
                    break;
                default:
                    fragment = new AirportTableFragment();
                    break;
            }
            // The extra is forwarded only when present, because the fragments set
            // pendingIcaoScroll from containsKey. If the key exists with a null value, the flag is
            // still set, the search loop is skipped, and the flag is cleared on the first load.
            if(i.hasExtra("BUNDLE_ICAO")) {
                Bundle fragArgs = new Bundle();
                fragArgs.putString("BUNDLE_ICAO", i.getStringExtra("BUNDLE_ICAO"));
                fragment.setArguments(fragArgs);
            }

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.table_container, fragment)
                    .commit();
        }

        //Show the "Up" button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    /**
     * Performs relevant action depending upon which item is selected.
     * @param item the MenuItem selected
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //If "Up" button pressed, navigate up to the parent activity.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        //Otherwise, call parent onOptionsItemSelected,
        //which handles all unknown selections.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Displays a searchable list of airports and keeps the ICAO passed by the calling activity.
     * Selecting an airport stores it in the preferences and opens {@link PPActivity}.
     */
    public static class AirportTableFragment extends ListFragment implements LoaderManager.LoaderCallbacks,SearchView.OnQueryTextListener{

        public AirportTableCursorAdapter airportAdapter;
        public MenuItem searchMenuItem;
        public SearchView searchView;
        public boolean pendingIcaoScroll;
        public String icao;

        @Override
        /**
         * Creates the cursor loader for the list of airports, filtered by the current search query.
         */
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = new String[]{
                    "AirportId _id",
                    "Icao",
                    "Iata",
                    "Name",
                    "Location",
                    "Country",
                    "Latitude",
                    "Longitude",
                    "Altitude"
            };
            String selection = null;
            // sqlEscapeString quotes the pattern and doubles embedded quotes, so "o'hare" becomes
            // '%o''hare%'. Any % or _ typed by the user is still a LIKE wildcard.
            if(!TextUtils.isEmpty(searchQuery))
                selection = String.format("(%s||\"--\"||%s||\"--\"||%s||\"--\"||%s||\"--\"||%s) LIKE %s", "Icao", "Iata", "Name", "Location", "Country", DatabaseUtils.sqlEscapeString("%" + searchQuery + "%"));
            String sortOrder = "Country,Location,Name";
            // The projection aliases AirportId to _id, which the cursor adapter needs as its row
            // id column.
            return new CursorLoader(getActivity(), PlaneProvider.AIRPORT_INFO_URI, projection, selection, null, sortOrder);
        }

        @Override
        /**
         * Swaps the loaded cursor into the adapter, enables fast scrolling and scrolls to the passed ICAO.
         */
        public void onLoadFinished(Loader loader, Object o) {
            Cursor cursor = (Cursor) o;
            airportAdapter.swapCursor(cursor);
            // On KITKAT and later, fast scrolling is left to the layout listener instead of being
            // enabled here directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getListView().getViewTreeObserver().addOnGlobalLayoutListener(new AirportFastScrollLayoutListener(this));
            }
            else {
                getListView().setFastScrollEnabled(true);

            }
            //If there is an icao passed, check if it's on this list and scroll to it.
            if(pendingIcaoScroll && cursor != null && isResumed()) {
                if(icao != null) {
                    // Rewind before scanning so the search starts from the first row, wherever the
                    // adapter left the cursor.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        // An exact, case-sensitive match on the Icao column only. The selected row
                        // is the cursor position at the match.
                        if (icao.equals(cursor.getString(cursor.getColumnIndex("Icao")))){
                            getListView().setSelection(cursor.getPosition());
                            break;
                        }
                    }
                }
                pendingIcaoScroll = false;
            }
        }

        @Override
        /**
         * Releases the cursor of {@link AirportTableFragment#airportAdapter}.
         */
        public void onLoaderReset(Loader loader) {
            airportAdapter.swapCursor(null);
        }

        @Override
        /**
         * Stores selected item ICAO (or IATA if no ICAO exists) and its position in the preferences,
         * then opens {@link PPActivity}.
         */
        public void onListItemClick(ListView l, View v, int position, long id) {
            Cursor c = (Cursor) l.getItemAtPosition(position);
            icao = c.getString(c.getColumnIndex("Icao"));
            // Falls back to IATA when ICAO is null or empty. PREF_ICAO may therefore hold an IATA
            // code.
            if(icao == null || icao.length() == 0)
                icao = c.getString(c.getColumnIndex("Iata"));
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()
                    .getApplicationContext()).edit();
            // Coordinates are stored as floats, which keep about 7 significant digits, e.g.
            // 40.63980103 becomes about 40.6398.
            editor.putFloat("PREF_LAT", c.getFloat(c.getColumnIndex("Latitude")));
            editor.putFloat("PREF_LNG", c.getFloat(c.getColumnIndex("Longitude")));
            editor.putString("PREF_ICAO", icao);
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once. PPActivity, started next, therefore reads the new values.
            editor.apply();
            Intent intent = new Intent(getActivity().getApplicationContext(), PPActivity.class);
            intent.putExtra("ARG_FRAGTYPE", 0);
            startActivity(intent);
        }

        @Override
        /**
         * Initializes {@link AirportTableFragment#airportAdapter} and starts the airport list cursor loader.
         * Stores the passed in ICAO and sets {@link AirportTableFragment#pendingIcaoScroll} to true if it exists.
         */
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // getArguments() is null when TableActivity received no BUNDLE_ICAO.
            if(getArguments() != null && getArguments().containsKey("BUNDLE_ICAO")) {
                icao = getArguments().getString("BUNDLE_ICAO", null);
                pendingIcaoScroll = true;
            }
            // The adapter starts with no cursor and receives one in onLoadFinished(). The passed ICAO goes to
            // the adapter from the start.
            airportAdapter = new AirportTableCursorAdapter(getActivity(), null, 0, icao);
            setListAdapter(airportAdapter);
            // Loader id 3 must match the id restarted in onQueryTextChange(), or a search would start a second
            // loader instead of reloading this one.
            getLoaderManager().initLoader(3, null, this);
        }

        @Override
        /**
         * Enables the options menu and sets the title of the action bar.
         */
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            getActivity().setTitle(R.string.title_airports);
        }

        @Override
        /**
         * Inflates the table layout.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.airport_table_fragment, container, false);
        }

        @Override
        /**
         * Consumes the search item; no other items are handled here.
         */
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // Returns true only for action_search. Every other item is reported as not handled.
            return id == R.id.action_search;
        }

        /**
         * Inflates the table menu and sets up the search view.
         * @param menu The menu to be inflated
         * @param inflater The layout inflater for the menu object
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.table_activity_menu, menu);
            searchMenuItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setLayoutParams(new ActionBar.LayoutParams(Gravity.RIGHT));
            searchView.setOnQueryTextListener(this);
        }

        /**
         * Not handled here.
         * @return False
         */
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the search view's default handling. Filtering
            // happens as the text changes.
            return false;
        }

        /**
         * Stores the query as the table filter and restarts the loader.
         * @return True
         */
        @Override
        public boolean onQueryTextChange(String query) {
            // An empty query is stored as null so onCreateLoader() builds no selection and the full list
            // returns.
            searchQuery = TextUtils.isEmpty(query) ? null : query;
            // Restarting is what applies the new filter, since onCreateLoader() reads searchQuery only when the
            // loader is created.
            getLoaderManager().restartLoader(3, null, this);
            return true;
        }

    }

    /**
     * Displays a searchable list of operators and keeps the ICAO passed by the calling activity.
     */
    public static class OperatorTableFragment extends ListFragment implements LoaderManager.LoaderCallbacks,SearchView.OnQueryTextListener{

        public OperatorTableCursorAdapter operatorAdapter;
        public MenuItem searchMenuItem;
        public SearchView searchView;
        public boolean pendingIcaoScroll;
        public String icao;

        @Override
        /**
         * Creates the cursor loader for the list of operators, filtered by the current search query.
         */
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = new String[]{
                    "OperatorId _id",
                    "Icao",
                    "Iata",
                    "Name"
            };
            String sortOrder = "Name";
            String selection = null;
            // This is the same LIKE-over-joined-columns scheme as the airport table, with three
            // fields.
            if(!TextUtils.isEmpty(searchQuery))
                selection = String.format("(%s||\"--\"||%s||\"--\"||%s) LIKE %s", "Icao", "Iata", "Name", DatabaseUtils.sqlEscapeString("%" + searchQuery + "%"));
            return new CursorLoader(getActivity(), PlaneProvider.OPERATORS_URI, projection, selection, null, sortOrder);
        }

        @Override
        /**
         * Swaps the loaded cursor into the adapter, enables fast scrolling and scrolls to the passed ICAO.
         */
        public void onLoadFinished(Loader loader, Object o) {
            Cursor cursor = (Cursor) o;
            operatorAdapter.swapCursor(cursor);
            // On KITKAT and later, fast scrolling is left to the layout listener instead of being
            // enabled here directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getListView().getViewTreeObserver().addOnGlobalLayoutListener(new OperatorFastScrollLayoutListener(this));
            }
            else {
                getListView().setFastScrollEnabled(true);

            }
            //If there is an icao passed, check if it's on this list and scroll to it.
            if(pendingIcaoScroll && cursor != null && isResumed()) {
                if(icao != null) {
                    // Rewind so the scan covers every row.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        if (icao.equals(cursor.getString(cursor.getColumnIndex("Icao")))){
                            getListView().setSelection(cursor.getPosition());
                            break;
                        }
                    }
                }
                pendingIcaoScroll = false;
            }
        }

        @Override
        /**
         * Releases the cursor of {@link OperatorTableFragment#operatorAdapter}.
         */
        public void onLoaderReset(Loader loader) {
            operatorAdapter.swapCursor(null);
        }

        @Override
        /**
         * Stores selected item ICAO (or IATA if no ICAO exists) in {@link OperatorTableFragment#icao}.
         */
        public void onListItemClick(ListView l, View v, int position, long id) {
            Cursor c = (Cursor) l.getItemAtPosition(position);
            icao = c.getString(c.getColumnIndex("Icao"));
            // Falls back to IATA when ICAO is null or empty.
            if(icao == null || icao.length() == 0)
                icao = c.getString(c.getColumnIndex("Iata"));
        }

        @Override
        /**
         * Initializes {@link OperatorTableFragment#operatorAdapter} and starts the operator list cursor loader.
         * Stores the passed in ICAO and sets {@link OperatorTableFragment#pendingIcaoScroll} to true if it exists.
         */
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if(getArguments() != null && getArguments().containsKey("BUNDLE_ICAO")) {
                icao = getArguments().getString("BUNDLE_ICAO", null);
                pendingIcaoScroll = true;
            }
            operatorAdapter = new OperatorTableCursorAdapter(getActivity(), null, 0, icao);
            setListAdapter(operatorAdapter);
            // Loader id 6 must match the id restarted in onQueryTextChange().
            getLoaderManager().initLoader(6, null, this);
        }

        @Override
        /**
         * Enables the options menu and sets the title of the action bar.
         */
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            getActivity().setTitle(R.string.title_operators);
        }

        @Override
        /**
         * Inflates the table layout.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.airport_table_fragment, container, false);
        }

        @Override
        /**
         * Consumes the search item; no other items are handled here.
         */
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            return id == R.id.action_search;
        }

        /**
         * Inflates the table menu and sets up the search view.
         * @param menu The menu to be inflated
         * @param inflater The layout inflater for the menu object
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.table_activity_menu, menu);
            searchMenuItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setLayoutParams(new ActionBar.LayoutParams(Gravity.RIGHT));
            searchView.setOnQueryTextListener(this);
        }

        /**
         * Not handled here.
         * @return False
         */
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        /**
         * Stores the query as the table filter and restarts the loader.
         * @return True
         */
        @Override
        public boolean onQueryTextChange(String query) {
            // An empty query is stored as null so the full list loads.
            searchQuery = TextUtils.isEmpty(query) ? null : query;
            // Restarting is what applies the new filter, since onCreateLoader() reads searchQuery only when the
            // loader is created.
            getLoaderManager().restartLoader(6, null, this);
            return true;
        }

    }

    /**
     * Displays a searchable list of aircraft types by manufacturer and model, and keeps the ICAO passed by
     * the calling activity.
     */
    public static class AirframeTableFragment extends ListFragment implements LoaderManager.LoaderCallbacks,SearchView.OnQueryTextListener{

        public AirframeTableCursorAdapter airframeAdapter;
        public MenuItem searchMenuItem;
        public SearchView searchView;
        public boolean pendingIcaoScroll;
        public String icao;


        @Override
        /**
         * Creates the cursor loader for the list of aircraft types, filtered by the current search query.
         */
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = new String[]{
                    "AircraftTypeId _id",
                    "Icao",
                    "WakeTurbulence",
                    "Species",
                    "EngineType",
                    "Engines",
                    "Model",
                    "Manufacturer"
            };
            String selection = null;
            // Each column is tested separately with OR, so a match can never span two fields. The
            // same escaped pattern is reused seven times.
            if(!TextUtils.isEmpty(searchQuery)) {
                String pattern = DatabaseUtils.sqlEscapeString("%" + searchQuery + "%");
                selection =  String.format("%s LIKE %s OR %s LIKE %s OR %s LIKE %s OR %s LIKE %s OR %s LIKE %s OR %s LIKE %s OR %s LIKE %s", "Icao", pattern, "WakeTurbulence", pattern, "Species", pattern, "EngineType", pattern, "Engines", pattern, "Model", pattern, "Manufacturer", pattern);
            }
            String sortOrder = "Manufacturer,Model";
            return new CursorLoader(getActivity(), PlaneProvider.AT_VIEW_URI, projection, selection, null, sortOrder);
        }

        @Override
        /**
         * Swaps the loaded cursor into the adapter, enables fast scrolling and scrolls to the passed ICAO.
         */
        public void onLoadFinished(Loader loader, Object o) {
            Cursor cursor = (Cursor) o;
            airframeAdapter.swapCursor(cursor);
            // On KITKAT and later, fast scrolling is left to the layout listener instead of being
            // enabled here directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getListView().getViewTreeObserver().addOnGlobalLayoutListener(new AirframeFastScrollLayoutListener(this));
            }
            else {
                getListView().setFastScrollEnabled(true);

            }
            //If there is an icao passed, check if it's on this list and scroll to it.
            if(pendingIcaoScroll && cursor != null && isResumed()) {
                if(icao != null) {
                    // Rewind so the scan covers every row.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        if (icao.equals(cursor.getString(cursor.getColumnIndex("Icao")))){
                            getListView().setSelection(cursor.getPosition());
                            break;
                        }
                    }
                }
                pendingIcaoScroll = false;
            }
        }

        @Override
        /**
         * Releases the cursor of {@link AirframeTableFragment#airframeAdapter}.
         */
        public void onLoaderReset(Loader loader) {
            airframeAdapter.swapCursor(null);
        }

        @Override
        /**
         * Stores selected item ICAO in {@link AirframeTableFragment#icao}.
         */
        public void onListItemClick(ListView l, View v, int position, long id) {
            Cursor c = (Cursor) l.getItemAtPosition(position);
            icao = c.getString(c.getColumnIndex("Icao"));
        }

        @Override
        /**
         * Initializes {@link AirframeTableFragment#airframeAdapter} and starts the aircraft type list cursor loader.
         * Stores the passed in ICAO and sets {@link AirframeTableFragment#pendingIcaoScroll} to true if it exists.
         */
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if(getArguments() != null && getArguments().containsKey("BUNDLE_ICAO")) {
                icao = getArguments().getString("BUNDLE_ICAO", null);
                pendingIcaoScroll = true;
            }
            airframeAdapter = new AirframeTableCursorAdapter(getActivity(), null, 0, icao);
            setListAdapter(airframeAdapter);
            // Loader id 7 must match the id restarted in onQueryTextChange().
            getLoaderManager().initLoader(7, null, this);
        }

        @Override
        /**
         * Enables the options menu and sets the title of the action bar.
         */
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            getActivity().setTitle(R.string.title_airframes);
        }

        @Override
        /**
         * Inflates the table layout.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.airport_table_fragment, container, false);
        }

        @Override
        /**
         * Consumes the search item; no other items are handled here.
         */
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            return id == R.id.action_search;
        }

        /**
         * Inflates the table menu and sets up the search view.
         * @param menu The menu to be inflated
         * @param inflater The layout inflater for the menu object
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.table_activity_menu, menu);
            searchMenuItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setLayoutParams(new ActionBar.LayoutParams(Gravity.RIGHT));
            searchView.setOnQueryTextListener(this);
        }

        /**
         * Not handled here.
         * @return False
         */
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        /**
         * Stores the query as the table filter and restarts the loader.
         * @return True
         */
        @Override
        public boolean onQueryTextChange(String query) {
            // An empty query is stored as null so the full list loads.
            searchQuery = TextUtils.isEmpty(query) ? null : query;
            // Restarting is what applies the new filter, since onCreateLoader() reads searchQuery only when the
            // loader is created.
            getLoaderManager().restartLoader(7, null, this);
            return true;
        }
    }
}
