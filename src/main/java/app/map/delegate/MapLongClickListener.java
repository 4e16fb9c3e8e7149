/*
 * Binder interface type for map long-click listeners, declaring no methods.
 */
package app.map.delegate;

import android.os.IInterface;

public interface MapLongClickListener extends IInterface {
}
