/*
 * Marker operations that MarkerRemoteStub's Proxy sends as binder transactions. Each one throws
 * RemoteException when the transaction fails or the remote side reports an exception. setIcon
 * passes the handle as its binder.
 */
package app.remote;

import android.os.IInterface;
import android.os.RemoteException;

import app.handle.ObjectHandle;

import com.google.android.gms.maps.model.LatLng;

/**
 * A marker on the remote map; MarkerRemoteStub turns its binder into this interface.
 */
public interface MarkerRemote extends IInterface {
    void remove() throws RemoteException;

    void setPosition(LatLng position) throws RemoteException;

    LatLng getPosition() throws RemoteException;

    String getTitle() throws RemoteException;

    void showInfoWindow() throws RemoteException;

    void hideInfoWindow() throws RemoteException;

    boolean isInfoWindowShown() throws RemoteException;

    void setIcon(ObjectHandle icon) throws RemoteException;
}
