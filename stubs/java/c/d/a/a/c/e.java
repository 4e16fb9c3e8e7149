package c.d.a.a.c;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Play services availability check: the services that the app uses are served
 * in this process by the stand-ins, so h (isGooglePlayServicesAvailable) answers available.
 */
public final class e {
    private e() {
    }

    public static int h(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
