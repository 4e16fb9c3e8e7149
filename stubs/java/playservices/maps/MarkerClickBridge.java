package playservices.maps;

import app.map.delegate.MarkerClickListenerStub;

/**
 * Stand-in for the Play services client's marker click wrapper: the app's MarkerClickListenerStub reads the listener from here.
 */
public final class MarkerClickBridge extends MarkerClickListenerStub {
    public final GoogleMap.OnMarkerClickListener listener;

    public MarkerClickBridge(GoogleMap.OnMarkerClickListener listener) {
        this.listener = listener;
    }
}
