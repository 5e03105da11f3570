/*
 * Keeps the shared static Wi-Fi flag in ConnectivityReceiver in step with system network callbacks
 * for the music service. After each change it broadcasts the intent built by
 * MusicService.createConnectivityIntent, so other code can see the new state.
 */
package app.playback;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.cylerex.dailytunes.Receivers.ConnectivityReceiver;
import com.cylerex.dailytunes.Service.MusicService;

public class MusicNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final MusicService service;

    public MusicNetworkCallback(MusicService service) {
        this.service = service;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        if (service.connectivityManager != null) {
            final NetworkInfo na = service.connectivityManager.getNetworkInfo(network);
            // This branch can only set the flag. A newly available non-Wi-Fi network leaves it as
            // it was, and only onLost clears it.
            if (na != null && na.getType() == ConnectivityManager.TYPE_WIFI && na.isConnected()) {
                ConnectivityReceiver.isWifiConnected = true;
            }
            service.sendBroadcast(MusicService.createConnectivityIntent(service));
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        // Any lost network clears the flag, whatever its type. The broadcast goes out even when
        // the service's connectivityManager is null.
        if (ConnectivityReceiver.isWifiConnected) {
            ConnectivityReceiver.isWifiConnected = false;
        }
        service.sendBroadcast(MusicService.createConnectivityIntent(service));
    }
}
