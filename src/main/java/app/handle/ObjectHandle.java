package app.handle;

import android.os.IBinder;
import android.os.IInterface;

import app.remote.BinderProxyBase;
import app.remote.BinderStubBase;

/**
 * An object handed across the binder as an opaque handle; ObjectHolder is the local kind.
 */
public interface ObjectHandle extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    abstract class Stub extends BinderStubBase implements ObjectHandle {
        protected Stub() {
            super(DESCRIPTOR);
        }

        /**
         * The local handle when the binder lives in this process, else a proxy; null for null.
         */
        public static ObjectHandle asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ObjectHandle) {
                return (ObjectHandle) local;
            }
            return new Proxy(binder);
        }
    }

    final class Proxy extends BinderProxyBase implements ObjectHandle {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}
