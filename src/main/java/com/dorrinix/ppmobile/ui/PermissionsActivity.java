/*
 * Gates entry to PPActivity behind runtime permissions and the grant to write system settings. The
 * PermissionFragment button calls checkPermissionsAndProceed, which first requests any missing
 * runtime permissions, then opens the write-settings screen if that grant is absent. It starts
 * PPActivity in a fresh task and finishes only once both are held. onRequestPermissionsResult and
 * onResume re-run the check, so returning with everything granted moves on without another tap.
 */
package com.dorrinix.ppmobile.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorrinix.ppmobile.R;

import java.util.ArrayList;

public class PermissionsActivity extends Activity
{
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PermissionFragment())
					.commit();
		}
	}

	/**
	 * Returns the runtime permissions that are still denied, in check order. The result is empty
	 * below API 23, and READ_PHONE_STATE is checked only on API 26 and above.
	 */
	public static String[] getMissingPermissions (Context context)
	{
		ArrayList<String> missingPermissions = new ArrayList<>();
		if (isMarshmallowOrLater()) {
			if (context.checkSelfPermission(
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED)
				missingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			if (context.checkSelfPermission(
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED)
				missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			if (context.checkSelfPermission(
					Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
				missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			if (context.checkSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
				missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (context.checkSelfPermission(
					android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
				missingPermissions.add(Manifest.permission.CAMERA);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			if (context.checkSelfPermission(
					Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
				missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
		}
		return missingPermissions.toArray(new String[missingPermissions.size()]);
	}

	public static boolean hasAllPermissions (Context context)
	{
		// Below API 23 this is true outright. Otherwise every checked permission must be granted
		// and Settings.System.canWrite must allow writing system settings.
		return !isMarshmallowOrLater() || (getMissingPermissions(context).length == 0
				&& (isMarshmallowOrLater() ? Settings.System.canWrite(context.getApplicationContext())
				: false));
	}

	public void checkPermissionsAndProceed ()
	{
		Context context = getApplicationContext();
		String[] perms = getMissingPermissions(context);
		if (perms.length != 0) {
			if (isMarshmallowOrLater()) {
				// 42 is the request code that onRequestPermissionsResult matches; the method
				// returns here and waits for that callback.
				requestPermissions(perms, 42);
			}
			return;
		} else
		if (isMarshmallowOrLater() ? !Settings.System.canWrite(context.getApplicationContext())
				: true) {
			if (isMarshmallowOrLater()) {
				// Opens this app's own page of the write-settings screen. If starting it throws,
				// the exception is ignored and this screen stays.
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (Exception ex) {
				}
			}
			return;
		}
		// NEW_TASK with CLEAR_TASK makes PPActivity the root of a fresh task, and finish removes
		// this screen so Back does not return to it.
		Intent intent = new Intent(context, PPActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public static boolean isMarshmallowOrLater ()
	{
		// True from API 23 up, because LOLLIPOP_MR1 is API 22.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions,
	                                        int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A refused permission waits for the button, so a permanent refusal is not asked again
		// and again.
		if (requestCode == 42 && getMissingPermissions(getApplicationContext()).length == 0) checkPermissionsAndProceed();
	}

	@Override
	public void onResume ()
	{
		super.onResume();
		// Catches the return from the write-settings screen, and calls the check only when every
		// permission and the write grant are held.
		if (hasAllPermissions(getApplicationContext())) {
			checkPermissionsAndProceed();
		}
	}

	/**
	 * Fragment with a button that continues the permission check.
	 */
	public static class PermissionFragment extends Fragment {

		public Button nextButton;

		@Override
		public View onCreateView (LayoutInflater inflater, ViewGroup container,
		                          Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.perm_fragment, container, false);
			nextButton = (Button) rootView.findViewById(R.id.perm_btn_next);
			// The fragment must be attached to a PermissionsActivity, because the click casts its
			// host to reach checkPermissionsAndProceed.
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v)
				{
					((PermissionsActivity) getActivity()).checkPermissionsAndProceed();
				}
			});
			return rootView;
		}

	}
}
