package app.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.network.GzipRequestInterceptor;

import com.android.billingclient.api.BillingClient;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.Receivers.AlarmStartReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.GsonBuilder;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's shared static helpers.
 */
public class AppHelpers {

    /**
     * The next time the given weekday (0 = Monday) reaches hour:minute, strictly in the future,
     * as epoch milliseconds.
     */
    public static long nextAlarmTime(int day, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        // Maps 0 = Monday onto Calendar constants: day 0 gives 1 % 7 + 1 = 2 (MONDAY), and day 6
        // gives 7 % 7 + 1 = 1 (SUNDAY). Setting the weekday stays inside the current week, so cal
        // may now lie in the past.
        cal.set(Calendar.DAY_OF_WEEK, (day + 1) % 7 + 1);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // A time equal to now also counts as past. One push of 7 days always lands in the future,
        // because the set day is less than a week back.
        if (cal.compareTo(now) <= 0) {
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }
        return cal.getTimeInMillis();
    }

    /**
     * Sets the alarm clock that wakes AlarmStartReceiver at the given time with the schedule id.
     * The request code is the schedule id, so AlarmDetails.cancelAlarms finds the same broadcast.
     */
    public static void setAlarmClock(long triggerMillis, int requestCode, Context ctx) {
        Intent intent = new Intent(ctx, AlarmStartReceiver.class);
        intent.putExtra("id_schedule", requestCode);
        // With the same request code this reuses the pending intent and updates its extras, so
        // rescheduling an id replaces the earlier alarm instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerMillis, null), pendingIntent);
    }

    /**
     * The id of the colour resource with the given name, such as "text_color".
     */
    public static int getColorResId(Context ctx, String name) {
        // Returns 0 when no colour of that name exists.
        return ctx.getResources().getIdentifier(name, "color", ctx.getPackageName());
    }

    /**
     * A stream volume as a percentage (0 to 100) of the stream's maximum.
     */
    public static int volumeToPercent(AudioManager am, int volume, int streamType) {
        // For example, volume 7 of a maximum of 15 gives round(46.67) = 47.
        return Math.round(100f * volume / am.getStreamMaxVolume(streamType));
    }

    /**
     * A percentage (0 to 100) as a volume index of the stream, the inverse of volumeToPercent.
     */
    public static int percentToVolume(AudioManager am, int percent, int streamType) {
        // Float division makes the result round rather than truncate: 47 percent of a maximum of
        // 15 gives round(7.05) = 7, undoing volumeToPercent.
        return Math.round(percent * am.getStreamMaxVolume(streamType) / 100f);
    }

    /**
     * Whether a network is connected.
     */
    public static boolean isConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The device's alarm sound, played when the radio stream cannot be.
     */
    public static Uri getAlarmSound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    /**
     * Whether a call is going on, during which the alarm must not sound.
     */
    public static boolean isInCall(Context ctx) {
        int mode = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getMode();
        // MODE_IN_COMMUNICATION also covers calls made through apps, not only phone calls.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * Removes the ringing alarm's notification.
     */
    public static void cancelAlarmNotification(Context ctx) {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(412);
    }

    /**
     * Whether the stream URL is an HLS playlist.
     */
    public static boolean isHls(String url) {
        // Only the path is checked, so a query string does not hide the extension:
        // live.m3u8?token=1 counts as HLS. A URL with no path gives false.
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase().endsWith(".m3u8");
    }

    /**
     * The user agent sent to stream hosts that expect a browser.
     */
    public static String getBrowserUserAgent() {
        return "Mozilla/5.0 (Linux; Android)";
    }

    /**
     * Hands the next value of the live data to the observer once, then stops observing.
     */
    public static <T> void observeOnce(LiveData<T> liveData, Observer<T> observer) {
        liveData.observeForever(new SelfRemovingObserver(liveData, observer));
    }

    /**
     * The radio server's API client, at the address the api_base_url setting gives. With gzip,
     * request bodies are sent compressed. Only the fields marked with Expose go over the wire.
     */
    public static Retrofit createRetrofit(boolean gzip) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (gzip) {
            client.addInterceptor(new GzipRequestInterceptor());
        }
        // Retrofit refuses a base URL whose path does not end in a slash, so api_base_url must end
        // in one.
        return new Retrofit.Builder()
                .baseUrl(application().getString(R.string.api_base_url))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
                .build();
    }

    /**
     * The running application, for helpers that are called without a context.
     */
    static Context application() {
        // Reaches a platform-internal class by reflection; any lookup or call failure surfaces as
        // an IllegalStateException.
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The country whose radios are synced: the one last chosen in the radio lists, else the
     * device's country as an upper-case ISO code: the mobile network's, else the locale's.
     */
    public static String getCountryCode(Context ctx) {
        // The cursor is closed whichever way the block is left. A stored value is returned as is,
        // without the upper-casing below.
        try (Cursor chosen = Database.getDatabase(ctx).query("SELECT value FROM preferences WHERE `key` = ?", new Object[]{"last_country_code"})) {
            if (chosen.moveToFirst()) return chosen.getString(0);
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, or with a code that is not two letters, the locale's
        // country is used, and that may also be empty.
        String code = tm != null ? tm.getNetworkCountryIso() : null;
        if (code == null || code.length() != 2) {
            code = Locale.getDefault().getCountry();
        }
        // Locale.ROOT keeps the upper-casing independent of the device language.
        return code.toUpperCase(Locale.ROOT);
    }

    /**
     * Runs the work once the billing client is connected, connecting it first when needed; a
     * failed connection is reported to onFail when one is given.
     */
    public static void whenBillingReady(Context ctx, BillingClient client, Runnable onReady, ValueCallback onFail) {
        // When the client is already connected, onReady runs at once on the calling thread;
        // otherwise it runs later from the setup listener.
        if (client.isReady()) {
            onReady.run();
        } else {
            client.startConnection(new BillingSetupListener(onReady, onFail, ctx));
        }
    }

    /**
     * Observes the live data while the owner is active, handing only its next value on.
     */
    public static <T> void observeOnce(LifecycleOwner owner, LiveData<T> liveData, Observer<T> observer) {
        // Tied to the owner, so observing also ends when the owner is destroyed, even if no value
        // was handed on.
        liveData.observe(owner, new SelfRemovingLiveObserver(liveData, observer));
    }

    /**
     * The short name of a weekday, 0 being Monday.
     */
    public static String getShortWeekday(int day) {
        // Uses the same index mapping as nextAlarmTime. getShortWeekdays is indexed by Calendar
        // constants from SUNDAY = 1 and leaves element 0 unused, so day 0 reads index 2, Monday.
        return DateFormatSymbols.getInstance().getShortWeekdays()[(day + 1) % 7 + 1];
    }

    /**
     * The user's choice about personalised ads.
     */
    public static ConsentStatus getConsentStatus(Context ctx) {
        return ConsentInformation.getInstance(ctx).getConsentStatus();
    }

    /**
     * A banner request; without consent to personalised ads it asks for non-personalised ones.
     */
    public static AdRequest buildAdRequest(boolean personalized) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!personalized) {
            Bundle extras = new Bundle();
            // Setting the npa extra to 1 asks the ad network for non-personalised ads only.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    /**
     * Sets the ads request configuration, the SDK's defaults, before the SDK starts.
     */
    public static void setAdsRequestConfiguration() {
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
    }

    /**
     * Starts the ads SDK.
     */
    public static void initializeAds(Context ctx) {
        MobileAds.initialize(ctx);
    }

    /**
     * A store product's title without the app name the store appends in brackets.
     */
    public static String stripAppName(String skuTitle) {
        // Removes only a final bracketed group and the spaces before it: "Remove ads (My App)"
        // gives "Remove ads". Nested brackets, or text after the group, leave the title unchanged.
        return skuTitle.replaceAll("\\s*\\([^()]*\\)$", "");
    }

    /**
     * Records a named analytics event.
     */
    public static void logEvent(Context ctx, String event) {
        FirebaseAnalytics.getInstance(ctx).logEvent(event, null);
    }

    /**
     * Records that a radio suggestion was started, and from where.
     */
    public static void logRadioSuggestion(Context ctx, String source) {
        Bundle params = new Bundle();
        params.putString("source", source);
        FirebaseAnalytics.getInstance(ctx).logEvent("suggest_radio", params);
    }

    /**
     * The cast context, or null where casting is not available.
     */
    public static CastContext getCastContext(Context ctx) {
        try {
            // Any exception thrown while getting the shared instance becomes null, so callers must
            // check for null.
            return CastContext.getSharedInstance(ctx);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether a cast session is connected.
     */
    public static boolean isCastConnected(SessionManager sessionManager) {
        CastSession session = sessionManager.getCurrentCastSession();
        return session != null && session.isConnected();
    }

    /**
     * Plays the stream of the metadata on the cast receiver; the callback gets "OK" when it loaded.
     */
    public static void loadOnCast(SessionManager sessionManager, MediaMetadataCompat metadata, Context ctx, ValueCallback callback) {
        RemoteMediaClient client = remoteClient(sessionManager);
        // A missing session or missing metadata is reported as NO_SESSION rather than thrown.
        if (client == null || metadata == null) {
            callback.accept("NO_SESSION");
            return;
        }
        MediaMetadata castMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        castMetadata.putString(MediaMetadata.KEY_TITLE, metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // The media URI becomes the cast content id. The content type is always audio/mpeg and the
        // stream always live, whatever the source format.
        MediaInfo mediaInfo = new MediaInfo.Builder(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("audio/mpeg")
                .setMetadata(castMetadata)
                .build();
        // true starts playback once loaded; any status other than success is reported as FAILED.
        client.load(mediaInfo, true).setResultCallback(result -> callback.accept(result.getStatus().isSuccess() ? "OK" : "FAILED"));
    }

    /**
     * Stops the cast receiver's playback, then calls back.
     */
    public static void stopCast(SessionManager sessionManager, ValueCallback callback) {
        RemoteMediaClient client = remoteClient(sessionManager);
        if (client == null) {
            // With nothing casting there is nothing to stop, so this counts as success.
            callback.accept("OK");
            return;
        }
        client.stop().setResultCallback(result -> callback.accept(result.getStatus().isSuccess() ? "OK" : "FAILED"));
    }

    /**
     * Null when the manager is null or no session is current.
     */
    static RemoteMediaClient remoteClient(SessionManager sessionManager) {
        CastSession session = sessionManager == null ? null : sessionManager.getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }
}
