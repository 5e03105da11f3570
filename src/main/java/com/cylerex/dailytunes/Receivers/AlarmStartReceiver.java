/*
 * Runs when an alarm fires: it queues a job to reschedule the schedule and then brings up the
 * alarm screen. From Android Q on, it posts a high-priority notification instead of starting the
 * screen itself. Its full-screen intent opens AlarmActivity, and its postpone, cancel and
 * swipe-away actions broadcast to AlarmActionsReceiver. On older versions it starts AlarmActivity
 * directly. Both paths pass the schedule id on as the id_schedule extra.
 */
package com.cylerex.dailytunes.Receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.util.AppHelpers;

import com.cylerex.dailytunes.Activities.AlarmActivity;
import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.Service.Alarm.RescheduleScheduleJobService;

public class AlarmStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to schedule id 1 when the intent carries no id_schedule extra.
        int selectedScheduleId = intent.getIntExtra("id_schedule", 1);
        // The whole incoming intent is forwarded, so the reschedule job sees the same extras,
        // id_schedule included.
        RescheduleScheduleJobService.enqueueWork(context, intent);
        // Android 10 limits starting activities from the background, so on Q and later the alarm
        // screen is launched through a full-screen notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent startIntent = new Intent(context, AlarmActivity.class);
            startIntent.putExtra("id_schedule", selectedScheduleId);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every alarm and
            // replaces its extras with the newest schedule id.
            PendingIntent startPendingIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = context.getString(R.string.alarm_notification_channel_id);
            // The user-visible name of the channel.
            CharSequence name = context.getString(R.string.alarm_notification_channel);
            // Always true inside the Q branch; creating a channel whose id already exists does not
            // add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
                // The user-visible description of the channel.
                String description = context.getString(R.string.alarm_notification_channel_description);
                mChannel.setDescription(description);
                // Configure the notification channel.
                mChannel.enableLights(true);
                // Sound is muted on the channel and again on the builder, so the notification
                // itself plays nothing.
                mChannel.setSound(null, null);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            // The notification built here is posted under id 412, the same id that
            // AlarmActionsReceiver cancels when one of its actions arrives.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(context.getString(R.string.alarm_triggered));
            builder.setTicker(context.getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.notification_icon);
            String postponeLabel = context.getString(R.string.alarm_postpone);
            Intent postponeIntent = new Intent();
            postponeIntent.setAction("ACTION.ALARM.POSTPONE");
            postponeIntent.setClass(context, AlarmActionsReceiver.class);
            postponeIntent.putExtra("id_schedule", selectedScheduleId);
            // Postpone, cancel and delete PendingIntents all use request code 0 for the same
            // receiver. Postpone stays separate because its action differs, but cancel and delete
            // match exactly and so resolve to one shared PendingIntent. Only postpone carries the
            // schedule id.
            PendingIntent postponePendingIntent = PendingIntent.getBroadcast(context, 0, postponeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(0, postponeLabel, postponePendingIntent);

            String cancelLabel = context.getString(R.string.cancel);
            Intent cancelIntent = new Intent();
            cancelIntent.setAction("ACTION.ALARM.CANCEL");
            cancelIntent.setClass(context, AlarmActionsReceiver.class);
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(0, cancelLabel, cancelPendingIntent);

            Intent deleteIntent = new Intent();
            deleteIntent.setAction("ACTION.ALARM.CANCEL");
            deleteIntent.setClass(context, AlarmActionsReceiver.class);
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Swiping the notification away sends the same cancel action as the cancel button.
            builder.setDeleteIntent(deletePendingIntent);

            // Set autoCancel
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // The true flag marks the intent as urgent, so the system may open AlarmActivity at
            // once, for example on a locked screen, rather than only showing the notification.
            builder.setFullScreenIntent(startPendingIntent, true);
            builder.setSound(null);
            // The color is looked up by name through AppHelpers and then turned into a color value
            // by ContextCompat.getColor.
            int color = AppHelpers.getColorResId(context, "primary_regular_color");
            builder.setColor(ContextCompat.getColor(context, color));

            // Send the notification.
            mNotificationManager.notify(412, builder.build());
        } else {
            Intent startIntent = new Intent(context, AlarmActivity.class);
            startIntent.putExtra("id_schedule", selectedScheduleId);
            // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TASK
            // with it drops any existing task so the alarm screen starts fresh.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(startIntent);
        }
    }
}
