/*
 * Stops media playback when the network counts as metered, by sending a stop media-button intent
 * through MediaButtonReceiver. Whether the network is metered comes from the system, or from the
 * static Wi-Fi flag when the intent sets the USE_CONSTANT extra.
 */
package com.cylerex.dailytunes.Receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.session.MediaButtonReceiver;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Starts false, so if the extra is set and nothing has changed this flag, the network counts
     * as metered and playback stops.
     */
    public static boolean isWifiConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isMetered;
        // With the extra set, the static flag decides instead of the system state: the network
        // counts as metered only while no Wi-Fi is connected.
        boolean isUsingConstant = intent.getBooleanExtra("com.cylerex.dailytunes.EXTRA.USE_CONSTANT", false);
        if (isUsingConstant) {
            isMetered = !isWifiConnected;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            isMetered = connectivityManager.isActiveNetworkMetered();
        }

        if(isMetered) {
            try {
                // If the PendingIntent has been canceled, the exception is swallowed and playback
                // keeps running with no sign of the failure.
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP).send();
            } catch (PendingIntent.CanceledException e) {
                // Ignored
            }
        }
    }
}
