package c.d.a.a.h.i;

import app.remote.CircleRemote;

/**
 * Stand-in for the Play services client's Circle: holds the remote circle (field a).
 */
public final class b_2 {
    public final CircleRemote a;

    public b_2(CircleRemote circle) {
        this.a = circle;
    }
}
