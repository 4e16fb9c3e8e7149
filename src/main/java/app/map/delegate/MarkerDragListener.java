package app.map.delegate;

import android.os.IInterface;

/**
 * Binder interface for marker drag events; it declares no methods here.
 */
public interface MarkerDragListener extends IInterface {
}
