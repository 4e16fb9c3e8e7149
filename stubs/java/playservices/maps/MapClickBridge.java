package playservices.maps;

import app.map.delegate.MapClickListenerStub;

/**
 * Stand-in for the Play services client's map click wrapper: the app's MapClickListenerStub reads the listener from here.
 */
public final class MapClickBridge extends MapClickListenerStub {
    public final GoogleMap.OnMapClickListener listener;

    public MapClickBridge(GoogleMap.OnMapClickListener listener) {
        this.listener = listener;
    }
}
