/*
 * Drives the home-screen widgets of one provider class. handleIntent reacts to update broadcasts
 * in one of three ways: it refreshes only the buttons, redraws from media metadata, or loads the
 * last played radio from the database on a worker thread and then redraws. Each redraw builds
 * fresh RemoteViews per widget id, sets the radio name, an optional status line and the play icon,
 * and wires clicks to media-button intents or to app screens depending on hasMediaControls.
 * loadLastRadio writes lastRadio, and updateAllWidgets reads it right after on the same thread.
 */
package app.widget;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.media.session.MediaButtonReceiver;
import androidx.room.RoomSQLiteQuery;

import app.alarm.dao.RadioDaoImpl;
import app.alarm.model.Radio;
import app.alarm.model.RadioCountry;
import app.alarm.repository.RadioRepository;

import com.cylerex.dailytunes.Activities.ProductsActivity;
import com.cylerex.dailytunes.Activities.SplashActivity;
import com.cylerex.dailytunes.R;

import java.util.List;
import java.util.concurrent.Executors;

public class RadioWidget {

    /**
     * Layout inflated for every widget. It must contain tv_radio_name, b_play_radio, b_prev_radio
     * and b_next_radio, plus tv_status_info when showStatus is true.
     */
    public final int layoutId;
    /**
     * Fully qualified class name of the widget provider; combined with this app's package, it
     * lists the widget ids to redraw.
     */
    public final String widgetClassName;
    /**
     * hasMediaControls routes button clicks to the media session instead of the app, and
     * showStatus enables the status line.
     */
    public final boolean hasMediaControls, showStatus;

    /**
     * Set by loadLastRadio. It is null when neither the stored last radio nor any favourite
     * exists.
     */
    public Radio lastRadio;

    /**
     * The argument order is class name, showStatus, layoutId, then hasMediaControls. The two
     * booleans can be swapped without a compile error.
     */
    public RadioWidget(String widgetClassName, boolean showStatus, int layoutId, boolean hasMediaControls) {
        this.widgetClassName = widgetClassName;
        this.showStatus = showStatus;
        this.hasMediaControls = hasMediaControls;
        this.layoutId = layoutId;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one matching
     * PendingIntent and refresh its extras instead of creating new ones.
     */
    public final PendingIntent createAppPendingIntent(Context context) {
        //Create the PendingIntent with the back stack, so the user is able to
        //navigate back through the app
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent appIntent = new Intent(context, ProductsActivity.class);
        appIntent.putExtra(context.getString(R.string.key_first_inapp_item), "widget");
        stackBuilder.addNextIntentWithParentStack(appIntent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens SplashActivity as a launcher entry without a transition animation, again with request
     * code 0 and FLAG_UPDATE_CURRENT.
     */
    public final PendingIntent createLaunchPendingIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setComponent(new ComponentName(context.getPackageName(), SplashActivity.class.getName()));
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * With media controls, the button sends a skip-to-previous media button event. Without them it
     * opens ProductsActivity, as the next and play buttons do.
     */
    public final void bindPrevButton(Context context, RemoteViews views) {
        if (hasMediaControls) {
            views.setOnClickPendingIntent(R.id.b_prev_radio, MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        } else {
            views.setOnClickPendingIntent(R.id.b_prev_radio, createAppPendingIntent(context));
        }
    }

    /**
     * Does blocking database work. updateAllWidgets runs it inside its executor, so it stays off
     * the caller's thread.
     */
    public final void loadLastRadio(Context context) {
        RadioRepository repository = new RadioRepository(context);
        RadioDaoImpl radioDao = (RadioDaoImpl) repository.radioDao;
        // Radio whose id is stored as the last played one in the preferences
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT r.* FROM radios r JOIN preferences p ON r.id=p.value AND p.`key`='id_last_radio'", 0);
        Cursor cursor = radioDao.database.query(query);
        Radio radio;
        try {
            // Column indexes are resolved before the cursor moves, so a result missing any column
            // throws IllegalArgumentException even when it has no rows.
            int idIndex = cursor.getColumnIndexOrThrow("id");
            int idCountryIndex = cursor.getColumnIndexOrThrow("idCountry");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int filterStringIndex = cursor.getColumnIndexOrThrow("filterString");
            int urlLqIndex = cursor.getColumnIndexOrThrow("urlLq");
            int urlHqIndex = cursor.getColumnIndexOrThrow("urlHq");
            int websiteIndex = cursor.getColumnIndexOrThrow("website");
            int isFavouriteIndex = cursor.getColumnIndexOrThrow("isFavourite");
            int isRecommendedIndex = cursor.getColumnIndexOrThrow("isRecommended");
            int recommendedPositionIndex = cursor.getColumnIndexOrThrow("recommendedPosition");
            int isOwnIndex = cursor.getColumnIndexOrThrow("isOwn");
            int favouriteOrderIndex = cursor.getColumnIndexOrThrow("favouriteOrder");
            // Only the first row is read; an empty result leaves radio null for the favourite
            // fallback below.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idIndex);
                // idCountry is nullable and kept as a boxed Long so that a NULL survives.
                Long idCountry = cursor.isNull(idCountryIndex) ? null : Long.valueOf(cursor.getLong(idCountryIndex));
                String name = cursor.getString(nameIndex);
                String urlLq = cursor.getString(urlLqIndex);
                String urlHq = cursor.getString(urlHqIndex);
                String website = cursor.getString(websiteIndex);
                // Booleans are stored as integers, and any nonzero value counts as true.
                boolean isFavourite = cursor.getInt(isFavouriteIndex) != 0;
                boolean isRecommended = cursor.getInt(isRecommendedIndex) != 0;
                int recommendedPosition = cursor.getInt(recommendedPositionIndex);
                boolean isOwn = cursor.getInt(isOwnIndex) != 0;
                int favouriteOrder = cursor.getInt(favouriteOrderIndex);
                radio = new Radio(id, idCountry, name, urlLq, urlHq, website, isFavourite, isRecommended,
                        recommendedPosition, isOwn, favouriteOrder);
                // filterString is not a constructor argument, so it is assigned after the object
                // is built.
                radio.filterString = cursor.getString(filterStringIndex);
            } else {
                radio = null;
            }
        } finally {
            // The cursor is closed and the query released back to Room's pool even if a column
            // lookup throws. The query must not be used after release.
            cursor.close();
            query.release();
        }
        lastRadio = radio;
        // Example: with no id_last_radio row and favourites A and B, lastRadio becomes A. With no
        // favourites it stays null, and the widget shows -.
        List<RadioCountry> favourites = repository.getFavouriteRadios();
        if (lastRadio == null && !favourites.isEmpty()) {
            lastRadio = favourites.get(0).radio;
        }
    }

    /**
     * Mirrors bindPrevButton for the next button, using ACTION_SKIP_TO_NEXT.
     */
    public final void bindNextButton(Context context, RemoteViews views) {
        if (hasMediaControls) {
            views.setOnClickPendingIntent(R.id.b_next_radio, MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        } else {
            views.setOnClickPendingIntent(R.id.b_next_radio, createAppPendingIntent(context));
        }
    }


    /**
     * Ignores any action other than ACTION_APPWIDGET_UPDATE, and any update without extras. The
     * extras choose the path: widgetPurchased true rebinds only the buttons, a media parcelable
     * redraws from its metadata, and anything else reloads the radio from the database.
     */
    public void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                final AppWidgetManager manager = AppWidgetManager.getInstance(context);
                // Lists only the widgets of this provider class, so widgets of the app's other
                // provider classes are not touched.
                final int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), widgetClassName));
                if (extras.getBoolean("widgetPurchased", false)) {
                    for (int widgetId : appWidgetIds) {
                        // Only buttons are set here: the play button when hasMediaControls, plus
                        // prev and next. partiallyUpdateAppWidget merges them into the existing
                        // views, so the shown name and status stay.
                        final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
                        if (hasMediaControls) {
                            views.setImageViewResource(R.id.b_play_radio, R.drawable.widget_playstop);
                            views.setOnClickPendingIntent(R.id.b_play_radio, MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE));
                        }
                        bindPrevButton(context, views);
                        bindNextButton(context, views);
                        manager.partiallyUpdateAppWidget(widgetId, views);
                    }
                } else if (extras.getParcelable("media") != null) {
                    final MediaMetadataCompat media = extras.getParcelable("media");
                    // A missing state key reads as 0, which is PlaybackStateCompat.STATE_NONE and
                    // selects the play/pause toggle.
                    final int mediaState = extras.getInt("state");
                    // The title becomes the radio name, and the artist becomes the status line.
                    updateWidgets(context, manager, appWidgetIds,
                            media != null ? media.getString(MediaMetadataCompat.METADATA_KEY_TITLE) : "-",
                            media != null ? media.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) : "-",
                            mediaState);
                } else {
                    updateAllWidgets(context, manager, appWidgetIds);
                }
            }
        }
    }

    public void updateAllWidgets(final Context context, final AppWidgetManager manager, final int[] appWidgetIds) {
        // A new cached pool runs the work off the calling thread, and the widgets are redrawn from
        // that worker thread once the radio is loaded.
        Executors.newCachedThreadPool().execute(() -> {
            loadLastRadio(context);
            Radio radio = lastRadio;
            // An empty status hides the status line, and STATE_NONE selects the play/pause toggle
            // icon.
            updateWidgets(context, manager, appWidgetIds,
                    radio != null ? radio.getName() : "-",
                    "",
                    PlaybackStateCompat.STATE_NONE);
        });
    }

    /**
     * Each call fully replaces every widget's views through updateAppWidget. That is why all
     * texts, visibilities and click targets, prev and next included, are set again here.
     */
    public final void updateWidgets(final Context context, final AppWidgetManager manager, final int[] widgetIds, final String radioName, final String status, final int playState) {
        for (int widgetId : widgetIds) {
            final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
            // A null or empty name shows -.
            views.setTextViewText(R.id.tv_radio_name, TextUtils.isEmpty(radioName) ? "-" : radioName);
            views.setOnClickPendingIntent(R.id.tv_radio_name, createLaunchPendingIntent(context));

            // When showStatus is false the status view keeps the layout's default. When it is
            // true, an empty status hides it with GONE so it takes no space.
            if (showStatus) {
                if (!TextUtils.isEmpty(status)) {
                    views.setTextViewText(R.id.tv_status_info, status);
                    views.setOnClickPendingIntent(R.id.tv_status_info, createLaunchPendingIntent(context));
                    views.setViewVisibility(R.id.tv_status_info, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.tv_status_info, View.GONE);
                }
            }
            if (hasMediaControls) {
                // STATE_NONE toggles with play/pause, STATE_PLAYING shows stop and sends pause, any
                // other state shows play and sends play.
                if (PlaybackStateCompat.STATE_NONE == playState) {
                    views.setImageViewResource(R.id.b_play_radio, R.drawable.widget_playstop);
                    views.setOnClickPendingIntent(R.id.b_play_radio, MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY_PAUSE));
                } else if (PlaybackStateCompat.STATE_PLAYING == playState) {
                    views.setImageViewResource(R.id.b_play_radio, R.drawable.widget_stop_icon);
                    views.setOnClickPendingIntent(R.id.b_play_radio, MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE));
                } else {
                    views.setImageViewResource(R.id.b_play_radio, R.drawable.widget_play_icon);
                    views.setOnClickPendingIntent(R.id.b_play_radio, MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY));
                }
            } else {
                // Without media controls the icon still follows the state, but every click opens
                // ProductsActivity. Example: STATE_PAUSED gives widget_play_icon, STATE_PLAYING
                // gives widget_stop_icon and STATE_NONE gives widget_playstop.
                int drawable =
                        PlaybackStateCompat.STATE_PLAYING == playState
                                ? R.drawable.widget_stop_icon
                                : PlaybackStateCompat.STATE_NONE == playState
                                ? R.drawable.widget_playstop
                                : R.drawable.widget_play_icon;
                views.setImageViewResource(R.id.b_play_radio, drawable);
                views.setOnClickPendingIntent(R.id.b_play_radio, createAppPendingIntent(context));
            }
            bindPrevButton(context, views);
            bindNextButton(context, views);
            manager.updateAppWidget(widgetId, views);
        }
    }
}
