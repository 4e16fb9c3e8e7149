/*
 * Client side of the remote projection: getVisibleRegion sends a request carrying only the
 * projection descriptor as transaction 3 and reads one visible region back from the reply.
 */
package app.map.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.remote.BinderProxyBase;
import app.remote.ParcelHelper;

import com.google.android.gms.maps.model.VisibleRegion;

public final class ProjectionProxy extends BinderProxyBase implements ProjectionDelegate {
    
    public ProjectionProxy(IBinder delegate) {
        super(delegate, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final VisibleRegion getVisibleRegion() throws RemoteException {
        Parcel parcel = newRequest();
        Parcel result = callForReply(3, parcel);
        // Null when the remote side wrote a 0 presence flag instead of a region.
        VisibleRegion visibleRegion = ParcelHelper.readTyped(result, VisibleRegion.CREATOR);
        // callForReply already recycled the request but leaves the reply to its caller, so it is
        // recycled here once the region is read.
        result.recycle();
        return visibleRegion;
    }

}
