/*
 * Turns a marker binder into a MarkerRemote and, for remote binders, carries each call out as one
 * transaction of Proxy. Every request starts with the marker descriptor from newRequest. Setters
 * write their argument and drop the reply through call. Getters take the reply from callForReply,
 * read one value and recycle it themselves. Values use ParcelHelper's encodings, so a LatLng
 * travels behind a presence int and a boolean comes back as an int.
 */
package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.handle.ObjectHandle;

import com.google.android.gms.maps.model.LatLng;

/**
 * Client side of the remote marker. The transaction codes are those of the remote interface.
 */
public final class MarkerRemoteStub {
    static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    private MarkerRemoteStub() {
    }

    /**
     * The marker itself when it lives in this process, else a proxy; null for a null binder.
     */
    public static MarkerRemote asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // A binder from another process has no local interface, so it always gets a Proxy.
        return local instanceof MarkerRemote ? (MarkerRemote) local : new Proxy(binder);
    }

    static final class Proxy extends BinderProxyBase implements MarkerRemote {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        @Override
        public void remove() throws RemoteException {
            call(1, newRequest());
        }

        @Override
        public void setPosition(LatLng position) throws RemoteException {
            Parcel data = newRequest();
            // A null position is sent as a lone 0 presence flag.
            ParcelHelper.writeTyped(data, position);
            call(3, data);
        }

        @Override
        public LatLng getPosition() throws RemoteException {
            Parcel reply = callForReply(4, newRequest());
            // Null when the remote side wrote a 0 presence flag.
            LatLng position = ParcelHelper.readTyped(reply, LatLng.CREATOR);
            reply.recycle();
            return position;
        }

        @Override
        public String getTitle() throws RemoteException {
            Parcel reply = callForReply(6, newRequest());
            String title = reply.readString();
            reply.recycle();
            return title;
        }

        @Override
        public void showInfoWindow() throws RemoteException {
            call(11, newRequest());
        }

        @Override
        public void hideInfoWindow() throws RemoteException {
            call(12, newRequest());
        }

        @Override
        public boolean isInfoWindowShown() throws RemoteException {
            Parcel reply = callForReply(13, newRequest());
            // Any nonzero int reads as true, which matches writeBoolean's 1.
            boolean shown = reply.readInt() != 0;
            reply.recycle();
            return shown;
        }

        @Override
        public void setIcon(ObjectHandle icon) throws RemoteException {
            Parcel data = newRequest();
            // A null icon is written as a null binder.
            ParcelHelper.writeInterface(data, icon);
            call(18, data);
        }
    }
}
