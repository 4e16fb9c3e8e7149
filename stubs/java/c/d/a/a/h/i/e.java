package c.d.a.a.h.i;

import android.os.RemoteException;

import app.map.model.RemoteCallFailedException;
import app.remote.TileOverlayRemote;

/**
 * Stand-in for the Play services client's TileOverlay: wraps the remote overlay (field a).
 */
public final class e {
    public final TileOverlayRemote a;

    public e(TileOverlayRemote overlay) {
        this.a = overlay;
    }

    /** remove */
    public final void a() {
        try {
            a.remove();
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }
}
