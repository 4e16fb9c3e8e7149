/*
 * Tag interface for the info window click listener binder; it declares no methods of its own.
 */
package app.map.delegate;

import android.os.IInterface;

public interface InfoWindowClickListener extends IInterface {
}
