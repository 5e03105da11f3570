/*
 * Builds the playback notification for the music service. The constructor prepares four reusable
 * actions, whose pending intents reach the media session as media button events, and cancels any
 * existing notifications. buildNotification creates the notification channel on API 26 and later
 * when it is missing, and fills the title and text from the metadata. It then picks buttons from
 * the playback state: pause or play depending on whether it is playing, and previous or next only
 * when the state's action bits include them. The static notificationActive flag is read by the
 * player's screen-off receiver but is not written here.
 */
package app.playback.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import app.util.AppHelpers;

import com.cylerex.dailytunes.Activities.MainActivity;
import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.Service.MusicService;

import java.util.Arrays;

public class PlaybackNotifier {
    /**
     * Static and shared across instances. The screen-off receiver posts playback state to the
     * service only while this is true.
     */
    public static boolean notificationActive = false;

    public final MusicService service;
    public final NotificationManager notificationManager;
    public final NotificationCompat.Action playAction;
    public final NotificationCompat.Action pauseAction;
    public final NotificationCompat.Action nextAction;
    public final NotificationCompat.Action previousAction;

    public PlaybackNotifier(MusicService service) {
        this.service = service;

        notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each action wraps a media button pending intent for one PlaybackStateCompat action, so a
        // tap is delivered to the media session the same way as a media key press.
        playAction = new NotificationCompat.Action(R.drawable.ic_play_arrow, service.getString(R.string.label_play), MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new NotificationCompat.Action(R.drawable.ic_pause, service.getString(R.string.label_pause), MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE));
        nextAction = new NotificationCompat.Action(R.drawable.ic_skip_next, service.getString(R.string.label_next), MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        previousAction = new NotificationCompat.Action(R.drawable.ic_skip_previous, service.getString(R.string.label_previous), MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        // Supprimez toutes les notifications pour que nous recommencions à zéro
        notificationManager.cancelAll();
    }

    /**
     * meta may be null; the title then falls back to the app name and the text to an empty string.
     * state must not be null, because its state and action bits are read straight away.
     */
    public Notification buildNotification(Context context, MediaMetadataCompat meta, PlaybackStateCompat state, MediaSessionCompat.Token token) {
        final boolean isPlaying = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        final MediaDescriptionCompat description = meta == null ? null : meta.getDescription();

        // Notifications need a channel on Android 8.0 (API level 26) and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          final String id = "com.cylerex.dailytunes.channel";

          // The channel is looked up first so it is created only once. An existing channel keeps
          // the settings it was created with, and the settings below apply only on first creation.
          NotificationChannel channel = notificationManager.getNotificationChannel(id);
          if (channel == null) {
              channel = new NotificationChannel(id, "MediaSession", NotificationManager.IMPORTANCE_LOW);
              channel.setDescription("MediaSession and MediaPlayer");
              // Turn on the notification light
              channel.enableLights(true);
              // Notification light color
              channel.setLightColor(Color.RED);
              // Turn on vibration
              channel.enableVibration(true);
              // Set the vibration pattern
              channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
              // Attach notification to notification manager
              notificationManager.createNotificationChannel(channel);
          }
        }

        // The same channel id is passed on every API level; below API 26 NotificationCompat
        // ignores it.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, "com.cylerex.dailytunes.channel");
        notificationBuilder.setColor(AppHelpers.getColorResId(service, "daynight_text"));
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        Intent contentIntent = new Intent(service, MainActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT makes each build cancel the earlier pending intent with this request
        // code and create a new one. SINGLE_TOP reuses MainActivity when it is already on top
        // instead of stacking another copy.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(service, 501, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        notificationBuilder.setContentTitle(description != null ? description.getTitle() : service.getString(R.string.app_name));
        notificationBuilder.setContentText(description != null ? description.getSubtitle() : "");
        // Swiping the notification away sends a stop media button event.
        notificationBuilder.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP));
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

        // MediaStyle is left out on Huawei devices running API 22 or lower
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.MANUFACTURER.toLowerCase().contains("huawei")) {
          // Plain notification without MediaStyle
        } else {
          androidx.media.app.NotificationCompat.MediaStyle styleConfig = new androidx.media.app.NotificationCompat.MediaStyle();
          styleConfig.setMediaSession(token);
          // One compact slot per action added below: play/pause and each skip the state allows.
          long skips = state.getActions() & (PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
          // The indices follow the order in which actions are added below. With both skips
          // allowed, skips has two bits, giving length 3 and {0,1,2}, which is previous,
          // play/pause and next. With only next allowed, the length is 2 and {0,1} is play/pause
          // then next. With no skips, {0} shows play/pause alone.
          styleConfig.setShowActionsInCompactView(Arrays.copyOf(new int[]{0, 1, 2}, 1 + Long.bitCount(skips)));
          // Where the platform shows a cancel button, it also sends a stop event, like the delete
          // intent.
          styleConfig.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP));
          notificationBuilder.setStyle(styleConfig);
        }

        // Previous and next buttons only when the playback state allows those actions
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) notificationBuilder.addAction(previousAction);
        // Pause is shown only for STATE_PLAYING; paused, buffering or any other state shows play.
        // This action sits between the optional skip actions, which the compact indices above rely
        // on.
        notificationBuilder.addAction(isPlaying ? pauseAction : playAction);
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) notificationBuilder.addAction(nextAction);

        return notificationBuilder.build();
    }
}
