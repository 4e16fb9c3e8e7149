package c.d.a.a.f.d;

import android.os.IInterface;

/**
 * Stand-in for the Play services client's bitmap-descriptor factory delegate, which the creator
 * c.d.a.a.h.h.z names; the app makes its bitmap descriptors through c.d.a.a.c.k.l.t instead.
 */
public interface i extends IInterface {
}
