/*
 * Binder interface type for map click listeners, declaring no methods.
 */
package app.map.delegate;

import android.os.IInterface;

public interface IMapClickListener extends IInterface {

}
