package app.playback.session;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaControllerCompat.a_2;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import b.p.d_2;

/**
 * Connects a media browser to serviceClass and forwards controller events to every entry of
 * callbacks; null entries are skipped.
 */
public class MusicServiceHelper {
    public final Context context;
    public final Class<? extends d_2> serviceClass;
    public final ConnectionCallback connectionCallback;
    public final ControllerCallback controllerCallback;
    public final SubscriptionCallback subscriptionCallback;
    public final List<a_2> callbacks = new ArrayList<>();
    public MediaBrowserCompat mediaBrowser;

    public MediaControllerCompat mediaController;

    public MusicServiceHelper(Context context, Class<? extends d_2> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
        connectionCallback = new ConnectionCallback();
        controllerCallback = new ControllerCallback();
        subscriptionCallback = new SubscriptionCallback();
    }

    /**
     * Valid only after the connection callback has built mediaController; before that, or after
     * disconnect, it throws.
     */
    public MediaControllerCompat.f_2 getTransportControls() {
        if (mediaController == null) {
            throw new IllegalStateException("MediaController is null!");
        }

        return mediaController.d();
    }

    public void connect() {
        // While a browser exists, repeated calls do nothing; disconnect clears it only when
        // a_6.v() returns true.
        if (mediaBrowser == null) {
            mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass), connectionCallback, null);
            mediaBrowser.a_6.N();
        }
    }

    public void disconnect() {
        if (mediaController != null) {
            mediaController.f(controllerCallback);
            mediaController = null;
        }

        if (mediaBrowser != null && mediaBrowser.a_6.v()) {
            mediaBrowser.a_6.M();
            mediaBrowser = null;
        }

        // Callbacks stay in the list; they are only passed a null playback state.
        clearCallbacks();
    }

    public void registerCallback(a_2 callback) {
        // There is no duplicate check: a callback added twice receives every event twice.
        callbacks.add(callback);

        // A callback added after connection gets the current metadata and state at once; null
        // values are not passed on.
        if (mediaController != null) {
            MediaMetadataCompat meta = mediaController.a();
            if (meta != null) {
                callback.b(meta);
            }

            PlaybackStateCompat state = mediaController.b();
            if (state != null) {
                callback.c(state);
            }
        }
    }

    public final void clearCallbacks() {
        for (a_2 cb : callbacks) {
            if (cb != null) {
                clearCallback(cb);
            }
        }
    }

    public static void clearCallback(a_2 callback) {
        // A null playback state is the reset signal given to callbacks.
        callback.c(null);
    }

    public class ConnectionCallback extends MediaBrowserCompat.b_2 {
        @Override
        public void a() {
            try {
                // A RemoteException is rethrown unchecked, so the root subscription below is never
                // made.
                mediaController = new MediaControllerCompat(context, mediaBrowser.a_6.O());
                mediaController.e(controllerCallback);

                // Simulate a meta change in order to get the initial state out to all registered callbacks
                controllerCallback.b(mediaController.a());
                controllerCallback.c(mediaController.b());

                // Runs after every callback has received the initial metadata and state.
                MusicServiceHelper.this.onSessionReady(mediaController);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }

            // Subscribe to the root of the service
            MediaBrowserCompat browser = mediaBrowser;
            String parentId = browser.a_6.Q();
            SubscriptionCallback callback = subscriptionCallback;
            // An empty root id throws rather than subscribing.
            if (TextUtils.isEmpty(parentId)) {
                throw new IllegalArgumentException("parentId is empty");
            }
            if (callback == null) {
                throw new IllegalArgumentException("callback is null");
            }
            browser.a_6.P(parentId, null, callback);
        }
    }

    public class ControllerCallback extends a_2 {
        public static void dispatchMetadataChanged(MediaMetadataCompat meta, a_2 cb) {
            cb.b(meta);
        }

        public static void dispatchPlaybackStateChanged(PlaybackStateCompat state, a_2 cb) {
            cb.c(state);
        }

        public static void dispatchExtrasChanged(Bundle extras, a_2 cb) {
            cb.a(extras);
        }

        @Override
        public void a(Bundle extras) {
            for (a_2 cb : callbacks) {
                if (cb != null) {
                    dispatchExtrasChanged(extras, cb);
                }
            }
        }

        @Override
        public void b(MediaMetadataCompat meta) {
            for (a_2 cb : callbacks) {
                if (cb != null) {
                    dispatchMetadataChanged(meta, cb);
                }
            }
        }

        @Override
        public void c(PlaybackStateCompat state) {
            for (a_2 cb : callbacks) {
                if (cb != null) {
                    dispatchPlaybackStateChanged(state, cb);
                }
            }
        }

        @Override
        public void d() {
            // The session is gone: reset every registered callback.
            clearCallbacks();
            // Each callback thus receives a null state twice: once from clearCallbacks, once from
            // this dispatch.
            c(null);
        }
    }

    /**
     * Subclasses may override; the base version does nothing.
     */
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        // Optional
    }

    /**
     * Called once per connection, after the initial state has gone out; the base version does
     * nothing.
     */
    public void onSessionReady(MediaControllerCompat controller) {
        // Optional
    }

    public class SubscriptionCallback extends MediaBrowserCompat.j {
    }
}
