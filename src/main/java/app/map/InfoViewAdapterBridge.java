package app.map;

import app.map.delegate.InfoWindowAdapterStub;

import playservices.maps.GoogleMap;

/**
 * Hands the map's info window requests to the app's adapter, which InfoWindowAdapterStub reads.
 */
public final class InfoViewAdapterBridge extends InfoWindowAdapterStub {
    public final GoogleMap.InfoWindowAdapter adapter;

    public InfoViewAdapterBridge(GoogleMap.InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }
}
