/*
 * Client-side helper that connects to a MediaBrowserServiceCompat, builds a MediaControllerCompat
 * from the session token, and passes controller events on to a list of registered callbacks.
 * connect creates the browser, and once it connects the controller is made and the current
 * metadata and state are replayed to all callbacks. Callbacks registered after that get the
 * current values straight away. disconnect drops the controller, closes a connected browser and
 * sends each callback a null playback state. Subclasses can override onSessionReady, and
 * onChildrenLoaded, which is fed by the subscription to the browser root.
 */
package app.playback.session;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaControllerCompat.Callback;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.List;

import androidx.media.MediaBrowserServiceCompat;

public class MusicServiceHelper {
    public final Context context;
    public final Class<? extends MediaBrowserServiceCompat> serviceClass;
    public final ConnectionCallback connectionCallback;
    public final ControllerCallback controllerCallback;
    public final SubscriptionCallback subscriptionCallback;
    /**
     * Nothing removes entries from this list, so callbacks outlive disconnect. A callback added
     * twice receives each event twice.
     */
    public final List<Callback> callbacks = new ArrayList<>();
    public MediaBrowserCompat mediaBrowser;

    public MediaControllerCompat mediaController;

    public MusicServiceHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
        connectionCallback = new ConnectionCallback();
        controllerCallback = new ControllerCallback();
        subscriptionCallback = new SubscriptionCallback();
    }

    /**
     * Valid only after onConnected has built the controller and before disconnect clears it; at
     * any other time it throws IllegalStateException.
     */
    public MediaControllerCompat.TransportControls getTransportControls() {
        if (mediaController == null) {
            throw new IllegalStateException("MediaController is null!");
        }

        return mediaController.getTransportControls();
    }

    public void connect() {
        // While a browser exists, repeated calls do nothing; disconnect clears it only when
        // the browser is connected.
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass), connectionCallback, null);
            mediaBrowser.connect();
        }
    }

    /**
     * The controller is always dropped. A browser that is still connecting is neither disconnected
     * nor cleared, so its onConnected can still run later and build a new controller.
     */
    public void disconnect() {
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
            mediaController = null;
        }

        if (mediaBrowser != null && mediaBrowser.isConnected()) {
            mediaBrowser.disconnect();
            mediaBrowser = null;
        }

        // Callbacks stay registered; each only receives a null playback state as a reset.
        clearCallbacks();
    }

    /**
     * If the controller already exists, the new callback gets the current metadata and then the
     * playback state, each only when non-null. Before connection it waits for the replay in
     * onConnected instead.
     */
    public void registerCallback(Callback callback) {
        callbacks.add(callback);

        if (mediaController != null) {
            MediaMetadataCompat meta = mediaController.getMetadata();
            if (meta != null) {
                callback.onMetadataChanged(meta);
            }

            PlaybackStateCompat state = mediaController.getPlaybackState();
            if (state != null) {
                callback.onPlaybackStateChanged(state);
            }
        }
    }

    public final void clearCallbacks() {
        for (Callback cb : callbacks) {
            if (cb != null) {
                clearCallback(cb);
            }
        }
    }

    public static void clearCallback(Callback callback) {
        callback.onPlaybackStateChanged(null);
    }

    public class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            try {
                // The session token is available only once the browser is connected, which this
                // callback ensures.
                mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
                mediaController.registerCallback(controllerCallback);

                // Simulate a meta change in order to get the initial state out to all registered callbacks
                controllerCallback.onMetadataChanged(mediaController.getMetadata());
                controllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());

                // This hook runs after every registered callback has received the initial metadata
                // and state.
                MusicServiceHelper.this.onSessionReady(mediaController);
            } catch (RemoteException e) {
                // The RemoteException leaves onConnected as an unchecked exception, so the root
                // subscription below is not made.
                throw new RuntimeException(e);
            }

            // Subscribe to the root of the service; an empty root id throws rather than subscribing.
            mediaBrowser.subscribe(mediaBrowser.getRoot(), subscriptionCallback);
        }
    }

    /**
     * Passes each controller event to every non-null registered callback, in the order they were
     * registered.
     */
    public class ControllerCallback extends Callback {
        public static void dispatchMetadataChanged(MediaMetadataCompat meta, Callback cb) {
            cb.onMetadataChanged(meta);
        }

        public static void dispatchPlaybackStateChanged(PlaybackStateCompat state, Callback cb) {
            cb.onPlaybackStateChanged(state);
        }

        public static void dispatchExtrasChanged(Bundle extras, Callback cb) {
            cb.onExtrasChanged(extras);
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            for (Callback cb : callbacks) {
                if (cb != null) {
                    dispatchExtrasChanged(extras, cb);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat meta) {
            for (Callback cb : callbacks) {
                if (cb != null) {
                    dispatchMetadataChanged(meta, cb);
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            for (Callback cb : callbacks) {
                if (cb != null) {
                    dispatchPlaybackStateChanged(state, cb);
                }
            }
        }

        @Override
        public void onSessionDestroyed() {
            // The session is gone: reset every registered callback.
            clearCallbacks();
            // Callbacks must accept a null state: here each one receives it twice, first from
            // clearCallbacks and then through this relay.
            onPlaybackStateChanged(null);
        }
    }

    /**
     * Subclass hook that receives the children of the subscribed root; it does nothing by default.
     */
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        // Optional
    }

    /**
     * Subclass hook called once per connection with the new controller; it does nothing by
     * default.
     */
    public void onSessionReady(MediaControllerCompat controller) {
        // Optional
    }

    /**
     * Connects the browser; the same as connect().
     */
    public void onStart() {
        connect();
    }

    /**
     * Disconnects the browser; the same as disconnect().
     */
    public void onStop() {
        disconnect();
    }

    /**
     * Forwards children loaded for the root subscription to the outer helper's onChildrenLoaded.
     */
    public class SubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {
        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            MusicServiceHelper.this.onChildrenLoaded(parentId, children);
        }
    }
}
