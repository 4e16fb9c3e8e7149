package c.d.a.a.h.h;

import android.os.IInterface;

/**
 * Marker interface for the marker-click listener, with no methods of its own.
 */
public interface o extends IInterface {

}
