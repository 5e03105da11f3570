/*
 * Hosts the app's main screen: a two-page pager whose page 0 is the radio list and page 1 the main
 * page, plus the banner ad, in-app billing and alarm setup. onCreate builds the layout binding by
 * hand and subscribes to MainViewModel preferences, which copy stored settings into fields such as
 * alarmTime and isHighQuality that later dialogs read. When ads are not removed, consent is
 * requested, its outcome is written to the view model's timerError value, and each value rebuilds
 * the banner. Purchases go through one lazily built BillingClient and are recorded in prefRepo.
 * The many public dialog and view callbacks share the single dialog field, so they assume it holds
 * the dialog that triggered them.
 */
package com.cylerex.dailytunes.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.util.AppHelpers;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cylerex.dailytunes.Activities.Alarm.AlarmSettingsActivity;
import com.cylerex.dailytunes.R;
import app.ui.adapter.TabPagerAdapter;
import app.alarm.model.Preference;
import app.alarm.model.Radio;
import app.databinding.PagerBinding;
import app.databinding.ToolbarBinding;
import app.dialog.RatingDialog;
import app.dialog.DayNightTheme;
import app.fragment.BaseFragment;
import app.ui.listeners.ConsentDialogListener;
import app.ui.listeners.PagerChangeListener;
import app.util.ValueCallback;
import app.util.ViewUtils;
import app.viewmodel.MainViewModel;
import app.viewmodel.RadioListViewModel;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Main screen hosting the radio pages, the banner ad, billing and the alarm setup.
 */
public class MainActivity extends AppCompatActivity {

    // request code of the storage permission request
    private static final int MY_PERMISSION_REQUEST_STORAGE = 2;

    // data/values utilized when scheduling new alarm
    public boolean isHighQuality;

    /**
     * Callbacks held for the pager pages; nothing in this class invokes them, so whoever drives
     * page changes is expected to read them from here.
     */
    public ValueCallback onRadiosPageSelected;
    public ValueCallback onPlayerPageSelected;

    // binding with the activity layout
    public PagerBinding binding;

    // used in conjunction with the main view model
    public MainViewModel viewModel;
    /**
     * Stays null in this class.
     */
    public RadioListViewModel radioListViewModel;

    // currently displayed dialog
    @Nullable
    public MaterialDialog dialog;

    /**
     * Last shutdown-timer length in minutes, kept in sync by onLastTimerMinutesChanged; 0 when no
     * preference is stored.
     */
    public int lastTimerMinutes;
    /**
     * Last alarm time as a colon-separated "hour:minute" string, or null; showStartNewAlarmDialog
     * splits it to preset the time picker.
     */
    public String alarmTime;

    /**
     * Only one toast is kept so that showToast and showLongToast can cancel the previous one
     * before showing the next.
     */
    @Nullable
    public Toast toast;

    // rate dialog
    @Nullable
    public RatingDialog rateDialog;

    /**
     * Created lazily by runWithBilling and reused afterwards; queryInAppProducts,
     * acknowledgePurchase and launchPurchaseFlow dereference it directly, so they must only run
     * after runWithBilling has built it.
     */
    @Nullable
    public BillingClient billingClient;

    // enables vector drawables loaded from resources
    static {
        // Runs once when the class loads, before any instance inflates vector drawable resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // dialog button callbacks that only close the dialog
    public static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    public static void dismissDialogOnAction(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    public static void closeDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    public static void closeDialogOnAction(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    public static void onDialogDismiss(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Static accessor that goes through getViewModel, so it also creates the view model on first
     * use.
     */
    public static MainViewModel viewModelOf(MainActivity activity) {
        return activity.getViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Cast context is obtained before the superclass onCreate; onCreateOptionsMenu checks
        // the same call for null to decide whether to add the cast button.
        AppHelpers.getCastContext(this);
        super.onCreate(savedInstanceState);

        // The theme is set before the layout is inflated below so that the inflated views pick it
        // up.
        setTheme(R.style.MainTheme_Blue);

        // The binding is assembled by hand: the ad container is mandatory, while the guideline,
        // toolbar and pager may be absent in some layout variants and are passed as null.
        final View layout = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        Guideline guideline = (Guideline) layout.findViewById(R.id.g_tablet_main);
        LinearLayout adLayout = (LinearLayout) layout.findViewById(R.id.ll_ad_layout);
        // A layout without the ad container fails fast with the resource name in the message
        // rather than failing later in setupBannerAd or onAdsStateChanged.
        if (adLayout == null) {
            String resourceName = layout.getResources().getResourceName(R.id.ll_ad_layout);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        View toolbarView = layout.findViewById(R.id.t_app_toolbar);
        ToolbarBinding toolbarBinding;
        if (toolbarView != null) {
            Toolbar toolbar = (Toolbar) toolbarView;
            toolbarBinding = new ToolbarBinding(toolbar, toolbar);
        } else {
            toolbarBinding = null;
        }
        ViewPager pager = (ViewPager) layout.findViewById(R.id.vp_main);
        // binding.pager stays null for a layout without a pager, which is why every later pager
        // access checks it.
        binding = new PagerBinding((ConstraintLayout) layout, guideline, adLayout, toolbarBinding, pager);
        setContentView(binding.rootView);

        // setting content view and the currently displayed page
        if (binding.pager == null) {

            // this layout has no view pager
            Toolbar toolbar = findViewById(R.id.t_app_toolbar);
            // Without a pager there is no page switching, so the toolbar is set up once here with
            // a visible title and no navigation icon.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                toolbar.setNavigationIcon(null);
                toolbar.setBackgroundColor(ContextCompat.getColor(this,
                        android.R.color.transparent));
            }
        } else {

            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), 1);
            binding.pager.setAdapter(adapter);

            // setup page change listener
            binding.pager.addOnPageChangeListener(new PagerChangeListener(this));

            // On a fresh start the main page (index 1) is shown.
            if (savedInstanceState == null) {
                showMainPage();
            } else {
                // The saved page 0 restores the list page; any other value, including the default
                // -1 when the key is missing, shows the main page, so a saved 1 and a missing key
                // end up the same.
                int currentPage = savedInstanceState.getInt("key_current_page", -1);
                if (currentPage != 0) {
                    showMainPage();
                } else {
                    if (binding.pager != null) {
                        binding.pager.setCurrentItem(0);
                    }
                }
            }
        }

        // observing changes in stored settings
        getViewModel().lastTimerMinutes.observe(this, this::onLastTimerMinutesChanged);
        // Each observer copies a stored preference into a field or the view model, so those values
        // track the stored settings while the activity is at least started.
        getViewModel().lastAlarmTime.observe(this, this::onAlarmTimeChanged);
        getViewModel().qualityPreference.observe(this, this::onQualityChanged);
        getViewModel().alarmsPreference.observe(this, this::onAlarmsPurchaseChanged);

        // observing changes in ads state
        getViewModel().adsRemovalPref.observe(this, this::onAdsStateChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onConsentChanged is registered on the same ads-removal preference as onAdsStateChanged,
        // and this registration runs on every resume, not only once.
        getViewModel().adsRemovalPref.observe(this, this::onConsentChanged);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The cast button is added only when a Cast context could be obtained.
        if (AppHelpers.getCastContext(this) != null) {
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        }

        // The enhancements item is made visible whenever the menu is created; it opens
        // ProductsActivity in onOptionsItemSelected.
        menu.findItem(R.id.action_enhancements).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle action bar item clicks here
        int itemId = item.getItemId();

        if (itemId == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (itemId == R.id.action_enhancements) {
            startActivity(new Intent(this, ProductsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // a fragment may consume the back press
        boolean searchExpanded = false;

        // If any attached BaseFragment reports supportsSearch, the back press is swallowed
        // entirely and none of the page handling below runs.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                if (((BaseFragment) fragment).supportsSearch()) {
                    searchExpanded = true;
                }
            }
        }

        if (searchExpanded) return;

        // Back on the list page (index 0) returns to the main page; on any other page, or without
        // a pager, the task is sent to the background instead of the activity finishing.
        if (binding.pager != null && binding.pager.getCurrentItem() == 0) {
            showMainPage();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the storage request from startAlarmSetup is handled; a grant restarts the alarm
            // setup, which now finds the permission and proceeds.
            case MY_PERMISSION_REQUEST_STORAGE:

                // user answered yes
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    startAlarmSetup();
                } else {
                    // An empty results array, as delivered when the request is interrupted, shows
                    // no toast and does nothing.
                    if (grantResults.length > 0 && grantResults[0]
                            != PackageManager.PERMISSION_GRANTED) {
                        showToast(getString(R.string.permission_missing));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (binding.pager != null) {
            // Read back in onCreate under the same key to restore the page after recreation.
            outState.putInt("key_current_page", binding.pager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Index 1 is the main page; setCurrentItem fires the page change listener registered in
     * onCreate, which does the remaining page work.
     */
    public void showMainPage() {
        if (binding.pager != null) {

            // change to the current page and do the rest via listener
            binding.pager.setCurrentItem(1);
        }
    }

    public void goToListPage(View view) {
        if (binding.pager != null) {

            // change to the current page and do the rest via listener
            binding.pager.setCurrentItem(0);
        }
    }

    /**
     * On Android 6.0 and later external storage read permission is required first; once it is
     * held, or on older versions, users with the alarms purchase open AlarmSettingsActivity and
     * others get the simple alarm dialog.
     */
    public void startAlarmSetup() {
        // check for external storage permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean storageGranted = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (!storageGranted) {

                // check if we have the needed permission
                List<String> permissionList = new ArrayList<>();
                int storageCheck =
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                boolean showRequestPermission = false;

                String message;
                if (storageCheck != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    // shouldShowRequestPermissionRationale returns true after an earlier denial,
                    // and then an explanation dialog is shown first, whose OK button makes the
                    // actual request.
                    showRequestPermission =
                            ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                // we need to ask again for storage permission
                if (permissionList.size() > 0) {

                    String[] permissionArray = permissionList.toArray(new String[0]);

                    // To show explanation, or simply request
                    if (showRequestPermission) {
                        message = getString(R.string.permission_external_storage_info);

                        MaterialDialog.SingleButtonCallback callback = new MaterialDialog
                                .SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        permissionList.toArray(new String[0]),
                                        MY_PERMISSION_REQUEST_STORAGE);
                            }
                        };

                        // need to request storage permission
                        MaterialDialog.Builder builder = new DayNightTheme(this);
                        builder.content(message);
                        builder.title(R.string.permission_request_title);
                        builder.positiveText(R.string.ok);
                        builder.onPositive(callback);
                        // The built dialog is kept in the shared dialog field before being handed
                        // to ViewUtils.prepareDialog.
                        ViewUtils.prepareDialog(dialog = builder.build());
                    } else {

                        // requesting without rationale
                        ActivityCompat.requestPermissions(this,
                                permissionArray, MY_PERMISSION_REQUEST_STORAGE);
                    }
                }
            } else {
                // Same purchase-dependent branching as for devices below Android 6.0 further down.
                if (getViewModel().alarmsPurchased) {
                    Intent intent = new Intent(this, AlarmSettingsActivity.class);
                    startActivity(intent);
                } else {
                    showStartNewAlarmDialog();
                }
            }
        } else {
            if (getViewModel().alarmsPurchased) {
                Intent intent = new Intent(this, AlarmSettingsActivity.class);
                startActivity(intent);
            } else {
                showStartNewAlarmDialog();
            }
        }
    }

    /**
     * With an alarm already scheduled the user may only cancel it; otherwise a 24-hour time picker
     * schedules a new one through setAlarm.
     */
    private void showStartNewAlarmDialog() {
        if (getViewModel().nextAlarm.getValue() != null) {
            // there is an alarm set - allowing canceling the current one
            MaterialDialog.Builder builder = new DayNightTheme(this);

            builder.title(R.string.cancel_alarm_question);
            builder.content(R.string.cancel_alarm_confirmation);
            builder.positiveText(R.string.cancel_alarm);
            builder.negativeText(R.string.back);

            // handling alarm cancellation for real
            builder.onPositive(this::onCancelAlarmConfirmed);
            builder.onNegative((dialog, which) -> dialog.dismiss());

            // display dialog
            ViewUtils.prepareDialog(dialog = builder.build());
        } else {

            // there is no alarm set yet - setting up the first one
            String[] timeData = {"0", "0"};
            // For example "07:30" splits into "07" and "30"; neither equals "0", so the picker
            // opens at 7:30.
            if (alarmTime != null) timeData = alarmTime.split(":");
            // Only a part that is exactly "0" counts, so "8:0" or the default {"0", "0"} fall back
            // to the current time, while "00" would be parsed as 0.
            boolean currentZero = timeData[0].equals("0") || timeData[1].equals("0");

            if (currentZero) {
                Calendar currentTime = Calendar.getInstance();
                // Zero-padded to two digits; Integer.parseInt below turns "07" back into 7.
                timeData[0] = String.format("%02d", currentTime.get(Calendar.HOUR_OF_DAY));
                timeData[1] = String.format("%02d", currentTime.get(Calendar.MINUTE));
            }

            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                    (view, hourOfDay, minute, second) -> getViewModel().setAlarm(hourOfDay, minute),
                    Integer.parseInt(timeData[0]), Integer.parseInt(timeData[1]), true);
            timePickerDialog.setAccentColor(ContextCompat.getColor(this,
                    AppHelpers.getColorResId(this, "primary_regular_color")));

            // picker flags used in night mode
            if (ViewUtils.isNightMode(this)) {
                timePickerDialog.setThemeDark(true);
            }

            // picker title
            timePickerDialog.setTitle(getString(R.string.alarm));

            // showing the picker and setting text colors
            timePickerDialog.show(getSupportFragmentManager(), "RadioStartTimepicker");
            // The button colors are applied after show, once the picker has been shown.
            timePickerDialog.setOkColor(ContextCompat.getColor(this, R.color.daynight_text));
            timePickerDialog.setCancelColor(ContextCompat.getColor(this, R.color.daynight_text));
        }
    }

    public void cancelTimer(MaterialDialog dialog, DialogAction which) {
        getViewModel().cancelShutdownTimer();
    }

    /**
     * Returning false leaves the editor action unconsumed; on Done the typed text starts the
     * shutdown timer and the shared dialog, which must be non-null here, is dismissed.
     */
    public boolean onShutdownEditorAction(MaterialEditText editText, TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            getViewModel().startShutdownTimer(editText.getText().toString());
            dialog.dismiss();
        }
        return false;
    }

    public void onShutdownLabelClicked(MaterialEditText editText, View v) {
        ViewUtils.showKeyboard(editText, this);
    }

    public void onShutdownDialogDismissed(MaterialEditText editText, DialogInterface dialogInterface) {
        ViewUtils.showKeyboard(editText, this);
    }

    /**
     * Builds a fresh AdView for each call and replaces whatever banner the container held; whether
     * the request is personalized is read from the stored consent status via
     * AppHelpers.getConsentStatus.
     */
    public void setupBannerAd(Boolean personalized) {
        AppHelpers.setAdsRequestConfiguration();
        AppHelpers.initializeAds(this);

        // Set the ad unit ID for the banner.
        String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

        AdView adView = new AdView(this);

        // Set the adSize and adUnitId for the AdView.
        adView.setAdSize(ViewUtils.getAdSize(this));
        adView.setAdUnitId(AD_UNIT_ID);
        // The banner for the new consent replaces the previous one.
        binding.container.removeAllViews();
        binding.container.addView(adView);

        AdRequest adRequest = AppHelpers.buildAdRequest(AppHelpers.getConsentStatus(this).equals(ConsentStatus.PERSONALIZED));

        adView.loadAd(adRequest);
    }

    public void shareRadio(Radio radio, View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The shared text is the radio-specific line, a blank line, then the landing page string.
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.share_radio_text, radio.getName()) + "\n\n" + getString(R.string.landing_page));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
        AppHelpers.logEvent(this, "radio_shared");
    }

    public void onRadioSelected(Radio radio) {
        // The radio id is stored as a string as the last radio before switching to the main page.
        getViewModel().prefRepo.setLastRadio(radio.id + "");
        showMainPage();
    }

    public void onLastTimerMinutesChanged(@Nullable Preference preference) {
        // A stored value that is not a whole number makes Integer.parseInt throw
        // NumberFormatException.
        lastTimerMinutes = preference != null ? Integer.parseInt(preference.value) : 0;
    }

    public void onAlarmTimeChanged(@Nullable Preference preference) {
        alarmTime = preference != null ? preference.value : null;
    }

    public void onQualityChanged(Preference preference) {
        // A missing preference means high quality; otherwise only the value 1 does, so "0" or "2"
        // give false.
        isHighQuality = preference == null || Integer.parseInt(preference.value) == 1;
    }

    public void onAlarmsPurchaseChanged(@Nullable Preference preference) {
        // Any stored preference counts as purchased, whatever its value.
        getViewModel().alarmsPurchased = preference != null;
    }

    /**
     * A null preference means ads are not removed: the banner is rebuilt on each consent value,
     * and old observers are removed first so repeated calls do not stack duplicate setupBannerAd
     * calls; a stored preference hides the ad container.
     */
    public void onAdsStateChanged(@Nullable Preference preference) {
        if (preference == null) {
            getViewModel().timerError.removeObservers(this);
            getViewModel().timerError.observe(this, this::setupBannerAd);
        } else {
            binding.container.setVisibility(View.GONE);
        }
    }

    public void onConsentChanged(@Nullable Preference preference) {
        if (preference == null) {
            // No consent value yet means consent information is requested, with
            // ConsentDialogListener handling the answer.
            if (getViewModel().timerError.getValue() == null) {
                String publisherId = "pub-0000000000000000";
                String[] publisherIds = {publisherId};
                ConsentInformation consentInformation = ConsentInformation.getInstance(this);
                consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentDialogListener(this));
            } else {
                // The value is only written when it differs, because LiveData.setValue notifies
                // observers even for an equal value and would reload the banner for nothing.
                if (getViewModel().timerError.getValue() != AppHelpers.getConsentStatus(this).equals(ConsentStatus.PERSONALIZED)) {
                    getViewModel().timerError.setValue(AppHelpers.getConsentStatus(this).equals(ConsentStatus.PERSONALIZED));
                }
            }
        } else {
            // With ads removed, a dialog left open while the view model is saving is closed and
            // the flag reset.
            if (getViewModel().isSaving && dialog != null) {
                dialog.dismiss();
                viewModel.isSaving = false;
            }
        }
    }

    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Response code 0 is BillingResponseCode.OK; other codes and a null list are ignored.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Queries one-time in-app products; billingClient must already be built, otherwise this throws
     * NullPointerException.
     */
    public void queryInAppProducts(List<String> SKU_LIST, SkuDetailsResponseListener listener) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setType(BillingClient.SkuType.INAPP);
        params.setSkusList(SKU_LIST);
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    public void onCancelAlarmConfirmed(MaterialDialog dialog, DialogAction which) {
        // Cancels every alarm in the repository, not only the next one.
        getViewModel().alarmRepo.cancelAllAlarms();
    }

    /**
     * Records non-personalized consent and writes false to timerError, which through the observer
     * from onAdsStateChanged rebuilds the banner; the shared dialog must be non-null.
     */
    public void onDeclinePersonalizedAds(View view) {
        dialog.dismiss();
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED, "programmatic");
        getViewModel().timerError.setValue(Boolean.FALSE);
        AppHelpers.logEvent(this, "cd_consent_not_given");
    }

    /**
     * Mirror of onDeclinePersonalizedAds with personalized consent and true.
     */
    public void onAcceptPersonalizedAds(View view) {
        dialog.dismiss();
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED, "programmatic");
        getViewModel().timerError.setValue(Boolean.TRUE);
        AppHelpers.logEvent(this, "cd_consent_given");
    }

    public void onRemoveAdsProductsResult(Button buyButton, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Only the first product in the list is bound to the button; the loop breaks after one
        // iteration.
        if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                buyButton.setOnClickListener(view -> {
                    purchaseRemoveAds(skuDetails);
                    AppHelpers.logEvent(MainActivity.this, "cd_ads_removal");
                });
                break;
            }
        }
    }

    public void showPrivacyPanel(LinearLayout mainConsentLayout, LinearLayout privacyConsentLayout, View view) {
        mainConsentLayout.setVisibility(View.GONE);
        privacyConsentLayout.setVisibility(View.VISIBLE);
        AppHelpers.logEvent(this, "cd_privacy");
    }

    public void hidePrivacyPanel(LinearLayout mainConsentLayout, LinearLayout privacyConsentLayout, View view) {
        mainConsentLayout.setVisibility(View.VISIBLE);
        privacyConsentLayout.setVisibility(View.GONE);
        AppHelpers.logEvent(this, "cd_back");
    }

    public void openProviderPrivacyPolicy(AdProvider adProvider, View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adProvider.getPrivacyPolicyUrlString())));
    }

    public void openPrivacyPolicy(View view) {
        String url = getString(R.string.privacy_policy_link);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Defers the purchase flow until runWithBilling has a client ready.
     */
    public final void purchaseRemoveAds(SkuDetails skuDetails) {
        runWithBilling(() -> launchPurchaseFlow(skuDetails));
    }

    /**
     * The client is built on first use only and keeps this activity as its purchase listener, so
     * every later purchase update reaches onPurchasesUpdated.
     */
    public final void runWithBilling(Runnable runnable) {
        if (billingClient == null) {
            PurchasesUpdatedListener listener = this::onPurchasesUpdated;
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(listener)
                    .build();
        }

        // billingClient is guaranteed non-null at this point, which the billing calls made by the
        // runnable depend on.
        AppHelpers.whenBillingReady(this, billingClient, runnable, null);
    }

    public final void handlePurchase(Purchase purchase) {
        // Only completed purchases are stored; purchases in any other state are left alone here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String sku = purchase.getSku();
            getViewModel().prefRepo.setInAppPurchased(sku);
            // An unacknowledged purchase is acknowledged through runWithBilling, which builds the
            // client if this arrives before one exists.
            if (!purchase.isAcknowledged()) {
                runWithBilling(() -> acknowledgePurchase(purchase));
            }
        }
    }

    public void acknowledgePurchase(Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();
        // A purchase without a token fails fast with IllegalArgumentException before any billing
        // call.
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.acknowledgePurchase(params, billingResult -> {
        });
    }

    public void launchPurchaseFlow(SkuDetails skuDetails) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        BillingFlowParams params = builder.build();
        // The result of the flow arrives later through onPurchasesUpdated, not here.
        billingClient.launchBillingFlow(this, params);
    }

    public void onRateClose(MaterialDialog dialog, DialogAction which) {
        AppHelpers.logEvent(this, "rateme_close");
        dialog.dismiss();
        // Unlike onRateCloseForever, this also dismisses the dialog and calls dismissRateMe rather
        // than rejectRateMe.
        getViewModel().dismissRateMe();
    }

    public void onRateCloseForever(MaterialDialog dialog, DialogAction which) {
        AppHelpers.logEvent(this, "rateme_close_forever");
        getViewModel().rejectRateMe();
    }

    public void showWebsiteUnavailable(View view) {
        Toasty.info(this,
                R.string.website_not_available).show();
    }

    public void openUrl(String url, View view) {
        try {
            // Any exception, such as no installed app able to view the URL, is swallowed and the
            // tap does nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
    }

    public void openRadioWebPage(String url, String radioName, View view) {
        Intent webViewIntent = new Intent(MainActivity.this, WebViewActivity.class);
        webViewIntent.putExtra("extra_url", url);
        webViewIntent.putExtra("extra_radio_name", radioName);
        startActivity(webViewIntent);

        // The shared dialog must be non-null; it is dismissed after the web view activity is
        // started.
        dialog.dismiss();
    }

    public void emailRadioInfoRequest(String radioName, View view) {
        ViewUtils.sendEmail(this,
                getString(R.string.radio_info_request_subject, radioName),
                getString(R.string.email_message),
                getString(R.string.send_via_email));
    }

    public void onClickRate(View view) {
        // Does nothing while no rating dialog is set.
        if (rateDialog != null) {
            rateDialog.onClickRate(view);
        }
    }

    /**
     * Acts only when the given index is the current page, so a call for a page that is not shown
     * leaves the toolbar untouched.
     */
    public void updateToolbarForPage(Toolbar toolbar, int index) {
        if (toolbar != null && binding.pager != null) {
            if (binding.pager.getCurrentItem() == index) {
                setSupportActionBar(toolbar);
                ViewUtils.applyWindowStyle(getWindow(),
                        getApplicationContext());
                // On the main page the toolbar is transparent with a list icon that goes to page
                // 0.
                if (index == 1) {

                    getSupportActionBar().setDisplayShowTitleEnabled(false);

                    toolbar.setNavigationIcon(R.drawable.ic_list);
                    toolbar.setNavigationContentDescription(R.string.accessibility_list);
                    toolbar.setBackgroundColor(ContextCompat.getColor(this,
                            android.R.color.transparent));
                    toolbar.setNavigationOnClickListener(this::goToListPage);
                    binding.container.setBackgroundColor(ContextCompat.getColor(this,
                            android.R.color.transparent));
                } else if (index == 0) {

                    // On the list page the toolbar is colored with a title and a back arrow that
                    // returns to page 1.
                    getSupportActionBar().setDisplayShowTitleEnabled(true);

                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                    toolbar.setBackgroundColor(ContextCompat.getColor(this,
                            AppHelpers.getColorResId(this, "primary_regular_color")));
                    toolbar.setNavigationOnClickListener(view -> showMainPage());
                    binding.container.setBackgroundColor(ContextCompat.getColor(this,
                            R.color.daynight_background));
                }
            }
        }
    }

    public void showToast(String message) {

        // cancel any currently displayed toasts
        if (toast != null) {
            toast.cancel();
        }

        // The new toast replaces the stored reference so the next call can cancel it.
        toast = Toasty.error(this, message);
        toast.show();
    }

    public void showLongToast(String message) {

        // cancel any currently displayed toasts
        if (toast != null) {
            toast.cancel();
        }

        toast = Toasty.info(this, message, 0, true);
        toast.show();
    }

    /**
     * Returns view model unique to the current activity.
     */
    @NonNull
    public final MainViewModel getViewModel() {
        // ViewModelProvider scoped to this activity returns the same instance across configuration
        // changes, so caching it here only avoids repeated lookups.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this)
                    .get(MainViewModel.class);
        }

        return viewModel;
    }
}
