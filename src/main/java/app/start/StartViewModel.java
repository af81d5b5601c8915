/*
 * Runs the start screen: the constructor loads a slogan on a background executor and starts ads
 * initialization. Once init is done, prefs, premium status and player state decide whether to load
 * a startup interstitial, an app-open ad, both or none. Progress goes to state and the outcome
 * goes to result as a StartResult. AdsInitializer reports through InitCallback, and onInitFinished
 * passes the launch timeout minus the time init took into loadAndShowAds. The ad step runs 200 ms
 * later through the main handler and then the DelayedRunner, so setRunner must be called before
 * that post fires; pause cancels pending work and resume starts init again.
 */
package app.start;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.billing.BillingViewModel;
import app.cover.ThreadUtils;
import app.storage.StartupSloganDao;
import ads.AdManager;
import api.UserConfigManager;
import billing.store.BillingPrefsStore;
import premium.repository.PremiumInfoRepository;
import util.log.LogHelper;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.managers.queue.QueueManager;
import com.hv.galsarel.proto.ActivityBilling;
import com.hv.galsarel.proto.CountdownTimer;
import com.hv.galsarel.proto.prefs.Prefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StartViewModel extends AndroidViewModel {

    /**
     * Runs user-config setup either on the executor or inline on the caller's thread, and reports
     * the outcome to an InitCallback unless cancelled first.
     */
    private static class AdsInitializer {

        private final Context context;
        private final ExecutorService executor;
        private InitCallback listener;
        /**
         * Checked only after the blocking config call returns, so cancel suppresses the callbacks
         * but does not stop the call.
         */
        private boolean cancelled = false;

        public AdsInitializer(@NonNull Context context, @NonNull ExecutorService executor) {
            this.context = context;
            this.executor = executor;
        }

        public void cancel() {
            cancelled = true;
        }

        public AdsInitializer initialize(@NonNull Prefs prefs, @NonNull InitCallback listener, @NonNull Runnable onUserConsentAggregated, @NonNull QueueManager dummyQueueManager) {

            long measureStartTime = SystemClock.elapsedRealtime();
            this.listener = listener;

            // True unless both the user config is ready and ads init is done, so any missing piece
            // takes the executor path below.
            boolean showUserMessage = prefs.isUserConfigReady() && prefs.isAdsInitDone() ? false : true;

            this.listener.onDecision(showUserMessage);

            // The consent runnable runs on the caller's thread before the executor work starts.
            if (showUserMessage) {
                onUserConsentAggregated.run();
                // load the user config on the executor before continuing
                executor.execute(() -> {
                    UserConfigManager.get().executeSynchronized(context, false, true);
                    if (cancelled) {
                        return;
                    }
                    // Readiness is checked again after the synchronous load; if the config is
                    // still not ready the caller gets onError instead of a finish time.
                    if (prefs.isUserConfigReady()) {
                        UserConfigManager.executeQueueIfNeeded(context, dummyQueueManager);
                        listener.onInitFinished(SystemClock.elapsedRealtime() - measureStartTime);
                    } else {
                        listener.onError();
                    }
                });
                // Returns right away; onInitFinished or onError arrives later on an executor
                // thread.
                return this;
            }

            // The config is already ready here, so the refresh runs inline and onInitFinished is
            // called before initialize returns.
            UserConfigManager.get().execute(context, false, true, dummyQueueManager);
            if (cancelled) {
                return this;
            }
            // The duration is measured from the start of initialize, so it includes the config
            // load.
            listener.onInitFinished(SystemClock.elapsedRealtime() - measureStartTime);
            return this;
        }
    }

    private interface InitCallback {
        void onDecision(boolean showUserMessage);
        void onInitFinished(long time);
        void onError();
    }

    public interface ActivityProvider {
        Activity getActivity();
    }

    private final LogHelper.TagBuilder log = LogHelper.create("StartViewModel");
    private final GalsarelApp app;
    private final AdManager adManager;
    private final CountdownTimer timer;
    /**
     * Starts at 0; this class posts 1 while loading, 3 on init error and 5 once a result is final.
     */
    private final MutableLiveData<Integer> state = new MutableLiveData<>(0);
    private final MutableLiveData<StartResult> result = new MutableLiveData<>();
    /**
     * Null until the background slogan lookup posts a value.
     */
    private final MutableLiveData<String> slogan = new MutableLiveData<>(null);
    private final ExecutorService executor;

    private ActivityProvider activityProvider;

    public interface DelayedRunner {
        void runDelayed(Runnable r);
    }
    private DelayedRunner runner;
    private AdsInitializer initializer;

    /**
     * Set only by finishWithReason and read through isAdsDone.
     */
    private boolean adsDone = false;
    /**
     * Cleared when startup decides no ad will be loaded; read through isAdsAvailable.
     */
    private boolean adsAvailable = true;
    /**
     * True while an app-open load started here is awaited; a finishing interstitial then leaves
     * the result to the app-open path.
     */
    private boolean awaitingAdLoad = false;
    /**
     * True while the startup interstitial load is awaited; the app-open branch uses it to decide
     * whether to end now or wait.
     */
    private boolean appOpenPending = false;
    /**
     * Set by pause; the delayed ad step does nothing while it is set.
     */
    private boolean paused = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StartCallback listener;
    private AppResumeCallback appResumeCallback;
    private final Prefs prefs;


    public StartViewModel(@NonNull Application application, ActivityProvider activityProvider) {
        super(application);
        this.app = (GalsarelApp) application;
        this.activityProvider = activityProvider;
        adManager = app.getAdManager();
        timer = new CountdownTimer();

        prefs = Prefs.getInstance(application);
        // Cached pool shared by the slogan lookup and the executor path of AdsInitializer.
        executor = Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("StartViewModel Task"));
        executor.execute(() -> {
            StartupSloganDao startupSloganDao = new StartupSloganDao();
            startupSloganDao.setContext(getApplication());
            // Premium status selects which slogan is loaded; postValue is used because this runs
            // off the main thread.
            slogan.postValue(startupSloganDao.getSlogan(new BillingPrefsStore(getApplication()).isPremium()));
        });

        initAds();
    }

    /**
     * Marks ads done, drops pending ad callbacks and publishes a final result with state 5.
     */
    private void finishWithReason(String reason) {
        adsDone = true;
        clearAdCallbacks();
        state.postValue(5);
        result.postValue(new StartResult(false, reason));
    }

    private void loadAndShowAds(long timeout) {
        // No ad work when ads init is not done, the user is premium, or the app-open status is 0
        // and interstitials are disabled.
        if (!prefs.isAdsInitDone() || isAdFree() ||
                (prefs.getAppOpenStatus() == 0 && !prefs.isInterstitialAdsEnabled())) {
            adsAvailable = false;
            finishWithReason("noInitAdsNeeded");
            return;
        }

        boolean autoPlay = prefs.isPlayerAutoPlayOnStart();
        int startAppOpenStatus = 0;
        // The start app-open status counts only when this tri-state setting resolves true, given
        // whether the player is playing.
        boolean autoPlayEnabled = prefs.resolveTriState("ads_app_open_show_when_playing", app.getPlayer().isPlaying());
        if (autoPlayEnabled) {
            startAppOpenStatus = prefs.getAppOpenStatus();
        }
        int autoPlayAppOpenStatus = 0;
        // The autoplay app-open status applies only when the player is idle and autoplay on start
        // is on.
        if (app.getPlayer().isPlaying()) {
            // already playing: no app open ad for autoplay
        } else {
            autoPlayAppOpenStatus = autoPlay ? prefs.getAutoplayAppOpenStatus() : 0;
        }
        // With no app-open status in play and an interstitial already loaded, finish at once
        // instead of loading anything.
        if (!(startAppOpenStatus != 0 || autoPlayAppOpenStatus != 0) && adManager.isInterstitialReady()) {
            adsAvailable = false;
            //app open ad not needed and interstitial of startup looks already loaded
            clearAdCallbacks();
            state.postValue(5);
            result.postValue(new StartResult(true, false, "20"));
            return;
        }

        state.postValue(1);

        // Copied into finals so the delayed lambda can read them.
        final int currentOpenState = startAppOpenStatus;
        final int currentAutoPlayOpenState = autoPlayAppOpenStatus;
        // Runs after 200 ms on the main handler, then through the runner; pause removes the
        // handler post, and the paused check covers work already handed to the runner.
        handler.postDelayed(() -> {
            runner.runDelayed(() -> {
                if (paused) {
                    return;
                }

                if (prefs.shouldMarkLaunch()) {
                    prefs.markLaunch("start");
                }

                boolean showInterstitial = prefs.isInterstitialAdsEnabled();
                // Interstitials are turned off under autoplay unless prefs allow both.
                if (showInterstitial && autoPlay && !prefs.isInterstitialAllowedWithAutoPlay()) {
                    showInterstitial = false;
                }

                // Of the status values, only 2 leads to an app-open load here; anything else
                // without an interstitial ends with reason 8.
                if (showInterstitial || currentOpenState == 2 || currentAutoPlayOpenState == 2) {
                    state.postValue(1);

                    if (showInterstitial) {
                        // The interstitial listener is set only when loadInterstitial returns
                        // true.
                        if (adManager.loadInterstitial("launch")) {
                            appOpenPending = true;
                            adManager.setInterstitialListener((ad, error) -> {
                                appOpenPending = false;
                                // If an app-open load is awaited, that path posts the result
                                // instead.
                                if (!awaitingAdLoad) {
                                    clearAdCallbacks();
                                    result.postValue(new StartResult(true, false, "1"));
                                }
                            });
                        } else if (currentOpenState != 2 && currentAutoPlayOpenState != 2) {
                            // The interstitial did not start and no app-open load is wanted, so
                            // finish now with reason 2.
                            clearAdCallbacks();
                            state.postValue(5);
                            result.postValue(new StartResult(false, "2"));
                            return;
                        }
                    }

                    if (currentOpenState == 2 || currentAutoPlayOpenState == 2) {
                        // An app-open ad already showing gives a result at once without a new
                        // load.
                        if (adManager.isAppOpenShowing()) {
                            awaitingAdLoad = false;
                            clearAdCallbacks();
                            postUniqueResult("3a");
                        } else {
                            // Load mode 4 under autoplay, 1 otherwise.
                            int mode = (autoPlay) ? 4 : 1;
                            if (adManager.loadAppOpen(mode)) {
                                awaitingAdLoad = true;
                                adManager.setAppOpenListener(ad -> {
                                    awaitingAdLoad = false;
                                    clearAdCallbacks();
                                    postUniqueResult("3");
                                });
                            } else if (!appOpenPending) {
                                // Neither the app-open load nor an interstitial is pending, so end
                                // with reason 5.
                                clearAdCallbacks();
                                postUniqueResult("5");
                                return;
                            } else if (adManager.isAppOpenAvailable()) {
                                // The load did not start but an app-open ad is available, so
                                // reason 4 is posted; if none is available, the code falls through
                                // to the timeout.
                                clearAdCallbacks();
                                postUniqueResult("4");
                                return;
                            }
                        }
                        // Only the app-open branch sets a timeout; an interstitial-only start ends
                        // through its listener. Example: a 5000 ms launch timeout and 1200 ms of
                        // init give 3800 ms here; if init took longer, the value is not positive
                        // and reason 7 is posted at once.
                        if (timeout > 0) {
                            timer.schedule(() -> {
                                clearAdCallbacks();
                                awaitingAdLoad = false;
                                state.postValue(5);
                                result.postValue(new StartResult(true, "6"));
                            }, timeout);
                        } else {
                            clearAdCallbacks();
                            state.postValue(5);
                            result.postValue(new StartResult(false, "7"));
                        }
                    }
                } else {
                    clearAdCallbacks();
                    state.postValue(5);
                    result.postValue(new StartResult(false, "8"));
                }
            });
        }, 200);
    }

    private boolean isAdFree() {
        // Read from billing prefs on every call.
        return new BillingPrefsStore(app).isPremium();
    }

    /**
     * Skips posting when StartResult.equals reports the new app-open result the same as the held
     * value, so paths with the same reason post once.
     */
    private void postUniqueResult(String errorFrom) {
        StartResult currentResult = result.getValue();
        StartResult newResult = new StartResult(true, true, errorFrom);
        if (newResult.equals(currentResult)) {
            return;
        }
        result.postValue(newResult);
    }

    private void clearAdCallbacks() {
        // Called before each result so a pending timer or listener cannot post a second one.
        timer.cancel();
        adManager.setInterstitialListener(null);
        adManager.setAppOpenListener(null);
    }

    /**
     * Synchronized and guarded by the null check, so a call while init runs starts nothing; the
     * callbacks reset initializer to null so resume or restartAds can start again.
     */
    private synchronized void initAds() {
        if (initializer == null) {
            initializer = new AdsInitializer(getApplication(), executor);
            initializer.initialize(prefs, new InitCallback() {
                @Override
                public void onDecision(boolean showUserMessage) {
                    state.postValue(1);
                }

                @Override
                public void onInitFinished(long duration) {
                    // Cleared before the ad step so a later initAds can build a new initializer.
                    initializer = null;
                    long timeout = prefs.getAppStartLaunchTimeout();
                    // Passes on the remaining launch time; see the timeout check in
                    // loadAndShowAds.
                    loadAndShowAds(timeout - duration);
                }

                @Override
                public void onError() {
                    initializer = null;
                    state.postValue(3);
                }
            }
            , () -> {
                        // setValue runs synchronously and LiveData allows it only on the main
                        // thread, so initAds must run there whenever this consent path is taken.
                        state.setValue(1);
                    }, app.getQueueManager()
            );

            // Fetches premium product info when the host activity offers a billing view model.
            if (activityProvider != null) {
                Activity activity = activityProvider.getActivity();
                if (activity instanceof ActivityBilling) {
                    BillingViewModel billingViewModel = ((ActivityBilling) activity).getBillingViewModel();
                    if (billingViewModel != null) {
                        new PremiumInfoRepository(activity).fetchProductsIfMissing(billingViewModel);
                    }
                }
            }
        }

    }

    public MutableLiveData<Integer> getState() {
        return state;
    }

    public void onMobileAdsInitialized() {
        state.postValue(1);
        // Same 200 ms handler post and runner hand-off as the ad step in loadAndShowAds.
        handler.postDelayed(() -> {
            runner.runDelayed(() -> {
                clearAdCallbacks();
                result.postValue(new StartResult(true, false, "initMobileAdsAndSuccess"));
            });
        }, 200);
    }

    public boolean isAdsDone() {
        return adsDone;
    }

    public void onPremiumPurchased() {
        finishWithReason("onPremiumUser");
    }

    public void restartAds() {
        // Drops the current timer and listeners before starting a fresh init.
        clearAdCallbacks();
        initAds();
    }

    public void pause() {
        // Removes every post on this handler, including a pending 200 ms ad step.
        handler.removeCallbacksAndMessages(null);
        timer.cancel();
        if (initializer != null) {
            initializer.cancel();
        }
        // Dropping the reference lets resume build a new initializer, while the cancelled one
        // still finishes its blocking call.
        initializer = null;
        paused = true;
    }

    public void setActivityProvider(ActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
    }

    public void setRunner(DelayedRunner runner) {
        this.runner = runner;
    }

    public void setAppResumeCallback(@Nullable AppResumeCallback appResumeCallback) {
        this.appResumeCallback = appResumeCallback;
    }

    public void setListener(StartCallback listener) {
        this.listener = listener;
    }

    public boolean isAdsAvailable() {
        return adsAvailable;
    }

    @Override
    protected void onCleared() {
        // pause already cancels the timer; clearAdCallbacks also unregisters both ad listeners.
        pause();
        clearAdCallbacks();
        super.onCleared();
    }

    public void resume() {
        // Only a paused model restarts init, so calling resume twice starts it once.
        if (paused) {
            //Resume ads after the pause
            paused = false;
            initAds();
        }
    }

    public MutableLiveData<StartResult> getResult() {
        return result;
    }

    public MutableLiveData<String> getSlogan() {
        return slogan;
    }

    public interface StartCallback {}

    public interface AppResumeCallback {}
}
