package c.d.a.a.h.h;

import android.os.IInterface;

public interface q extends IInterface {

}
