/*
 * Binder interface for my-location button clicks, with no methods of its own.
 */
package app.map.delegate;

import android.os.IInterface;

public interface IMyLocationButtonClickListener extends IInterface {

}
