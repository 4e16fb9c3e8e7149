package playservices.maps;

import app.map.delegate.CameraIdleListenerStub;

/**
 * Stand-in for the Play services client's camera idle wrapper: the app's CameraIdleListenerStub reads the listener from here.
 */
public final class CameraIdleBridge extends CameraIdleListenerStub {
    public final GoogleMap.OnCameraIdleListener listener;

    public CameraIdleBridge(GoogleMap.OnCameraIdleListener listener) {
        this.listener = listener;
    }
}
