package app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.media.MediaBrowserServiceCompat;

import com.cylerex.dailytunes.Service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The host's part that Robolectric leaves out: it binds the app's services when the app asks, and
 * starts the app from its launcher intent.
 */
public class Host {
    /**
     * Every controller that open() builds, oldest first, so stop() can close them newest first.
     * The list is static, so it outlives a test unless stop() clears it.
     */
    static final List<ActivityController<? extends Activity>> ACTIVITIES = new ArrayList<>();

    /** Creates the music service for a test that works it directly, and hands its binder to whoever binds it. */
    public static ServiceController<MusicService> musicService(Application app) {
        // create() runs onCreate, so the service is set up before onBind is asked for its binder.
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        // A bindService for this component then gets this instance's binder rather than a new
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                controller.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return controller;
    }

    /**
     * Starts the app as a user does: builds the activity of the manifest's launcher intent and
     * each activity that the app then starts, binds the services it asks for, and runs the main
     * looper until the activity on top is ready.
     */
    public static Activity start(Application app, Predicate<Activity> ready) throws Exception {
        // Set before the launcher activity is built, so it is in place by the time the app first
        // binds a service.
        System.setProperty("robolectric.bindRealServices", "true");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        // At most 2000 rounds. Each round sleeps 10 ms of real time and advances the main looper
        // by 50 ms, so the wait gives up after about 20 s of real time and 100 s of looper time.
        for (int i = 0; i < 2000; i++) {
            // On the first round, ready may be given null when the package has no launcher intent.
            if (intent != null) top = open(intent);
            if (ready.test(top)) return top;
            // The real sleep lets background threads (network, database) finish before the looper
            // runs the results they posted.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Takes one intent per round, so several activities started together are opened one
            // round after another. It is null when nothing new was started, and top then stays the
            // last opened activity.
            intent = shadowOf(app).getNextStartedActivity();
        }
        throw new AssertionError("the app did not get ready, on top: " + top);
    }

    /** Builds the activity of an intent that the app started, as the system does. */
    public static Activity open(Intent intent) throws Exception {
        // Takes only explicit intents whose component is an Activity subclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        ACTIVITIES.add(controller);
        return controller.get();
    }

    /**
     * Android makes a new instance of a manifest receiver for each broadcast, and hands an
     * explicit broadcast to its own component only; Robolectric keeps one instance of each and
     * matches by filter. This puts the app's widget providers under Android's rules.
     */
    public static void freshWidgetProviders(Application app) {
        // Iterates over a copy, because unregistering changes the registered list.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (!(wrapper.broadcastReceiver instanceof AppWidgetProvider)) continue;
            Class<? extends BroadcastReceiver> type = wrapper.broadcastReceiver.getClass();
            app.unregisterReceiver(wrapper.broadcastReceiver);
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without a component reaches every provider whose filter matches.
                    // An explicit one reaches only the provider it names.
                    if (intent.getComponent() != null && !intent.getComponent().getClassName().equals(type.getName())) return;
                    // A new provider per broadcast, made through its no-argument constructor, so
                    // no field carries over from one broadcast to the next.
                    BroadcastReceiver provider = ReflectionHelpers.callConstructor(type);
                    // The pending result belongs to the registered wrapper, which is what
                    // Robolectric delivers to. Handing it on gives the new provider's goAsync a
                    // result to return.
                    provider.setPendingResult(goAsync());
                    provider.onReceive(context, intent);
                }
            }, wrapper.intentFilter);
        }
    }

    /** Hands each start request that the app made to the service it names, when that service runs. */
    public static void deliverStarts(Application app) {
        // Reads Robolectric's internal fields by name, so these names must match the Robolectric
        // in use.
        Object services = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Map<ComponentName, Object> running = ReflectionHelpers.getField(services, "records");
        // Drains the queue. A request for a service that is not running is dropped, not kept for
        // later.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Object record = running.get(intent.getComponent());
            // Every request gets flags 0 and startId 1.
            if (record != null) ReflectionHelpers.<Service>getField(record, "service").onStartCommand(intent, 0, 1);
        }
    }

    /** Closes the activities that start() opened, last first, as the user leaving the app does. */
    public static void stop() {
        // Each activity goes through pause, then stop, then destroy, newest first.
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) ACTIVITIES.get(i).pause().stop().destroy();
        ACTIVITIES.clear();
        // Runs what the destroys posted before anything is launched again.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
