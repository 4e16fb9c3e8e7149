package playservices.maps;

import app.map.delegate.GoogleMapDelegate;
import app.map.delegate.MapReadyCallbackStub;

/**
 * Stand-in for the Play services client's map-ready wrapper: hands the ready map to the callback.
 */
public final class MapReadyCallbackBridge extends MapReadyCallbackStub {
    public final OnMapReadyCallback callback;

    public MapReadyCallbackBridge(OnMapReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMapReady(GoogleMapDelegate delegate) {
        callback.onMapReady(new GoogleMap(delegate));
    }
}
