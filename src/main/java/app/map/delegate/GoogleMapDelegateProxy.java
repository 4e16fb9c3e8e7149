package app.map.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.remote.BinderProxyBase;
import app.remote.CircleRemote;
import app.remote.CircleRemoteStub;
import app.remote.MarkerRemote;
import app.remote.MarkerRemoteStub;
import app.remote.ParcelHelper;
import app.remote.TileOverlayRemote;
import app.remote.TileOverlayRemoteStub;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * Client-side proxy for the remote map. Each method writes its arguments in a fixed order and
 * sends one transaction code. Both the order and the codes must match the remote interface, or the
 * far side reads the wrong values.
 */
public final class GoogleMapDelegateProxy extends BinderProxyBase
        implements GoogleMapDelegate {
    public GoogleMapDelegateProxy(IBinder paramIBinder) {
        // This descriptor must match the remote interface name character for character, since it
        // identifies the interface on both ends.
        super(paramIBinder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    public final CircleRemote addCircle(CircleOptions paramCircleOptions)
            throws RemoteException {
        Parcel localParcel1 = newRequest();
        ParcelHelper.writeTyped(localParcel1, paramCircleOptions);
        // The reply carries a binder for the new circle, which is turned into a remote handle
        // here.
        Parcel localParcel2 = callForReply(35, localParcel1);
        CircleRemote localCircle = CircleRemoteStub.asInterface(localParcel2.readStrongBinder());
        // The reply parcel is recycled only after the binder has been read from it.
        localParcel2.recycle();
        return localCircle;
    }

    @Override
    public final TileOverlayRemote addTileOverlay(TileOverlayOptions paramTileOverlayOptions)
            throws RemoteException {
        Parcel localParcel1 = newRequest();
        ParcelHelper.writeTyped(localParcel1, paramTileOverlayOptions);
        // Same pattern as addCircle, with the reply binder becoming a tile overlay handle.
        Parcel localParcel2 = callForReply(13, localParcel1);
        TileOverlayRemote localTileOverlay = TileOverlayRemoteStub.asInterface(localParcel2.readStrongBinder());
        localParcel2.recycle();
        return localTileOverlay;
    }

    @Override
    public final MarkerRemote addMarker(MarkerOptions paramMarkerOptions)
            throws RemoteException {
        Parcel localParcel1 = newRequest();
        ParcelHelper.writeTyped(localParcel1, paramMarkerOptions);
        Parcel localParcel2 = callForReply(11, localParcel1);
        MarkerRemote localMarker = MarkerRemoteStub.asInterface(localParcel2.readStrongBinder());
        localParcel2.recycle();
        return localMarker;
    }

    @Override
    public final void animateCamera(ObjectHandle paramHandle, int paramInt, ICancelableCallback paramICancelableCallback)
            throws RemoteException {
        Parcel localParcel = newRequest();
        // Arguments go in this order: camera update handle, then the int, then the callback.
        // Reordering them breaks the remote read.
        ParcelHelper.writeInterface(localParcel, paramHandle);
        localParcel.writeInt(paramInt);
        ParcelHelper.writeInterface(localParcel, paramICancelableCallback);
        call(7, localParcel);
    }

    @Override
    public final void clear()
            throws RemoteException {
        // Clear takes no arguments, so the request carries nothing beyond its header.
        call(14, newRequest());
    }

    @Override
    public final CameraPosition getCameraPosition()
            throws RemoteException {
        Parcel localParcel = callForReply(1, newRequest());
        // The camera position is rebuilt from the reply through its CREATOR before the parcel is
        // recycled.
        CameraPosition localCameraPosition = ParcelHelper.readTyped(localParcel, CameraPosition.CREATOR);
        localParcel.recycle();
        return localCameraPosition;
    }

    @Override
    public final ProjectionDelegate getProjection()
            throws RemoteException {
        Parcel localParcel1 = callForReply(26, newRequest());
        IBinder localIBinder = localParcel1.readStrongBinder();
        ProjectionDelegate localProjection;
        // If the reply holds no binder, the result is null rather than a proxy.
        if (localIBinder == null) {
            localProjection = null;
        } else {
            // This returns the object itself when it lives in this process; otherwise a new proxy
            // wraps the binder.
            IInterface localIInterface = localIBinder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
            if ((localIInterface instanceof ProjectionDelegate)) {
                localProjection = (ProjectionDelegate) localIInterface;
            } else {
                localProjection = new ProjectionProxy(localIBinder);
            }
        }
        localParcel1.recycle();
        return localProjection;
    }

    @Override
    public final UiSettingsDelegate getUiSettings()
            throws RemoteException {
        Parcel localParcel1 = callForReply(25, newRequest());
        IBinder localIBinder = localParcel1.readStrongBinder();
        Object localSettings = null;
        // A missing binder returns null, and the reply parcel is recycled on this early path too.
        if (localIBinder == null) {
            localParcel1.recycle();
            return (UiSettingsDelegate) localSettings;
        }
        IInterface localIInterface = localIBinder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
        if ((localIInterface instanceof UiSettingsDelegate)) {
            localSettings = (UiSettingsDelegate) localIInterface;
        } else {
            localSettings = new UiSettingsProxy(localIBinder);
        }
        localParcel1.recycle();
        return (UiSettingsDelegate) localSettings;
    }

    @Override
    public final boolean setMapStyle(MapStyleOptions value) throws RemoteException {
        Parcel localParcel1 = newRequest();
        ParcelHelper.writeTyped(localParcel1, value);
        Parcel localParcel2 = callForReply(91, localParcel1);
        // The result comes back as an int, and any nonzero value maps to true.
        boolean localResult = localParcel2.readInt() != 0;
        localParcel2.recycle();
        return localResult;
    }

    @Override
    public final void setMyLocationEnabled(boolean paramBoolean)
            throws RemoteException {
        Parcel localParcel = newRequest();
        // The boolean goes through the helper so its encoding matches what the remote side reads.
        ParcelHelper.writeBoolean(localParcel, paramBoolean);
        call(22, localParcel);
    }

    @Override
    public final void setInfoWindowAdapter(InfoWindowAdapter paramIInfoWindowAdapter)
            throws RemoteException {
        Parcel localParcel = newRequest();
        ParcelHelper.writeInterface(localParcel, paramIInfoWindowAdapter);
        call(33, localParcel);
    }

    @Override
    public final void setMapType(int paramInt)
            throws RemoteException {
        Parcel localParcel = newRequest();
        localParcel.writeInt(paramInt);
        call(16, localParcel);
    }

    @Override
    public final void setOnMapLongClickListener(MapLongClickListener paramIOnCameraChangeListener)
            throws RemoteException {
        Parcel localParcel = newRequest();
        ParcelHelper.writeInterface(localParcel, paramIOnCameraChangeListener);
        call(29, localParcel);
    }

    @Override
    public final void setOnInfoWindowClickListener(InfoWindowClickListener paramIOnInfoWindowClickListener)
            throws RemoteException {
        Parcel localParcel = newRequest();
        ParcelHelper.writeInterface(localParcel, paramIOnInfoWindowClickListener);
        call(32, localParcel);
    }

    @Override
    public final void setOnMapClickListener(IMapClickListener paramIOnMapLongClickListener)
            throws RemoteException {
        Parcel localParcel = newRequest();
        ParcelHelper.writeInterface(localParcel, paramIOnMapLongClickListener);
        call(28, localParcel);
    }

    @Override
    public final void setOnMyLocationButtonClickListener(IMyLocationButtonClickListener paramIOnMarkerClickListener)
            throws RemoteException {
        Parcel localParcel = newRequest();
        ParcelHelper.writeInterface(localParcel, paramIOnMarkerClickListener);
        call(37, localParcel);
    }

    @Override
    public final void setOnCameraIdleListener(CameraIdleListener paramIOnMarkerDragListener)
            throws RemoteException {
        Parcel localParcel = newRequest();
        ParcelHelper.writeInterface(localParcel, paramIOnMarkerDragListener);
        call(99, localParcel);
    }

    @Override
    public final void setOnMarkerClickListener(IMarkerClickListener paramIOnMyLocationChangeListener)
            throws RemoteException {
        Parcel localParcel = newRequest();
        ParcelHelper.writeInterface(localParcel, paramIOnMyLocationChangeListener);
        call(30, localParcel);
    }

    @Override
    public final void setPadding(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
            throws RemoteException {
        Parcel localParcel = newRequest();
        // The values are written as left, top, right, bottom, in the interface's order.
        localParcel.writeInt(paramInt1);
        localParcel.writeInt(paramInt2);
        localParcel.writeInt(paramInt3);
        localParcel.writeInt(paramInt4);
        call(39, localParcel);
    }

    @Override
    public final void setMaxZoomPreference(float paramFloat)
            throws RemoteException {
        Parcel localParcel = newRequest();
        // The zoom is sent as a single float.
        localParcel.writeFloat(paramFloat);
        call(93, localParcel);
    }
}
