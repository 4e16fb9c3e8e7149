package c.d.a.a.h;

import android.os.RemoteException;

import app.handle.ObjectHandle;
import app.map.delegate.GoogleMapDelegate;
import app.map.model.RemoteCallFailedException;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * Stand-in for the Play services client's GoogleMap: wraps the map delegate that the renderer
 * hands over (field a) and turns its remote failures into RemoteCallFailedException. The nested
 * listener types carry no methods: the app's binder stubs read them from the wrappers l..s and i.
 */
public final class b_2 {
    public final GoogleMapDelegate a;

    public b_2(GoogleMapDelegate delegate) {
        this.a = delegate;
    }

    /** addMarker */
    public final c.d.a.a.h.i.c_2 a(MarkerOptions options) {
        try {
            app.remote.MarkerRemote marker = a.addMarker(options);
            return marker == null ? null : new c.d.a.a.h.i.c_2(marker);
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    /** addTileOverlay */
    public final c.d.a.a.h.i.e b(TileOverlayOptions options) {
        try {
            app.remote.TileOverlayRemote overlay = a.addTileOverlay(options);
            return overlay == null ? null : new c.d.a.a.h.i.e(overlay);
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    /** animateCamera: the renderer reports onFinish to callback through i */
    public final void c(ObjectHandle update, int durationMs, a_2 callback) {
        try {
            a.animateCamera(update, durationMs, callback == null ? null : new i(callback));
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    /** getUiSettings */
    public final c.d.a.a.h.g d() {
        try {
            return new c.d.a.a.h.g(a.getUiSettings());
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    /** setMapStyle */
    public final boolean e(MapStyleOptions style) {
        try {
            return a.setMapStyle(style);
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    /** setMapType */
    public final void f(int type) {
        try {
            a.setMapType(type);
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }

    /** CancelableCallback */
    public interface a_2 {
    }

    /** InfoWindowAdapter */
    public interface b_3 {
    }

    /** OnCameraIdleListener */
    public interface c_2 {
    }

    /** OnInfoWindowClickListener */
    public interface d {
    }

    /** OnMapClickListener */
    public interface e {
    }

    /** OnMapLongClickListener */
    public interface f {
    }

    /** OnMarkerClickListener */
    public interface g {
    }

    /** OnMyLocationButtonClickListener */
    public interface h {
    }

    /** The CancelableCallback wrapper: the app's stub app.map.delegate.CancelableCallbackStub reads the callback from b. */
    public static final class i extends app.map.delegate.CancelableCallbackStub {
        public final a_2 b;

        i(a_2 b) {
            this.b = b;
        }
    }
}
