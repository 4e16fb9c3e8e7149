/*
 * Binder interface type for marker click listeners, declaring no methods.
 */
package app.map.delegate;

import android.os.IInterface;

public interface IMarkerClickListener extends IInterface {

}
