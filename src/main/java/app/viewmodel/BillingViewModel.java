package app.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;

import b.n.a_2;
import b.n.s;
import b.n.t;

import c.b.a.a.c_2;
import c.b.a.a.h_2;

import app.alarm.model.Preference;
import app.alarm.repository.PreferenceRepository;
import app.alarm.repository.StaleMonthCleaner;
import app.ui.state.ListLoadState;
import app.sync.RadiosUpdater;
import app.sync.SyncCallback;
import app.async.BackgroundRunner;
import app.util.SelfRemovingObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Starts up radio sync and the billing connection. loadState becomes isLoaded only after both
 * radiosReady and billingReady are set.
 */
public class BillingViewModel extends a_2 implements SyncCallback {

    public final Long startTime = SystemClock.elapsedRealtime();
    public final s<ListLoadState> loadState = new s<>();
    public final PreferenceRepository prefRepo;
    public final StaleMonthCleaner staleMonthCleaner;
    public c_2 billingClient;
    public boolean radiosReady;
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
        loadState.l(ListLoadState.isLoading);
        prefRepo = new PreferenceRepository(app);
        staleMonthCleaner = new StaleMonthCleaner(app);
        LiveData<Preference> quality = prefRepo.getQualityPreference();
        t<Preference> qualityObserver = this::onQualityChanged;
        // Each observer removes itself after the first value, so defaults and the launch counter
        // are applied once per ViewModel.
        quality.g(new SelfRemovingObserver(quality, qualityObserver));
        LiveData<Preference> launches = prefRepo.getTotalLaunchesPreference();
        t<Preference> launchesObserver = this::onLaunchCountChanged;
        launches.g(new SelfRemovingObserver(launches, launchesObserver));
        // insert, not upsert; an existing display_rateme value, for example the "0" set by
        // rejectRateMe, is presumably kept.
        prefRepo.insertPreference(new Preference("display_rateme", "1"));
        prefRepo.insertPreference(new Preference("last_launch", String.valueOf(System.currentTimeMillis())));
        // Uses the current thread's Looper, so this must be built on a thread that has one.
        new Handler().postDelayed(this::initialize, 100);
    }

    public final void purchaseRemoveAds(h_2 purchase) {
        // Connects first if needed, so acknowledging also works before the initial billing
        // connection is made.
        connectBilling(() -> acknowledgePurchase(purchase));
    }

    public final void initialize() {
        final Executor executor = Executors.newCachedThreadPool();
        RadiosUpdater radiosUpdater = new RadiosUpdater(this, c_4, 400, true);
        try {
            executor.execute(new BackgroundRunner<>(new Handler(Looper.getMainLooper()), radiosUpdater));
        } catch (Exception exHandled) {
            c.f.d.k.e_2.a().b(exHandled);
        }
        connectBilling(this::queryPurchases);
        Executors.newCachedThreadPool().execute(() -> staleMonthCleaner.deleteAllExceptRecentMonths());
    }

    public void acknowledgePurchase(h_2 purchase) {
        String purchaseToken = purchase.b();
        if (purchaseToken == null)
            throw new IllegalArgumentException("Purchase token must be set");
        c.b.a.a.a_2 acknowledgePurchaseParams = new c.b.a.a.a_2();
        acknowledgePurchaseParams.a = purchaseToken;
        billingClient.a(acknowledgePurchaseParams, NoOpAcknowledgeListener.INSTANCE);
    }

    public void onQualityChanged(Preference pref) {
        final String qualityRadios = "1";
        // Store the default quality when none is set yet
        if (pref == null)
            prefRepo.upsertPreference(new Preference("quality", qualityRadios));
    }

    public void onLaunchCountChanged(Preference pref) {
        int launchesCount = 0;
        if (pref != null)
            launchesCount = Integer.parseInt(pref.value);
        // Example: a stored 9 becomes 10, which is saved as 0; the stored count is always in 0 to
        // 9.
        launchesCount++;
        // The counter wraps around every 10 launches
        int wrappedCount = launchesCount % 10;
        prefRepo.upsertPreference(new Preference("total_launches", String.valueOf(wrappedCount)));
    }

    public void queryPurchases() {
        h_2.a_2 purchasesResult = billingClient.d("inapp");
        // Response code 0 is treated as success. On any other code billingReady stays false, so
        // loadState stays isLoading.
        if (purchasesResult.b.a == 0) {
            final List<h_2> purchasesList = purchasesResult.a;
            final List<h_2> purchases = new ArrayList<>();
            if (purchasesList != null) {
                // Keep purchased items and acknowledge those not acknowledged yet
                for (h_2 purchase : purchasesList)
                    if (purchase.a() == 1) {
                        purchases.add(purchase);
                        if (!purchase.d())
                            purchaseRemoveAds(purchase);
                    }
                prefRepo.savePurchases(purchases, result -> {
                    billingReady = true;
                    updateLoadState();
                });
            } else {
                billingReady = true;
                updateLoadState();
            }
        }
    }

    public final void connectBilling(Runnable afterConnect) {
        if (billingClient == null) {
            Application context = this.c_4;
            NoOpSkuDetailsListener listener = NoOpSkuDetailsListener.INSTANCE;
            if (context == null)
                throw new IllegalArgumentException("Please provide a valid Context.");
            billingClient = new c.b.a.a.d_2(null, context, listener);
        }
        b.q.k.r.U1(this.c_4, billingClient, afterConnect,
                result -> {
                    billingReady = true;
                    updateLoadState();
                });
    }

    public final void updateLoadState() {
        // Called from both callbacks; only the second one to finish moves the state on. Uses post,
        // so it may be called off the main thread.
        if (radiosReady && billingReady)
            loadState.j(ListLoadState.isLoaded);
    }
}
