/*
 * Handles marker clicks from the maps service for the map fragment. Code 1 resolves the clicked
 * marker, shows its info window and records its title as the fragment's selectedIcao. It then
 * branches on the title's length: an airport builds a share intent with coordinates and code, a
 * flight is shared through the activity, and anything else disables the info action. The boolean
 * written to the reply is the negation of centerOnLocation.
 */
package app.map.delegate;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;

import app.common.Checks;
import app.map.model.RemoteCallFailedException;
import app.remote.BinderStubBase;
import app.remote.MarkerRemote;
import app.remote.MarkerRemoteStub;
import app.remote.ParcelHelper;

import app.fragments.MapFragment.MarkerClickHandler;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.ui.PPActivity;
import com.google.android.gms.maps.model.LatLng;

import playservices.maps.MarkerClickBridge;

public abstract class MarkerClickListenerStub extends BinderStubBase implements IMarkerClickListener {

    public MarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        MarkerRemote marker;
        switch (code) {
            case 1:
                marker = MarkerRemoteStub.asInterface(data.readStrongBinder());
                MarkerClickHandler handler = (MarkerClickHandler) ((MarkerClickBridge) this).listener;
                // The marker must be non-null before the remote calls below; the handler comes
                // from the MarkerClickBridge cast.
                Checks.notNull(marker);
                if (handler == null) {
                    throw null;
                }
                try {
                    marker.showInfoWindow();
                    // The title doubles as the selection key, which the cancelable-callback stub
                    // later reads to preselect an item after a camera move.
                    handler.fragment.selectedIcao = marker.getTitle();
                    int len = handler.fragment.selectedIcao.length();
                    // Three or four characters are treated as an airport code and six as a flight.
                    // For example, a title of length 5 takes the final else branch.
                    if (len == 3 || len == 4) {
                        PPActivity activity = (PPActivity) handler.fragment.getActivity();
                        // Index 0 of the returned array supplies the code used in the share text
                        // and selection, and index 2 supplies the name used in the subject.
                        String[] result = handler.fragment.airportManager.getMarkerInfo(handler.fragment.selectedIcao);
                        LatLng position = marker.getPosition();
                        // Without a share provider, no intent is built and the activity's
                        // selection is left unchanged.
                        if (activity.shareProvider != null) {
                            String lat = Double.toString(position.latitude);
                            String lng = Double.toString(position.longitude);
                            Intent intent = new Intent();
                            // The share text appends lat, lng and icao as query parameters to the
                            // shareurl string resource. For example, position 51.5, -0.12 with
                            // result[0] of ABCD gives shareurl?lat=51.5&lng=-0.12&icao=ABCD.
                            intent.setAction("android.intent.action.SEND").setData(Uri.parse("ppm:test"))
                                    .putExtra("android.intent.extra.SUBJECT",
                                            new StringBuilder("Airport ").append(result[2]).append("(ICAO: ")
                                                    .append(result[0]).append(")").toString())
                                    .putExtra("android.intent.extra.TEXT",
                                            activity.getString(R.string.shareurl) + "?lat=" + lat + "&lng=" + lng
                                                    + "&icao=" + result[0]).setType("text/plain");
                            activity.setInfoEnabled(false);
                            // The activity's selection switches to this airport: icao is set and
                            // callsign cleared.
                            PPActivity.SelectedFlight selection = activity.selectedFlight;
                            selection.icao = result[0];
                            selection.callsign = null;
                            activity.shareProvider.setShareIntent(intent);
                        }
                    } else if (len == 6) {
                        // The flight branch passes the marker position and the current camera zoom
                        // to shareFlight, which needs one more remote call for the camera
                        // position.
                        String[] result = handler.fragment.planeManager.getMarkerInfo(handler.fragment.selectedIcao);
                        ((PPActivity) handler.fragment.getActivity()).shareFlight(result, marker.getPosition(), handler.fragment.googleMap.delegate.getCameraPosition()
                                .zoom);
                    } else {
                        ((PPActivity) handler.fragment.getActivity()).setInfoEnabled(false);
                    }
                    // The reply is the inverse of centerOnLocation; for example, with centering
                    // on, false is written.
                    boolean result = !handler.fragment.centerOnLocation;
                    reply.writeNoException();
                    ParcelHelper.writeBoolean(reply, result);
                    return true;
                } catch (RemoteException e) {
                    // Any failing marker or camera call surfaces as an unchecked
                    // RemoteCallFailedException.
                    throw new RemoteCallFailedException(e);
                }
            default:
                return false;
        }
    }
}
