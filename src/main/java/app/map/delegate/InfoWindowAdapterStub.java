/*
 * Answers info window requests from the map service. Transaction 2 fills a prepared layout with
 * data for the given marker and returns it, while transaction 1 returns an empty holder. The
 * length of the marker's title picks the layout: 3 or 4 characters means airport and 6 means
 * plane. The title then serves as the lookup key for the fragment's airport or plane manager. The
 * instance must also be an InfoViewAdapterBridge, since both paths cast to it, and for transaction
 * 2 its adapter must be a MapFragment.InfoWindowAdapter. The chosen view goes back to the caller
 * wrapped in an ObjectHolder.
 */
package app.map.delegate;

import android.os.Parcel;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.common.Checks;
import app.fragments.MapFragment;
import app.handle.ObjectHolder;
import app.map.InfoViewAdapterBridge;
import app.map.model.RemoteCallFailedException;
import app.remote.BinderStubBase;
import app.remote.MarkerRemote;
import app.remote.MarkerRemoteStub;
import app.remote.ParcelHelper;
import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.util.AirportManager;
import com.dorrinix.ppmobile.util.PlaneManager;

/**
 * Stub that answers the map's info window requests with the views of the markers
 */
public abstract class InfoWindowAdapterStub extends BinderStubBase implements InfoWindowAdapter {

    // Handling of each message type
    @Override
    public final boolean dispatchTransaction(int transactCode, Parcel data, Parcel reply, int flags) throws RemoteException {
        // layout stays null when the title length matches no case, and the caller then receives a
        // holder with no view.
        View layout = null;
        ObjectHolder<View> result;
        if (transactCode != 1) {
            if (transactCode != 2) {
                // Unknown codes are reported as not handled, and nothing is written to the reply.
                return false;
            }
            MarkerRemote marker = MarkerRemoteStub.asInterface(data.readStrongBinder());        // Read marker information from the parcel
            // Because of this cast, only subclasses that are also InfoViewAdapterBridge can serve
            // the transaction; any other subclass fails with ClassCastException.
            Object localAdapter = ((InfoViewAdapterBridge) this).adapter;                       // Previously added adapter of the map
            Checks.notNull(marker);                                 // Assure it is non-null
            MapFragment.InfoWindowAdapter adapter = (MapFragment.InfoWindowAdapter) localAdapter;
            // A missing adapter ends the transaction with a NullPointerException before any view
            // is touched.
            if (adapter == null) throw null;

            String title;
            try {
                title = marker.getTitle();
            } catch (RemoteException e) {
                throw new RemoteCallFailedException(e);
            }
            // The title length alone selects the layout. For example, a 4-character title goes to
            // the airport view, a 6-character title goes to the plane view, and a 5-character
            // title falls to default and yields no view.
            switch (title.length()) {
                case 3: case 4: { // Airport marker
                    View airportView = adapter.airportInfoView;
                    AirportManager airportManager = adapter.fragment.airportManager;
                    String airportTitle;
                    try {
                        airportTitle = marker.getTitle();
                    } catch (RemoteException e) {
                        throw new RemoteCallFailedException(e);
                    }
                    // The info array is read by position: entries 0 and 1 form the heading, and
                    // entries 2 to 4 fill name, location and country. The array therefore needs at
                    // least five entries.
                    String[] markerInfo = airportManager.getMarkerInfo(airportTitle);
                    TextView icaoView = (TextView) airportView.findViewById(R.id.info_ap_icao);
                    TextView nameView = (TextView) airportView.findViewById(R.id.info_ap_name);
                    TextView locationView = (TextView) airportView.findViewById(R.id.info_ap_location);
                    TextView countryView = (TextView) airportView.findViewById(R.id.info_ap_country);
                    // Heading example: with entries "ABC" and "XY", the text is a bold ABC
                    // followed by " XY". With an empty first entry, only the second entry is
                    // shown, without formatting.
                    icaoView.setText(markerInfo[0].length() > 0
                            ? Html.fromHtml("<b>" + markerInfo[0] + "</b>"
                            + (markerInfo[1].length() > 0 ? " " + markerInfo[1] : ""))
                            : markerInfo[1]);
                    nameView.setText(markerInfo[2]);
                    locationView.setText(markerInfo[3]);
                    countryView.setText(markerInfo[4]);
                    // The same view object is refilled on every request, so its contents reflect
                    // only the latest airport marker.
                    layout = adapter.airportInfoView;
                    break;
                }
                case 6: { // Plane marker
                    View planeView = adapter.planeInfoView;
                    PlaneManager planeManager = adapter.fragment.planeManager;
                    String planeTitle;
                    try {
                        planeTitle = marker.getTitle();
                    } catch (RemoteException e) {
                        throw new RemoteCallFailedException(e);
                    }
                    // Plane info needs at least seven entries, and entry 2 is not shown by this
                    // layout.
                    String[] markerInfo = planeManager.getMarkerInfo(planeTitle);
                    TextView flightView = (TextView) planeView.findViewById(R.id.info_flightno);
                    TextView altitudeView = (TextView) planeView.findViewById(R.id.info_alt);
                    TextView speedView = (TextView) planeView.findViewById(R.id.info_spd);
                    TextView routeView = (TextView) planeView.findViewById(R.id.info_route);
                    TextView typeView = (TextView) planeView.findViewById(R.id.info_type);
                    // The heading follows the same bold-then-optional-second-entry rule as the
                    // airport view.
                    flightView.setText(markerInfo[0].length() > 0
                            ? Html.fromHtml("<b>" + markerInfo[0] + "</b>"
                            + (markerInfo[1].length() > 0 ? " " + markerInfo[1] : ""))
                            : markerInfo[1]);
                    altitudeView.setText(markerInfo[3]);
                    speedView.setText(markerInfo[4]);
                    routeView.setText(markerInfo[5]);
                    typeView.setText(markerInfo[6]);
                    layout = adapter.planeInfoView;
                    break;
                }
                default:
                    break;
            }

            // The view is wrapped in ObjectHolder so it can be written as an interface below; a
            // null layout becomes a holder of null.
            result = new ObjectHolder<>(layout);
        } else { // No view of its own for the whole window, an empty holder is returned
            MarkerRemote marker = MarkerRemoteStub.asInterface(data.readStrongBinder());
            Object adapter = ((InfoViewAdapterBridge) this).adapter;
            Checks.notNull(marker);
            if (adapter == null) throw null;
            // The marker and adapter checks still run on this path, but the result holder is
            // always empty.
            result = new ObjectHolder<>(null);
        }

        // The no-exception header is written before the result, in the order the caller reads the
        // reply.
        reply.writeNoException();
        ParcelHelper.writeInterface(reply, result);
        return true;
    }

    public InfoWindowAdapterStub() {
        // The descriptor passed to the base must match the one the map service uses when calling
        // this adapter.
        super("com.google.android.gms.maps.internal.IInfoWindowAdapter");
    }
}
