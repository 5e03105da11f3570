/*
 * Robolectric tests of the settings screen and of the radio's web page with its mini player. The
 * settings tests open SettingsActivity from the main menu, flip its switches, and check the stored
 * preferences, the main screen's quality flag and the media URI of the session's current item.
 * Other tests relaunch the app with autoplay or Wi-Fi-only stored beforehand. The web page tests
 * open WebViewActivity through the info dialog, then drive the shadow WebView's history and the
 * mini player's buttons through the session's controller.
 */
package com.cylerex.dailytunes.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import app.alarm.model.Radio;
import app.alarm.repository.RadioRepository;
import app.testing.Host;
import app.testing.LauncherTest;

import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The settings screen, and the radio's web page with its mini player. */
public class SettingsAndWebPageTest extends LauncherTest {

    SettingsActivity openSettings() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The settings screen is opened through Host.open on the next started intent, then idled
        // for 500 ms so that its switches show the stored values.
        SettingsActivity settings = (SettingsActivity) Host.open(shadowOf(app).getNextStartedActivity());
        idle(Duration.ofMillis(500));
        return settings;
    }

    String mediaUri() {
        // The URI is read from the media session's metadata, so it reflects the quality the
        // service is actually playing.
        return player.browser.mediaController.getMetadata().getDescription().getMediaUri().toString();
    }

    @Test
    public void theSwitchesStoreAutoplayQualityAndWifiOnlyAndThePlayerFollowsTheQuality() throws Exception {
        SettingsActivity settings = openSettings();
        assertFalse(settings.binding.autoplaySetting.switchView.isChecked());
        assertTrue(settings.binding.qualitySetting.switchView.isChecked());
        assertFalse(settings.binding.wifiOnlySetting.switchView.isChecked());
        // By default autoplay and Wi-Fi-only are off and high quality is on, so the current item
        // uses the hq stream.
        assertTrue(mediaUri().endsWith("/hq.mp3"));

        settings.binding.qualitySetting.switchView.performClick();
        // the main screen re-adds each radio of the service's list that differs from its queue,
        // and that list is read with the quality that the service has when a setting changes
        waitFor(() -> !main.isHighQuality);
        settings.binding.autoplaySetting.switchView.performClick();
        settings.binding.wifiOnlySetting.switchView.performClick();
        // Each switch is stored as a "1" or "0" string preference.
        waitFor(() -> "1".equals(preference("is_autoplay_enabled")) && "0".equals(preference("quality"))
                && "1".equals(preference("is_wifi_only_enabled")));
        // The session's URI changes to the lq stream only after the main screen has re-added the
        // radio, which is why this is polled.
        waitFor(() -> mediaUri().endsWith("/lq.mp3"), STEP);
    }

    @Test
    public void withAutoplayTheRadioPlaysWhenTheAppOpens() throws Exception {
        setPreference("is_autoplay_enabled", "1");
        relaunch();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING, STEP);
        // Autoplay starts playback on launch and shows a toast saying so.
        assertEquals(main.getString(R.string.autoplay_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withWifiOnlyTheRadioDoesNotPlayOnAMobileNetwork() throws Exception {
        setPreference("is_wifi_only_enabled", "1");
        relaunch();
        player.binding.ivPlayControl.performClick();
        // The refusal text is built from two resources, the second filling the first's
        // placeholder.
        String refused = main.getString(R.string.no_connection_wifi, main.getString(R.string.wifi_only));
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), STEP);
        // Playback must not have started after the refusal.
        assertFalse(state() == PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void theAdsRowShowsAndChangesTheConsentAnswer() throws Exception {
        // At launch main.dialog is the consent dialog, and choosing non-personalized here makes
        // the settings row show an unchecked switch.
        main.dialog.findViewById(R.id.tv_action_non_personalized).performClick();
        SettingsActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.binding.personalizedAdsSetting.getVisibility());
        assertFalse(settings.binding.personalizedAdsSetting.switchView.isChecked());
        settings.binding.personalizedAdsSetting.switchView.performClick();
        // Flipping the switch writes the answer straight to ConsentInformation.
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
    }

    WebViewActivity openWebsite() throws Exception {
        // the info dialog shows the selected radio, and none while there is none
        selected();
        player.binding.ivInfo.performClick();
        idle(Duration.ofMillis(100));
        main.dialog.findViewById(R.id.sb_website).performClick();
        WebViewActivity web = (WebViewActivity) Host.open(shadowOf(app).getNextStartedActivity());
        // The mini player can only be used once its controller has connected to the media session.
        waitFor(() -> web.mediaController.mediaController != null, STEP);
        return web;
    }

    String shownAddress(WebViewActivity web) {
        return ((TextView) web.findViewById(R.id.tv_site_url)).getText().toString();
    }

    @Test
    public void theWebPageLoadsTheRadiosSiteShowsItsAddressAndGoesBackAndForward() throws Exception {
        String shown = selected();
        Radio radio = onDb(() -> Database.getDatabase(app).radioDao().findRadio(new RadioRepository(app).getCountryByCode("US").id, shown));
        WebViewActivity web = openWebsite();
        assertEquals(radio.website, shadowOf(web.binding.webView).getLastLoadedUrl());
        assertEquals(radio.website, shownAddress(web));
        // The site path is the website without the test server's origin; for a website ending
        // "/site/x", site is "/site/x" and the page must contain "x".
        String site = radio.website.substring("http://localhost:8321".length());
        assertTrue(server.get(site).contains(site.substring("/site/".length())));
        // the mini player shows the session's radio
        assertEquals(player.browser.mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE), web.binding.radioName.getText().toString());
        // The banner ad is added to the container asynchronously, so it is polled for.
        waitFor(() -> web.binding.adContainer.getChildAt(0) instanceof AdView, STEP);

        // a link on the page opens in the same view (the shadow WebView keeps the history it is given)
        shadowOf(web.binding.webView).pushEntryToHistory(radio.website);
        shadowOf(web.binding.webView).performSuccessfulPageLoadClientCallbacks();
        String other = "http://localhost:8321/site/city-talk";
        // Calling shouldOverrideUrlLoading directly simulates a link tap that the client loads in
        // the same view.
        web.binding.webView.getWebViewClient().shouldOverrideUrlLoading(web.binding.webView, other);
        shadowOf(web.binding.webView).pushEntryToHistory(other);
        idle(Duration.ofMillis(100));
        assertEquals(other, shownAddress(web));
        // Back and forward are menu items, and the shown address follows the WebView's history.
        shadowOf(web).clickMenuItem(R.id.action_back);
        assertEquals(radio.website, shownAddress(web));
        shadowOf(web).clickMenuItem(R.id.action_forward);
        assertEquals(other, shownAddress(web));
    }

    @Test
    public void theWebPagesMiniPlayerPlaysStopsAndSkipsTheRadio() throws Exception {
        WebViewActivity web = openWebsite();
        web.binding.playStopButton.performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING && web.isPlaying, STEP);
        // While the radio plays, the button's content description offers stop.
        assertEquals(main.getString(R.string.accessibility_stop), web.binding.playStopButton.getContentDescription().toString());
        web.binding.playStopButton.performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED && !web.isPlaying, STEP);

        // As on the main screen, next and previous move between the two US radios.
        String other = current.equals("Morning Coast FM") ? "Jazz Harbor" : "Morning Coast FM";
        web.binding.nextButton.performClick();
        waitFor(() -> other.contentEquals(web.binding.radioName.getText()), STEP);
        web.binding.previousButton.performClick();
        waitFor(() -> current.contentEquals(web.binding.radioName.getText()), STEP);
    }

    @Test
    public void aRadioWithoutAWebsiteSaysSo() throws Exception {
        String shown = selected();
        Radio radio = onDb(() -> Database.getDatabase(app).radioDao().findRadio(new RadioRepository(app).getCountryByCode("US").id, shown));
        // The website is set to an empty string and saved, and the view model must see it before
        // the info dialog is opened.
        radio.website = "";
        onDb(() -> { new RadioRepository(app).updateRadio(radio); return null; });
        waitFor(() -> "".equals(main.getViewModel().selectedRadio.getValue().website), STEP);
        player.binding.ivInfo.performClick();
        idle(Duration.ofMillis(100));
        main.dialog.findViewById(R.id.sb_website).performClick();
        // An empty website gives a toast instead of opening the web page.
        assertEquals(main.getString(R.string.website_not_available), ShadowToast.getTextOfLatestToast());
    }
}
