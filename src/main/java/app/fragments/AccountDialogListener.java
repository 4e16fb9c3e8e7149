package app.fragments;

import android.content.DialogInterface;

import com.dorrinix.ppmobile.ui.SettingsActivity;

/**
 * Click handler that clears the account of the fragment given to the constructor, whichever button
 * or item index triggered it.
 */
public class AccountDialogListener implements DialogInterface.OnClickListener {
	public final SettingsActivity.AccountFragment fragment;

	/**
	 * Constructor for the <code>AccountDialogListener</code> class to grab the
	 * local ref of the android type calling this class.
	 * 
	 * @param fragment
	 *            Must be of type <code>AccountFragment</code>
	 */
	public AccountDialogListener (SettingsActivity.AccountFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick (DialogInterface dlg, int item) {
		SettingsActivity.AccountFragment.clearAccount(fragment);
	}
}
