package c.d.a.a.h.h;

import android.os.IInterface;

public interface m extends IInterface {

    /**
     * Receives the map delegate once the map is ready; it is null if the binder was null.
     */
    void L(b_2 mapDelegate);
}
