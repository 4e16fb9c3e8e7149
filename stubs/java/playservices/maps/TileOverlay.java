package playservices.maps;

import android.os.RemoteException;

import app.map.model.RemoteCallFailedException;
import app.remote.TileOverlayRemote;

/**
 * Stand-in for the Play services client's TileOverlay: wraps the remote overlay.
 */
public final class TileOverlay {
    public final TileOverlayRemote remote;

    public TileOverlay(TileOverlayRemote overlay) {
        this.remote = overlay;
    }

    public final void remove() {
        try {
            remote.remove();
        } catch (RemoteException e) {
            throw new RemoteCallFailedException(e);
        }
    }
}
