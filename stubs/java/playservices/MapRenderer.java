/*
 * Unlike Google Maps, which pans and zooms under the finger and applies a map style, this map only
 * reacts to taps and long presses, and it keeps a style without ever drawing it.
 */
package playservices;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.handle.ObjectHandle;
import app.handle.ObjectHolder;
import app.map.delegate.CameraUpdateFactoryDelegate;
import app.map.delegate.CameraUpdateFactoryProxy;
import app.map.delegate.MapCreator;
import app.map.delegate.MapFragmentDelegate;
import app.map.delegate.MapFragmentDelegateProxy;
import app.map.delegate.MapViewDelegate;
import app.remote.BinderStubBase;
import app.remote.ParcelHelper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import playservices.maps.BitmapDescriptorFactoryDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the map renderer of the Google Play services app, which is not rebuilt here.
 * creator() is what the client stand-ins load in its place (a MapCreator). Each map answers the
 * transaction codes that the app's proxies send over real Binder transactions: it keeps markers,
 * circles, tile overlays (not drawn), the camera, padding, map type and style, computes the
 * visible region from the camera and the view's size in Web Mercator, and calls the app's listener
 * stubs with Binder.transact: map ready, onFinish and camera idle after a camera move, marker
 * click, info window and its click, map click, long click and the my-location button. Its map is a
 * plain View that draws markers and circles on a flat colour and turns taps into those clicks.
 */
public final class MapRenderer extends BinderStubBase {
    private static final MapCreator CREATOR = new Creator();
    private static final int[] MAP_COLORS = {Color.WHITE, 0xFFF2EFE9, 0xFF2E4A2E, 0xFFDDE8C8, 0xFF3A4A3A};
    private static final double EARTH_METERS = 40075016.686;

    public static MapCreator creator() {
        return CREATOR;
    }

    public final List<Marker> markers = new ArrayList<>();
    public final List<Shape> circles = new ArrayList<>();
    public final List<Shape> overlays = new ArrayList<>();
    final Map<Integer, IBinder> listeners = new HashMap<>();
    final int[] padding = new int[4];
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    float maxZoom = 21;
    public int mapType = 1;
    public MapStyleOptions style;
    boolean myLocationEnabled, myLocationButtonEnabled = true, tiltGesturesEnabled = true;
    Marker shown;
    public MapCanvas view;
    private final Handler main = new Handler(Looper.getMainLooper());

    MapRenderer() {
        super("com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        reply.writeNoException();
        switch (code) {
            case 1:
                // Tilt and bearing are always reported as 0 here, whereas Google Maps reports the
                // camera's actual tilt and bearing.
                ParcelHelper.writeTyped(reply, new CameraPosition(target, zoom, 0, 0));
                break;
            case 7:
                animate(ObjectHolder.unwrap(ObjectHandle.Stub.asInterface(data.readStrongBinder())), data.readInt(), data.readStrongBinder());
                break;
            case 11:
                Marker marker = new Marker(ParcelHelper.readTyped(data, MarkerOptions.CREATOR));
                markers.add(marker);
                reply.writeStrongBinder(marker);
                break;
            case 13:
                reply.writeStrongBinder(new Shape(overlays, "ITileOverlayDelegate", ParcelHelper.readTyped(data, TileOverlayOptions.CREATOR)));
                break;
            case 14:
                hideInfoWindow();
                markers.clear();
                circles.clear();
                overlays.clear();
                break;
            case 16:
                mapType = data.readInt();
                break;
            case 22:
                myLocationEnabled = data.readInt() != 0;
                break;
            case 25:
                reply.writeStrongBinder(new UiSettings());
                break;
            case 26:
                reply.writeStrongBinder(new Projection());
                break;
            case 28: case 29: case 30: case 32: case 33: case 37: case 99:
                listeners.put(code, data.readStrongBinder());
                break;
            case 35:
                reply.writeStrongBinder(new Shape(circles, "ICircleDelegate", ParcelHelper.readTyped(data, CircleOptions.CREATOR)));
                break;
            case 39:
                for (int i = 0; i < 4; i++) {
                    padding[i] = data.readInt();
                }
                break;
            case 91:
                style = ParcelHelper.readTyped(data, MapStyleOptions.CREATOR);
                ParcelHelper.writeBoolean(reply, style != null);
                break;
            case 93:
                maxZoom = data.readFloat();
                zoom = Math.min(zoom, maxZoom);
                break;
            default:
                return false;
        }
        changed();
        return true;
    }

    /** Moves the camera, then reports onFinish to the callback and idle to the listener. */
    void animate(CameraPosition to, int durationMs, IBinder callback) {
        // Only the target and zoom of the requested position are used; tilt and bearing are
        // dropped. The camera jumps at once, so getCameraPosition already returns the destination
        // while Google Maps would still be moving; only the callbacks wait for durationMs.
        target = to.target;
        zoom = Math.max(2, Math.min(maxZoom, to.zoom));
        changed();
        main.postDelayed(() -> {
            consumed(call(callback, 1));
            consumed(call(listeners.get(99), 1));
        }, durationMs);
    }

    VisibleRegion visibleRegion() {
        int w = width(), h = height();
        LatLng nearLeft = latLng(0, h), farRight = latLng(w, 0);
        return new VisibleRegion(nearLeft, latLng(w, h), latLng(0, 0), farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** The map's point at a screen position; the camera target sits in the middle of the padded view. */
    LatLng latLng(float x, float y) {
        double[] t = world(target);
        double wx = t[0] + (x - centerX()) / scale(), wy = t[1] + (y - centerY()) / scale();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    public PointF screen(LatLng point) {
        double[] t = world(target), p = world(point);
        return new PointF((float) (centerX() + (p[0] - t[0]) * scale()), (float) (centerY() + (p[1] - t[1]) * scale()));
    }

    /** A tap hits the topmost marker under it, else the map; a tap also closes the info window. */
    public void tap(float x, float y) {
        Marker hit = null;
        float radius = 16 * density();
        // A hit is any marker whose position lies within a fixed 16 dp square around the tap, and
        // the last such marker wins. Google Maps instead tests against the marker's icon as placed
        // by its anchor.
        for (Marker marker : markers) {
            PointF p = screen(marker.position);
            if (Math.abs(p.x - x) <= radius && Math.abs(p.y - y) <= radius) {
                hit = marker;
            }
        }
        if (hit == null) {
            hideInfoWindow();
            consumed(call(listeners.get(28), 1, latLng(x, y)));
        } else if (!consumed(call(listeners.get(30), 1, hit))) {
            animate(new CameraPosition(hit.position, zoom, 0, 0), 250, null);
            showInfoWindow(hit);
        }
    }

    public void longPress(float x, float y) {
        consumed(call(listeners.get(29), 1, latLng(x, y)));
    }

    void showInfoWindow(Marker marker) {
        shown = marker;
        if (view == null) {
            return;
        }
        View window = null;
        for (int code = 1; code <= 2 && window == null; code++) {
            Parcel reply = call(listeners.get(33), code, marker);
            if (reply != null) {
                window = ObjectHolder.unwrap(ObjectHandle.Stub.asInterface(reply.readStrongBinder()));
                reply.recycle();
            }
        }
        // This fallback window shows only the title, while the default Google Maps info window
        // shows both the title and the snippet.
        if (window == null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.options.getTitle());
            window = title;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        view.info.removeAllViews();
        view.info.addView(window);
        view.info.setOnClickListener(v -> consumed(call(listeners.get(32), 1, marker)));
    }

    void hideInfoWindow() {
        shown = null;
        if (view != null) {
            view.info.removeAllViews();
        }
    }

    private void changed() {
        if (view != null) {
            view.myLocation.setVisibility(myLocationEnabled && myLocationButtonEnabled ? View.VISIBLE : View.GONE);
            view.setPadding(padding[0], padding[1], padding[2], padding[3]);
            view.invalidate();
        }
    }

    private static double[] world(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[] {(point.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private double scale() {
        return 256 * Math.pow(2, zoom) * density();
    }

    private float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    private int width() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private float centerX() {
        return (padding[0] + width() - padding[2]) / 2f;
    }

    private float centerY() {
        return (padding[1] + height() - padding[3]) / 2f;
    }

    /** Calls a listener of the app; the reply is to be read and recycled, null without a listener. */
    static Parcel call(IBinder listener, int code, Object... args) {
        if (listener == null) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(listener.getInterfaceDescriptor());
            for (Object arg : args) {
                if (arg instanceof IBinder) {
                    data.writeStrongBinder((IBinder) arg);
                } else {
                    ParcelHelper.writeTyped(data, (Parcelable) arg);
                }
            }
            listener.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            reply.recycle();
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }

    /** Reads a boolean answer (false when there is none) and recycles the reply. */
    static boolean consumed(Parcel reply) {
        if (reply == null) {
            return false;
        }
        boolean answer = reply.dataAvail() > 0 && reply.readInt() != 0;
        reply.recycle();
        return answer;
    }

    private static Bitmap bitmap(IObjectWrapper icon) {
        return icon == null ? null : (Bitmap) ObjectWrapper.unwrap(icon);
    }

    public final class Marker extends BinderStubBase {
        public final MarkerOptions options;
        public LatLng position;
        public Bitmap icon;

        Marker(MarkerOptions options) {
            super("com.google.android.gms.maps.model.internal.IMarkerDelegate");
            this.options = options;
            this.position = options.getPosition();
            this.icon = bitmap(options.getIcon() == null ? null : options.getIcon().zzb());
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            reply.writeNoException();
            switch (code) {
                case 1:
                    markers.remove(this);
                    if (shown == this) {
                        hideInfoWindow();
                    }
                    break;
                case 3:
                    position = ParcelHelper.readTyped(data, LatLng.CREATOR);
                    break;
                case 4:
                    ParcelHelper.writeTyped(reply, position);
                    break;
                case 6:
                    reply.writeString(options.getTitle());
                    break;
                case 11:
                    showInfoWindow(this);
                    break;
                case 12:
                    if (shown == this) {
                        hideInfoWindow();
                    }
                    break;
                case 13:
                    ParcelHelper.writeBoolean(reply, shown == this);
                    break;
                case 18:
                    icon = bitmap(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    return false;
            }
            changed();
            return true;
        }
    }

    /** A circle or a tile overlay, kept in its list until it is removed (code 1). */
    public final class Shape extends BinderStubBase {
        public final Parcelable options;
        private final List<Shape> owner;

        Shape(List<Shape> owner, String delegate, Parcelable options) {
            super("com.google.android.gms.maps.model.internal." + delegate);
            this.owner = owner;
            this.options = options;
            owner.add(this);
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            reply.writeNoException();
            if (code != 1) {
                return false;
            }
            owner.remove(this);
            changed();
            return true;
        }
    }

    final class UiSettings extends BinderStubBase {
        UiSettings() {
            super("com.google.android.gms.maps.internal.IUiSettingsDelegate");
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            reply.writeNoException();
            if (code == 3) {
                myLocationButtonEnabled = data.readInt() != 0;
            } else if (code == 6) {
                tiltGesturesEnabled = data.readInt() != 0;
            } else {
                return false;
            }
            changed();
            return true;
        }
    }

    final class Projection extends BinderStubBase {
        Projection() {
            super("com.google.android.gms.maps.internal.IProjectionDelegate");
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            reply.writeNoException();
            if (code != 3) {
                return false;
            }
            ParcelHelper.writeTyped(reply, visibleRegion());
            return true;
        }
    }

    /** The map's view: a flat colour with circles and markers, an info window and a my-location button. */
    public final class MapCanvas extends FrameLayout {
        public final FrameLayout info;
        public final Button myLocation;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector gestures;

        MapCanvas(Context context) {
            super(context);
            setWillNotDraw(false);
            info = new FrameLayout(context);
            addView(info, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            myLocation = new Button(context);
            myLocation.setText("My location");
            myLocation.setOnClickListener(v -> consumed(call(listeners.get(37), 1)));
            addView(myLocation, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    tap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    longPress(e.getX(), e.getY());
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestures.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(MAP_COLORS[Math.max(0, Math.min(mapType, MAP_COLORS.length - 1))]);
            // Circles are drawn as outlines only; their fill colour is never painted, unlike in
            // Google Maps.
            paint.setStyle(Paint.Style.STROKE);
            for (Shape circle : circles) {
                CircleOptions options = (CircleOptions) circle.options;
                PointF c = screen(options.getCenter());
                double metersPerPixel = EARTH_METERS * Math.cos(Math.toRadians(options.getCenter().latitude)) / scale();
                paint.setColor(options.getStrokeColor());
                paint.setStrokeWidth(options.getStrokeWidth());
                canvas.drawCircle(c.x, c.y, (float) (options.getRadius() / metersPerPixel), paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            for (Marker marker : markers) {
                PointF p = screen(marker.position);
                if (marker.icon == null) {
                    canvas.drawCircle(p.x, p.y, 6 * density(), paint);
                } else {
                    canvas.drawBitmap(marker.icon, p.x - marker.options.getAnchorU() * marker.icon.getWidth(),
                            p.y - marker.options.getAnchorV() * marker.icon.getHeight(), null);
                }
            }
        }
    }

    /** The far side of the app's MapFragmentDelegateProxy: one map with its view. */
    static final class FragmentHost extends BinderStubBase {
        private final MapRenderer map = new MapRenderer();

        FragmentHost() {
            super("com.google.android.gms.maps.internal.IMapFragmentDelegate");
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            reply.writeNoException();
            switch (code) {
                case 4:
                    LayoutInflater inflater = ObjectHolder.unwrap(ObjectHandle.Stub.asInterface(data.readStrongBinder()));
                    map.view = map.new MapCanvas(inflater.getContext());
                    map.changed();
                    reply.writeStrongBinder(new ObjectHolder<>(map.view));
                    break;
                case 7:
                    map.view = null;
                    break;
                case 10:
                    reply.writeInt(0);
                    break;
                case 12:
                    IBinder callback = data.readStrongBinder();
                    map.main.post(() -> consumed(call(callback, 1, map)));
                    break;
                default:
                    return code >= 2 && code <= 16;
            }
            return true;
        }
    }

    /** The far side of the camera-update factory: an update is the camera position it moves to. */
    static final class CameraUpdates extends BinderStubBase {
        CameraUpdates() {
            super("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            reply.writeNoException();
            if (code != 9) {
                return false;
            }
            LatLng target = ParcelHelper.readTyped(data, LatLng.CREATOR);
            reply.writeStrongBinder(new ObjectHolder<>(new CameraPosition(target, data.readFloat(), 0, 0)));
            return true;
        }
    }

    static final class Creator extends Binder implements MapCreator {
        private final CameraUpdates cameraUpdates = new CameraUpdates();

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void init(ObjectHandle context, int version) {
            // Nothing to load: the renderer lives in this process.
        }

        @Override
        public BitmapDescriptorFactoryDelegate newBitmapDescriptorFactoryDelegate() {
            throw new UnsupportedOperationException("bitmap descriptors come from BitmapDescriptorFactory.fromBitmap");
        }

        @Override
        public CameraUpdateFactoryDelegate newCameraUpdateFactoryDelegate() {
            return new CameraUpdateFactoryProxy(cameraUpdates);
        }

        @Override
        public MapViewDelegate newMapViewDelegate(ObjectHandle context, GoogleMapOptions options) {
            throw new UnsupportedOperationException("the app shows its map in a fragment");
        }

        @Override
        public MapFragmentDelegate newMapFragmentDelegate(ObjectHandle context) {
            return new MapFragmentDelegateProxy(new FragmentHost());
        }
    }
}
