package c.d.a.a.h.h;

import android.os.IInterface;

/**
 * Marker interface for the cancelable-callback listener, with no methods of its own.
 */
public interface x extends IInterface {

}
