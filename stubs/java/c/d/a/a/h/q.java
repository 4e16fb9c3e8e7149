package c.d.a.a.h;

/**
 * Stand-in for the Play services client's camera idle wrapper: the app's stub c.d.a.a.h.h.h0
 * reads the listener from b.
 */
public final class q extends c.d.a.a.h.h.h0 {
    public final b_2.c_2 b;

    public q(b_2.c_2 listener) {
        this.b = listener;
    }
}
