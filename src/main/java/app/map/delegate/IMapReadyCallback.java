/*
 * Binder interface through which the map-ready notification delivers a GoogleMapDelegate.
 */
package app.map.delegate;

import android.os.IInterface;

public interface IMapReadyCallback extends IInterface {

    void onMapReady(GoogleMapDelegate mapDelegate);
}
