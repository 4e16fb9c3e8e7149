/*
 * Tests the map delegate layer over real Binder transactions, with a MapRenderer answering on the
 * other side. readyMap asks MapRenderer's creator for a map fragment delegate and idles the main
 * looper until onMapReady hands over the GoogleMapDelegate. It also keeps the renderer behind that
 * delegate's binder, so tests can read its markers, circles and overlays lists directly. The tests
 * add, read, move and remove objects, animate the camera, and check that a proxy whose binder
 * replies with a null object gives null from each call.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import app.handle.ObjectHolder;
import app.map.delegate.GoogleMapDelegate;
import app.map.delegate.GoogleMapDelegateProxy;
import app.map.delegate.ICancelableCallback;
import app.remote.BinderStubBase;
import app.remote.CircleRemote;
import app.remote.MarkerRemote;
import app.remote.TileOverlayRemote;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.time.Duration;

import playservices.MapRenderer;
import playservices.maps.CameraUpdateFactory;

/** The map binder layer over real Binder transactions with the renderer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapBinderTest {

    private GoogleMapDelegate map;
    private MapRenderer renderer;

    @Before
    public void readyMap() throws Exception {
        // A one-element array lets the anonymous callback store the delegate, since a captured
        // local variable cannot be reassigned.
        GoogleMapDelegate[] ready = new GoogleMapDelegate[1];
        MapRenderer.creator().newMapFragmentDelegate(new ObjectHolder<>(RuntimeEnvironment.getApplication()))
                .getMapAsync(new app.map.delegate.MapReadyCallbackStub() {
                    @Override
                    public void onMapReady(GoogleMapDelegate delegate) {
                        ready[0] = delegate;
                    }
                });
        // Idling runs any work posted to the main looper, so a posted onMapReady has fired before
        // ready[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        map = ready[0];
        // The cast relies on asBinder returning the MapRenderer object itself.
        renderer = (MapRenderer) map.asBinder();
    }

    @Test
    public void markersAreAddedReadMovedAndRemoved() throws Exception {
        MarkerRemote plane = map.addMarker(new MarkerOptions().position(new LatLng(51.47, -0.45)).title("4CA7B2"));
        MarkerRemote airport = map.addMarker(new MarkerOptions().position(new LatLng(40.64, -73.78)).title("KJFK"));
        assertEquals("4CA7B2", plane.getTitle());
        assertEquals("KJFK", airport.getTitle());
        assertEquals(51.47, plane.getPosition().latitude, 1e-9);
        assertEquals(-73.78, airport.getPosition().longitude, 1e-9);

        plane.setPosition(new LatLng(52.1, 0.25));
        // LatLng equality compares the coordinates, so the moved position must come back exactly.
        assertEquals(new LatLng(52.1, 0.25), plane.getPosition());
        plane.remove();
        // Removing one of two markers leaves one in the renderer, and the other marker still
        // answers over its binder.
        assertEquals(1, renderer.markers.size());
        assertEquals("KJFK", airport.getTitle());
    }

    @Test
    public void circleAndTileOverlayAreAddedAndRemoved() throws Exception {
        CircleRemote ring = map.addCircle(new CircleOptions().center(new LatLng(51.5, -0.1)).radius(46300));
        // The tile provider never returns a URL; only the overlay's registration and removal are
        // checked.
        TileOverlayRemote overlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                return null;
            }
        }));
        // The radius of 46300 m must reach the renderer unchanged in the circle's options.
        assertEquals(46300, ((CircleOptions) renderer.circles.get(0).options).getRadius(), 0);
        assertEquals(1, renderer.overlays.size());

        ring.remove();
        overlay.remove();
        assertTrue(renderer.circles.isEmpty());
        assertTrue(renderer.overlays.isEmpty());
    }

    @Test
    public void animateCameraMovesCameraAndVisibleRegionThenReportsFinish() throws Exception {
        LatLng sydney = new LatLng(-33.94, 151.18);
        int[] finished = {0};
        ICancelableCallback callback = new CancelableCallback(finished);
        // Sydney starts outside the visible region, so the later containment check shows that the
        // camera really moved.
        assertFalse(map.getProjection().getVisibleRegion().latLngBounds.contains(sydney));

        // The target, zoom and visible region change at once, but the finish callback waits for
        // 500 ms of looper time.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(sydney, 9), 500, callback);
        CameraPosition camera = map.getCameraPosition();
        assertEquals(sydney, camera.target);
        assertEquals(9, camera.zoom, 0);
        VisibleRegion region = map.getProjection().getVisibleRegion();
        assertTrue(region.latLngBounds.contains(sydney));
        assertEquals(sydney.longitude, region.latLngBounds.getCenter().longitude, 1e-6);
        assertEquals(0, finished[0]);

        // Advancing the main looper's clock by the 500 ms duration delivers the finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, finished[0]);
    }

    @Test
    public void nullReplyBinderGivesNull() throws Exception {
        GoogleMapDelegate empty = new GoogleMapDelegateProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // No exception is written, followed by a null binder, so every call that expects
                // an object back gets null.
                reply.writeNoException();
                reply.writeStrongBinder(null);
                return true;
            }
        });
        assertNull(empty.getProjection());
        assertNull(empty.getUiSettings());
        assertNull(empty.addMarker(new MarkerOptions()));
        assertNull(empty.addCircle(new CircleOptions()));
    }

    private static final class CancelableCallback extends BinderStubBase implements ICancelableCallback {
        private final int[] finished;

        CancelableCallback(int[] finished) {
            // The descriptor names the interface that the transactions sent to this stub are
            // marked with.
            super("com.google.android.gms.maps.internal.ICancelableCallback");
            this.finished = finished;
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // Transaction code 1 counts as a finish; any other code adds nothing.
            finished[0] += code == 1 ? 1 : 0;
            // Writing no exception lets the calling side read the reply as a normal return.
            reply.writeNoException();
            return true;
        }
    }
}
