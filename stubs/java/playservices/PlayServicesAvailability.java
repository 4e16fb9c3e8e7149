package playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Play services availability check: the services that the app uses are served
 * in this process by the stand-ins, so it answers available.
 */
public final class PlayServicesAvailability {
    private PlayServicesAvailability() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
