package app.fragments;

import android.content.DialogInterface;

import com.dorrinix.ppmobile.ui.SettingsActivity;

/**
 * Click handler that does nothing. The fragment passed in is ignored and not kept.
 */
public class AccountDialogNoOpListener implements DialogInterface.OnClickListener {
	/**
	 * Constructor for the <code>AccountDialogNoOpListener</code> class; the
	 * fragment is not kept.
	 * 
	 * @param fragment
	 *            Must be of type <code>AccountFragment</code>
	 */
	public AccountDialogNoOpListener (SettingsActivity.AccountFragment fragment) {}

	@Override
	public void onClick (DialogInterface dlg, int item) {
		// No-op
	}
}
