/*
 * Declares the remote map view's calls: getting the map either directly or through a callback, and
 * forwarding each lifecycle step of the hosting view.
 */
package app.map.delegate;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import app.handle.ObjectHandle;

public interface MapViewDelegate extends IInterface {
    /**
     * Returns the map at once as an opaque handle, while getMapAsync delivers it through a
     * callback instead.
     */
    public ObjectHandle getMap() throws RemoteException;

    public void getMapAsync(IMapReadyCallback callback) throws RemoteException;

    public void onCreate(Bundle savedInstanceState) throws RemoteException;

    public void onDestroy() throws RemoteException;

    public void onLowMemory() throws RemoteException;

    public void onPause() throws RemoteException;

    public void onResume() throws RemoteException;

    public void onSaveInstanceState(Bundle outState) throws RemoteException;

    public void onStart() throws RemoteException;

    public void onStop() throws RemoteException;
}
