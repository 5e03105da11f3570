/*
 * Stands in for the system's media session service inside a Robolectric test process. Shadows
 * register each MediaSession built through the shadowed constructor and each MediaController in
 * static collections keyed by session token. When the current session for a token sets metadata,
 * extras, flags or a queue, the real setter runs first, then the value is stored per token;
 * metadata and extras are also pushed at once into the shadows of controllers with an equal token.
 * Controller-side calls (transport controls, commands, media buttons) find the session by the
 * controller's token and call that session's own callback stub directly, with this process's pid
 * and uid.
 */
package app.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISessionCallback;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's media session service, which Robolectric leaves out: a controller's transport
 * controls, commands and media buttons reach the session's callback, and the session's metadata, extras, flags
 * and queue reach its controllers (and the callbacks of the first two), in this process, the way
 * the system routes them.
 */
@Implements(MediaController.TransportControls.class)
public class SessionRouter {
    /**
     * A later session with an equal token overwrites the earlier entry here, and isCurrent
     * compares against this entry.
     */
    static final Map<MediaSession.Token, MediaSession> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Controllers are only removed by reset; copy-on-write lets controllersOf iterate while a
     * callback constructs another controller.
     */
    static final List<MediaController> CONTROLLERS = new CopyOnWriteArrayList<>();
    /**
     * Last values set by the current session per token: a controller created later starts with the
     * stored metadata and extras, and reads flags and queue on each call.
     */
    static final Map<MediaSession.Token, MediaMetadata> METADATA = new ConcurrentHashMap<>();
    static final Map<MediaSession.Token, Bundle> EXTRAS = new ConcurrentHashMap<>();
    static final Map<MediaSession.Token, Long> FLAGS = new ConcurrentHashMap<>();
    static final Map<MediaSession.Token, List<MediaSession.QueueItem>> QUEUES = new ConcurrentHashMap<>();

    /**
     * Passed as the calling package to each ISessionCallback call, where the system would report
     * the real caller.
     */
    static final String CALLER = "app.testing";

    /**
     * The shadowed TransportControls instance; session() reaches its enclosing MediaController
     * through it.
     */
    @RealObject
    MediaController.TransportControls controls;

    /** Keeps each session that the app creates, by its token. */
    @Implements(MediaSession.class)
    public static class Sessions extends ShadowMediaSession {
        @RealObject
        MediaSession session;

        /**
         * Registers the session once the parent shadow's constructor has run, replacing any
         * session stored under an equal token.
         */
        @Override
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            SESSIONS.put(session.getSessionToken(), session);
        }

        /** Tokens here may be equal for all sessions; a session that a newer one replaced is left alone. */
        boolean isCurrent() {
            // Identity comparison, not equals: only the exact session last stored under its token
            // counts as current.
            return SESSIONS.get(session.getSessionToken()) == session;
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // The @Direct reflector runs the real setter, so the session keeps the value even when
            // it is not current; routing to controllers happens only afterwards.
            reflector(SessionReflector.class, session).setMetadata(metadata);
            if (!isCurrent()) return;
            METADATA.put(session.getSessionToken(), metadata);
            // Each matching controller's shadow gets the value and then its metadata-changed
            // callbacks, as on a real metadata change.
            for (ShadowMediaController controller : controllersOf(session.getSessionToken())) {
                controller.setMetadata(metadata);
                controller.executeOnMetadataChanged(metadata);
            }
        }

        @Implementation
        protected void setExtras(Bundle extras) {
            reflector(SessionReflector.class, session).setExtras(extras);
            if (!isCurrent()) return;
            EXTRAS.put(session.getSessionToken(), extras);
            for (ShadowMediaController controller : controllersOf(session.getSessionToken())) {
                controller.setExtras(extras);
                // Extras callbacks are invoked here directly, once per callback registered on the
                // controller.
                for (MediaController.Callback callback : controller.getCallbacks()) callback.onExtrasChanged(extras);
            }
        }

        @Implementation
        protected void setFlags(int flags) {
            reflector(SessionReflector.class, session).setFlags(flags);
            if (!isCurrent()) return;
            // Widened to long because MediaController.getFlags returns long; controllers are not
            // notified, they read this map on each getFlags call.
            FLAGS.put(session.getSessionToken(), (long) flags);
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> queue) {
            reflector(SessionReflector.class, session).setQueue(queue);
            if (!isCurrent()) return;
            // A copy is stored so later changes to the caller's list do not show through getQueue;
            // a null queue throws NullPointerException in this copy.
            QUEUES.put(session.getSessionToken(), new java.util.ArrayList<>(queue));
        }
    }

    /**
     * Calls the real MediaSession methods past the shadow's overrides, so the setters above do not
     * recurse into themselves.
     */
    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setFlags(int flags);

        @Direct
        void setQueue(List<MediaSession.QueueItem> queue);

        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setExtras(Bundle extras);
    }

    /** Keeps each controller, and gives it what its session has set so far. */
    @Implements(MediaController.class)
    public static class Controllers extends ShadowMediaController {
        @RealObject
        MediaController controller;

        /**
         * Registers the controller and seeds it with the metadata and extras last stored for its
         * token, so a controller created after the session has set them still sees them; a token
         * with nothing stored passes null.
         */
        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            CONTROLLERS.add(controller);
            setMetadata(METADATA.get(token));
            setExtras(EXTRAS.get(token));
        }

        @Implementation
        protected long getFlags() {
            // A token whose current session never set flags reads as 0.
            return FLAGS.getOrDefault(controller.getSessionToken(), 0L);
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            // Null until the current session for this token has set a queue.
            return QUEUES.get(controller.getSessionToken());
        }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver receiver) throws RemoteException {
            // Delivers the command straight to the session's callback stub, so a session must
            // already be registered for the controller's token.
            callbackOf(controller.getSessionToken()).onCommand(CALLER, Process.myPid(), Process.myUid(), command, args, receiver);
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) throws RemoteException {
            // The key event is wrapped in an ACTION_MEDIA_BUTTON intent, the form the session
            // callback takes; the call always reports the event as handled.
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);
            callbackOf(controller.getSessionToken()).onMediaButtonFromController(CALLER, Process.myPid(), Process.myUid(), button);
            return true;
        }
    }

    /**
     * Selects by token equality, so every registered controller built for an equal token is
     * returned; shadows are returned because the routing code calls their setters and callback
     * list.
     */
    static List<ShadowMediaController> controllersOf(MediaSession.Token token) {
        List<ShadowMediaController> shadows = new java.util.ArrayList<>();
        for (MediaController controller : CONTROLLERS) {
            if (token.equals(controller.getSessionToken())) shadows.add(Shadow.extract(controller));
        }
        return shadows;
    }

    /**
     * Empties all six collections so sessions and controllers of one test receive nothing from the
     * next.
     */
    @Resetter
    public static void reset() {
        SESSIONS.clear();
        CONTROLLERS.clear();
        METADATA.clear();
        EXTRAS.clear();
        FLAGS.clear();
        QUEUES.clear();
    }

    /**
     * Reads the session's private mCbStub field, the callback object the session itself listens
     * on, so routed calls take the session's normal callback path.
     */
    static ISessionCallback callbackOf(MediaSession.Token token) {
        return ReflectionHelpers.getField(SESSIONS.get(token), "mCbStub");
    }

    ISessionCallback session() {
        // this$0 is the enclosing MediaController of this TransportControls instance; its token
        // selects the session.
        MediaController controller = ReflectionHelpers.getField(controls, "this$0");
        return callbackOf(controller.getSessionToken());
    }

    /**
     * Each transport control calls the matching ISessionCallback method with this process as
     * caller.
     */
    @Implementation
    protected void play() throws RemoteException {
        session().onPlay(CALLER, Process.myPid(), Process.myUid());
    }

    @Implementation
    protected void pause() throws RemoteException {
        session().onPause(CALLER, Process.myPid(), Process.myUid());
    }

    @Implementation
    protected void skipToNext() throws RemoteException {
        session().onNext(CALLER, Process.myPid(), Process.myUid());
    }

    @Implementation
    protected void skipToPrevious() throws RemoteException {
        session().onPrevious(CALLER, Process.myPid(), Process.myUid());
    }

    @Implementation
    protected void sendCustomAction(String action, Bundle args) throws RemoteException {
        session().onCustomAction(CALLER, Process.myPid(), Process.myUid(), action, args);
    }
}
