/*
 * Hosts a remotely created map inside a FrameLayout and forwards Activity-style lifecycle calls to
 * it. MapView hands each call to a MapInitializer, which on delegate creation loads a
 * MapViewDelegate through CreatorLoader and wraps it in a MapLifecycleDelegate bound to this view.
 * getMapAsync callbacks that arrive before that delegate exists are queued and replayed once it is
 * created; later ones go straight through. On create, the remote view is unwrapped and becomes
 * this layout's only child, and saved state reaches the remote side through a fresh Bundle that is
 * copied in and back out.
 */
package app.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.maps.internal.BundleHelper;
import app.maps.internal.CreatorLoader;
import app.maps.internal.MapViewDelegate;
import app.maps.model.WrappedRemoteException;
import app.remote.DelegateCreatedListener;
import app.remote.DelegateLifecycleHelper;
import app.remote.RemoteObjectWrapper;
import app.remote.ViewLifecycleDelegate;
import app.util.Checks;

import com.google.android.gms.maps.GoogleMapOptions;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout
{
    /**
     * Owns the remote delegate; every public lifecycle method goes through it, and onStart skips
     * the call when no delegate exists.
     */
    private final MapInitializer mapHolder;

    public MapView(Context context)
    {
        super(context);
        // Options are null, so newMapViewDelegate receives no GoogleMapOptions for this view.
        this.mapHolder = new MapInitializer(this, context, null);
        setClickable(true);
    }

    public final void onSaveInstanceState(Bundle outState)
    {
        mapHolder.onSaveInstanceState(outState);
    }

    public void getMapAsync(OnMapReadyCallback callback)
    {
        Checks.checkMainThread("getMapAsync() must be called on the main thread");
        // The callback is either requested now or queued until the delegate exists; see
        // addMapReadyCallback.
        mapHolder.addMapReadyCallback(callback);
    }

    public final void onDestroy()
    {
        mapHolder.onDestroy();
    }

    public final void onPause()
    {
        mapHolder.onPause();
    }

    public final void onLowMemory()
    {
        mapHolder.onLowMemory();
    }

    public final void onCreate(Bundle savedInstanceState) {
        // Allow all thread operations while the map is created; the previous policy is restored afterwards
        StrictMode.ThreadPolicy defaultPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(defaultPolicy).permitAll().build());

        try {
            mapHolder.onCreate(savedInstanceState);
            // If there is still no delegate after onCreate, showUnavailableView is called on this
            // view instead of showing a map.
            if (mapHolder.getDelegate() == null) DelegateLifecycleHelper.showUnavailableView(this);
        } finally {
            // The original policy is restored even if onCreate throws WrappedRemoteException, so
            // the relaxed policy never outlives this call.
            StrictMode.setThreadPolicy(defaultPolicy);
        }
    }

    public final void onResume() {
        mapHolder.onResume();
    }

    public final void onStart() {
        // Does nothing before a delegate exists, for example if onStart runs before onCreate or
        // after creation produced nothing.
        if (mapHolder.getDelegate() != null) mapHolder.getDelegate().onStart();
    }

    public final void onStop() {
        mapHolder.onStop();
    }

    static final class MapInitializer extends DelegateLifecycleHelper<MapLifecycleDelegate>
    {
        private final ViewGroup container;
        private final Context context;
        // Callbacks requested before the map delegate exists
        private final List<OnMapReadyCallback> pendingCallbacks;
        /**
         * Overwritten on every createDelegate call, even when the call returns early.
         */
        private DelegateCreatedListener<MapLifecycleDelegate> readyCallback;
        private final GoogleMapOptions options;

        MapInitializer(ViewGroup container, Context context, GoogleMapOptions options)
        {
            this.pendingCallbacks = new ArrayList<>();
            this.container = container;
            this.context = context;
            this.options = options;
        }

        @Override
        protected final void createDelegate(DelegateCreatedListener<MapLifecycleDelegate> callback) {
            this.readyCallback = callback;
            // Returns without work when no listener was given or a delegate already exists, so a
            // repeated call cannot create a second remote map view.
            if (this.readyCallback == null || getDelegate() != null) {
                return;
            }

            try {
                com.google.android.gms.maps.l_2.do_(this.context);
                // The context reaches the remote side wrapped in a RemoteObjectWrapper; options
                // may be null, as the MapView constructor passes them.
                MapViewDelegate delegate = CreatorLoader.getCreator(this.context).newMapViewDelegate(RemoteObjectWrapper.wrap(this.context), this.options);

                // With no delegate the listener is not called, and the queued callbacks stay in
                // pendingCallbacks for a later attempt.
                if(delegate == null)
                    return;

                // The listener must store the new delegate, because the loop below reads it back
                // through getDelegate().
                this.readyCallback.onDelegateCreated(new MapLifecycleDelegate(this.container, delegate));

                for (OnMapReadyCallback callback2 : this.pendingCallbacks) {
                    getDelegate().getMapAsync2(callback2);
                }

                // Cleared after the replay, so each queued callback is requested once.
                this.pendingCallbacks.clear();
            } catch (RemoteException e) {
                throw new WrappedRemoteException(e);
            } catch (com.google.android.gms.common.ly_2 ignored) {}
        }

        /**
         * Duplicates are not filtered: a callback added twice is requested twice.
         */
        public final void addMapReadyCallback(OnMapReadyCallback callback) {
            if (getDelegate() != null) {
                getDelegate().getMapAsync2(callback);
            } else {
                this.pendingCallbacks.add(callback);
            }
        }
    }

    /**
     * Connects one MapViewDelegate to the lifecycle interface and places the Android view it
     * produces inside the container.
     */
    static final class MapLifecycleDelegate implements ViewLifecycleDelegate {
        private final MapViewDelegate delegate;
        private final ViewGroup container;
        private View view;

        public MapLifecycleDelegate(ViewGroup parent, MapViewDelegate delegate) {
            this.delegate = Checks.checkNotNull(delegate);
            this.container = Checks.checkNotNull(parent);
        }

        /**
         * Each call sends a new MapReadyAdapter, so every ready event wraps its GoogleMapDelegate
         * in a fresh GoogleMap.
         */
        public final void getMapAsync2(OnMapReadyCallback callback) {
            try {
                this.delegate.requestMap(new MapReadyAdapter(this, callback));
            } catch (RemoteException e) {
                throw new WrappedRemoteException(e);
            }
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            try {
                // Pass a fresh bundle to the remote side and copy its result back
                Bundle bundleForRemote = new Bundle();
                BundleHelper.transfer(savedInstanceState, bundleForRemote);
                this.delegate.onCreate(bundleForRemote);
                BundleHelper.transfer(bundleForRemote, savedInstanceState);
                // The remote view is unwrapped only after the remote onCreate and replaces all
                // children of the container, so a second onCreate swaps the view rather than
                // stacking another one.
                this.view = (View) RemoteObjectWrapper.unwrap(this.delegate.getView());
                this.container.removeAllViews();
                this.container.addView(this.view);
            } catch (RemoteException e) {
                throw new WrappedRemoteException(e);
            }
        }

        /**
         * This and the other lifecycle methods forward straight to the remote delegate and turn
         * RemoteException into the unchecked WrappedRemoteException.
         */
        @Override
        public final void onDestroy() {
            try {
                this.delegate.onDestroy();
            } catch (RemoteException e) {
                throw new WrappedRemoteException(e);
            }
        }

        @Override
        public final void onPause() {
            try {
                this.delegate.onPause();
            } catch (RemoteException e) {
                throw new WrappedRemoteException(e);
            }
        }

        @Override
        public final void onResume() {
            try {
                this.delegate.onResume();
            } catch (RemoteException e) {
                throw new WrappedRemoteException(e);
            }
        }

        @Override
        public final void onSaveInstanceState(Bundle outState) {
            try {
                // Uses the same copy-in, copy-out pattern as onCreate, so the remote side writes
                // into its own Bundle and those entries end up in outState.
                Bundle bundleForRemote = new Bundle();
                BundleHelper.transfer(outState, bundleForRemote);
                this.delegate.onSaveInstanceState(bundleForRemote);
                BundleHelper.transfer(bundleForRemote, outState);
            } catch (RemoteException e) {
                throw new WrappedRemoteException(e);
            }
        }

        @Override
        public final void onStart() {
            try {
                this.delegate.onStart();
            } catch (RemoteException e) {
                throw new WrappedRemoteException(e);
            }
        }

        @Override
        public final void onStop() {
            try {
                this.delegate.onStop();
            } catch (RemoteException e) {
                throw new WrappedRemoteException(e);
            }
        }
    }
}
