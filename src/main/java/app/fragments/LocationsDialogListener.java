package app.fragments;

import android.content.DialogInterface;

import com.dorrinix.ppmobile.ui.SettingsActivity;

/**
 * Click handler that clears the locations of the fragment given to the constructor, whichever
 * button or item index triggered it.
 */
public class LocationsDialogListener implements DialogInterface.OnClickListener {
	public final SettingsActivity.LocationsFragment fragment;

	/**
	 * Constructor for the <code>LocationsDialogListener</code> class to grab
	 * the local ref of the android type calling this class.
	 * 
	 * @param fragment
	 *            Must be of type <code>LocationsFragment</code>
	 */
	public LocationsDialogListener (SettingsActivity.LocationsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick (DialogInterface dlg, int item) {
		SettingsActivity.LocationsFragment.clearLocations(fragment);
	}
}
