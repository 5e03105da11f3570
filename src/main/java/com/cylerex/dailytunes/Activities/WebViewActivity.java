/*
 * Shows a radio's website in an embedded WebView above a compact player bar and an optional ad
 * banner. Links open inside the same WebView. Each page start pushes its URL into the ViewModel's
 * pageUrl, whose observer writes it to the URL label. The player buttons drive the music service
 * through MusicServiceHelper, and MediaCallback keeps the radio name and play/pause icon in step
 * with the session. Ads are added or hidden by observing adsRemovalPref, and WebView history is
 * kept across recreation through saved instance state.
 */
package com.cylerex.dailytunes.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.lifecycle.ViewModelProvider;
import app.util.AppHelpers;

import com.google.android.gms.ads.AdView;

import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.Service.MusicService;
import app.databinding.PlayerBinding;
import app.playback.session.MusicServiceHelper;
import app.util.ViewUtils;
import app.viewmodel.AdsViewModel;
import com.google.ads.consent.ConsentStatus;

import es.dmoral.toasty.Toasty;

/**
 * Activity with embedded web view.
 * It's used to show website of radio.
 */
public class WebViewActivity extends AppCompatActivity {

    public PlayerBinding binding;
    /**
     * Its onStart and onStop are called from the matching activity callbacks.
     */
    public MusicServiceHelper mediaController;
    /**
     * Set only by MediaCallback.onPlaybackStateChanged; the play/stop button reads it to choose
     * between pause and play.
     */
    public boolean isPlaying;
    /**
     * The last toast shown, kept so the next one can cancel it.
     */
    public Toast toast;
    public AdsViewModel viewModel;

    /**
     * Shows toast message
     * @param message String to be shown in toast
     */
    public void showToast(String message) {
        // Cancelling the previous toast keeps quick repeated errors from queueing up behind each
        // other.
        if(toast != null) {
            toast.cancel();
        }
        toast = Toasty.error(this, message);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MainTheme_Blue);

        /*
            Binding, fails with the id of the first missing view
         */
        View view = getLayoutInflater().inflate(R.layout.activity_webview, null, false);
        // As on the alarm list screen, missingId is advanced before each lookup, so the thrown
        // message names the first view that is not found. All six views must exist for the binding
        // to be built.
        int missingId = R.id.iv_next;
        ImageView ivNext = view.findViewById(R.id.iv_next);
        if (ivNext != null) {
            missingId = R.id.iv_playstop;
            ImageView ivPlaystop = view.findViewById(R.id.iv_playstop);
            if (ivPlaystop != null) {
                missingId = R.id.iv_previous;
                ImageView ivPrevious = view.findViewById(R.id.iv_previous);
                if (ivPrevious != null) {
                    missingId = R.id.ll_ad_layout;
                    LinearLayout llAdLayout = view.findViewById(R.id.ll_ad_layout);
                    if (llAdLayout != null) {
                        missingId = R.id.tv_radio_name;
                        TextView tvRadioName = view.findViewById(R.id.tv_radio_name);
                        if (tvRadioName != null) {
                            missingId = R.id.wv_site;
                            WebView wvSite = view.findViewById(R.id.wv_site);
                            if (wvSite != null) {
                                binding = new PlayerBinding((ConstraintLayout) view, ivPrevious, ivPlaystop, ivNext,
                                        llAdLayout, tvRadioName, wvSite);
                            }
                        }
                    }
                }
            }
        }
        if (binding == null) {
            String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        setContentView(binding.rootView);

        /*
            Setup media controller
         */
        mediaController = new MusicServiceHelper(this, MusicService.class);
        // The callback is registered in onCreate, before onStart forwards to the helper.
        mediaController.registerCallback(new MediaCallback());

        /*
            Setup toolbar
         */
        Toolbar toolbar = findViewById(R.id.t_main_toolbar);
        toolbar.setLogo(R.drawable.ic_clear_white);
        // A click on the toolbar's second child closes the screen.
        toolbar.getChildAt(1).setOnClickListener(v -> finish());
        toolbar.setFocusable(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ViewUtils.applyWindowStyle(getWindow(), getApplicationContext());

        /*
            Next/playstop/prev button setup.
         */
        binding.previousButton.setOnClickListener(v -> {
            // An IllegalStateException from the transport controls is swallowed, so the tap then
            // does nothing.
            try {
                mediaController.getTransportControls().skipToPrevious();
            } catch(IllegalStateException ignored) {}
        });
        binding.playStopButton.setOnClickListener(v -> {
            // Without a connection no transport call is made and the no_connection message is
            // shown instead.
            if (AppHelpers.isConnected(this)) {
                try {
                    // isPlaying comes from the last playback state, so the same button pauses
                    // while playing and starts playback otherwise.
                    if (isPlaying) {
                        mediaController.getTransportControls().pause();
                    } else {
                        mediaController.getTransportControls().play();
                    }
                } catch(IllegalStateException ignored) {}
            } else {
                showToast(getString(R.string.no_connection));
            }
        });
        binding.nextButton.setOnClickListener(v -> {
            try {
                mediaController.getTransportControls().skipToNext();
            } catch(IllegalStateException ignored) {}
        });

        /*
            Listen to changes of URL
         */
        getViewModel().pageUrl.observe(this, s -> {
            TextView tvUrl = findViewById(R.id.tv_site_url);
            tvUrl.setText(s);
        });

        /*
            Webview settings
         */
        binding.webView.setWebViewClient(new PageWebClient());

        // JavaScript and DOM storage are enabled for the loaded sites. The mixed-content mode lets
        // an HTTPS page load HTTP resources.
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setAppCacheEnabled(true);
        binding.webView.getSettings().setLoadsImagesAutomatically(true);
        binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        binding.webView.getSettings().setJavaScriptEnabled(true);

        binding.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        /*
            Display radio name and load its website
         */
        if(savedInstanceState == null) {
            String radioName = getIntent().getStringExtra("extra_radio_name");
            // The intent name is written only when the label is empty and the extra is not, so a
            // title already set by onMetadataChanged is not replaced.
            if (TextUtils.isEmpty(binding.radioName.getText())&& !TextUtils.isEmpty(radioName)) {
                binding.radioName.setText(radioName);
            }

            String url = getIntent().getStringExtra("extra_url");
            getViewModel().pageUrl.setValue(url);
            binding.webView.loadUrl(url);
        }

        getViewModel().adsRemovalPref.observe(this, status -> {
            // A null preference means ads are not removed: ads are initialised, and a banner sized
            // by ViewUtils is added and loaded. Any other value hides the container.
            if(status == null) {
                AppHelpers.setAdsRequestConfiguration();
                AppHelpers.initializeAds(this);

                binding.adContainer.setVisibility(View.VISIBLE);

                AdView adView = new AdView(this);
                adView.setAdSize(ViewUtils.getAdSize(this));
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                binding.adContainer.addView(adView);
                // The request is personalised only when the stored consent status equals
                // PERSONALIZED.
                adView.loadAd(AppHelpers.buildAdRequest(AppHelpers.getConsentStatus(this).equals(ConsentStatus.PERSONALIZED)));
            } else {
                binding.adContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // binding exists here because onCreate runs before onRestoreInstanceState.
        binding.webView.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        binding.webView.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mediaController.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mediaController.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and refreshes the URL label. Only when
        // there is no history does it fall through to the default back handling.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
            TextView tvUrl = findViewById(R.id.tv_site_url);
            tvUrl.setText(binding.webView.getUrl());
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case R.id.action_back:
                // Unlike the back key, this item never leaves the screen; with no history it does
                // nothing.
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack();
                    TextView tvUrl = findViewById(R.id.tv_site_url);
                    tvUrl.setText(binding.webView.getUrl());
                }
                return true;
            case R.id.action_forward:
                if(binding.webView.canGoForward()) {
                    binding.webView.goForward();
                    TextView tvUrl = findViewById(R.id.tv_site_url);
                    tvUrl.setText(binding.webView.getUrl());
                }
                return true;
            case R.id.action_reload:
                binding.webView.reload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class PageWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, and returning true marks the load as
            // handled here, so navigation stays inside the activity.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each started page load updates pageUrl and so the URL label.
            getViewModel().pageUrl.setValue(url);
            super.onPageStarted(view, url, favicon);
        }
    }

    public class MediaCallback extends MediaControllerCompat.Callback {

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata is skipped; otherwise the title key is shown as the radio name.
            if (metadata != null && binding != null) {
                binding.radioName.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Only STATE_PLAYING counts as playing; a null, buffering or paused state gives false.
            isPlaying = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;

            // The tag is set only on the first call, marking that the initial icon has been
            // chosen; later calls leave it unchanged.
            if (binding.playStopButton.getTag() == null) {
                binding.playStopButton.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
                binding.playStopButton.setTag(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
            }
            // STATE_NONE leaves the icon and description as they were, while a null state falls
            // through and shows play. For example, STATE_PAUSED gives isPlaying false, so the play
            // icon and the accessibility_play description are set.
            if(state == null || state.getState() != PlaybackStateCompat.STATE_NONE) {
                if (isPlaying) {
                    binding.playStopButton.setImageResource(R.drawable.ic_pause);
                    binding.playStopButton.setContentDescription(getString(R.string.accessibility_stop));
                } else {
                    binding.playStopButton.setImageResource(R.drawable.ic_play_arrow);
                    binding.playStopButton.setContentDescription(getString(R.string.accessibility_play));
                }
            }
        }
    }

    public final AdsViewModel getViewModel() {
        // Created on first use and cached; it is called from onCreate and from PageWebClient.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(AdsViewModel.class);
        }
        return viewModel;
    }
}
