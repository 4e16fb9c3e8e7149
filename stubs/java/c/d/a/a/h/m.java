package c.d.a.a.h;

/**
 * Stand-in for the Play services client's marker click wrapper: the app's stub app.map.delegate.MarkerClickListenerStub
 * reads the listener from b.
 */
public final class m extends app.map.delegate.MarkerClickListenerStub {
    public final b_2.g b;

    public m(b_2.g listener) {
        this.b = listener;
    }
}
