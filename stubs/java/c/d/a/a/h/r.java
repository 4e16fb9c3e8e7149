package c.d.a.a.h;

/**
 * Stand-in for the Play services client's map click wrapper: the app's stub c.d.a.a.h.h.j
 * reads the listener from b.
 */
public final class r extends c.d.a.a.h.h.j {
    public final b_2.e b;

    public r(b_2.e listener) {
        this.b = listener;
    }
}
