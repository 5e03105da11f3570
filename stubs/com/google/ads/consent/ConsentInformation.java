package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Stand-in for Google's consent SDK, which the registry does not serve. The user's choice is kept
 * on the device; the user's location is unknown, so consent is always asked; the ad providers come
 * from ad_providers.json beside this class.
 */
public class ConsentInformation {
    private final SharedPreferences store;

    ConsentInformation(Context context) {
        store = context.getApplicationContext().getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    /**
     * A new object each call here, unlike the consent SDK's one shared instance.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(store.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status, String source) {
        store.edit().putString("status", status.name()).putString("source", source).apply();
    }

    /**
     * The location cannot be looked up, so it counts as unknown.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    /**
     * Reports the stored choice to the listener on the main thread.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }

    public List<AdProvider> getAdProviders() {
        List<AdProvider> providers = new ArrayList<>();
        try (InputStream in = ConsentInformation.class.getResourceAsStream("ad_providers.json");
             Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONArray list = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < list.length(); i++) {
                JSONObject provider = list.getJSONObject(i);
                providers.add(new AdProvider(provider.getString("name"), provider.getString("privacy_policy")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("ad_providers.json", e);
        }
        return providers;
    }
}
