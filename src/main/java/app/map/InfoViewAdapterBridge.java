package app.map;

import app.map.delegate.InfoWindowAdapterStub;

/**
 * Hands the map's info window requests to the app's adapter, which InfoWindowAdapterStub reads.
 */
public final class InfoViewAdapterBridge extends InfoWindowAdapterStub {
    public final c.d.a.a.h.b_2.b_3 adapter;

    public InfoViewAdapterBridge(c.d.a.a.h.b_2.b_3 adapter) {
        this.adapter = adapter;
    }
}
