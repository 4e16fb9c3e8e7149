/*
 * Implements the map interface on the caller's side by packing each call's arguments into a Parcel
 * and sending it, with a fixed transaction code, to the remote binder held by the base class.
 * Calls with no result go through call. Calls that return something use callForReply, read the
 * result from the reply, and recycle the reply before returning. Returned binders are turned into
 * local interfaces: shapes through their stubs' asInterface, and projection and UI settings
 * through an in-process lookup with a proxy fallback. The argument order and the codes have to
 * match what the remote IGoogleMapDelegate side reads.
 */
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

public final class GoogleMapDelegateProxy extends BinderProxyBase
        implements GoogleMapDelegate {
    public GoogleMapDelegateProxy(IBinder remote) {
        // The proxy is bound to the given remote binder under the IGoogleMapDelegate descriptor,
        // and the remote interface has to use this same descriptor.
        super(remote, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    public final CircleRemote addCircle(CircleOptions options)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeTyped(data, options);
        // Code 35 selects the remote add-circle call, and the reply carries the new circle's
        // binder.
        Parcel reply = callForReply(35, data);
        CircleRemote circle = CircleRemoteStub.asInterface(reply.readStrongBinder());
        // The binder is read before recycling, because a recycled parcel must not be read again.
        reply.recycle();
        return circle;
    }

    @Override
    public final TileOverlayRemote addTileOverlay(TileOverlayOptions options)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeTyped(data, options);
        // The tile overlay uses the same pattern as addCircle, with only the code and the stub
        // differing.
        Parcel reply = callForReply(13, data);
        TileOverlayRemote overlay = TileOverlayRemoteStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return overlay;
    }

    @Override
    public final MarkerRemote addMarker(MarkerOptions options)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeTyped(data, options);
        Parcel reply = callForReply(11, data);
        MarkerRemote marker = MarkerRemoteStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return marker;
    }

    @Override
    public final void animateCamera(ObjectHandle cameraUpdate, int durationMs, ICancelableCallback callback)
            throws RemoteException {
        // No value comes back from the animation call, so any outcome of the animation can only
        // reach the app through the callback.
        Parcel data = newRequest();
        // Arguments go in this order: camera update handle, then the duration, then the callback.
        // Reordering them breaks the remote read.
        ParcelHelper.writeInterface(data, cameraUpdate);
        data.writeInt(durationMs);
        ParcelHelper.writeInterface(data, callback);
        call(7, data);
    }

    @Override
    public final void clear()
            throws RemoteException {
        // The request is empty, and no reply is read.
        call(14, newRequest());
    }

    @Override
    public final CameraPosition getCameraPosition()
            throws RemoteException {
        Parcel reply = callForReply(1, newRequest());
        // readTyped rebuilds the position from the reply using CameraPosition.CREATOR, and the
        // reply is recycled afterwards.
        CameraPosition position = ParcelHelper.readTyped(reply, CameraPosition.CREATOR);
        reply.recycle();
        return position;
    }

    @Override
    public final ProjectionDelegate getProjection()
            throws RemoteException {
        Parcel reply = callForReply(26, newRequest());
        IBinder binder = reply.readStrongBinder();
        ProjectionDelegate projection;
        // A null binder in the reply gives a null projection rather than a proxy around nothing.
        if (binder == null) {
            projection = null;
        } else {
            // If the binder lives in this process, queryLocalInterface returns the object itself
            // and calls skip the Parcel round trip. Otherwise the binder is wrapped in a
            // ProjectionProxy that transacts with it.
            IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
            if ((local instanceof ProjectionDelegate)) {
                projection = (ProjectionDelegate) local;
            } else {
                projection = new ProjectionProxy(binder);
            }
        }
        reply.recycle();
        return projection;
    }

    @Override
    public final UiSettingsDelegate getUiSettings()
            throws RemoteException {
        Parcel reply = callForReply(25, newRequest());
        IBinder binder = reply.readStrongBinder();
        UiSettingsDelegate settings = null;
        // The null case is handled the same way as in getProjection, but it returns early, so the
        // reply has to be recycled on this path too.
        if (binder == null) {
            reply.recycle();
            return settings;
        }
        // The same in-process lookup is used as for the projection, and UiSettingsProxy is the
        // fallback for a binder from another process.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
        if ((local instanceof UiSettingsDelegate)) {
            settings = (UiSettingsDelegate) local;
        } else {
            settings = new UiSettingsProxy(binder);
        }
        reply.recycle();
        return settings;
    }

    @Override
    public final boolean setMapStyle(MapStyleOptions value) throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeTyped(data, value);
        Parcel reply = callForReply(91, data);
        // The remote boolean arrives as an int, and any nonzero value counts as true. For example,
        // 1 gives true and 0 gives false.
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }

    @Override
    public final void setMyLocationEnabled(boolean enabled)
            throws RemoteException {
        Parcel data = newRequest();
        // The boolean is written through ParcelHelper rather than as an int here.
        ParcelHelper.writeBoolean(data, enabled);
        call(22, data);
    }

    @Override
    public final void setInfoWindowAdapter(InfoWindowAdapter adapter)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeInterface(data, adapter);
        call(33, data);
    }

    @Override
    public final void setMapType(int type)
            throws RemoteException {
        Parcel data = newRequest();
        // The type is sent unchecked, so whatever int the caller passes reaches the remote side.
        data.writeInt(type);
        call(16, data);
    }

    @Override
    public final void setOnMapLongClickListener(MapLongClickListener listener)
            throws RemoteException {
        Parcel data = newRequest();
        // Every listener setter has this same shape: write the listener's binder, then send with
        // no reply. Only the transaction code differs from one setter to the next.
        ParcelHelper.writeInterface(data, listener);
        call(29, data);
    }

    @Override
    public final void setOnInfoWindowClickListener(InfoWindowClickListener listener)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeInterface(data, listener);
        call(32, data);
    }

    @Override
    public final void setOnMapClickListener(IMapClickListener listener)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeInterface(data, listener);
        call(28, data);
    }

    @Override
    public final void setOnMyLocationButtonClickListener(IMyLocationButtonClickListener listener)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeInterface(data, listener);
        call(37, data);
    }

    @Override
    public final void setOnCameraIdleListener(CameraIdleListener listener)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeInterface(data, listener);
        // Code 99 is far from the other listener codes, so it has to be kept exactly as the remote
        // numbering defines it.
        call(99, data);
    }

    @Override
    public final void setOnMarkerClickListener(IMarkerClickListener listener)
            throws RemoteException {
        Parcel data = newRequest();
        ParcelHelper.writeInterface(data, listener);
        call(30, data);
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom)
            throws RemoteException {
        // The four ints must stay in left, top, right, bottom order so they line up with the
        // remote read.
        Parcel data = newRequest();
        data.writeInt(left);
        data.writeInt(top);
        data.writeInt(right);
        data.writeInt(bottom);
        call(39, data);
    }

    @Override
    public final void setMaxZoomPreference(float maxZoom)
            throws RemoteException {
        Parcel data = newRequest();
        // This value is written as a float, so the remote side must read a float at this position.
        data.writeFloat(maxZoom);
        call(93, data);
    }
}
