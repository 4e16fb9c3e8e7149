package c.d.a.a.h.h;

import android.os.IInterface;

/**
 * Marker interface for the map-click listener, with no methods of its own.
 */
public interface i extends IInterface {

}
