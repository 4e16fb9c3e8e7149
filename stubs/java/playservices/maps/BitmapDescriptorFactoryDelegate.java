package playservices.maps;

import android.os.IInterface;

/**
 * Stand-in for the Play services client's bitmap-descriptor factory delegate, which the creator
 * app.map.delegate.MapCreator names; the app makes its bitmap descriptors through
 * BitmapDescriptorFactory instead.
 */
public interface BitmapDescriptorFactoryDelegate extends IInterface {
}
