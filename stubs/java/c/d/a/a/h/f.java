package c.d.a.a.h;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.handle.ObjectHolder;
import app.map.delegate.MapFragmentDelegate;
import app.map.model.RemoteCallFailedException;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;

import java.util.ArrayList;
import java.util.List;

import playservices.MapRenderer;

/**
 * Stand-in for the Play services client's SupportMapFragment: its lifecycle goes through the
 * served DeferredLifecycleHelper (b_4) to the renderer's fragment delegate (a_2.b), which the
 * renderer stand-in's creator makes once the fragment has an activity.
 */
public class f extends Fragment {
    public final b_2 b_4 = new b_2(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b_4.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return b_4.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        b_4.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        b_4.onResume();
    }

    @Override
    public void onPause() {
        b_4.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        b_4.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        b_4.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        b_4.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        b_4.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        b_4.onSaveInstanceState(outState);
    }

    /** The fragment's lifecycle delegate: forwards each call to the remote fragment delegate b. */
    public static final class a_2 implements LifecycleDelegate {
        public final MapFragmentDelegate b;

        a_2(MapFragmentDelegate delegate) {
            this.b = delegate;
        }

        interface RemoteCall {
            void run() throws RemoteException;
        }

        static void call(RemoteCall call) {
            try {
                call.run();
            } catch (RemoteException e) {
                throw new RemoteCallFailedException(e);
            }
        }

        @Override
        public void onInflate(Activity activity, Bundle attrs, Bundle savedInstanceState) {
            call(() -> b.initialize(new ObjectHolder<>(activity), attrs.getParcelable("MapOptions"), savedInstanceState));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            call(() -> b.onCreate(savedInstanceState));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try {
                return ObjectHolder.unwrap(b.onCreateView(new ObjectHolder<>(inflater), new ObjectHolder<>(container), savedInstanceState));
            } catch (RemoteException e) {
                throw new RemoteCallFailedException(e);
            }
        }

        @Override
        public void onStart() {
            call(b::onStart);
        }

        @Override
        public void onResume() {
            call(b::onResume);
        }

        @Override
        public void onPause() {
            call(b::onPause);
        }

        @Override
        public void onStop() {
            call(b::onStop);
        }

        @Override
        public void onDestroyView() {
            call(b::onDestroyView);
        }

        @Override
        public void onDestroy() {
            call(b::onDestroy);
        }

        @Override
        public void onLowMemory() {
            call(b::onLowMemory);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            call(() -> b.onSaveInstanceState(outState));
        }
    }

    /**
     * Creates the delegate through the renderer's creator; map-ready callbacks asked for before
     * that wait in h.
     */
    public static final class b_2 extends DeferredLifecycleHelper<a_2> {
        public final List<d> h = new ArrayList<>();
        private final Fragment fragment;

        b_2(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void createDelegate(OnDelegateCreatedListener<a_2> listener) {
            Activity activity = fragment.getActivity();
            if (activity == null || getDelegate() != null) {
                return;
            }
            listener.onDelegateCreated(new a_2(MapRenderer.creator().newMapFragmentDelegate(new ObjectHolder<>(activity))));
            for (d callback : h) {
                a_2.call(() -> getDelegate().b.getMapAsync(new l(callback)));
            }
            h.clear();
        }
    }
}
