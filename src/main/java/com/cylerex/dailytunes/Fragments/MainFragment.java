/*
 * Builds the main player screen by binding the layout's views by hand, connecting a media browser
 * to MusicService and showing session state, the selected radio, favourites, the next alarm, the
 * sleep timer and the volume. Data arrives two ways: LiveData from the activity-scoped
 * MainViewModel, observed with the view lifecycle, and MediaCallback, which gets metadata,
 * playback state and error extras from the session. Clicks go out either as transport commands on
 * the browser or as calls into MainActivity, which holds dialogs and toasts. The binding lives
 * from onCreateView to onDestroyView, the browser is created in onViewCreated and started and
 * stopped in onStart and onStop, and the volume observer lives from onResume to onPause.
 */
package com.cylerex.dailytunes.Fragments;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import app.util.AppHelpers;

import com.afollestad.materialdialogs.MaterialDialog;

import app.alarm.model.Radio;
import app.common.core.databinding.FragmentMainBinding;
import app.databinding.TitleBinding;
import app.dialog.DayNightTheme;
import app.dialog.RatingDialog;
import app.fragment.BaseFragment;
import app.fragment.VolumeObserver;
import app.fragment.VolumeSeekListener;
import app.playback.session.MusicServiceHelper;
import app.util.ViewUtils;
import app.viewmodel.MainViewModel;

import com.cylerex.dailytunes.Activities.MainActivity;
import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.Service.MusicService;
import com.cylerex.dailytunes.UI.SettingBasic;
import com.github.zagum.switchicon.SwitchIconView;
import com.rengwuxian.materialedittext.MaterialEditText;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * BaseFragment's activity field is cast to MainActivity throughout, so this fragment needs
 * MainActivity as its host.
 */
public class MainFragment extends BaseFragment {

    // Stream addresses may be wrapped by this proxy prefix.
    private static final String STREAM_PROXY_PREFIX = "http://relay.example/radio?url=";

    /**
     * Set in onCreateView and cleared in onDestroyView, so callbacks that can fire after the view
     * is gone must check it for null.
     */
    public FragmentMainBinding binding;
    /**
     * Created in onViewCreated; onStart and onStop forward to it, and the click handlers send
     * transport commands through it.
     */
    public MusicServiceHelper browser;
    /**
     * Mirrors the last state reported to MediaCallback; onPlayPauseClicked uses it to choose
     * between pause and play.
     */
    public boolean        isPlaying;
    /**
     * Non-null only from onResume to onPause, while it is registered with the content resolver.
     */
    public ContentObserver settingsObserver;
    /**
     * Cached by getViewModel; read it through that method, since the field stays null until
     * getViewModel first runs with an attached activity.
     */
    public MainViewModel viewModel;

    /**
     * Static form of getViewModel, so it gets the same lazy creation.
     */
    public static MainViewModel viewModelOf(MainFragment fragment) {
        return fragment.getViewModel();
    }

    /**
     * Swaps the play icon only when the wanted drawable differs from the resource id kept in the
     * view tag, and starts it if it is animatable, so a repeated state does not restart the
     * animation. isPaused true selects animation_play_to_stop, and the playback callback passes
     * true while playing. The tag must already hold an Integer, which onPlaybackStateChanged sets
     * on the first state.
     */
    public static void setPlayIconState(
            MainFragment fragment,
            boolean isPaused) {
        final int resId = isPaused
                ? R.drawable.animation_play_to_stop
                : R.drawable.animation_stop_to_play;

        if (((Integer) fragment.binding.ivPlayControlIcon.getTag())
                .intValue() != resId) {
            fragment.binding.ivPlayControlIcon.setImageResource(resId);
            fragment.binding.ivPlayControlIcon.setTag(resId);
            Drawable d = fragment.binding.ivPlayControlIcon.getDrawable();
            if (d instanceof Animatable) {
                ((Animatable) d).start();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                  final ViewGroup container,
                  final Bundle savedInstanceState) {
        // Each lookup stores its id in missingId before the null check, so a break out of the
        // labelled block reports the exact view the layout lacks.
        final View view = inflater.inflate(R.layout.fragment_main, container, false);
        int missingId;
        missing: {
            missingId = R.id.iv_frequency;
            ImageView ivFrequency = view.findViewById(missingId);
            if (ivFrequency == null) { break missing; }
            missingId = R.id.iv_heart;
            ImageView ivHeart = view.findViewById(missingId);
            if (ivHeart == null) { break missing; }
            missingId = R.id.iv_info;
            ImageView ivInfo = view.findViewById(missingId);
            if (ivInfo == null) { break missing; }
            missingId = R.id.iv_main_controls_background;
            ImageView ivMainControlsBackground = view.findViewById(missingId);
            if (ivMainControlsBackground == null) { break missing; }
            missingId = R.id.iv_play_control;
            ImageView ivPlayControl = view.findViewById(missingId);
            if (ivPlayControl == null) { break missing; }
            missingId = R.id.iv_play_control_icon;
            ImageView ivPlayControlIcon = view.findViewById(missingId);
            if (ivPlayControlIcon == null) { break missing; }
            missingId = R.id.layout_play_controls;
            View layoutPlayControls = view.findViewById(missingId);
            if (layoutPlayControls == null) { break missing; }

            // The play controls are an included layout with their own binding.
            int missingTitleId;
            // Breaking this inner block reports missingTitleId from the included layout's
            // resources; breaks to missing from inside it still report missingId.
            titleMissing: {
                missingTitleId = R.id.iv_arrow_left;
                ImageView ivArrowLeft = layoutPlayControls.findViewById(missingTitleId);
                if (ivArrowLeft == null) { break titleMissing; }
                missingTitleId = R.id.iv_arrow_right;
                ImageView ivArrowRight = layoutPlayControls.findViewById(missingTitleId);
                if (ivArrowRight == null) { break titleMissing; }
                missingTitleId = R.id.tv_status_info;
                TextView tvStatusInfo = layoutPlayControls.findViewById(missingTitleId);
                if (tvStatusInfo == null) { break titleMissing; }
                missingTitleId = R.id.vp_radios;
                TextView vpRadios = layoutPlayControls.findViewById(missingTitleId);
                if (vpRadios == null) { break titleMissing; }
                TitleBinding titleBinding = new TitleBinding((ConstraintLayout) layoutPlayControls,
                        ivArrowLeft, ivArrowRight, tvStatusInfo, vpRadios);

                // The guideline is not null-checked, so the binding may hold null for it.
                Guideline mainGuideline = view.findViewById(R.id.main_guideline);
                missingId = R.id.sb_volume_component;
                SeekBar sbVolumeComponent = view.findViewById(missingId);
                if (sbVolumeComponent == null) { break missing; }
                missingId = R.id.siv_alarm;
                SwitchIconView sivAlarm = view.findViewById(missingId);
                if (sivAlarm == null) { break missing; }
                missingId = R.id.siv_timer;
                SwitchIconView sivTimer = view.findViewById(missingId);
                if (sivTimer == null) { break missing; }
                missingId = R.id.tv_alarm_text;
                TextView tvAlarmText = view.findViewById(missingId);
                if (tvAlarmText == null) { break missing; }
                missingId = R.id.tv_timer_text;
                TextView tvTimerText = view.findViewById(missingId);
                if (tvTimerText == null) { break missing; }

                // Success path: stores the binding and returns its root, so neither throw below is
                // reached.
                return (binding = new FragmentMainBinding((ConstraintLayout) view,
                        ivFrequency, ivHeart, ivInfo, ivMainControlsBackground, ivPlayControl,
                        ivPlayControlIcon, titleBinding, mainGuideline, sbVolumeComponent, sivAlarm,
                        sivTimer, tvAlarmText, tvTimerText)).root;
            }
            String resourceName = layoutPlayControls.getResources().getResourceName(missingTitleId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops all view references; onMetadataChanged checks for this null because session
        // callbacks can outlive the view.
        binding = null;
    }

    /**
     * Shows the sleep timer dialog, or asks to cancel the running timer.
     *
     * @param v The View.
     */
    public void onTimerClicked(View v) {
        // A remaining countdown above zero means a sleep timer is running, so the user is asked to
        // cancel it; zero or a null value opens the minutes picker instead.
        final MainActivity mainActivity = (MainActivity) activity;
        MainViewModel activityViewModel = mainActivity.getViewModel();
        if (activityViewModel.shutdownCountdown.getValue() != null
                && activityViewModel.shutdownCountdown.getValue().longValue() > 0L) {
            MaterialDialog.Builder builder = new DayNightTheme(mainActivity);
            builder.title(R.string.cancel_timer_question);
            builder.content(R.string.cancel_timer_confirmation);
            builder.positiveText(R.string.cancel_timer);
            MaterialDialog.Builder dialogBuilder = builder.negativeText(R.string.back);
            dialogBuilder.onPositive((dialog, which) -> mainActivity.cancelTimer(dialog, which));
            dialogBuilder.onNegative(MainActivity::dismissDialog);
            // The dialog is stored in MainActivity.dialog, the same field every dialog in this
            // fragment uses, before prepareDialog gets it.
            ViewUtils.prepareDialog(mainActivity.dialog = dialogBuilder.build());
        } else {
            View dialogView = LayoutInflater.from(mainActivity)
                    .inflate(R.layout.dialog_timer_picker, null);
            final MaterialEditText minutesInput = dialogView.findViewById(R.id.met_shutdown_min);
            // Prefills the last chosen minutes; zero or less leaves the field empty.
            int minutes = mainActivity.lastTimerMinutes;
            if (minutes > 0) {
                minutesInput.setText(String.valueOf(minutes));
            }
            minutesInput.setOnEditorActionListener((textView, actionId, event) ->
                    mainActivity.onShutdownEditorAction(minutesInput, textView, actionId, event));
            TextView label = dialogView.findViewById(R.id.tv_shutdown_label);
            TextView minutesLabel = dialogView.findViewById(R.id.tv_shutdown_min);
            // Both labels share one listener that also gets the minutes field.
            View.OnClickListener listener = clicked -> mainActivity.onShutdownLabelClicked(minutesInput, clicked);
            minutesLabel.setOnClickListener(listener);
            label.setOnClickListener(listener);
            MaterialDialog.Builder builder = new DayNightTheme(mainActivity);
            builder.title(R.string.shutdown_dialog_title);
            builder.customView(dialogView, true);
            builder.positiveText(R.string.ok);
            MaterialDialog.Builder dialogBuilder = builder.negativeText(R.string.cancel);
            MainViewModel shutdownViewModel = mainActivity.getViewModel();
            // OK is routed straight to MainViewModel.setShutdownTimer as the positive callback.
            dialogBuilder.onPositive(shutdownViewModel::setShutdownTimer);
            dialogBuilder.onNegative(MainActivity::dismissDialog);
            dialogBuilder.showListener(dialog -> mainActivity.onShutdownDialogDismissed(minutesInput, dialog));
            ViewUtils.prepareDialog(mainActivity.dialog = dialogBuilder.build());
        }
    }


    /**
     * Calls onAlarmClicked.
     *
     * @param v The View.
     */
    public void onAlarmClicked(View v) {
        ((MainActivity) activity).startAlarmSetup();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // The toolbar is set up now and again each time the activity reports a player page change.
        setupToolbar();
        ((MainActivity) activity).onPlayerPageSelected = changed -> setupToolbar();

        (browser = new MusicBrowser(getContext())).registerCallback(new MediaCallback());

        binding.ivFrequency.setVisibility(View.VISIBLE);
        // A marquee-ellipsized TextView scrolls only while selected.
        binding.layoutPlayControls.tvStatusInfo.setSelected(true);

        // Favourite icon observer.
        getViewModel().selectedRadio.observe(getViewLifecycleOwner(),
                this::updateFavourite);

        // Arrow visibility observer.
        getViewModel().favouriteRadios.observe(getViewLifecycleOwner(), mps -> {
            // The arrows show only with two or more favourites; INVISIBLE rather than GONE keeps
            // their space so the layout does not shift.
            if (mps != null && mps.size() > 1) {
                binding.layoutPlayControls.ivArrowLeft.setVisibility(View.VISIBLE);
                binding.layoutPlayControls.ivArrowRight.setVisibility(View.VISIBLE);
            } else {
                binding.layoutPlayControls.ivArrowLeft.setVisibility(View.INVISIBLE);
                binding.layoutPlayControls.ivArrowRight.setVisibility(View.INVISIBLE);
            }
        });

        // Defaults shown before the first nextAlarm value arrives.
        binding.tvAlarmText.setText(R.string.no_time);
        binding.sivAlarm.setIconEnabled(false);
        getViewModel().nextAlarm.observe(getViewLifecycleOwner(), cal -> {
            // A null calendar means no alarm. Otherwise the label uses the default locale's short
            // weekday and 24-hour time, for example a weekday abbreviation, a comma and 07:30.
            boolean isAlarmEnabled = cal != null;
            binding.sivAlarm.setIconEnabled(isAlarmEnabled);
            String timeLabel = isAlarmEnabled
                    ? new SimpleDateFormat("E, HH:mm").format(cal.getTime())
                    : getString(R.string.no_time);
            binding.tvAlarmText.setText(timeLabel);
        });

        // Sleep timer observer.
        getViewModel().shutdownCountdown.observe(getViewLifecycleOwner(),
                                           this::updateCountdown);

        // The bar's changes go out through VolumeSeekListener, and volumeLevel pushes the current
        // level back into the bar.
        binding.sbVolumeComponent.setOnSeekBarChangeListener(new VolumeSeekListener(this));
        getViewModel().volumeLevel.observe(getViewLifecycleOwner(),
                                     volume -> binding.sbVolumeComponent.setProgress(volume));

        // Listen for rate me events.
        getViewModel().rateMeDialog.observe(getViewLifecycleOwner(),
                                      this::showRateDialog);

        // The play background and its icon both toggle playback; both alarm views and both timer
        // views share one handler each.
        binding.ivPlayControl.setOnClickListener(this::onPlayPauseClicked);
        binding.ivPlayControlIcon.setOnClickListener(this::onPlayPauseClicked);
        binding.layoutPlayControls.ivArrowLeft.setOnClickListener(this::onPreviousClicked);
        binding.layoutPlayControls.ivArrowRight.setOnClickListener(this::onNextClicked);
        binding.ivInfo.setOnClickListener(this::showRadioInfo);
        binding.sivAlarm.setOnClickListener(this::onAlarmClicked);
        binding.tvAlarmText.setOnClickListener(this::onAlarmClicked);
        binding.sivTimer.setOnClickListener(this::onTimerClicked);
        binding.tvTimerText.setOnClickListener(this::onTimerClicked);
    }

    public final MainViewModel getViewModel() {
        // The view model is created lazily and stays null while getActivity() returns null, so callers
        // before that point receive null.
        if (viewModel == null && getActivity() != null) {
            // Scoped to the activity, so the same instance outlives view re-creation and is the
            // one any ViewModelProvider on that activity returns.
            viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        }
        return viewModel;
    }

    /**
     * Observer callback dealing with displaying the "Rate me"
     * dialog.
     *
     * @param showDialog Should the <i>Rate me</i> dialog be displayed?
     */
    public void showRateDialog(Boolean showDialog) {
        // isRateShown limits the dialog to once per view-model instance, even if the LiveData
        // emits true again.
        if (showDialog) {
            final MainActivity mainActivity = (MainActivity) activity;
            MainViewModel activityViewModel = mainActivity.viewModel;
            if (!activityViewModel.isRateShown) {
                activityViewModel.isRateShown = true;
                RatingDialog rateDialog = new RatingDialog(mainActivity);
                mainActivity.rateDialog = rateDialog;
                // The RatingDialog's view fields are filled from its own layout before its builder
                // is attached, so they are set when the dialog is built.
                View view = LayoutInflater.from(rateDialog.context)
                        .inflate(R.layout.dialog_rate_me, null);
                rateDialog.star1 = view.findViewById(R.id.iv_star1);
                rateDialog.star2 = view.findViewById(R.id.iv_star2);
                rateDialog.star3 = view.findViewById(R.id.iv_star3);
                rateDialog.star4 = view.findViewById(R.id.iv_star4);
                rateDialog.star5 = view.findViewById(R.id.iv_star5);
                rateDialog.actionButton = view.findViewById(R.id.b_action);
                rateDialog.titleView = view.findViewById(R.id.tv_rateme_title);
                rateDialog.messageView = view.findViewById(R.id.tv_rateme_desc);
                rateDialog.headerImage = view.findViewById(R.id.iv_badge);
                MaterialDialog.Builder builder = new DayNightTheme(rateDialog.context);
                builder.customView(view, true);
                builder.positiveText(R.string.close);
                builder.neutralText(R.string.close_forever);
                int color = ContextCompat.getColor(rateDialog.context, R.color.daynight_title_text);
                builder.neutralColor(color);
                rateDialog.themeBuilder = builder;
                // Close forever and plain close go to separate MainActivity handlers.
                rateDialog.themeBuilder.onNeutral((dialog, which) -> mainActivity.onRateCloseForever(dialog, which));
                rateDialog.themeBuilder.onPositive((dialog, which) -> mainActivity.onRateClose(dialog, which));
                ViewUtils.prepareDialog(mainActivity.dialog = rateDialog.themeBuilder.build());
            }
        }
    }

    // EVENT HANDLERS
    /** Shows a dialog with information about the selected radio.
     *
     * @param v The view being clicked.
     */
    public final void showRadioInfo(View v) {
        final MainActivity mainActivity = (MainActivity) activity;
        final Radio selectedRadio = mainActivity.getViewModel().selectedRadio.getValue() != null
                ? mainActivity.getViewModel().selectedRadio.getValue()
                : null;
        // Nothing happens when no radio is selected.
        if (selectedRadio != null) {
            MaterialDialog.Builder builder = new DayNightTheme(mainActivity);
            builder.title(selectedRadio.name);
            builder.customView(LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_radio_info, null),
                      true);
            builder.positiveText(R.string.close);
            builder.onPositive(MainActivity::dismissDialog);
            // Auto-dismiss is off so tapping a row does not close the dialog; Close dismisses
            // through MainActivity.dismissDialog.
            builder.autoDismiss(false);

            // The rows are looked up on the built dialog, which holds the inflated custom view.
            SettingBasic website = (SettingBasic) (mainActivity.dialog = builder.build()).findViewById(R.id.sb_website);
            SettingBasic url = (SettingBasic) mainActivity.dialog.findViewById(R.id.sb_url);
            SettingBasic contactUs = (SettingBasic) mainActivity.dialog.findViewById(R.id.sb_contact_us);
            SettingBasic share = (SettingBasic) mainActivity.dialog.findViewById(R.id.sb_share);
            String stream;
            // The stream shown depends on the quality setting: urlHq when it is high, otherwise
            // urlLq.
            if (mainActivity.isHighQuality) {
                stream = selectedRadio.urlHq;
            } else {
                stream = selectedRadio.urlLq;
            }

            // For example, a stream stored as the prefix followed by an address is shown and
            // opened as that address alone; other streams pass through unchanged.
            if (stream.startsWith(STREAM_PROXY_PREFIX)) {
                stream = stream.substring(STREAM_PROXY_PREFIX.length());
            }
            final String name = selectedRadio.name;
            final String finalStream = stream;
            // A null or empty website gets a not-available caption and a click that reports it
            // instead of opening a page.
            if (selectedRadio.website != null && !selectedRadio.website.isEmpty()) {
                final String websiteUrl = selectedRadio.website;
                website.setCaption(websiteUrl);
                website.setOnClickListener((vC) -> mainActivity.openRadioWebPage(websiteUrl,
                                                                                 name,
                                                                                 vC));
            } else {
                website.setCaption(mainActivity.getString(R.string.not_available));
                website.setOnClickListener((vC) -> mainActivity.showWebsiteUnavailable(vC));
            }
            url.setCaption(finalStream);
            url.setOnClickListener((vC) -> mainActivity.openUrl(finalStream, vC));

            // The contact row is hidden when isOwn is set.
            if (selectedRadio.isOwn) {
                contactUs.setVisibility(View.GONE);
            } else {
                contactUs.setOnClickListener(
                        (clicked) -> mainActivity.emailRadioInfoRequest(name, clicked));
            }
            share.setOnClickListener((clicked) -> mainActivity.shareRadio(selectedRadio, clicked));

            ViewUtils.prepareDialog(mainActivity.dialog);
        }
    }

    /** Skips to the previous radio.
     *
     * @param v The view being clicked.
     */
    public void onPreviousClicked(View v) {
        try {
            // An IllegalStateException while reaching the transport controls is swallowed, so the
            // click then does nothing.
            browser.getTransportControls().skipToPrevious();
        } catch (IllegalStateException ignored) {}
    }

    /** Skips to the next radio.
     *
     * @param v The view being clicked.
     */
    public void onNextClicked(View v) {
        try {
            browser.getTransportControls().skipToNext();
        } catch (IllegalStateException ignored) {}
    }

    /** Toggles playback, or shows a toast when there is no connection.
     *
     * @param v The view being clicked.
     */
    public void onPlayPauseClicked(View v) {
        // With no connection no command is sent and a toast says so; otherwise isPlaying, kept up
        // to date by MediaCallback, picks pause or play.
        if (AppHelpers.isConnected((MainActivity) activity)) {
            try {
                if (isPlaying) {
                    browser.getTransportControls().pause();
                } else {
                    browser.getTransportControls().play();
                }
            } catch (IllegalStateException ignored) {
            }
        } else {
            ((MainActivity) activity).showToast(getString(
                    R.string.no_connection));
        }
    }

    /** Observer for the selected radio; updates the favourite button.
     *
     * @param radio The selected radio.
     */
    public void updateFavourite(Radio radio) {
        // A null radio removes the click listener but leaves the last icon and description in
        // place.
        if (radio == null) {
            binding.ivHeart.setOnClickListener(null);
            return;
        }
        boolean isFavourite = radio.isFavourite;
        binding.ivHeart.setImageDrawable(getResources().getDrawable(
                isFavourite
                        ? R.drawable.ic_heart
                        : R.drawable.ic_heart_o,
                getContext().getTheme()));
        binding.ivHeart.setContentDescription(getString(
                isFavourite
                        ? R.string.accessibility_remove_favourite_radio
                        : R.string.accessibility_add_favourite_radio));
        // The listener keeps this radio object, so a click toggles the radio that was selected
        // when this update ran.
        binding.ivHeart.setOnClickListener(v -> onFavouriteClicked(radio, v));
    }

    /** Toggles the favourite state of the given radio.
     *
     * @param v The View being clicked.
     */
    public void onFavouriteClicked(Radio selectedRadio, View v) {
        // The toast's add or remove text is picked from isFavourite as read after toggleFavourite
        // returns.
        getViewModel().toggleFavourite(selectedRadio);
        ((MainActivity) activity).showLongToast(selectedRadio.name + " "
                        + getString(selectedRadio.isFavourite
                                    ? R.string.favourites_add
                                    : R.string.favourites_remove));
    }

    public void updateCountdown(Long time) {
        // Zero or negative milliseconds mean no timer is running.
        if (time <= 0) {
            binding.tvTimerText.setText(getString(R.string.no_time));
            binding.sivTimer.setIconEnabled(false);
        } else {
            // Example: 3,725,000 ms gives 3725 s, so secs 5, minutes 62 % 60 = 2, hours 1, shown
            // as 01:02:05; 125,000 ms gives 02:05 with no hours part. Hours wrap at 24.
            int secs    = (int) (time / 1000) % 60;
            int minutes = (int) ((time / (1000 * 60)) % 60);
            int hours   = (int) ((time / (1000 * 60 * 60)) % 24);

            binding.tvTimerText.setText(
                    ((hours
                            > 0)
                            ? String.format("%02d", hours) + ":"
                            : "") + String.format(
                            "%02d", minutes) + ':' + String.format("%02d", secs));
            binding.sivTimer.setIconEnabled(true);
        }
    }

    /* Listens for the media session events. */
    public class MediaCallback extends MediaControllerCompat.Callback {

        public MediaCallback() {}

        // Relays back toast messages from the service.
        @Override
        public void onExtrasChanged(final Bundle extras) {
            // The service reports errors in session extras under this key; a missing or empty
            // value shows no toast.
            if (!extras.getString("com.cylerex.dailytunes.EXTRA.TOAST_ERROR", "").isEmpty()) {
                Activity hostActivity = MainFragment.this.activity;
                if ((MainActivity) hostActivity != null) {
                    ((MainActivity) hostActivity).showToast(extras.getString(
                            "com.cylerex.dailytunes.EXTRA.TOAST_ERROR"));
                }
            }
        }

        // Shows the current title and artist.
        @Override
        public void onMetadataChanged(final MediaMetadataCompat metadata) {
            // Metadata can arrive after onDestroyView, so a null binding is skipped. The title
            // goes to vpRadios and the artist to the status line.
            if (metadata == null || binding == null) { return; }
            binding.layoutPlayControls.vpRadios.setText(
                    metadata.getDescription().getTitle());
            binding.layoutPlayControls.tvStatusInfo.setText(
                    metadata.getString(
                            MediaMetadataCompat.METADATA_KEY_ARTIST));
        }

        // Controls the play/pause button.
        @Override
        public void onPlaybackStateChanged(final PlaybackStateCompat state) {
            // Set before the context check so onPlayPauseClicked sees the latest state even when
            // the view update below is skipped.
            isPlaying = state != null
                    && state.getState() == PlaybackStateCompat.STATE_PLAYING;

            if (MainFragment.this.getContext() == null) { return; }

            // MusicService.autoResume is a static one-shot flag: the first playing state after it
            // is set shows a toast and clears it. Any earlier toast is cancelled so they do not
            // queue, and duration 0 is Toast.LENGTH_SHORT.
            if (isPlaying && MusicService.autoResume) {
                MainActivity mainActivity = (MainActivity) MainFragment.this.activity;
                String message = MainFragment.this.getString(R.string.autoplay_toast);
                Toast toast = mainActivity.toast;
                if (toast != null) {
                    toast.cancel();
                }
                (mainActivity.toast = Toasty.info(mainActivity, message, 0, true)).show();
                MusicService.autoResume = false;
            }

            // The first state only sets the icon without animating it.
            boolean playing = isPlaying;
            // On the first state the tag gets the id setPlayIconState will ask for this same
            // state, so that call finds a match and starts no animation.
            if (binding.ivPlayControlIcon.getTag() == null) {
                binding.ivPlayControlIcon.setImageResource(playing
                        ? R.drawable.animation_stop_to_play
                        : R.drawable.animation_play_to_stop);
                binding.ivPlayControlIcon.setTag(!playing
                        ? R.drawable.animation_stop_to_play
                        : R.drawable.animation_play_to_stop);
            }

            // STATE_NONE updates neither icon nor description; a null state goes on and counts as
            // not playing.
            if (state != null && state.getState()
                    == PlaybackStateCompat.STATE_NONE) {
                return;
            }

            // Playing asks for animation_play_to_stop with the stop label; anything else asks for
            // animation_stop_to_play with the play label.
            if (isPlaying) {
                setPlayIconState(MainFragment.this, true);
                binding.ivPlayControlIcon.setContentDescription(MainFragment.this.getString(R.string.accessibility_stop));
            } else {
                setPlayIconState(MainFragment.this, false);
                binding.ivPlayControlIcon.setContentDescription(MainFragment.this.getString(R.string.accessibility_play));
            }
        }
    }

    public final void setupToolbar() {
        // Returns early when there is no view, as in calls through onPlayerPageSelected after the
        // view is destroyed.
        View view = getView();
        if (view != null) {
            final MainActivity mainActivity = (MainActivity) activity;

            Toolbar toolbar = view.findViewById(R.id.t_app_toolbar);
            // Passes page index 1, with this view's toolbar, to MainActivity.updateToolbarForPage.
            mainActivity.updateToolbarForPage(toolbar, 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check and reset make a second pause, or a pause without a matching resume, do
        // nothing.
        if (settingsObserver != null) {
            ((MainActivity) activity).getContentResolver()
                    .unregisterContentObserver(settingsObserver);
            settingsObserver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watches all of Settings.System, descendants included, so system volume changes reach
        // VolumeObserver while the fragment is resumed.
        settingsObserver = new VolumeObserver(this, new Handler());
        ((MainActivity) activity).getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                settingsObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // browser is set in onViewCreated, which runs before onStart.
        browser.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with browser.onStart so the browser runs only while the fragment is started.
        browser.onStop();
    }

    /**
     * Points MusicServiceHelper at MusicService and brings the session queue in line with the
     * browsed children each time they load.
     */
    public static class MusicBrowser extends MusicServiceHelper {
        public MusicBrowser(Context context) {
            super(context, MusicService.class);
        }

        // Syncs the session queue with the loaded radios; when nothing had
        // to change, the service is asked to reorder them instead.
        @Override
        public void onChildrenLoaded(String parentId,
                                     List<MediaBrowserCompat.MediaItem> children) {
            // A null controller is thrown and caught at once, which only returns without touching
            // the queue.
            MediaControllerCompat controller;
            try {
                controller = this.mediaController;
                if (controller == null) { throw new IllegalStateException("MediaController is null!"); }
            } catch (IllegalStateException ignored) {
                return;
            }
            // Set when either pass below removes or adds a queue item.
            boolean troubleshoot = false;
            if (controller.getQueue() != null) {
                // First pass, over the queue: each item is matched by media id against the loaded
                // children. Example: queue A titled one and B, children A titled two and C; A is
                // removed and added again with the new description, and B is removed as
                // discontinued.
                for (MediaSessionCompat.QueueItem remote : controller.getQueue()) {
                    MediaBrowserCompat.MediaItem current = null;
                    boolean sameTitle = false;
                    for (MediaBrowserCompat.MediaItem match : children) {
                        if (!remote.getDescription().getMediaId().equals(match.getDescription().getMediaId())) {
                            continue;
                        }
                        // Only the first child with the same id is compared; both title and media
                        // URI must match for the entry to count as unchanged.
                        if (remote.getDescription().getTitle().equals(match.getDescription().getTitle())
                                && remote.getDescription().getMediaUri().equals(match.getDescription().getMediaUri())) {
                            sameTitle = true;
                        } else {
                            current = match;
                        }
                        break;
                    }
                    // Unchanged entry
                    if (sameTitle) {
                        continue;
                    }
                    if (current != null) {
                        // Out of date entry
                        controller.removeQueueItem(
                                remote.getDescription());
                        controller.addQueueItem(
                                current.getDescription());
                    } else {
                        // Discontinued entry
                        controller.removeQueueItem(remote.getDescription());
                    }
                    troubleshoot = true;
                }
            }

            // Second pass, over the children: any whose id is not in the queue is appended, so C
            // from the example is added here.
            for (MediaBrowserCompat.MediaItem match : children) {
                boolean exists = false;
                if (controller.getQueue() != null) {
                    for (MediaSessionCompat.QueueItem remote : controller.getQueue()) {
                        if (remote.getDescription().getMediaId().equals(
                                match.getDescription().getMediaId())) {
                            exists = true;
                            break;
                        }
                    }
                }
                if (!exists) {
                    controller.addQueueItem(
                            match.getDescription());
                    troubleshoot = true;
                }
            }

            // Only when neither pass changed anything is the service sent the reorder_radios
            // custom action; an IllegalStateException from that call is ignored.
            if (!troubleshoot) {
                try {
                    controller.getTransportControls().sendCustomAction(
                            "reorder_radios",
                            null);
                } catch (IllegalStateException ignored) { }
            }
        }

        /**
         * No work is done when the session becomes ready.
         */
        @Override
        public void onSessionReady(MediaControllerCompat controller) {
        }
    }
}
