/*
 * Handles transaction 1 from the map, an info window click on a marker, and routes it by the
 * length of the marker's title. A title of 3 or 4 characters opens TableActivity with table type 0
 * and the title under BUNDLE_ICAO. A 6-character title goes to the hosting activity's showFragment
 * with id 1 and the same key. The instance must also be an InfoClickBridge whose listener is a
 * MapFragment.MarkerInfoClickListener.
 */
package app.map.delegate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import app.common.Checks;
import app.fragments.MapFragment;
import app.map.InfoClickBridge;
import app.map.model.RemoteCallFailedException;
import app.remote.BinderStubBase;
import app.remote.MarkerRemote;
import app.remote.MarkerRemoteStub;

import com.dorrinix.ppmobile.ui.PPActivity;
import com.dorrinix.ppmobile.ui.TableActivity;

/**
 * Listens for single taps on info windows
 */
public abstract class InfoWindowClickListenerStub extends BinderStubBase implements InfoWindowClickListener {

    // Handling of each message type
    @Override
    public final boolean dispatchTransaction(int transactCode, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        if (transactCode == 1) {
            MarkerRemote marker = MarkerRemoteStub.asInterface(data.readStrongBinder());
            // This cast means the concrete instance must be an InfoClickBridge; its listener
            // supplies the fragment used to start the next screen.
            Object listener = ((InfoClickBridge) this).listener;
            Checks.notNull(marker);
            MapFragment.MarkerInfoClickListener click = (MapFragment.MarkerInfoClickListener) listener;
            if (click == null) throw null;

            String title;
            try {
                title = marker.getTitle();
            } catch (RemoteException e) {
                throw new RemoteCallFailedException(e);
            }
            // Example: a 4-character title opens the table screen, a 6-character title switches
            // fragments, and a 5-character title does nothing but still acknowledges the call.
            switch (title.length()) {
                case 3: case 4: { // Show airport data table
                    // The fragment must be attached to an activity here, because both the intent's
                    // context and the later startActivity go through it.
                    Intent intent = new Intent(click.fragment.getActivity().getApplicationContext(), TableActivity.class);
                    intent.putExtra("com.dorrinix.ppmobile.EXTRA_TABLE_TYPE", 0);
                    String airportTitle;
                    try {
                        airportTitle = marker.getTitle();
                    } catch (RemoteException e) {
                        throw new RemoteCallFailedException(e);
                    }
                    intent.putExtra("BUNDLE_ICAO", airportTitle);
                    click.fragment.startActivity(intent);
                    break;
                }
                case 6: { // Plane marker: hand its code to the activity
                    Bundle bundle = new Bundle();
                    String planeTitle;
                    try {
                        planeTitle = marker.getTitle();
                    } catch (RemoteException e) {
                        throw new RemoteCallFailedException(e);
                    }
                    // The hosting activity must be a PPActivity for the cast below to succeed.
                    bundle.putString("BUNDLE_ICAO", planeTitle);
                    ((PPActivity) click.fragment.getActivity()).showFragment(1, bundle);
                    break;
                }
                default:
                    break;
            }
            // The reply carries only the no-exception header, since a click has no result value.
            reply.writeNoException();
            handled = true;
        } else {
            // Any other code is left unhandled, and nothing is written to the reply.
            handled = false;
        }
        return handled;
    }

    public InfoWindowClickListenerStub() {
        // The descriptor passed to the base must match the one the map uses when delivering info
        // window clicks.
        super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener");
    }
}
