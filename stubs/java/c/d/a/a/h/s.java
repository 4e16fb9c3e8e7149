package c.d.a.a.h;

/**
 * Stand-in for the Play services client's long click wrapper: the app's stub c.d.a.a.h.h.l
 * reads the listener from b.
 */
public final class s extends c.d.a.a.h.h.l {
    public final b_2.f b;

    public s(b_2.f listener) {
        this.b = listener;
    }
}
