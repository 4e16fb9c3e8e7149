/*
 * Runs the account registration flow. onCreate shows a disclaimer fragment while
 * RegManager.getRegState is below 1, and a registration fragment otherwise. Accepting the
 * disclaimer stores pref_disclaimer and relaunches the activity, so the fragment is chosen again.
 * The registration fragment checks a registration number against RegManager.calcReg of the device
 * serial and checks a nine-character hex authentication code. The values may be typed, stored or
 * passed as intent extras. Accepted values go into the default SharedPreferences under
 * pref_registration_number and pref_authentication_code, and then openMainScreen leaves
 * registration.
 */
package com.dorrinix.ppmobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.util.RegManager;

import java.util.Locale;

/**
 * Activity for registration of an account. Consists of one
 * fragment for the disclaimer, and one for the actual
 * registration information.
 */
public class RegActivity extends Activity 
{
	/**
	 * Opens PPActivity when PermissionsActivity.hasAllPermissions reports true, and
	 * PermissionsActivity otherwise. It then finishes this activity, so Back does not return to
	 * registration.
	 */
	public void openMainScreen()
	{
		Intent intent;
		if (PermissionsActivity.hasAllPermissions(getApplicationContext()))
			intent = new Intent(getApplicationContext(), PPActivity.class);
		else
			intent = new Intent(getApplicationContext(), PermissionsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		FragmentManager fm;
	    FragmentTransaction ft;
		// With a saved state the FragmentManager restores the earlier fragment itself, so a
		// fragment is added only on a fresh start; adding one again would stack a second fragment
		// in R.id.container.
		if (savedInstanceState == null) {
			// A registration state below 1 shows the disclaimer; any higher state goes straight to
			// entering registration data.
			if (RegManager.getRegState(getApplicationContext()) < 1)
			{
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ft.add(R.id.container, new DisclaimerFragment()).commit();
			} else
			{
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				ft.add(R.id.container, new RegistrationFragment()).commit();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reg, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Only the settings item is handled here; any other item goes to the superclass.
		if (id == R.id.action_settings) {
			Intent intent = new Intent(getApplicationContext(),
					SettingsActivity.class);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A fragment to show the disclaimer.
	 */
	public static class DisclaimerFragment extends Fragment {
        public TextView disclaimerText;
        public Button acceptButton, declineButton;
        public SharedPreferences prefs;
        public SharedPreferences.Editor editor;

		public DisclaimerFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.disclaimer_fragment, container, false);
            disclaimerText = (TextView) rootView.findViewById(R.id.disc_txt_disc);
            // Lets a long disclaimer scroll inside the TextView itself.
            disclaimerText.setMovementMethod(new ScrollingMovementMethod());
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            editor = prefs.edit();
            acceptButton = (Button) rootView.findViewById(R.id.disc_btn_accept);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is written asynchronously with apply(), and the activity is
                    // restarted; its onCreate picks the fragment again from
                    // RegManager.getRegState.
                    editor.putBoolean("pref_disclaimer", true);
                    editor.apply();
                    Intent intent = new Intent(getActivity().getApplicationContext(), RegActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
            });
            declineButton = (Button) rootView.findViewById(R.id.disc_btn_decline);
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining only warns: the dialog's button has no listener, so it just
                    // dismisses and the disclaimer stays on screen.
                    AlertDialog alert;
                    alert = new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.title_warning))
                            .setIcon(R.drawable.ic_action_warning_indigo)
                            .setMessage(getString(R.string.msg_warn_disclaimer))
                            .setPositiveButton(getString(android.R.string.yes),null)
                            .create();
                    alert.show();
                }
            });
			return rootView;
		}
	}

	/**
	 * A fragment for the registration window.
	 * <p/>
	 * This applies to the enter registration info pane.
	 */
	public static class RegistrationFragment extends Fragment 
			implements OnSharedPreferenceChangeListener
	{

        public TextView bodyText;
        public EditText regEdit;
        public EditText authEdit;

        public Button buyButton;
        public Button regInfoButton;
        public Button checkAuthButton;
        
        public SharedPreferences prefs;
        public SharedPreferences.Editor editor;
        
        /**
         * Set by onSharedPreferenceChanged when the matching key changes and never cleared, so
         * once both are true every later change to either key re-checks the registration state.
         */
        public boolean regChanged;
        public boolean authChanged;
        
        /**
         * Device serial from RegManager.calcSerial, computed once in onCreate; it is shown in the
         * body text and put into the purchase link.
         */
        public int serialNumber;
        /**
         * Number under test: reset to 0 on each check click, and filled from preferences or intent
         * extras in onResume.
         */
        public int regNumber;
        public String authCode;

		public RegistrationFragment() {
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			serialNumber = RegManager.calcSerial(getActivity().getApplicationContext());
			// Retaining the instance keeps these fields and the computed serial across
			// configuration changes. onCreate is not called again then, but onCreateView still
			// rebuilds the views.
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.reg_fragment, container, false);
			
			regEdit = (EditText) rootView.findViewById(R.id.reg_edt_reg);
			authEdit = (EditText) rootView.findViewById(R.id.reg_edt_auth);

            bodyText = (TextView) rootView.findViewById(R.id.reg_body);
            // For example, a serial of 12345 is shown as the R.string.reg_serno text followed by
            // 12345.
            bodyText.setText(getString(R.string.reg_serno) + Integer.toString(serialNumber));

            buyButton = (Button) rootView.findViewById(R.id.reg_btn_getreg);
            buyButton.setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Locale.US keeps %d in ASCII digits; the serial is passed in the order URL as
                    // PM followed by the number, e.g. PM12345.
                    intent.setData(Uri.parse(String.format(Locale.US,"https://order.mycommerce.com/cart/new?vendorid=YOUR_VENDOR_ID&PRODUCT[301113996]=1&qpc=dd27r&cartcoupon=false&ADD[301113996][ADDITIONAL1]=PM%d",serialNumber)));
                    startActivity(intent);
                }
            });
            
            regInfoButton = (Button) rootView.findViewById(R.id.reg_btn_reginfo);
            regInfoButton.setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.radarview.example/installation.html#registration"));
                    startActivity(intent);
                }
            });
            
            checkAuthButton = (Button) rootView.findViewById(R.id.reg_btn_chkauth);
            checkAuthButton.setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {
                	
                	// Fewer than 4 characters leave regNumber at 0, so short input passes only if
                	// calcReg returns 0. Longer input must parse as a decimal int.
                	regNumber = 0;
                	if (regEdit.getText().length() >= 4)
                		regNumber = Integer.parseInt(regEdit.getText().toString());
                	// Only the remainder modulo 65536 has to equal calcReg(serialNumber): if
                	// calcReg returns 4464, both 4464 and 70000 pass, since 70000 % 65536 = 4464.
                	// A negative entry gives a negative remainder.
                	if (regNumber % 65536 == RegManager.calcReg(serialNumber))
                	{
                		editor = prefs.edit();
                		// A matching number is saved before the code is checked, so it stays
                		// stored even when the code is rejected below.
                		editor.putInt("pref_registration_number", regNumber);
                		editor.apply();
                		
                		// Lower-casing first accepts upper-case hex, e.g. ABC123DEF becomes
                		// abc123def. Eight or ten characters fail, as does any letter after f.
                		String code = authEdit.getText().toString().toLowerCase();
                		if (code.matches("[0-9a-f]{9}"))
                		{
                			editor = prefs.edit();
                			editor.putString("pref_authentication_code", code);
                			// commit() writes synchronously, so both keys are stored before
                			// openMainScreen finishes the activity.
                			editor.commit();
                			
	                		regNumber = regNumber;
	                		((RegActivity)getActivity()).openMainScreen();
                		}
                		else
                		{
                			Toast.makeText(getActivity(),getString(R.string.msg_warn_authcode),
                		            Toast.LENGTH_SHORT).show();
                			authEdit.setCompoundDrawables(null, null,
                                    getResources().getDrawable(R.drawable.ic_action_warning_indigo),
                                    null);
                		}
                	}
                	else
                	{
	            		Toast.makeText(getActivity(),getString(R.string.msg_warn_regno),
	        		            Toast.LENGTH_SHORT).show();
	        			// The warning icon is sized by its own intrinsic bounds and placed at the
	        			// right of the field.
	        			regEdit.setCompoundDrawablesWithIntrinsicBounds(null, null,
	        					getResources().getDrawable(R.drawable.ic_action_warning_indigo),
	                            null);
                	}
                }
            });
            
			return rootView;
		}
        @Override
        public void onPause() {
            super.onPause();
        }
        @Override
        public void onResume() {
            super.onResume();
            boolean regdone, authdone;
            // Stored values take priority; an intent extra is read only for a value not stored
            // yet.
            regdone = prefs.contains("pref_registration_number");
            if (regdone)
            {
            	regNumber = prefs.getInt("pref_registration_number", -1);
            }
            authdone = prefs.contains("pref_authentication_code");
            if (authdone)
            {
            	authCode = prefs.getString("pref_authentication_code", null);
            }
            if (!(regdone & authdone)) // if not both are stored yet...
            {
            	// Check the intent that brought us here!
            	Intent intent = getActivity().getIntent();
            	if (intent != null)
            	{
            		int r;
            		if (intent.hasExtra("BUNDLE_REG"))
            		{
            			if (regdone==false)
            			{
	            			// -1 marks a missing or unusable extra and leaves regdone false,
	            			// although regNumber still takes the -1.
	            			r = intent.getIntExtra("BUNDLE_REG", -1);
	            			regNumber = r;
	            			if (regNumber != -1)
	            			{
		            			regEdit.setText(Integer.toString(r));
		            			regdone = true;
	            			}
            			}
            		}
            		String extra;
            		if (intent.hasExtra("BUNDLE_AUTH"))
            		{
            			if (authdone==false)
            			{
	            			extra = intent.getStringExtra("BUNDLE_AUTH");
	            			authCode = extra;
	            			// A null or empty auth extra is ignored and leaves authdone false.
	            			if ((authCode != null) && (authCode.length() > 0))
	            			{
	            				authEdit.setText(authCode);
	            				authdone = true;
	            			}
            			}
            		}
            	}
            }
    		// If both values are present and the number matches the serial, both are written back,
    		// so intent-supplied values become stored. The main screen opens only when regNumber
    		// is at least 3.
    		if (regdone & authdone)
    		{
            	if (regNumber % 65536 == RegManager.calcReg(serialNumber))
            	{
        			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        			SharedPreferences.Editor editor = p.edit();
            		editor.putInt("pref_registration_number", regNumber);
            		editor.putString("pref_authentication_code", authCode);
            		editor.apply();
                	if (regNumber >= 3)
                	{
                		((RegActivity)getActivity()).openMainScreen();
                	}
            	}
    		}
            // Runs after the checks so the fields show whichever values were found, from storage
            // or from the intent.
            if (regdone != false)
            {
            	regEdit.setText(Integer.toString(regNumber));
            }
            if (authdone != false)
            {
            	authEdit.setText(authCode);
            }
        }
        
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String key)
        {
            if (key.equals("pref_registration_number"))
            {
                regChanged = true;
                int n = sp.getInt(key, -1);
                String s = Integer.toString(n);
            } else
			if (key.equals("pref_authentication_code"))
            {
                authChanged = true;
                String s = sp.getString(key, "");
            }
			// Only after both keys have changed does it consult RegManager.getRegState; a state of
			// 3 or more leaves for the main screen.
			if (regChanged && authChanged)
			{
				int state = RegManager.getRegState(getActivity().getApplicationContext());
				if (state >= 3)
				{
					((RegActivity)getActivity()).openMainScreen();
				}
			}
        }
    }

}
