package c.d.a.a.h;

/**
 * Stand-in for the Play services client's camera idle wrapper: the app's stub app.map.delegate.CameraIdleListenerStub
 * reads the listener from b.
 */
public final class q extends app.map.delegate.CameraIdleListenerStub {
    public final b_2.c_2 b;

    public q(b_2.c_2 listener) {
        this.b = listener;
    }
}
