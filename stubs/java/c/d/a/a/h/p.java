package c.d.a.a.h;

/**
 * Stand-in for the Play services client's my location button wrapper: the app's stub c.d.a.a.h.h.r
 * reads the listener from b.
 */
public final class p extends c.d.a.a.h.h.r {
    public final b_2.h b;

    public p(b_2.h listener) {
        this.b = listener;
    }
}
