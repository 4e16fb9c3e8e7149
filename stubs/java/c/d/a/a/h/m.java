package c.d.a.a.h;

/**
 * Stand-in for the Play services client's marker click wrapper: the app's stub c.d.a.a.h.h.p
 * reads the listener from b.
 */
public final class m extends c.d.a.a.h.h.p {
    public final b_2.g b;

    public m(b_2.g listener) {
        this.b = listener;
    }
}
