package app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.alarm.model.Preference;
import app.alarm.repository.PreferenceRepository;

import com.afollestad.materialdialogs.DialogAction;
import com.cylerex.dailytunes.Activities.MainActivity;
import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.Fragments.MainFragment;
import com.cylerex.dailytunes.R;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;

/**
 * Base of the tests that start the app as a user does, with the radio server running: the
 * launcher syncs and opens the main screen on the player page.
 */
public abstract class LauncherTest extends AppTest {
    /**
     * Looper time advanced between checks by the waits that pass it.
     */
    protected static final Duration STEP = Duration.ofMillis(50);
    protected RadioServer server;
    protected MainActivity main;
    protected MainFragment player;
    protected String current;

    /**
     * Which favourite is current depends on whether the screen's first look at the list came
     * before the service had it, so the tests read it from the screen; the last one the screen's
     * queue sync re-adds becomes the service's current radio without being stored as selected.
     */
    @Before
    public void startApp() throws Exception {
        server = new RadioServer();
        launch();
    }

    protected void launch() throws Exception {
        main = (MainActivity) Host.start(app, top -> top instanceof MainActivity && !radioName(top).isEmpty());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // If there are several MainFragments, the last one listed is used.
            if (fragment instanceof MainFragment) player = (MainFragment) fragment;
        }
        // The fragment's browser connects to the service asynchronously, and its controller stays
        // null until then.
        waitFor(() -> player.browser.mediaController != null);
        // the consent question comes once the ads-removal preference is read, unless it is owned
        waitFor(() -> main.getViewModel().timerError.getValue() != null || main.getViewModel().adsRemovalPref.getValue() != null, STEP);
        // Two seconds of looper time so the queue sync and the first loads settle before the
        // page's radio is read as current.
        idle(Duration.ofSeconds(2));
        current = radioName(main);
    }

    /** The user leaves the app and starts it again. */
    protected void relaunch() throws Exception {
        Host.stop();
        // Drops activities the previous run started but nobody opened, so start() begins again at
        // the launcher intent.
        shadowOf(app).clearNextStartedActivities();
        launch();
    }

    @After
    public void stopServer() throws Exception {
        // Runs even when the test fails. The server's port is fixed, so a server left running
        // would keep the next test's server from listening.
        server.close();
    }

    protected static String radioName(android.app.Activity activity) {
        TextView name = activity.findViewById(R.id.vp_radios);
        return name == null ? null : name.getText().toString();
    }

    /**
     * The radio stored as selected, that the heart, the info dialog and the quick alarm act on; the
     * page may show another one after the start (see the note on startApp).
     */
    protected String selected() throws Exception {
        // empty while the start stores it, or while a change of the radios table is read again
        waitFor(() -> main.getViewModel().selectedRadio.getValue() != null);
        return main.getViewModel().selectedRadio.getValue().name;
    }

    protected int state() {
        PlaybackStateCompat state = player.browser.mediaController.getPlaybackState();
        // Before the session sets a state, the controller has none, and this reports STATE_NONE.
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    protected static void idle(Duration duration) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(duration);
    }

    protected void pressInDialog(DialogAction action) {
        main.dialog.getActionButton(action).performClick();
        idle(Duration.ofMillis(100));
    }

    protected String preference(String key) throws Exception {
        return onDb(() -> {
            // The key column is quoted with backticks. A missing row gives null, the same as an
            // unset value.
            try (Cursor c = Database.getDatabase(app).query("SELECT value FROM preferences WHERE `key` = ?", new Object[]{key})) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        });
    }

    protected void setPreference(String key, String value) throws Exception {
        new PreferenceRepository(app).upsertPreference(new Preference(key, value));
        // The upsert completes off the main thread, so this waits until the database shows the new
        // value.
        waitFor(() -> value.equals(preference(key)));
    }
}
