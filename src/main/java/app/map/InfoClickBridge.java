package app.map;

import app.map.delegate.InfoWindowClickListenerStub;

import playservices.maps.GoogleMap;

/**
 * Hands the map's info window taps to the app's listener, which InfoWindowClickListenerStub reads.
 */
public final class InfoClickBridge extends InfoWindowClickListenerStub {
    public final GoogleMap.OnInfoWindowClickListener listener;

    public InfoClickBridge(GoogleMap.OnInfoWindowClickListener listener) {
        this.listener = listener;
    }
}
