package com.dorrinix.ppmobile.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import playservices.PlayServicesAvailability;

public class PlayServicesUtils {

    /**
     * Returns true only when isGooglePlayServicesAvailable gives 0. Codes 1, 2, 3 and 9 also show a
     * dialog, and cancelling it finishes the activity. Other non-zero codes return false silently.
     */
    public static boolean checkGooglePlayServices(final Activity activity) {
        int result = PlayServicesAvailability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            switch (result) {
                case ConnectionResult.SERVICE_MISSING:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                case ConnectionResult.SERVICE_DISABLED:
                case ConnectionResult.SERVICE_INVALID:
                    if (GooglePlayServicesUtil.isPlayServicesPossiblyUpdating(activity, result)) {
                        // While Play services may be updating, code 18 is passed to the dialog
                        // instead of the original one.
                        result = ConnectionResult.SERVICE_UPDATING;
                    }
                    Dialog d = GoogleApiAvailability.getInstance().getErrorDialog(activity, result, 0, null);
                    d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            activity.finish();
                        }
                    });
                    d.show();
            }
            return false;
        }
        return true;
    }
}
