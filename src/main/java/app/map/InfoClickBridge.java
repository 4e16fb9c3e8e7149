package app.map;

import app.map.delegate.InfoWindowClickListenerStub;

/**
 * Hands the map's info window taps to the app's listener, which InfoWindowClickListenerStub reads.
 */
public final class InfoClickBridge extends InfoWindowClickListenerStub {
    public final c.d.a.a.h.b_2.d listener;

    public InfoClickBridge(c.d.a.a.h.b_2.d listener) {
        this.listener = listener;
    }
}
