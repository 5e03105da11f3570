/*
 * Runs the app with the large and the small home-screen widget added through Robolectric's widget
 * shadow, and checks what their views show and what their buttons do. Every read goes through
 * widget(id), which idles briefly so queued updates reach the view; name and playIcon read the
 * radio name and the play button's icon resource from it. Button presses go through press, which
 * clicks, idles and calls Host.deliverStarts. The purchase test holds back both providers'
 * broadcastWork executors until the purchase is stored, then drains them before pressing.
 */
package com.cylerex.dailytunes.Widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.testing.Host;
import app.testing.LauncherTest;
import app.testing.WidgetHost;

import com.android.billingclient.api.BillingClient;
import com.cylerex.dailytunes.Activities.ProductsActivity;
import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The large and the small home-screen widget, added while the app runs. */
@Config(shadows = WidgetHost.class)
public class WidgetsTest extends LauncherTest {
    AppWidgetManager widgets;
    /**
     * Widget ids from createWidget, passed to widget() and press().
     */
    int large, small;

    @Before
    public void addWidgets() {
        Host.freshWidgetProviders(app);
        widgets = AppWidgetManager.getInstance(app);
        // Robolectric's createWidget calls the new provider's onReceive itself, without the
        // pending result that Android's delivery gives goAsync, so those two calls' finish fails
        // on their thread once the work is done.
        large = shadowOf(widgets).createWidget(HomeWidgetProvider.class, R.layout.home_widget);
        small = shadowOf(widgets).createWidget(HomeWidgetSmallProvider.class, R.layout.home_widget_small);
    }

    View widget(int id) {
        // The short idle lets queued updates land before getViewFor returns the host's current
        // view.
        idle(Duration.ofMillis(20));
        return shadowOf(widgets).getViewFor(id);
    }

    String name(int id) {
        return ((TextView) widget(id).findViewById(R.id.tv_radio_name)).getText().toString();
    }

    /** The play button's icon; the widget host applies updates from the providers' threads, so it may be between two. */
    int playIcon(int id) {
        android.graphics.drawable.Drawable icon = ((ImageView) widget(id).findViewById(R.id.b_play_radio)).getDrawable();
        // A button with no drawable reads as 0, which matches neither icon, so the waits keep
        // polling.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    /** The system's periodic update of the widgets of a provider. */
    void systemUpdate(Class<?> provider, int id) {
        // Names only the given provider and widget id, as the system's periodic update would.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    @Test
    public void eachWidgetShowsTheLastSelectedRadioOrElseTheFirstFavourite() throws Exception {
        String shown = selected();
        waitFor(() -> shown.equals(name(large)) && shown.equals(name(small)), STEP);

        // Deletes the last-radio preference row with SQL, so the updates must fall back to the
        // first favourite.
        onDb(() -> { Database.getDatabase(app).getOpenHelper().getWritableDatabase().execSQL("DELETE FROM preferences WHERE `key` = 'id_last_radio'"); return null; });
        systemUpdate(HomeWidgetProvider.class, large);
        systemUpdate(HomeWidgetSmallProvider.class, small);
        waitFor(() -> "Morning Coast FM".equals(name(large)) && "Morning Coast FM".equals(name(small)), STEP);
    }

    @Test
    public void withoutTheWidgetProductItsButtonsOpenTheProductsScreen() throws Exception {
        // A click listener shows the provider has bound the buttons.
        waitFor(() -> widget(large).findViewById(R.id.b_play_radio).hasOnClickListeners(), STEP);
        for (int button : new int[]{R.id.b_play_radio, R.id.b_prev_radio, R.id.b_next_radio}) {
            // Clearing before each click makes getNextStartedActivity return this button's
            // activity, not an earlier one.
            shadowOf(app).clearNextStartedActivities();
            waitFor(() -> widget(large).findViewById(button).hasOnClickListeners(), STEP);
            widget(large).findViewById(button).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(ProductsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("widget", started.getStringExtra(main.getString(R.string.key_first_inapp_item)));
        }
        // None of the clicks started playback.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    }

    @Test
    public void playingUpdatesBothWidgetsNameStatusAndPlayIcon() throws Exception {
        // Plays from the app's player screen, so only the app's own updates can change the
        // widgets.
        player.binding.ivPlayControl.performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING, STEP);
        waitFor(() -> playIcon(large) == R.drawable.widget_stop_icon && playIcon(small) == R.drawable.widget_stop_icon, STEP);
        waitFor(() -> ((TextView) widget(large).findViewById(R.id.tv_status_info)).getText().length() > 0, STEP);
        player.binding.layoutPlayControls.ivArrowRight.performClick();
        // After the skip, both widgets and the main screen agree on a name other than current.
        waitFor(() -> !current.equals(name(large)) && name(large).equals(name(small)) && name(large).equals(radioName(main)), STEP);
        player.binding.ivPlayControl.performClick();
        waitFor(() -> playIcon(large) == R.drawable.widget_play_icon && playIcon(small) == R.drawable.widget_play_icon, STEP);
    }

    void press(int widget, int button) throws Exception {
        waitFor(() -> widget(widget).findViewById(button).hasOnClickListeners(), STEP);
        widget(widget).findViewById(button).performClick();
        // The idle comes first so whatever the click started is queued when Host.deliverStarts
        // runs.
        idle(Duration.ofMillis(100));
        Host.deliverStarts(app);
    }

    @Test
    public void theWidgetPurchaseRebindsTheButtonsWhichThenPlayStopAndSkip() throws Exception {
        waitFor(() -> widget(large).findViewById(R.id.b_play_radio).hasOnClickListeners(), STEP);
        shadowOf(main).clickMenuItem(R.id.action_enhancements);
        ProductsActivity products = (ProductsActivity) Host.open(shadowOf(app).getNextStartedActivity());
        waitFor(() -> products.adapter.getItemCount() == 3, STEP);
        // The purchase is stored and sent to the widgets at once; the widgets take it once it is
        // stored, as a device's slower broadcast delivery does, since they read it back then.
        CountDownLatch stored = new CountDownLatch(1);
        // Blocks the executor thread until stored is counted down, or ten seconds pass, so work
        // queued after it cannot run before then.
        Runnable afterStoring = () -> {
            try {
                stored.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        };
        HomeWidgetProvider.broadcastWork.execute(afterStoring);
        HomeWidgetSmallProvider.broadcastWork.execute(afterStoring);
        // Adds the purchase to the owned list and posts it to each connected client's listener on
        // the main looper.
        BillingClient.recordPurchase("widget");
        waitFor(() -> "1".equals(preference("key_inapp_widget")));
        // the app's other store clients may store it before the products screen sends it
        idle(Duration.ofMillis(100));
        // Only now, with the purchase stored, are the executors let go.
        stored.countDown();
        // and the buttons are rebound before they are pressed
        HomeWidgetProvider.broadcastWork.submit(() -> { }).get();
        HomeWidgetSmallProvider.broadcastWork.submit(() -> { }).get();
        idle(Duration.ofMillis(500));

        press(small, R.id.b_play_radio);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING, STEP);
        // the user taps what the widget shows
        waitFor(() -> playIcon(large) == R.drawable.widget_stop_icon, STEP);
        // The large widget stops what the small one started, since both drive the same service.
        press(large, R.id.b_play_radio);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED, STEP);
        waitFor(() -> playIcon(large) == R.drawable.widget_play_icon, STEP);
        // With two favourites, next from current must land on the other one.
        String other = current.equals("Morning Coast FM") ? "Jazz Harbor" : "Morning Coast FM";
        press(large, R.id.b_next_radio);
        waitFor(() -> other.equals(radioName(main)) && other.equals(name(small)), STEP);
        // Previous from the small widget returns to the starting radio, and the large widget
        // follows.
        press(small, R.id.b_prev_radio);
        waitFor(() -> current.equals(radioName(main)) && current.equals(name(large)), STEP);
    }
}
