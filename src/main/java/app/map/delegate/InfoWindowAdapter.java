/*
 * Tag interface for the info window adapter binder; it declares no methods of its own.
 */
package app.map.delegate;

import android.os.IInterface;

public interface InfoWindowAdapter extends IInterface {
}
