/*
 * Declares the map operations made across a Binder interface: adding circles, tile overlays and
 * markers, moving the camera, clearing the map, reading the camera position, projection and UI
 * settings, and registering listeners. Every method declares RemoteException, so any call can fail
 * when the remote side is unreachable. Added shapes come back as remote objects, and later changes
 * to a shape go through those objects rather than through this interface.
 */
package app.map.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.remote.CircleRemote;
import app.remote.MarkerRemote;
import app.remote.TileOverlayRemote;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

public interface GoogleMapDelegate extends IInterface {
    public CircleRemote addCircle(CircleOptions options) throws RemoteException;

    public TileOverlayRemote addTileOverlay(TileOverlayOptions options) throws RemoteException;

    public MarkerRemote addMarker(MarkerOptions options) throws RemoteException;

    /**
     * cameraUpdate is an opaque handle, for example one produced by
     * CameraUpdateFactoryDelegate.newLatLngZoom, and durationMs is passed on unchanged.
     */
    public void animateCamera(ObjectHandle cameraUpdate, int durationMs, ICancelableCallback callback) throws RemoteException;

    public void clear() throws RemoteException;

    public CameraPosition getCameraPosition() throws RemoteException;

    public ProjectionDelegate getProjection() throws RemoteException;

    public UiSettingsDelegate getUiSettings() throws RemoteException;

    public void setMyLocationEnabled(boolean value) throws RemoteException;

    public void setInfoWindowAdapter(InfoWindowAdapter value) throws RemoteException;

    /**
     * The type is a raw int; this interface and its proxy do no range check, so valid values are
     * decided by the remote side.
     */
    public void setMapType(int type) throws RemoteException;

    public void setOnMapLongClickListener(MapLongClickListener listener) throws RemoteException;

    public void setOnInfoWindowClickListener(InfoWindowClickListener value) throws RemoteException;

    public void setOnMapClickListener(IMapClickListener value) throws RemoteException;

    public void setOnMyLocationButtonClickListener(IMyLocationButtonClickListener value) throws RemoteException;

    public void setOnCameraIdleListener(CameraIdleListener value) throws RemoteException;

    public void setOnMarkerClickListener(IMarkerClickListener value) throws RemoteException;

    /**
     * The proxy writes the four values in left, top, right, bottom order.
     */
    public void setPadding(int left, int top, int right, int bottom) throws RemoteException;

    public void setMaxZoomPreference(float value) throws RemoteException;

    /**
     * Unlike the other setters, this one returns the boolean result that the remote side reports.
     */
    public boolean setMapStyle(MapStyleOptions value) throws RemoteException;
}
