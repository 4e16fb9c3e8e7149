/*
 * Each method forwards one call to the delegate; addMarker and addTileOverlay hand back null when
 * the delegate returns null, rather than wrapping it.
 */
package playservices.maps;

import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.map.delegate.CancelableCallbackStub;
import app.map.delegate.GoogleMapDelegate;
import app.map.model.RemoteCallFailedException;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * Stand-in for the Play services client's GoogleMap: wraps the map delegate that the renderer
 * hands over and turns its remote failures into RemoteCallFailedException. The nested listener
 * types carry no methods: the app's binder stubs read them from the bridges (MarkerClickBridge and
 * the others) and CancelableCallbackBridge.
 */
public final class GoogleMap {
    /** The map types, as the served client library numbers them. */
    public static final int MAP_TYPE_NONE = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NONE;
    public static final int MAP_TYPE_NORMAL = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
    public static final int MAP_TYPE_SATELLITE = com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE;
    public static final int MAP_TYPE_TERRAIN = com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN;
    public static final int MAP_TYPE_HYBRID = com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID;

    public final GoogleMapDelegate delegate;

    public GoogleMap(GoogleMapDelegate delegate) {
        this.delegate = delegate;
    }

    public final Marker addMarker(MarkerOptions options) {
        try {
            app.remote.MarkerRemote marker = delegate.addMarker(options);
            return marker == null ? null : new Marker(marker);
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        try {
            app.remote.TileOverlayRemote overlay = delegate.addTileOverlay(options);
            return overlay == null ? null : new TileOverlay(overlay);
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    /** The renderer reports onFinish to callback through a CancelableCallbackBridge. */
    public final void animateCamera(ObjectHandle update, int durationMs, CancelableCallback callback) {
        try {
            delegate.animateCamera(update, durationMs, callback == null ? null : new CancelableCallbackBridge(callback));
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    public final UiSettings getUiSettings() {
        try {
            return new UiSettings(delegate.getUiSettings());
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    public final boolean setMapStyle(MapStyleOptions style) {
        try {
            return delegate.setMapStyle(style);
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    public final void setMapType(int type) {
        try {
            delegate.setMapType(type);
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    public interface CancelableCallback {
    }

    public interface InfoWindowAdapter {
    }

    public interface OnCameraIdleListener {
    }

    public interface OnInfoWindowClickListener {
    }

    public interface OnMapClickListener {
    }

    public interface OnMapLongClickListener {
    }

    public interface OnMarkerClickListener {
    }

    public interface OnMyLocationButtonClickListener {
    }

    /** The app's CancelableCallbackStub reads the callback from here. */
    public static final class CancelableCallbackBridge extends CancelableCallbackStub {
        public final CancelableCallback callback;

        CancelableCallbackBridge(CancelableCallback callback) {
            this.callback = callback;
        }
    }
}
