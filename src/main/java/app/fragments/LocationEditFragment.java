package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.ui.LocationsActivity;
import com.dorrinix.ppmobile.util.FlagIconCache;
import com.dorrinix.ppmobile.util.LocationModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment used to edit a location. Displays any information about
 * the location such as country, zoom level and name. Allows the location to
 * be named so that it can be saved.
 */
public class LocationEditFragment extends Fragment implements View.OnClickListener {

    // Async tasks to run network operations off the UI thread
    public class CountryLookupTask extends AsyncTask<LocationModel, Void, String> {
	public final Context context;

	public CountryLookupTask(final Context context) {
	    this.context = context;
	}

	@Override
	public String doInBackground(final LocationModel... params) {
	    // Use Geocoder to lookup location and return it as a string
	    final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
	    List<Address> addressList = null;
	    String result = null;
	    try {
		// Only the first address is requested.
		addressList = geocoder.getFromLocation(params[0].getLat(), params[0].getLng(), 1);
	    } catch (final IOException e) {
		// A failed lookup leaves the country unset, as when no address is found.
		Log.w(TAG, "IO Exception trying to get address", e);
		return null;
	    } catch (final IllegalArgumentException e) {
		final String errorString = "Illegal arguments " + Double.toString(params[0].getLat()) + " , "
			+ Double.toString(params[0].getLng()) + " passed to address service";
		Log.w(TAG, errorString, e);
		return null;
	    }
	    if (addressList != null && addressList.size() > 0) {
		final Address address = addressList.get(0);
		result = address.getCountryName();
	    }
	    // Null when the geocoder finds no address.
	    return result;
	}

	@Override
	public void onPostExecute(final String result) {
	    // Runs on the main thread and writes to whatever location the field holds now, which
	    // onResume replaces on each resume.
	    location.setCountry(result);
	    showCountry();
	}
    }

    private static final String TAG = LocationEditFragment.class.getSimpleName();
    private static final String ARG_LOC_COUNTRY = "com.dorrinix.ppmobile.extra_loc_country";

    public ArrayList<LocationModel> locations;
    public FlagIconCache flagCache;
    public LocationModel location;
    public EditText nameField;
    public TextView latLngText, zoomText, countryText;
    public ImageView flagView;
    public LinearLayout countryLayout;

    public int editIndex;
    public String originalName;

    @Override
    public void onClick(final View v) {
	// If the OK button was pressed
	if (v.getId() == R.id.loc_btn_ok) {
	    // Get the name from the editText view
	    final String name = nameField.getText().toString();

	    // Check the name is not null or empty
	    if (name == null || name.length() <= 0) {
		// Name validation failed. Show dialog box and return
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.title_warning)).setIcon(R.drawable.ic_action_warning_indigo)
			.setMessage(R.string.msg_loc_invalid_name).setPositiveButton(android.R.string.ok, null).create().show();
		return;
	    }

	    // If editing an existing location, just check name hasn't changed to an existing location name or no name change
	    int locationIndex = -1;
	    // Skipping editIndex lets an edited location keep its own name. The match is exact and
	    // case-sensitive, so "Home" and "home" are both allowed.
	    for (int i = 0; i < locations.size(); i++) {
		if (locations.get(i).getName().equals(name) && i != editIndex) {
		    locationIndex = i;
		    break;
		}
	    }

	    // If the location now exists under a different place in locations
	    if (locationIndex >= 0) {
		// Name validation failed. Show dialog box and return
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.title_warning)).setIcon(R.drawable.ic_action_warning_indigo)
			.setMessage(R.string.msg_loc_name_exists).setPositiveButton(android.R.string.ok, null).create().show();
		return;
	    }

	    // If user entered a valid name then add/update the location
	    location.setName(name);
	    // If editing an existing location
	    if (editIndex >= 0) {
		// editIndex is -1 for a new location, so the entry is appended. The whole list is then
		// written back to the file.
		locations.set(editIndex, location);
		// Else must be adding a new location
	    } else {
		locations.add(location);
	    }

	    LocationModel.setLocsToFile(getActivity().getApplicationContext(), locations);
	}

	// If OK wasn't pressed or if the user entered a valid name
	// Always return to the locations list and clear keyboard
	nameField.clearFocus();
	// The Cancel button also reaches this point, so it returns to the list without saving.
	final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);

	// Replace this fragment with the locations list
	final FragmentManager fragMan = ((LocationsActivity) getActivity()).getSupportFragmentManager();
	final LocationsListFragment fragment = new LocationsListFragment();
	final FragmentTransaction fragTrans = fragMan.beginTransaction();
	// Replace with the fragment open transition
	fragTrans.replace(R.id.locations_container, fragment);
	fragTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	fragTrans.commit();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Fields are rebuilt in onResume anyway, so the retained instance carries no edit state across
	// a resume.
	setRetainInstance(true);
	setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
	final View v = inflater.inflate(R.layout.locations_edit_fragment, container, false);

	// Get pointers to all elements we need to interact with throughout this fragment
	nameField = (EditText) v.findViewById(R.id.loc_edt_name);
	latLngText = (TextView) v.findViewById(R.id.loc_txt_latlng);
	zoomText = (TextView) v.findViewById(R.id.loc_txt_zoom);
	countryText = (TextView) v.findViewById(R.id.loc_txt_country);
	flagView = (ImageView) v.findViewById(R.id.loc_iv_flag);
	countryLayout = (LinearLayout) v.findViewById(R.id.loc_ll_country);
	final Button okButton = (Button) v.findViewById(R.id.loc_btn_ok);
	final Button cancelButton = (Button) v.findViewById(R.id.loc_btn_cancel);

	okButton.setOnClickListener(this);
	cancelButton.setOnClickListener(this);

	flagCache = new FlagIconCache(getActivity());

	return v;
    }

    @Override
    public void onPause() {
	super.onPause();
    }

    /**
     * Updates text fields to display the correct location details. Latitude and longitude to 3 decimal places, zoom level to 1 decimal
     * place. Also stores the original name and edit index for later use
     */
    @Override
    public void onResume() {
	// Always need to call super class method
	super.onResume();

	// Instantiate new location model object, load locations and get bundle arguments
	location = new LocationModel();
	// Check if prefs are in legacy format and update if possible
	LocationModel.updateLegacyPrefs(getActivity().getApplicationContext());
	// Read after the legacy update so that values stored in the old format are included.
	locations = LocationModel.getLocsFromFile(getActivity().getApplicationContext());
	final Bundle args = this.getArguments();

	final boolean hasArgs = args != null;
	// Check each param exists before use
	final boolean hasName = hasArgs && args.containsKey("com.dorrinix.ppmobile.extra_loc_name");
	// All three of lat, lng and zoom must be present, otherwise the saved map position is used.
	final boolean hasLatLng = hasArgs && args.containsKey("com.dorrinix.ppmobile.extra_loc_lat") && args.containsKey("com.dorrinix.ppmobile.extra_loc_lng")
		&& args.containsKey("com.dorrinix.ppmobile.extra_loc_zoom");
	final boolean hasCountry = hasArgs && args.containsKey(ARG_LOC_COUNTRY);

	// If a name has been passed
	if (hasName) {
	    originalName = args.getString("com.dorrinix.ppmobile.extra_loc_name", null);
	    location.setName(originalName);
	}

	// If lat and lng have been passed
	if (hasLatLng) {
	    location.setLat(args.getFloat("com.dorrinix.ppmobile.extra_loc_lat", 0));
	    location.setLng(args.getFloat("com.dorrinix.ppmobile.extra_loc_lng", 0));
	    location.setZoom(args.getFloat("com.dorrinix.ppmobile.extra_loc_zoom", 12.0f));
	    // Else must be editing the current location marker
	} else {
	    // Get correct SharedPreferences instance and load values
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	    // With nothing saved, the location falls back to 0, 0 at zoom 12.
	    location.setLat(prefs.getFloat("PREF_LAT", 0));
	    location.setLng(prefs.getFloat("PREF_LNG", 0));
	    location.setZoom(prefs.getFloat("PREF_ZOOM", 12.0f));
	}

	// Find the index of the location being edited, if any, by its original name
	editIndex = -1;
	// editIndex stays -1 when no name was passed or the name is not in the list, so OK adds a new
	// entry. Only the first match is used.
	if (hasName) {
	    for (int i = 0; i < locations.size(); i++) {
		if (locations.get(i).getName().equals(originalName)) {
		    editIndex = i;
		    break;
		}
	    }
	}

	// If a country has been passed
	if (hasCountry) {
	    location.setCountry(args.getString(ARG_LOC_COUNTRY));
	    // Else look the country up
	} else {
	    // Run country async task to get country name
	    new CountryLookupTask(getActivity()).execute(location);
	}

	// Set UI elements with the correct values
	if (location.hasName()) {
	    nameField.setText(location.getName());
	}

	// Locale.US keeps '.' as the decimal separator. Example: 51.5074 shows as "51.507" and zoom 12
	// shows as "12.0".
	latLngText.setText(String.format(Locale.US, "Location (%.3f, %.3f)", location.getLat(), location.getLng()));
	zoomText.setText(String.format(Locale.US, "Zoom level %.1f", location.getZoom()));

	if (hasCountry) {
	    // Only when a country was passed; otherwise the lookup task shows it.
	    showCountry();
	}
    }

    /**
     * Make the country LinearLayout visible if a country has been set or an async task has retrieved the name
     */
    public final void showCountry() {
	// Does nothing when no country is set and leaves the layout's visibility unchanged.
	if (location.hasCountry()) {
	    countryLayout.setVisibility(View.VISIBLE);
	    countryText.setText(location.getCountry());
	    // Replace space with dash to load file name and set flag icon
	    flagView.setImageBitmap(flagCache.getFlagIcon(location.getCountry().replace(" ", "-")));
	}
    }
}
