/*
 * Handles the postpone and cancel buttons of the alarm notification: it removes that notification,
 * queues the job service that matches the intent's action, and then starts BlankActivity.
 */
package com.cylerex.dailytunes.Receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylerex.dailytunes.Activities.BlankActivity;
import com.cylerex.dailytunes.Service.Alarm.AlarmCancelJobService;
import com.cylerex.dailytunes.Service.Alarm.AlarmPostponeJobService;

public class AlarmActionsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 412 is the id AlarmStartReceiver posts its notification under, so this removes the alarm
        // notification.
        nMgr.cancel(412);
        String action = intent.getAction();
        // Any other action queues no job but still dismisses the notification and starts
        // BlankActivity.
        switch (action) {
            case "ACTION.ALARM.CANCEL":
                // Cancel the alarm when action is cancel
                AlarmCancelJobService.enqueueWork(context, new Intent());
                break;
            case "ACTION.ALARM.POSTPONE":
                // Postpone the alarm when action is postpone
                AlarmPostponeJobService.enqueueWork(context, intent);
                break;
        }
        BlankActivity.start(context);
    }
}
