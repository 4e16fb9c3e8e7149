package playservices.maps;

import app.map.delegate.MyLocationButtonClickListenerStub;

/**
 * Stand-in for the Play services client's my location button wrapper: the app's MyLocationButtonClickListenerStub reads the listener from here.
 */
public final class MyLocationButtonClickBridge extends MyLocationButtonClickListenerStub {
    public final GoogleMap.OnMyLocationButtonClickListener listener;

    public MyLocationButtonClickBridge(GoogleMap.OnMyLocationButtonClickListener listener) {
        this.listener = listener;
    }
}
