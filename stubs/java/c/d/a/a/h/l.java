package c.d.a.a.h;

import app.map.delegate.GoogleMapDelegate;

/**
 * Stand-in for the Play services client's map-ready wrapper: hands the ready map to b.
 */
public final class l extends app.map.delegate.MapReadyCallbackStub {
    public final d b;

    public l(d callback) {
        this.b = callback;
    }

    @Override
    public void onMapReady(GoogleMapDelegate delegate) {
        b.e(new b_2(delegate));
    }
}
