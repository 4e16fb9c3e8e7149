/*
 * Declares the remote map fragment's calls: initialization, view creation, asynchronous map
 * delivery, and the forwarding of each fragment lifecycle step. Fragment-side objects such as the
 * activity, inflater and container cross as ObjectHandle values, and the created view comes back
 * as one.
 */
package app.map.delegate;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import app.handle.ObjectHandle;

import com.google.android.gms.maps.GoogleMapOptions;

public interface MapFragmentDelegate extends IInterface {

    void getMapAsync(IMapReadyCallback callback) throws RemoteException;

    /**
     * The activity handle, options and saved state are passed on to the remote side as they are.
     */
    void initialize(ObjectHandle activity, GoogleMapOptions options, Bundle savedInstanceState) throws RemoteException;

    /**
     * Takes the inflater and container as handles and returns the remotely created view as a
     * handle.
     */
    ObjectHandle onCreateView(ObjectHandle inflater, ObjectHandle container, Bundle savedInstanceState) throws RemoteException;

    void onCreate(Bundle savedInstanceState) throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    /**
     * The remote side may write state back, and the proxy copies that state into outState in
     * place.
     */
    void onSaveInstanceState(Bundle outState) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;
}
