/*
 * Declares remote switches for the my-location button and for tilt gestures in the map's UI
 * settings.
 */
package app.map.delegate;

import android.os.IInterface;
import android.os.RemoteException;

public interface UiSettingsDelegate extends IInterface {
    public void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

    public void setTiltGesturesEnabled(boolean enabled) throws RemoteException;
}
