/*
 * Builds the settings screen from R.xml.preference_headers, with one PreferenceFragment per
 * header, each loading its own preferences XML. The activity stores the default SharedPreferences
 * in the static prefs field in onCreate. The fragments read and edit that shared instance from
 * their click, resume and pause callbacks. isValidFragment limits which fragment classes the
 * headers may open. Several fragments only show XML-defined preferences. The others add click
 * handlers that show account data, open storage folders, reset stored values or clear saved
 * locations.
 */
package com.dorrinix.ppmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.dorrinix.ppmobile.R;
import app.fragments.AccountDialogListener;
import app.fragments.AccountDialogNoOpListener;
import app.fragments.LocationsDialogListener;
import com.dorrinix.ppmobile.util.LocationModel;
import com.dorrinix.ppmobile.util.RegManager;
import com.dorrinix.ppmobile.util.SeekBarPreference;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Settings activity.
 */
public class SettingsActivity extends PreferenceActivity {
	/**
	 * Static so the static nested fragments can reach it. It holds whatever the last onCreate
	 * assigned, so fragments must not use it before an activity instance exists.
	 */
	public static SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}
	
	@Override
    public void onBuildHeaders(List<Header> target) {
        // The header titles, and the fragment class opened by each header, all come from this XML
        // resource.
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

	/**
	 * Checks valid fragments
	 */
	@Override
    public boolean isValidFragment(String fragmentName) {
        // PreferenceActivity calls this before instantiating a fragment named by a header or
        // launch extra. Any class name outside these nine is refused.
        return AccountFragment.class.getName().equals(fragmentName)  
        		|| GeneralFragment.class.getName().equals(fragmentName) 
        		|| SourceFragment.class.getName().equals(fragmentName)
        		|| ResourcesFragment.class.getName().equals(fragmentName)
        		|| PlanesFragment.class.getName().equals(fragmentName)
        		|| AirportsFragment.class.getName().equals(fragmentName)
        		|| LocationsFragment.class.getName().equals(fragmentName) 
        		|| MapFragment.class.getName().equals(fragmentName) 
        		|| TableFragment.class.getName().equals(fragmentName);
    }
	
	/**
	 * Account settings fragment
	 */
	public static class AccountFragment extends PreferenceFragment 
		implements OnPreferenceChangeListener,OnPreferenceClickListener {
		
		/**
		 * Kept so onPreferenceClick can tell by identity which preference was tapped.
		 */
		public Preference infoPreference;
		public Preference resetPreference;

		public AccountFragment() {
		}
		
		public static void clearAccount(AccountFragment acctfrag)
		{
			// Removes both registration keys in one apply(); RegActivity's onResume then finds
			// neither value stored and falls back to intent extras.
			SharedPreferences.Editor e = prefs.edit();
			e.remove("pref_registration_number").remove("pref_authentication_code").apply();
		}		
		
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			if (preference==infoPreference)
			{
				// Missing values fall back to -1 and an empty string, so an unregistered device
				// shows its PM serial, then -1, then an empty code line. Locale.US keeps the
				// digits in ASCII.
				String msg = String.format(Locale.US, "%s: PM%d\n%s: %d\n%s: %s",
						getString(R.string.set_serno),
						RegManager.calcSerial(getActivity().getApplicationContext()),
						getString(R.string.set_regno),
						prefs.getInt("pref_registration_number",-1),
						getString(R.string.set_authcode),
						prefs.getString("pref_authentication_code",""));
				new AlertDialog.Builder(getActivity())
						.setTitle("Account Info")
						.setMessage(msg)
						.setPositiveButton(android.R.string.yes, new AccountDialogNoOpListener(this))
					    .setIcon(R.drawable.ic_action_about_indigo)
					    .show();
				return true;
			}
			if (preference==resetPreference)
			{				
				// Nothing is cleared here; the reset only proceeds through AccountDialogListener,
				// which receives this fragment on the Yes button.
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.title_warning))
						.setMessage(getString(R.string.msg_warn_reset))
						.setPositiveButton(android.R.string.yes, new AccountDialogListener(this))
						.setNegativeButton(android.R.string.no, new AccountDialogNoOpListener(this))
						.setIcon(R.drawable.ic_action_warning_indigo)
						.show();
				return true;
			}
			// false leaves any other preference to the default click handling.
			return false;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences_account);

			// findPreference returns null for a key missing from preferences_account, so these
			// keys must match the XML.
			infoPreference = findPreference("pref_account_info");
			infoPreference.setOnPreferenceClickListener(this);
			resetPreference = findPreference("pref_account_reset");
			resetPreference.setOnPreferenceClickListener(this);
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
	        // Returning false from a change listener tells the framework not to save the new
	        // value.
	        return false;
	    }
		
	}
	
	/**
	 * General settings fragment.
	 */
	public static class GeneralFragment extends PreferenceFragment 
		implements OnPreferenceChangeListener,OnPreferenceClickListener {

		public GeneralFragment() {
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Everything on this page comes from preferences_general; both listener methods below
			// return false.
			addPreferencesFromResource(R.xml.preferences_general);
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
	        return false;
	    }

		@Override
		public boolean onPreferenceClick(Preference preference) {
			return false;
		}
		
	}
	
	/**
	 * Source settings fragment.
	 */
	public static class SourceFragment extends PreferenceFragment 
		implements OnPreferenceChangeListener,OnPreferenceClickListener {

		public SourceFragment() {
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Everything on this page comes from preferences_source; no listener is attached here.
			addPreferencesFromResource(R.xml.preferences_source);
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
	        return false;
	    }

		@Override
		public boolean onPreferenceClick(Preference preference) {
			return false;
		}
		
	}
	
	/**
	 * Resource settings fragment.
	 */
	public static class ResourcesFragment extends PreferenceFragment 
		implements OnPreferenceChangeListener,OnPreferenceClickListener {

		public Preference rootPreference;
		public Preference operatorsPreference;
		public Preference silhouettesPreference;
		public Preference databasesPreference;
		/**
		 * Absolute folder paths under external storage, built in onCreate and used both as
		 * summaries and as click targets.
		 */
		public String rootPath;
		public String operatorsPath;
		public String silhouettesPath;
		public String databasesPath;
		
		public ResourcesFragment() {
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences_resources);
			rootPreference = findPreference("pref_resources_root");
			operatorsPreference = findPreference("pref_resources_operators");
			silhouettesPreference = findPreference("pref_resources_silhouettes");
			databasesPreference = findPreference("pref_resources_databases");
			rootPreference.setOnPreferenceClickListener(this);
			operatorsPreference.setOnPreferenceClickListener(this);
			silhouettesPreference.setOnPreferenceClickListener(this);
			databasesPreference.setOnPreferenceClickListener(this);
			
			// With external storage at /sdcard this gives /sdcard/PPmobile, and below it
			// /sdcard/PPmobile/operators, /sdcard/PPmobile/silhouettes and /sdcard/PPmobile/db.
			rootPath = Environment.getExternalStorageDirectory() + File.separator + "PPmobile";
			operatorsPath = rootPath + File.separator + "operators";
			silhouettesPath = rootPath + File.separator + "silhouettes";
			databasesPath = rootPath + File.separator + "db";
			rootPreference.setSummary(rootPath);
			operatorsPreference.setSummary(operatorsPath);
			silhouettesPreference.setSummary(silhouettesPath);
			databasesPreference.setSummary(databasesPath);
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
	        return false;
	    }

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// uri stays null for any preference outside the four checks, so the method returns
			// false and default handling applies.
			Uri uri = null;
			String path;
			if (preference==rootPreference)
			{
				path = rootPath;
				uri = Uri.parse(path);
			}
			if (preference==operatorsPreference)
			{
				path = operatorsPath;
				uri = Uri.parse(path);
			}
			if (preference==silhouettesPreference)
			{
				path = silhouettesPath;
				uri = Uri.parse(path);
			}
			if (preference==databasesPreference)
			{
				path = databasesPath;
				uri = Uri.parse(path);
			}
			if (uri != null)
			{
				// The plain path becomes a Uri with no scheme, paired with a wildcard MIME type. A
				// chooser titled Open directory is shown instead of sending the intent straight to
				// a default app.
				intent.setDataAndType(uri, "*/*");
				startActivity(Intent.createChooser(intent, "Open directory"));
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * Planes settings fragment.
	 */
	public static class PlanesFragment extends PreferenceFragment 
		implements OnPreferenceChangeListener,OnPreferenceClickListener, 
		OnSharedPreferenceChangeListener {

		/**
		 * Reset entry whose click clears the marker settings below.
		 */
		public Preference resetColorsPreference;
	
		/**
		 * Cached in onCreate so onSharedPreferenceChanged can update the shown widgets when their
		 * keys change outside them, such as through the reset.
		 */
		public SeekBarPreference markerSizePreference;
		public SwitchPreference markerAltColorPreference;
		public SwitchPreference markerTextPreference;
		public SwitchPreference markerShadowPreference;
		public SwitchPreference markerVSpeedPreference;
		
		public PlanesFragment() {
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Pairs with the registration in onResume, so the shared prefs stops notifying this
			// fragment while it is paused.
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			if (preference==resetColorsPreference)
			{
				// Removes eight marker keys in one apply(). Each removal is then reported to
				// onSharedPreferenceChanged while the fragment is registered.
				SharedPreferences.Editor e = prefs.edit();
				e.remove("pref_planes_markersize");
				e.remove("pref_planes_markeraltcolor");
				e.remove("pref_planes_markerbasecolor");
				e.remove("pref_planes_markertext");
				e.remove("pref_planes_markertextcolor");
				e.remove("pref_planes_markertextbgcolor");
				e.remove("pref_planes_markershadow");
				e.remove("pref_planes_markervspeed");
				e.apply();
				return true;
			}
			return false;
		}

		@Override
		public void onResume() 
		{
			super.onResume();
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String key)
	    {
	        // A removed markersize reads as 3 and a removed switch reads as true, so after a reset
	        // the widgets show those values. Keys with no cached widget, such as the colour keys,
	        // are ignored here.
	        if ("pref_planes_markersize".equals(key))
	        	markerSizePreference.setValue(prefs.getInt(key, 3));
	        else
	        if ("pref_planes_markeraltcolor".equals(key))
	        	markerAltColorPreference.setChecked(prefs.getBoolean(key, true));
	        else
	        if ("pref_planes_markertext".equals(key))
	        	markerTextPreference.setChecked(prefs.getBoolean(key, true));
	        else
	        if ("pref_planes_markershadow".equals(key))
	        	markerShadowPreference.setChecked(prefs.getBoolean(key, true));
	        else
	        if ("pref_planes_markervspeed".equals(key))
	        	markerVSpeedPreference.setChecked(prefs.getBoolean(key, true));
	    }
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences_planes);
			resetColorsPreference = findPreference("pref_planes_resetcolors");
			resetColorsPreference.setOnPreferenceClickListener(this);

			// The casts require these keys to be a SeekBarPreference and SwitchPreferences in
			// preferences_planes.
			markerSizePreference = (SeekBarPreference) findPreference("pref_planes_markersize");
			markerAltColorPreference = (SwitchPreference) findPreference("pref_planes_markeraltcolor");
			markerTextPreference = (SwitchPreference) findPreference("pref_planes_markertext");
			markerShadowPreference = (SwitchPreference) findPreference("pref_planes_markershadow");
			markerVSpeedPreference = (SwitchPreference) findPreference("pref_planes_markervspeed");
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
	        return false;
	    }

	}
	
	/**
	 * Airport settings fragment.
	 */
	public static class AirportsFragment extends PreferenceFragment 
		implements OnPreferenceChangeListener,OnPreferenceClickListener {

		public Preference resetColorsPreference;
		
		public AirportsFragment() {
		}
		
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			if (preference==resetColorsPreference)
			{
				// Only the airport marker colour key is removed; apply() writes it asynchronously.
				SharedPreferences.Editor e = prefs.edit();
				e.remove("pref_airports_markercolor");
				e.apply();
				return true;
			}
			return false;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences_airports);
			resetColorsPreference = findPreference("pref_airports_resetcolors");
			resetColorsPreference.setOnPreferenceClickListener(this);
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
	        return false;
	    }

	}
	
	/**
	 * Locations settings fragment.
	 */
	public static class LocationsFragment extends PreferenceFragment 
		implements OnPreferenceChangeListener,OnPreferenceClickListener {

		public Preference resetPreference;

		public LocationsFragment() {
		}
		
		/**
		 * Deletes saved locations through LocationModel.clearLocFile using the fragment's
		 * application context, so the fragment must still be attached to an activity.
		 */
		public static void clearLocations(LocationsFragment locfrag)
		{
			Context ctxt = locfrag.getActivity().getApplicationContext();
			LocationModel.clearLocFile(ctxt);
		}
		
		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			if (preference==resetPreference)
			{
				// Yes hands this fragment to LocationsDialogListener; No has no listener and only
				// closes the dialog.
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.title_warning))
						.setMessage(getString(R.string.msg_warn_resetloc))
						.setPositiveButton(android.R.string.yes, new LocationsDialogListener(this))
						.setNegativeButton(android.R.string.no, null)
						.setIcon(R.drawable.ic_action_warning_indigo)
						.show();
				return true;
			}
			return false;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences_locations);
			resetPreference = findPreference("pref_locations_reset");
			resetPreference.setOnPreferenceClickListener(this);
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
	        return false;
	    }

	}

	/**
	 * Map settings fragment.
	 */
	public static class MapFragment extends PreferenceFragment 
		implements OnPreferenceChangeListener,OnPreferenceClickListener {

		public MapFragment() {
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Everything on this page comes from preferences_map; both listener methods return
			// false.
			addPreferencesFromResource(R.xml.preferences_map);
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
	        return false;
	    }

		@Override
		public boolean onPreferenceClick(Preference preference) {
			return false;
		}
		
	}
	
	/**
	 * Table settings fragment.
	 */
	public static class TableFragment extends PreferenceFragment 
		implements OnPreferenceChangeListener,OnPreferenceClickListener {

		public TableFragment() {
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Everything on this page comes from preferences_table; both listener methods return
			// false.
			addPreferencesFromResource(R.xml.preferences_table);
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
	        return false;
	    }

		@Override
		public boolean onPreferenceClick(Preference preference) {
			return false;
		}
		
	}
	
}
