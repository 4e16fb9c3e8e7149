package c.d.a.a.h;

/**
 * Stand-in for the Play services client's map click wrapper: the app's stub app.map.delegate.MapClickListenerStub
 * reads the listener from b.
 */
public final class r extends app.map.delegate.MapClickListenerStub {
    public final b_2.e b;

    public r(b_2.e listener) {
        this.b = listener;
    }
}
