package c.d.a.a.h;

/**
 * Stand-in for the Play services client's long click wrapper: the app's stub app.map.delegate.MapLongClickListenerStub
 * reads the listener from b.
 */
public final class s extends app.map.delegate.MapLongClickListenerStub {
    public final b_2.f b;

    public s(b_2.f listener) {
        this.b = listener;
    }
}
