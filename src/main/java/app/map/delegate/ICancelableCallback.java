/*
 * Binder interface type for the cancelable-callback channel, declaring no methods.
 */
package app.map.delegate;

import android.os.IInterface;

public interface ICancelableCallback extends IInterface {

}
