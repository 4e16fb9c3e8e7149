package playservices.maps;

import app.map.delegate.MapLongClickListenerStub;

/**
 * Stand-in for the Play services client's long click wrapper: the app's MapLongClickListenerStub reads the listener from here.
 */
public final class MapLongClickBridge extends MapLongClickListenerStub {
    public final GoogleMap.OnMapLongClickListener listener;

    public MapLongClickBridge(GoogleMap.OnMapLongClickListener listener) {
        this.listener = listener;
    }
}
