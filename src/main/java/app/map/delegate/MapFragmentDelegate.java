package app.map.delegate;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import app.handle.ObjectHandle;

import com.google.android.gms.maps.GoogleMapOptions;

/**
 * Lifecycle calls forwarded to the remote map fragment, plus setup and async map retrieval.
 */
public interface MapFragmentDelegate  extends IInterface {

    void getMapAsync(IMapReadyCallback callback) throws RemoteException;

    /**
     * The handle, options and bundle are passed on to the remote side as they are.
     */
    void initialize(ObjectHandle handle, GoogleMapOptions options, Bundle bundle) throws RemoteException;

    /**
     * The created view comes back as an opaque object handle.
     */
    ObjectHandle onCreateView(ObjectHandle handle1, ObjectHandle handle2, Bundle bundle) throws RemoteException;

    void onCreate(Bundle bundle) throws RemoteException;

    void onDestroyView() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onSaveInstanceState(Bundle bundle) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;
}
