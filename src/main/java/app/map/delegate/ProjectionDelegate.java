/*
 * Declares the single remote call that reports the map's currently visible region.
 */
package app.map.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.VisibleRegion;

public interface ProjectionDelegate extends IInterface {

    public VisibleRegion getVisibleRegion() throws RemoteException;
}
