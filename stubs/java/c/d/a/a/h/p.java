package c.d.a.a.h;

/**
 * Stand-in for the Play services client's my location button wrapper: the app's stub app.map.delegate.MyLocationButtonClickListenerStub
 * reads the listener from b.
 */
public final class p extends app.map.delegate.MyLocationButtonClickListenerStub {
    public final b_2.h b;

    public p(b_2.h listener) {
        this.b = listener;
    }
}
