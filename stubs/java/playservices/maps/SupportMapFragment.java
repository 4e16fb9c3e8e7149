/*
 * Each fragment callback goes to mapHelper, after the super call while starting up and before it
 * while shutting down; once the helper builds its delegate from the activity, it sends each
 * waiting map-ready callback to the remote delegate through a MapReadyCallbackBridge and then
 * empties the queue.
 */
package playservices.maps;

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
 * served DeferredLifecycleHelper (mapHelper) to the renderer's fragment delegate, which the
 * renderer stand-in's creator makes once the fragment has an activity.
 */
public class SupportMapFragment extends Fragment {
    public final FragmentLifecycleHelper mapHelper = new FragmentLifecycleHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapHelper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mapHelper.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapHelper.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapHelper.onResume();
    }

    @Override
    public void onPause() {
        mapHelper.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapHelper.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mapHelper.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mapHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapHelper.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapHelper.onSaveInstanceState(outState);
    }

    /** The fragment's lifecycle delegate: forwards each call to the remote fragment delegate. */
    public static final class FragmentLifecycleDelegate implements LifecycleDelegate {
        public final MapFragmentDelegate delegate;

        FragmentLifecycleDelegate(MapFragmentDelegate delegate) {
            this.delegate = delegate;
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
            call(() -> delegate.initialize(new ObjectHolder<>(activity), attrs.getParcelable("MapOptions"), savedInstanceState));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            call(() -> delegate.onCreate(savedInstanceState));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try {
                return ObjectHolder.unwrap(delegate.onCreateView(new ObjectHolder<>(inflater), new ObjectHolder<>(container), savedInstanceState));
            } catch (RemoteException e) {
                throw new RemoteCallFailedException(e);
            }
        }

        @Override
        public void onStart() {
            call(delegate::onStart);
        }

        @Override
        public void onResume() {
            call(delegate::onResume);
        }

        @Override
        public void onPause() {
            call(delegate::onPause);
        }

        @Override
        public void onStop() {
            call(delegate::onStop);
        }

        @Override
        public void onDestroyView() {
            call(delegate::onDestroyView);
        }

        @Override
        public void onDestroy() {
            call(delegate::onDestroy);
        }

        @Override
        public void onLowMemory() {
            call(delegate::onLowMemory);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            call(() -> delegate.onSaveInstanceState(outState));
        }
    }

    /**
     * Creates the delegate through the renderer's creator; map-ready callbacks asked for before
     * that wait in pendingCallbacks.
     */
    public static final class FragmentLifecycleHelper extends DeferredLifecycleHelper<FragmentLifecycleDelegate> {
        public final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
        private final Fragment fragment;

        FragmentLifecycleHelper(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void createDelegate(OnDelegateCreatedListener<FragmentLifecycleDelegate> listener) {
            Activity activity = fragment.getActivity();
            if (activity == null || getDelegate() != null) {
                return;
            }
            listener.onDelegateCreated(new FragmentLifecycleDelegate(MapRenderer.creator().newMapFragmentDelegate(new ObjectHolder<>(activity))));
            for (OnMapReadyCallback callback : pendingCallbacks) {
                FragmentLifecycleDelegate.call(() -> getDelegate().delegate.getMapAsync(new MapReadyCallbackBridge(callback)));
            }
            pendingCallbacks.clear();
        }
    }
}
