package app.map.delegate;

import android.os.IInterface;

/**
 * Binder interface for camera-idle events; it declares no methods here.
 */
public interface CameraIdleListener extends IInterface {
}
