/*
 * Drives app start-up: the constructor records launch preferences, then, after a short delay, the
 * radio list is synced in the background, Play Billing is connected to load in-app purchases, and
 * old data is pruned. The flags radiosReady and billingReady record which part has finished, and
 * updateLoadState moves loadState from isLoading to isLoaded once both are set. A single
 * BillingClient is built lazily in connectBilling and reused for the purchase query and for
 * acknowledging purchases. Preference observers store a default quality and keep a launch counter
 * that wraps every ten launches.
 */
package app.viewmodel;

import android.app.Application;
import app.util.AppHelpers;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.alarm.model.Preference;
import app.alarm.repository.PreferenceRepository;
import app.alarm.repository.StaleMonthCleaner;
import app.ui.state.ListLoadState;
import app.sync.RadiosUpdater;
import app.sync.UpdateListener;
import app.async.BackgroundRunner;
import app.util.SelfRemovingObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BillingViewModel extends AndroidViewModel implements UpdateListener {

    /**
     * Taken from elapsedRealtime, which counts from boot and is not moved by wall-clock changes.
     */
    public final Long startTime = SystemClock.elapsedRealtime();
    public final MutableLiveData<ListLoadState> loadState = new MutableLiveData<>();
    public final PreferenceRepository prefRepo;
    public final StaleMonthCleaner staleMonthCleaner;
    /**
     * Stays null until the first connectBilling call; acknowledgePurchase and queryPurchases need
     * it set, so they are reached only through connectBilling.
     */
    public BillingClient billingClient;
    public boolean radiosReady;
    /**
     * updateLoadState needs both flags true.
     */
    public boolean billingReady;

    /**
     * Initializes the ViewModel, sets up billing, syncs radios, and cleans stale data.
     *
     * <p>Starts by subscribing to quality and launch-count preferences. Updates radios,
     * connects to billing, and queries all in-app purchases. Once both radios and
     * purchases are ready, {@link #loadState} moves to {@code isLoaded}.
     *
     * @param app the application instance
     */
    public BillingViewModel(Application app) {
        super(app);
        // setValue must run on the main thread, so the ViewModel has to be built there.
        loadState.setValue(ListLoadState.isLoading);
        prefRepo = new PreferenceRepository(app);
        staleMonthCleaner = new StaleMonthCleaner(app);
        LiveData<Preference> quality = prefRepo.getQualityPreference();
        Observer<Preference> qualityObserver = this::onQualityChanged;
        quality.observeForever(new SelfRemovingObserver(quality, qualityObserver));
        LiveData<Preference> launches = prefRepo.getTotalLaunchesPreference();
        Observer<Preference> launchesObserver = this::onLaunchCountChanged;
        launches.observeForever(new SelfRemovingObserver(launches, launchesObserver));
        prefRepo.insertPreference(new Preference("display_rateme", "1"));
        prefRepo.insertPreference(new Preference("last_launch", String.valueOf(System.currentTimeMillis())));
        // The no-argument Handler binds to the calling thread's Looper, so initialize runs on this
        // thread 100 ms after construction instead of inside it.
        new Handler().postDelayed(this::initialize, 100);
    }

    public final void purchaseRemoveAds(Purchase purchase) {
        connectBilling(() -> acknowledgePurchase(purchase));
    }

    public final void initialize() {
        final Executor executor = Executors.newCachedThreadPool();
        RadiosUpdater radiosUpdater = new RadiosUpdater(this, getApplication(), 400, true);
        try {
            executor.execute(new BackgroundRunner<>(new Handler(Looper.getMainLooper()), radiosUpdater));
        } catch (Exception exHandled) {
            // A failure to submit the radio sync is only recorded, so the billing and cleanup
            // steps below still run.
            FirebaseCrashlytics.getInstance().recordException(exHandled);
        }
        connectBilling(this::queryPurchases);
        Executors.newCachedThreadPool().execute(() -> staleMonthCleaner.deleteAllExceptRecentMonths());
    }

    public void acknowledgePurchase(Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The no-op listener ignores the result; a purchase that fails to be acknowledged is still
        // unacknowledged at the next queryPurchases and is tried again.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, NoOpAcknowledgeListener.INSTANCE);
    }

    public void onQualityChanged(Preference pref) {
        // Written only when no quality preference exists, so a user's choice is never overwritten.
        final String qualityRadios = "1";
        // Store the default quality when none is set yet
        if (pref == null)
            prefRepo.upsertPreference(new Preference("quality", qualityRadios));
    }

    public void onLaunchCountChanged(Preference pref) {
        int launchesCount = 0;
        if (pref != null)
            launchesCount = Integer.parseInt(pref.value);
        // Example: a stored "9" becomes 10 and is saved as 0; with no stored preference the count
        // becomes 1.
        launchesCount++;
        // The counter wraps around every 10 launches
        int wrappedCount = launchesCount % 10;
        prefRepo.upsertPreference(new Preference("total_launches", String.valueOf(wrappedCount)));
    }

    public void queryPurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
        // 0 is the library's OK response code.
        if (purchasesResult.getBillingResult().getResponseCode() == 0) {
            final List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            final List<Purchase> purchases = new ArrayList<>();
            if (purchasesList != null) {
                // Keep purchased items and acknowledge those not acknowledged yet
                for (Purchase purchase : purchasesList)
                    if (purchase.getPurchaseState() == 1) {
                        // State 1 is PURCHASED, so pending purchases are neither saved nor
                        // acknowledged.
                        purchases.add(purchase);
                        // purchaseRemoveAds goes through connectBilling, so the client is
                        // connected before acknowledging.
                        if (!purchase.isAcknowledged())
                            purchaseRemoveAds(purchase);
                    }
                // billingReady is set in savePurchases's callback, so isLoaded follows the save
                // rather than the query.
                prefRepo.savePurchases(purchases, result -> {
                    billingReady = true;
                    updateLoadState();
                });
            } else {
                // With no purchase list there is nothing to save, so billing counts as ready at
                // once.
                billingReady = true;
                updateLoadState();
            }
        }
    }

    public final void connectBilling(Runnable afterConnect) {
        if (billingClient == null) {
            Application context = getApplication();
            NoOpSkuDetailsListener listener = NoOpSkuDetailsListener.INSTANCE;
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(listener).build();
        }
        // Besides afterConnect, whenBillingReady gets a callback that sets billingReady itself,
        // independently of queryPurchases.
        AppHelpers.whenBillingReady(getApplication(), billingClient, afterConnect,
                result -> {
                    billingReady = true;
                    updateLoadState();
                });
    }

    public final void updateLoadState() {
        // postValue lets the billing and save callbacks call this from any thread; because several
        // paths set billingReady, isLoaded can be posted more than once.
        if (radiosReady && billingReady)
            loadState.postValue(ListLoadState.isLoaded);
    }
}
