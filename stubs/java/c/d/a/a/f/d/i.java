package c.d.a.a.f.d;

import android.os.IInterface;

/**
 * Stand-in for the Play services client's bitmap-descriptor factory delegate, which the creator
 * app.map.delegate.MapCreator names; the app makes its bitmap descriptors through c.d.a.a.c.k.l.t instead.
 */
public interface i extends IInterface {
}
