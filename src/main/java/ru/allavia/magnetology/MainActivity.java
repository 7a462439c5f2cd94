/*
 * Main screen of a Kp-index viewer: it shows three days of values as buttons, a headline value for
 * the first day and a three-hourly graph, and it runs the ad display and the ad-disable purchase
 * around them. All background work goes through one reusable service intent: each request method
 * clears its extras, sets a "COMMAND" extra and starts the service. Results come back through
 * onResult, keyed by the same command constant, and update dailyValues, the push token or the ad
 * settings in preferences. A broadcast receiver created in onCreate, registered in onResume and
 * unregistered in onPause triggers a local reload when the service reports "data_changed". The
 * billing helper lives on the application object, so every callback here fetches it again and
 * stops when it has been cleared to null.
 */
package ru.allavia.magnetology;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.galnelix.adbanner.BannerAdContainer;
import com.galnelix.adlisteners.ATAInterstitialAdListener;
import com.galnelix.init.AdToApp;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;
import ru.allavia.magnetology.billing.BillingHelper;
import ru.allavia.magnetology.billing.BillingInventory;
import ru.allavia.magnetology.billing.BillingResult;
import ru.allavia.magnetology.billing.Purchase;
import ru.allavia.magnetology.data.DailyValues;
import ru.allavia.magnetology.data.DayValues;
import ru.allavia.magnetology.graph.Graph;
import ru.allavia.magnetology.graph.GraphPoint;
import ru.allavia.magnetology.services.ActionResultReceiver;
import ru.allavia.magnetology.services.ActionService;
import ru.allavia.magnetology.util.AppPreferences;
import ru.allavia.magnetology.util.Config;
import ru.allavia.magnetology.util.GcmRegistrar;
import ru.allavia.magnetology.util.HtmlAssets;
import ru.allavia.magnetology.util.Utils;
import ru.allavia.updater.UpdateChecker;

/**
 * Serves as the swipe-to-refresh listener (attached in onCreate), the result callback bound into
 * serviceIntent by ActionService.createIntentWithCallback, and the listener for the ad-disable
 * dialog's buttons.
 */
public class MainActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, AdDisableDialog.AdDisableDialogListener, ActionResultReceiver.ResultCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset here and set in onDestroy; the interstitial-closed callback reads it on platform
        // versions before JELLY_BEAN_MR1, where Activity.isDestroyed() does not exist.
        destroyed = false;

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        // Defaults must be in place before the preference reads below and in onResume, so that
        // rates, skips and timestamps have values on first launch.
        AppPreferences.initDefaults(getApplicationContext());

        swipeRefreshLayout = findViewById(R.id.pull_to_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.SwipeRefresh);

        // serviceIntent has to exist before any request method runs, because every one of them
        // writes its extras into this single intent.
        serviceIntent = ActionService.createIntentWithCallback(this, this);
        hideStatus();

        // request initial data
        requestDataUpdate(true);
        // Starts the service with CMD_CLEAR_DATA right after the silent local-load request;
        // because extras are cleared before each command, the two starts carry separate extras.
        sendStartCommand();
        // Restored timestamps drive the throttles: onResume refreshes data once 60 s have passed
        // since the last remote refresh, and onStart reloads ad settings once 3 minutes have
        // passed.
        lastDataRefreshTime = AppPreferences.getLastUpdateSuccess(getApplicationContext());
        lastAdConfigTime = AppPreferences.getLastGetSettingsAd(getApplicationContext());

        // An empty token never equals a token the service returns, so the first registration
        // result in onResult always triggers sendPushRegistration; it also keeps compareTo and
        // isEmpty away from null.
        pushToken = "";

        bannerContainer = findViewById(R.id.adToAppContainer);

        setupBilling();
        // The receiver must be created here because registerDataReceiver skips registration while
        // dataReceiver is still null.
        createDataReceiver();
    }

    @Override
    protected void onStart(){
        // request updates
        if (Utils.isNetworkAvailable(getApplicationContext())){
            // Ad settings are only fetched while ads are enabled; the check passes when now >=
            // lastAdConfigTime + 180000 ms, so a stored value of 0 always triggers a fetch.
            if (!AppPreferences.isAdDisabled(getApplicationContext())) {
                // refresh ad config
                if (Utils.currentTimeMillis() >= (lastAdConfigTime + (3 * 60 * 1000)))
                    requestAdConfig();
            }

            UpdateChecker.getInstance().checkForUpdate(this,getFragmentManager());
        }

        super.onStart();
    }

    @Override
    protected void onPause(){
        // The banner container and SDK are only paused once the SDK has been initialized by
        // showInterstitial.
        if (AdToApp.isSDKInitialized()){
            bannerContainer.pause();
            AdToApp.onPause(this);
        }

        super.onPause();

        TextView statusTextView = findViewById(R.id.Main_StatusTextView);
        // Stops any fade-out still running on the status line so it does not carry over into the
        // paused state.
        statusTextView.clearAnimation();

        // While paused, data-changed broadcasts are not received; the stale-data check in the next
        // onResume covers what was missed.
        unregisterDataReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws from the cached dailyValues first; on the first resume dailyValues is still
        // null, so the buttons and graph show placeholders until onResult delivers data.
        refreshKpButtons();

        // request data refresh when data outdated
        if (Utils.currentTimeMillis() >= (lastDataRefreshTime + (60 * 1000))) {
            // Example: a last refresh at 10:00:00 and a resume at 10:00:59 skips the network
            // request; a resume at 10:01:00 sends it.
            requestDataRefresh();
        }

        registerDataReceiver();

        // The ad-disabled flag is written by the billing inventory and purchase callbacks; when it
        // is set, neither ad network is touched.
        if (AppPreferences.isAdDisabled(getApplicationContext())) {
            hideAllAds();
        }
        else {
            // show or hide ads
            if (AdToApp.isSDKInitialized()){
                AdToApp.onResume(this);
                bannerContainer.resume();
            }

            // Each resume advances the ad skip counters, so ads appear only on some resumes, as
            // set by the rates loaded from the ad settings.
            showAdsByRate();
        }

        // refresh registration on push notification servers
        if (Utils.areNotificationsEnabled(getApplicationContext())) {
            registerGcm();
        } else {
            // The stored registration token is only read when no token has been received during
            // this activity's life.
            if (pushToken.isEmpty()) {
                pushToken = GcmRegistrar.getRegistrationId(getApplicationContext());
            }
            sendPushUnregistration(pushToken);
        }
    }

    @Override
    public void onDestroy(){
        bannerContainer.destroy();
        // The AdToApp SDK is torn down on every destroy, even when it was never initialized.
        AdToApp.onDestroy(this);

        super.onDestroy();

        // save some data to prefs
        AppPreferences.setLastUpdateSuccess(getApplicationContext(), lastDataRefreshTime);
        AppPreferences.setLastGetSettingsAd(getApplicationContext(), lastAdConfigTime);

        destroyed = true;
    }

    /**
     * Each network uses a rate N and a stored skip counter: a counter of 0 shows the ad, a counter
     * reaching N wraps back to 0, and the stored counter is incremented on every call. Example
     * with N = 3: stored 0 shows and stores 1; 1 hides and stores 2; 2 hides and stores 3; 3 wraps
     * to 0, shows and stores 1, so an ad appears on every third resume. A rate of 0 hides that
     * network and leaves its counter alone.
     */
    private void showAdsByRate() {
        String adType;

        // AdToApp ads
        int adRate = AppPreferences.getAdToAppRate(getApplicationContext());
        if (adRate == 0) {
            // ads disabled for this user
            hideAdToAppBanner();
        } else {
            int adSkips = AppPreferences.getAdToAppSkips(getApplicationContext());
            if (adSkips >= adRate) adSkips = 0;

            if (adSkips == 0) {
                // show ad
                adType = AppPreferences.getAdToAppType(getApplicationContext());
                showInterstitial(adType);
            } else {
                hideAdToAppBanner();
            }

            // A counter of -1, left by the interstitial-closed callback, counts as a skip above
            // and is clamped here, so the stored value becomes 1 and the next ad is pushed back by
            // one resume.
            if (adSkips < 0) adSkips = 0;
            AppPreferences.setAdToAppSkips(getApplicationContext(), ++adSkips);
        }

        // AdMob ads
        adRate = AppPreferences.getAdAdmobRate(getApplicationContext());
        if (adRate == 0) {
            // ads disabled for this user
            hideAdMobBanner();
        } else {
            int adSkips = AppPreferences.getAdAdmobSkips(getApplicationContext());
            // AdMob follows the same cycle; with a rate of 2 the banner is shown on every second
            // resume.
            if (adSkips >= adRate) adSkips = 0;

            if (adSkips == 0) {
                // show ad
                showAdMobBanner();
            } else {
                hideAdMobBanner();
            }

            if (adSkips < 0) adSkips = 0;

            AppPreferences.setAdAdmobSkips(getApplicationContext(), ++adSkips);
        }
    }

    private void hideAllAds() {
        hideAdToAppBanner();
        hideAdMobBanner();
    }

    /**
     * The SDK is initialized with the configured type on every show, and the listener is
     * reattached, because hideAdToAppBanner destroys the SDK session.
     */
    private void showInterstitial(String adType) {
        AdToApp.initializeSDK(this, adType);
        setInterstitialListener();

        BannerAdContainer adToAppContainer = findViewById(R.id.adToAppContainer);
        if (adToAppContainer.getVisibility() != View.VISIBLE) {
            adToAppContainer.setEnabled(true);
            adToAppContainer.setVisibility(View.VISIBLE);
        }

        // The literal type "interstitial" uses the SDK's default show call; any other configured
        // type string is passed through to it.
        if (adType.equals("interstitial")) {
            AdToApp.showInterstitialAd();
        } else {
            AdToApp.showInterstitialAd(adType);
        }
    }

    private void hideAdToAppBanner(){
        ViewGroup adToAppContainer = findViewById(R.id.adToAppContainer);
        // Checking visibility first means repeated hide calls leave an already hidden container
        // untouched.
        if (adToAppContainer.getVisibility() == View.VISIBLE) {
            adToAppContainer.setEnabled(false);
            adToAppContainer.setVisibility(View.GONE);
        }

        // Called on every hide, including on resumes where the skip counter only skips an ad, so
        // each later show starts from a fresh initializeSDK.
        AdToApp.onDestroy(this);
    }

    /**
     * Only the close event has work: it lowers both skip counters and then offers the dialog to
     * buy ad removal.
     */
    private void setInterstitialListener() {
        AdToApp.setInterstitialAdListener(new ATAInterstitialAdListener() {
            @Override
            public void onFirstInterstitialLoad(String adType, String provider) {}

            @Override
            public void onInterstitialStarted(String adType, String provider) {}

            @Override
            public void onInterstitialClosed(String adType, String provider) {
                // decrease skips for both ad providers
                int adSkips = AppPreferences.getAdToAppSkips(getApplicationContext());
                --adSkips;
                // Example: a stored AdToApp counter of 1 (the value just after a show) becomes 0
                // and then -1, which showAdsByRate treats as an extra skip; a counter of 3 becomes
                // 2.
                if (adSkips <= 0) adSkips = -1;
                AppPreferences.setAdToAppSkips(getApplicationContext(), adSkips);

                adSkips = AppPreferences.getAdAdmobSkips(getApplicationContext());
                --adSkips;
                // The AdMob counter is only clamped at 0, so closing an interstitial brings the
                // next AdMob banner one resume closer.
                if (adSkips < 0) adSkips = 0;
                AppPreferences.setAdAdmobSkips(getApplicationContext(), adSkips);

                String titleMsg = getString(R.string.pref_header_ad);
                String warningMsg = getString(R.string.turn_off_ad_question);
                AdDisableDialog disableAdsDialog = AdDisableDialog.newInstance(titleMsg, warningMsg);
                String adDialogTag = AdDisableDialog.class.getName();

                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    // Looking up the tag keeps a second close event from stacking another copy of
                    // the dialog while one is still shown.
                    if (fm.findFragmentByTag(adDialogTag) == null) {
                        boolean canShow;
                        // Adding a fragment to a destroyed activity or fragment manager fails, so
                        // the dialog is skipped in that case; older versions fall back to the flag
                        // set in onDestroy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            canShow = !(isDestroyed() || fm.isDestroyed());
                        } else {
                            canShow = !destroyed;
                        }

                        if (canShow) {
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.add(disableAdsDialog, adDialogTag);
                            // The close callback can arrive after the activity state has been
                            // saved, which a plain commit would reject.
                            ft.commitAllowingStateLoss();
                        }
                    }
                }
            }

            @Override
            public void onInterstitialClicked(String adType, String provider) {}
        }, this);
    }

    private void showAdMobBanner(){
        ViewGroup adContainer = findViewById(R.id.adMobContainer);
        // A new ad is requested only when the container goes from hidden to visible, so resumes
        // that keep the banner showing do not reload it.
        if (adContainer.getVisibility() != View.VISIBLE) {
            adContainer.setEnabled(true);
            adContainer.setVisibility(View.VISIBLE);
            AdView adView = adContainer.findViewById(R.id.adMobView);
            adView.setEnabled(true);
            adView.setVisibility(View.VISIBLE);
            // While a request is still loading, no second one is started.
            if (!adView.isLoading()) {
                AdRequest adRequest = new AdRequest.Builder().
                    addTestDevice(AdRequest.DEVICE_ID_EMULATOR). // emulator
                        addTestDevice("9BE2740AD1B4D262D06F87EE885B0991").
                        addTestDevice("605D2D8289DC4E2A8985C67A1A602CDE").
                        build();
                try {
                    // Any exception from loadAd is caught here, so the banner area stays visible
                    // without an ad rather than failing the resume.
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                }
            }
        }
    }

    private void hideAdMobBanner(){
        ViewGroup adContainer = findViewById(R.id.adMobContainer);
        // The container and the AdView inside it are both disabled and set to GONE, so the layout
        // releases the banner's space.
        if (adContainer.getVisibility() == View.VISIBLE) {
            adContainer.setEnabled(false);
            adContainer.setVisibility(View.GONE);
            AdView adView = adContainer.findViewById(R.id.adMobView);
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * The helper is kept on the application object, so it is created once per process; later
     * instances of this activity find it non-null and skip setup and the inventory query.
     */
    private void setupBilling(){
        MagnetologyApplication app = (MagnetologyApplication) getApplication();
        BillingHelper billingHelper = app.getBillingHelper();

        if (billingHelper == null) {
            Log.d("ru.allavia.magnetology", "Creating IAB helper.");

            // Without a usable Play Services installation the application keeps a null helper, and
            // every billing callback and onActivityResult then bail out or fall through.
            if (!Utils.checkPlayServices2(this, true)) {
                billingHelper = null;
                app.setBillingHelper(billingHelper);
                Log.d("ru.allavia.magnetology", "Error creating IAB helper: No valid Google Play Services APK found.");
            } else {
                BillingHelper.init(getApplicationContext(), Config.publicKey, false);
                billingHelper = BillingHelper.getInstance();
                app.setBillingHelper(billingHelper);

                // Setup finishes asynchronously; on failure the helper is cleared so later
                // callbacks stop, and on success the listener must be created before
                // queryInventory, which does nothing while the listener is null.
                billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
                    @Override
                    public void onSetupFinished(BillingResult result) {
                        MagnetologyApplication app = (MagnetologyApplication) getApplication();
                        if (!result.isSuccess()) {
                            app.setBillingHelper(null);
                            Log.e("ru.allavia.magnetology", "Problem setting up IAB: " + result);
                        } else {
                            if (app.getBillingHelper() != null){
                                Log.d("ru.allavia.magnetology", "IAB setup successful.");
                                createInventoryListener();
                                queryInventory();
                            }
                        }
                    }
                });
            }
        }
    }

    // Listener that's called when we finish querying the items we own
    private BillingHelper.OnInventoryQueryListener inventoryListener = null;
    /**
     * Created at most once per activity; the query result only rewrites the ad-disabled
     * preference, and onResume then reads it to hide ads, so a newly confirmed purchase takes
     * effect on the next resume.
     */
    private void createInventoryListener(){
        if (inventoryListener == null) {
            inventoryListener = new BillingHelper.OnInventoryQueryListener() {
                @Override
                public void onInventoryQueryFinished(BillingResult result, BillingInventory inventory) {
                    MagnetologyApplication app = (MagnetologyApplication) getApplication();
                    Log.d("ru.allavia.magnetology", "IAB. Query inventory finished.");
                    if (app.getBillingHelper() != null) {
                        if (result.isFailure()) {
                            Log.e("ru.allavia.magnetology", "IAB. Failed to query inventory: " + result);
                        } else {
                            Log.d("ru.allavia.magnetology", "IAB. Query inventory was successful.");
                            Purchase purchaseDisable = inventory.getPurchase("ru.allavia.magnetology.ad_disable");
                            // Ads count as paid off only if the ad-disable product is owned, its
                            // purchase state is 0 and verifyPurchase accepts it; anything else
                            // clears the flag.
                            boolean canDisableAds = (purchaseDisable != null && purchaseDisable.getPurchaseState()==0 && verifyPurchase(purchaseDisable));
                            if (canDisableAds){
                                // user can disable ads
                                Log.d("ru.allavia.magnetology", "IAB. User can disable Ads");
                                AppPreferences.setAdDisabled(getApplicationContext(), true);
                            } else {
                                Log.d("ru.allavia.magnetology", "IAB. User can't disable Ads");
                                AppPreferences.setAdDisabled(getApplicationContext(), false);
                            }
                        }
                    }
                }
            };
        }
    }

    private void queryInventory(){
        MagnetologyApplication app = (MagnetologyApplication) getApplication();
        BillingHelper billingHelper = app.getBillingHelper();

        if (billingHelper != null && inventoryListener != null){
            Log.d("ru.allavia.magnetology", "IAB. Querying inventory.");
            billingHelper.queryInventory(inventoryListener);
        }
    }

    // Callback for when a purchase is finished
    private BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {
        // A failed or unverified purchase returns without touching preferences; the ad-disable
        // product hides both networks at once and sets the flag, and any other product is handed
        // to consume.
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.d("ru.allavia.magnetology", "IAB. Purchase finished: " + result + ", purchase: " + purchase);
            BillingHelper billingHelper = ((MagnetologyApplication) getApplication()).getBillingHelper();
            if (billingHelper != null) {

                if (result.isFailure()) {
                    Log.e("ru.allavia.magnetology", "IAB. Error purchasing: " + result);
                    return;
                } else if (!verifyPurchase(purchase)) {
                    Log.e("ru.allavia.magnetology", "IAB. Error purchasing. Authenticity verification failed.");
                    return;
                }

                Log.d("ru.allavia.magnetology", "IAB. Purchase successful.");

                if (purchase.getSku().equalsIgnoreCase("ru.allavia.magnetology.ad_disable")) {
                    boolean canDisableAds = result.isSuccess();
                    hideAllAds();
                    AppPreferences.setAdDisabled(getApplicationContext(), canDisableAds);
                } else {
                    // consume any other product
                    billingHelper.consume(purchase, consumeFinishedListener);
                }
            }
        }
    };

    // Called when consumption is complete
    private BillingHelper.OnConsumeFinishedListener consumeFinishedListener = new BillingHelper.OnConsumeFinishedListener() {
        // Consumption only logs its outcome; when the helper has been cleared in the meantime it
        // returns without logging.
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            Log.d("ru.allavia.magnetology", "Consumption finished: " + result + ", purchase: " + purchase);
            BillingHelper billingHelper = ((MagnetologyApplication) getApplication()).getBillingHelper();
            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isSuccess()) {
                Log.d("ru.allavia.magnetology", "IAB. Consumption successful.");
            }
            else {
                Log.e("ru.allavia.magnetology", "IAB. Error while consuming: " + result);
            }

            Log.d("ru.allavia.magnetology", "End consumption flow.");
        }
    };

    boolean verifyPurchase(Purchase purchase){
        purchase.getPayload();
        // TODO create verification

        return true;
    }

    /**
     * The billing helper gets the first chance at every result, since the purchase flow started in
     * launchDisableAdsPurchase reports back through here with request code 10001; anything it does
     * not handle goes to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d("ru.allavia.magnetology", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        BillingHelper billingHelper = ((MagnetologyApplication) getApplication()).getBillingHelper();

        // Pass on the activity result to the helper for handling
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to disable ads flow)
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("ru.allavia.magnetology", "onActivityResult handled by IAB.");
        }
    }

    private void launchDisableAdsPurchase(){
        if (!Utils.checkPlayServices2(this, false)) {
            Log.d("ru.allavia.magnetology", "Error creating IAB helper: No valid Google Play Services APK found.");
        } else {
            BillingHelper billingHelper = ((MagnetologyApplication) getApplication()).getBillingHelper();
            Log.d("ru.allavia.magnetology", "IAB. Launching purchase flow for disable ads.");
            // Request code 10001 is what comes back in onActivityResult, and
            // purchaseFinishedListener receives the outcome; the developer payload is an empty
            // string.
            billingHelper.launchPurchaseFlow(this, "ru.allavia.magnetology.ad_disable", 10001,
                    purchaseFinishedListener, "");
        }
    }

    /**
     * Both fields are set up by createDataReceiver and touched only by the register and unregister
     * helpers.
     */
    private BroadcastReceiver dataReceiver;
    private boolean receiverRegistered;
    private void createDataReceiver(){
        // Reacts only to a "message.broadcast" extra equal to "data_changed", ignoring case; other
        // messages on the same action are dropped.
        dataReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message.broadcast");
                if (message != null
                    && message.equalsIgnoreCase("data_changed"))
                    onDataChanged();
            }
        };

        receiverRegistered = false;
    }

    /**
     * The flag keeps registrations and unregistrations paired, since unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void registerDataReceiver(){
        if (!receiverRegistered && dataReceiver != null) {
            // Listens on the action "message.broadcast.receiver", which the data-change broadcasts
            // must use.
            registerReceiver(dataReceiver, new IntentFilter("message.broadcast.receiver"));
            receiverRegistered = true;
        }
    }

    private void unregisterDataReceiver(){
        if (receiverRegistered) {
            if (dataReceiver != null)
                unregisterReceiver(dataReceiver);

            receiverRegistered = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Share, settings and about are handled here and return true; any other item goes to the
        // default handling.
        switch (item.getItemId()){
            case R.id.action_share:
                shareKpValues();
                break;

            case R.id.action_settings:
                openSettings();
                break;

            case R.id.action_info:
                openAbout();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Reads back the Pair(startTime, kp) that bindKpButton stores as the button tag; startTime is
     * in seconds and is multiplied by 1000 for DateUtils. Without a Pair tag the dialog gets an
     * empty title and the description for kp -1.
     */
    public void onKpButtonClick(View view) {
        long startTime = 0L;
        int kp = -1;
        Object tag = view.getTag();
        if (tag instanceof Pair) {
            Pair pair = (Pair) tag;
            if (pair.first instanceof Long)
                startTime = (Long) pair.first;
            if (pair.second instanceof Integer)
                kp = (Integer) pair.second;
        }

        String message = "";
        if (startTime != 0) {
            String dateStr = DateUtils.formatDateTime(this,
                1000L * startTime,
                DateUtils.FORMAT_SHOW_DATE);
            String weekdayStr = DateUtils.formatDateTime(this,
                1000L * startTime,
                DateUtils.FORMAT_SHOW_WEEKDAY);
            message = weekdayStr + ", " + dateStr;
        }

        String description = Utils.getKpDescription(this, kp);

        // show info dialog
        MessageDialogFragment infoDialog
            = MessageDialogFragment.newInstance(message, description);
        String infoDialogTag = MessageDialogFragment.class.getName();

        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // No duplicate check is made here, so each tap adds its own dialog; state loss is
            // allowed because the commit is user-triggered and may race with saving state.
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(infoDialog, infoDialogTag);
            ft.commitAllowingStateLoss();
        }
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The spinner is set explicitly because onRefresh is also reached outside a swipe; it is
     * turned off in onResult or on the no-network path of requestDataRefresh.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        requestDataRefresh();
    }

    /**
     * Shared by every request method; because extras are cleared before each command, only the
     * latest command's extras travel with a start.
     */
    private Intent serviceIntent;
    /**
     * Set only by onResult; its keys are day start times in seconds and its values hold each day's
     * hourly values and maximum.
     */
    private DailyValues dailyValues;
    /**
     * Milliseconds of the last successful remote refresh; local loads do not update it.
     */
    private long lastDataRefreshTime;
    private long lastAdConfigTime;

    /**
     * Buttons follow the map's key iteration order: the first key feeds the headline, and
     * maxStartTime ends up as the last key. If fewer than three days exist, the rest are filled
     * with placeholder days that continue after the last key, or start today when there is no
     * data. Example: keys D and D+1 fill buttons 0 and 1, and button 2 gets D+2 with no value.
     */
    private void refreshKpButtons(){
        // update kp buttons
        long maxStartTime = 0;
        int buttonCount = 0;
        if (dailyValues != null) {
            for (Long startTime : dailyValues.getValues().keySet()) {
                maxStartTime = startTime;
                DayValues values = dailyValues.getValues().get(maxStartTime);
                bindKpButton(buttonCount, maxStartTime, values);
                if (buttonCount == 0) {
                    updateKpDisplay(values.getMaxValue(), maxStartTime);
                }

                ++buttonCount;
            }
        }

        final int maxButtonCount = 3;
        if (buttonCount < maxButtonCount) {
            long startTime;
            // With no data the placeholders are today, tomorrow and the day after, and the
            // headline shows "?" for today because kp -1 is passed.
            if (maxStartTime == 0) startTime = Utils.getStartOfDaySeconds();
            else startTime = Utils.addDays(maxStartTime, 1);

            for (int i = 0; i < maxButtonCount - buttonCount; ++i) {
                if (buttonCount + i == 0) {
                    updateKpDisplay(-1, startTime);
                }

                bindKpButton(buttonCount + i, startTime, null);
                startTime = Utils.addDays(startTime, 1);
            }
        }

        updateKpGraph();
    }

    /**
     * A kp value that Utils.isValidKp rejects, such as -1, is shown as "?", with the color and
     * description Utils returns for it.
     */
    private void updateKpDisplay(int kpValue, long startTime){
        TextView kpTextView = findViewById(R.id.Main_KpValueTextView);
        TextView kpDescTextView = findViewById(R.id.Main_KpDescTextView);
        TextView dateTextView = findViewById(R.id.Main_DateTextView);

        final int color = Utils.getKpColor(this, kpValue);
        final String kpStr = (Utils.isValidKp(kpValue)) ?
                            Integer.toString(kpValue) :
                            "?";
        final String descStr = Utils.getKpDescription(this, kpValue);
        final String dateStr = DateUtils.formatDateTime(this,
            1000L * startTime,
            DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_WEEKDAY);

        kpTextView.setTextColor(color);
        kpTextView.setText(kpStr);

        kpDescTextView.setText(descStr);
        dateTextView.setText(dateStr);
    }

    /**
     * Buttons are found by resource name "Main_KpButton_<n>", so n must match the layout ids; when
     * no view matches the name, the null check skips binding.
     */
    private void bindKpButton(int kpButtonNumber, long startTime, DayValues values){
        String buttonId = "Main_KpButton_" + Integer.toString(kpButtonNumber);
        int identifier = getResources().getIdentifier(buttonId, "id", getPackageName());
        Button button = findViewById(identifier);
        if (button != null) {
            int kpValue = -1;
            if (values != null) kpValue = values.getMaxValue();

            String dateStr = DateUtils.formatDateTime(this,
                1000L * startTime,
                DateUtils.FORMAT_SHOW_DATE);
            String weekdayStr = DateUtils.formatDateTime(this,
                1000L * startTime,
                DateUtils.FORMAT_SHOW_WEEKDAY);

            // Bold "Kp = value" on the first line, then date and weekday in small text, rendered
            // through Html.fromHtml.
            String buttonTextOut = "<b>"
                + getString(R.string.Kp)
                + " = "
                + ((Utils.isValidKp(kpValue)) ? Integer.toString(kpValue) : "?")
                + "</b>"
                + "<br>"
                + "<small>"
                + dateStr
                + "<br>"
                + weekdayStr
                + "</small>";

            button.setText(Html.fromHtml(buttonTextOut));
            int buttonResId = Utils.getKpButtonBackground(this, kpValue);
            button.setBackgroundResource(buttonResId);

            // Autoboxing stores the tag as Pair<Long, Integer>, which matches the instanceof
            // checks in onKpButtonClick and buildShareText.
            button.setTag(new Pair(startTime, kpValue));
        }
    }

    /**
     * Plots one point per hourly value across all days, with x indices counted continuously; the x
     * range 0..23 fits three days of eight three-hour slots. min starts at 10 and max at 0, so if
     * no point is added the pair stays inverted and is caught by the range fix below.
     */
    private void updateKpGraph(){
        Graph graph = findViewById(R.id.Main_KpGraph);
        graph.clear();

        graph.setMinValueX(0);
        graph.setMaxValueX(23);
        int minKpValue = 10;
        int maxKpValue = 0;
        int index = 0;

        if (dailyValues != null && dailyValues.getValues().size() > 0) {
            // convert data from remote format
            int lastKnownKpValue = 0;
            for (Long startTime : dailyValues.getValues().keySet()) {
                DayValues values = dailyValues.getValues().get(startTime);

                int pointValue = 0;
                int timeValue = 0;
                // Labels advance by three hours per value, so each day is expected to hold eight
                // values: 0:00, 3:00 ... 21:00.
                for (Integer value : values.getHourlyValues()) {
                    pointValue = value;

                    GraphPoint point = new GraphPoint();

                    int pointColor = Utils.getKpColor(this, pointValue);

                    // An invalid value is drawn as a transparent point at the last valid level,
                    // which keeps the line continuous; that substituted level also counts toward
                    // the min and max.
                    if (!Utils.isValidKp(pointValue)) {
                        pointColor = Color.TRANSPARENT;
                        pointValue = lastKnownKpValue;
                    }

                    point.setColor(pointColor); // point color
                    point.setIndex(index); //x

                    String xLabelText = Integer.toString(timeValue) + ":00";
                    point.setLabel(xLabelText);

                    point.setValue(pointValue); //y

                    graph.addPoint(point);

                    if (pointValue < minKpValue) minKpValue = pointValue;
                    if (pointValue > maxKpValue) maxKpValue = pointValue;

                    timeValue += 3;
                    lastKnownKpValue = (Utils.isValidKp(pointValue)) ? pointValue : lastKnownKpValue;
                    ++index;
                }
            }

            // "complete" graph if needed
            int dayCount = 3;
            // Missing days are padded so the graph always spans three days; example: one day of
            // data adds days 2 and 3, that is 16 transparent points at the last known level.
            // Padding points do not change min or max.
            if (dailyValues.getValues().size() < dayCount) {
                for (int i = dailyValues.getValues().size() + 1; i <= dayCount; ++i) { // days
                    int timeValue = 0;
                    for (int j = 0; j < 24 / 3; ++j) { // hours
                        GraphPoint point = new GraphPoint();

                        point.setColor(Color.TRANSPARENT); // point color
                        point.setIndex(index); //x

                        String xLabelText = Integer.toString(timeValue) + ":00";
                        point.setLabel(xLabelText);

                        point.setValue(lastKnownKpValue); //y

                        graph.addPoint(point);

                        timeValue += 3;
                        ++index;
                    }
                }
            }
        }

        // fix range (if data absent or inconsistent)
        if (maxKpValue < minKpValue) {
            minKpValue = maxKpValue = 0;
        }

        // "show" "empty" graph
        if (minKpValue == 0 && maxKpValue == 0) {
            graph.clear();

            index = 0;
            minKpValue = 2;
            maxKpValue = 5;
            int pointValue = minKpValue;

            int dayCount = 3;
            for (int i = 1; i <= dayCount; ++i) { // days
                int timeValue = 0;
                for (int j = 0; j < 24 / 3; ++j) { // 3 hours
                    GraphPoint point = new GraphPoint();

                    point.setColor(Color.TRANSPARENT); // point color
                    point.setIndex(index); //x

                    String xLabelText = Integer.toString(timeValue) + ":00";
                    point.setLabel(xLabelText);

                    point.setValue(pointValue); //y

                    // placeholder wave
                    pointValue = (pointValue + 1 > maxKpValue) ? minKpValue : pointValue + 1;

                    graph.addPoint(point);

                    timeValue += 3;

                    ++index;
                }
            }
        }

        // expand value range if need
        if (minKpValue == maxKpValue) {
            minKpValue = (minKpValue >= 1
                            && minKpValue - 1 >= 1) ?
                            minKpValue - 1 : minKpValue;

            maxKpValue = (maxKpValue <= 9
                            && maxKpValue + 1 <= 9) ?
                            maxKpValue + 1 : maxKpValue;
        }

        graph.setMinValueY(minKpValue);
        graph.setMaxValueY(maxKpValue);

        // Forces a redraw, since points and ranges were changed outside of drawing.
        graph.invalidate();
    }

    private void showSuccessStatus(String text) {
        View statusTextView = findViewById(R.id.Main_StatusTextView);
        // Success and error differ only in the background color set before showStatus.
        statusTextView.setBackgroundResource(R.color.main_StatusBackground_Success);
        showStatus(text);
    }

    private void showErrorStatus(String text) {
        View statusTextView = findViewById(R.id.Main_StatusTextView);
        statusTextView.setBackgroundResource(R.color.main_StatusBackground_Error);
        showStatus(text);
    }

    private void showStatus(String text){
        TextView statusTextView = findViewById(R.id.Main_StatusTextView);
        // Empty text just leaves the status line invisible, with no animation.
        statusTextView.setVisibility( (TextUtils.isEmpty(text)) ? View.INVISIBLE : View.VISIBLE );
        statusTextView.setText(text);
        if (statusTextView.getVisibility() == View.VISIBLE) {
            // The view is set INVISIBLE right after the fade-out starts; a running view animation
            // is still drawn by its parent, so the message fades and then stays hidden.
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            statusTextView.startAnimation(fadeOutAnimation);
            statusTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void hideStatus(){
        TextView statusTextView = findViewById(R.id.Main_StatusTextView);
        statusTextView.setVisibility(View.INVISIBLE);
        statusTextView.setText("");
    }

    private void requestDataRefresh(){
        // Without network the spinner is stopped at once and a warning dialog is shown, and no
        // service command is sent.
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
            swipeRefreshLayout.setRefreshing(false);

            String titleMsg = getString(R.string.warning);
            String warningMsg = getString(R.string.no_internet_warning);
            MessageDialogFragment infoDialog = MessageDialogFragment.newInstance(titleMsg, warningMsg);
            String warningDialogTag = MessageDialogFragment.class.getName();

            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(infoDialog, warningDialogTag);
                ft.commitAllowingStateLoss();
            }
        }
        else {
            ActionService.clearExtras(serviceIntent);

            // The device's time-zone offset in hours is sent with data requests.
            int tzHoursOffset = Utils.getTimeZoneOffsetHours();

            serviceIntent.putExtra("COMMAND",
                ActionService.CMD_REFRESH_DATA);
            serviceIntent.putExtra("tz_hours_offset", tzHoursOffset);

            startService(serviceIntent);
        }
    }

    private void onDataChanged(){
        // A non-silent reload, so onResult reports success or failure on the status line.
        requestDataUpdate(false);
    }

    private void requestDataUpdate(boolean silent){
        ActionService.clearExtras(serviceIntent);

        int tzHoursOffset = Utils.getTimeZoneOffsetHours();

        serviceIntent.putExtra("COMMAND",
                ActionService.CMD_LOAD_LOCAL_DATA);
        serviceIntent.putExtra("tz_hours_offset", tzHoursOffset);
        // The value 100 is read back in onResult from the result's "COMMAND_PARAM" and suppresses
        // the status message, which keeps the startup load quiet.
        if (silent)
            serviceIntent.putExtra("COMMAND_PARAM", 100);

        startService(serviceIntent);
    }

    private void sendStartCommand(){
        ActionService.clearExtras(serviceIntent);

        // CMD_CLEAR_DATA is sent without extras.
        serviceIntent.putExtra("COMMAND",
                ActionService.CMD_CLEAR_DATA);

        startService(serviceIntent);
    }

    /**
     * The token last received from or sent to the push service, used to skip repeated
     * registrations and for unregistering.
     */
    private String pushToken;
    private BannerAdContainer bannerContainer;
    /**
     * Mirrors Activity.isDestroyed() for platform versions before JELLY_BEAN_MR1.
     */
    private boolean destroyed;

    /**
     * The token arrives in onResult under CMD_REGISTER_FOR_NEWS_UPDATES, which calls
     * sendPushRegistration only when it differs from pushToken.
     */
    private void registerGcm(){
        if (!Utils.checkPlayServices2(this, false)) {
            Log.d("ru.allavia.magnetology", "Error registering on Google Cloud Messaging (GCM) service: No valid Google Play Services APK found.");
        } else {
            ActionService.clearExtras(serviceIntent);

            serviceIntent.putExtra("COMMAND",
                                   ActionService.CMD_REGISTER_FOR_NEWS_UPDATES);

            startService(serviceIntent);
        }
    }

    /**
     * Registration sends the token together with the time-zone offset and the Kp threshold from
     * preferences; without network it is dropped.
     */
    private void sendPushRegistration(String token){
        if (Utils.isNetworkAvailable(getApplicationContext())) {
            ActionService.clearExtras(serviceIntent);

            final int tzHoursOffset = Utils.getTimeZoneOffsetHours();

            serviceIntent.putExtra("COMMAND",
                                   ActionService.CMD_REGISTER_NOTIFICATIONS);
            serviceIntent.putExtra("token_id", token);
            serviceIntent.putExtra("tz_hours_offset", tzHoursOffset);
            int kpi = AppPreferences.getNotificationsKp(getApplicationContext());
            serviceIntent.putExtra("kpi", kpi);

            startService(serviceIntent);
        }
    }

    /**
     * Without network nothing is sent, and the next onResume tries again.
     */
    private void sendPushUnregistration(String token){
        if (Utils.isNetworkAvailable(getApplicationContext())) {
            ActionService.clearExtras(serviceIntent);

            serviceIntent.putExtra("COMMAND",
                                   ActionService.CMD_UNREGISTER_TOKEN);
            serviceIntent.putExtra("token_id", token);

            startService(serviceIntent);
        }
    }

    /**
     * The reply is handled under CMD_LOAD_AD_SETTINGS in onResult, which stores the rates and
     * restarts the 3-minute throttle.
     */
    private void requestAdConfig(){
        ActionService.clearExtras(serviceIntent);
        serviceIntent.putExtra("COMMAND",
            ActionService.CMD_LOAD_AD_SETTINGS);
        startService(serviceIntent);
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        // resultCode is the command constant that produced the result, so one switch handles every
        // service reply.
        switch (resultCode) {
            case ActionService.CMD_REFRESH_DATA:
            case ActionService.CMD_LOAD_LOCAL_DATA:
                // Remote refresh and local load share this branch; dailyValues is replaced even
                // when the new data is empty.
                dailyValues = resultData.getParcelable("action.result.data");
                swipeRefreshLayout.setRefreshing(false);

                int statusParam = resultData.getInt("COMMAND_PARAM");

                boolean dataValid = (dailyValues != null && dailyValues.getValues().size() > 0);

                if (!dataValid) {
                    if (statusParam != 100)
                        showErrorStatus(getString(R.string.data_updateError));
                }
                else {
                    // Buttons and graph are only redrawn for non-empty data, so an empty reply
                    // leaves the previous display as it was.
                    refreshKpButtons();

                    if (statusParam != 100)
                        showSuccessStatus(getString(R.string.data_updateSuccess));

                    // update the widgets with the fetched data
                    if (resultCode == ActionService.CMD_REFRESH_DATA) {
                        lastDataRefreshTime = Utils.currentTimeMillis();
                        requestWidgetUpdate();
                    }
                }

                break;
            case ActionService.CMD_REGISTER_FOR_NEWS_UPDATES:
                String token = resultData.getString("action.result.data");
                if (pushToken.compareTo(token) != 0){
                    pushToken = token;
                    sendPushRegistration(pushToken);
                }
                break;
            case ActionService.CMD_LOAD_AD_SETTINGS:
                Bundle adConfigData = resultData.getBundle("action.result.data");
                // Only the shared Bundle.EMPTY instance is skipped, since the check compares
                // references; missing rate keys default to 0, which turns that network off in
                // showAdsByRate.
                if (adConfigData != Bundle.EMPTY) {
                    AppPreferences.setAdAdmobRate(getApplicationContext(),
                                                  adConfigData.getInt("AdMob_Rate", 0));
                    AppPreferences.setAdToAppRate(getApplicationContext(),
                                                  adConfigData.getInt("AdToApp_Rate", 0));
                    AppPreferences.setAdToAppType(getApplicationContext(),
                                                  adConfigData.getString("AdToApp_Type"));
                }

                // Set even when no settings came back, so the next fetch waits the full 3 minutes.
                lastAdConfigTime = Utils.currentTimeMillis();

                break;
        }
    }

    // Ad disable dialog listener
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Accepting the dialog shown after an interstitial closes starts the ad-removal purchase.
        launchDisableAdsPurchase();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * Sends plain text through the system chooser, with the subject from resources and the body
     * from the share template.
     */
    private void shareKpValues(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        final String subject = getString(R.string.share_subject);
        final String body = buildShareText();

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);

        startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share)));
    }

    /**
     * Reads the Pair tags that bindKpButton left on the three buttons, so the text matches what is
     * on screen; an invalid kp becomes "?" as on the buttons.
     */
    private String buildShareText(){
        Resources res = getResources();

        String startTime1Str = "";
        String startTime2Str = "";
        String startTime3Str = "";
        String kp1Str = "?";
        String kp2Str = "?";
        String kp3Str = "?";
        String kp1DescStr = "";
        String kp2DescStr = "";
        String kp3DescStr = "";

        long startTime = 0L;
        int kp = -1;
        for (int i = 0; i < 3; ++i){
            String kpButtonId = "Main_KpButton_" + Integer.toString(i);
            int kpButtonResId = res.getIdentifier(kpButtonId, "id", getPackageName());
            View kpButton = findViewById(kpButtonResId);
            Object tag = kpButton.getTag();
            if (tag instanceof Pair) {
                Pair pair = (Pair) tag;
                if (pair.first instanceof Long)
                    startTime = (Long) pair.first;
                if (pair.second instanceof Integer)
                    kp = (Integer) pair.second;
            }

            String startTimeStr = "";
            // A start time of 0 leaves the date part empty, as in onKpButtonClick.
            if (startTime != 0) {
                String dateStr = DateUtils.formatDateTime(this,
                    1000L * startTime,
                    DateUtils.FORMAT_SHOW_DATE);
                String weekdayStr = DateUtils.formatDateTime(this,
                    1000L * startTime,
                    DateUtils.FORMAT_SHOW_WEEKDAY);

                startTimeStr = weekdayStr + ", " + dateStr;
            }

            String kpStr = (Utils.isValidKp(kp)) ?
                Integer.toString(kp) :
                "?";

            String description = Utils.getKpDescription(this, kp);

            switch (i){
                case 0:
                    startTime1Str = startTimeStr;
                    kp1Str = kpStr;
                    kp1DescStr = description;
                    break;
                case 1:
                    startTime2Str = startTimeStr;
                    kp2Str = kpStr;
                    kp2DescStr = description;
                    break;
                case 2:
                    startTime3Str = startTimeStr;
                    kp3Str = kpStr;
                    kp3DescStr = description;
                    break;
            }
        }

        // form text body
        return HtmlAssets.loadHtml(this, "share_tpl.htm",
                                   startTime1Str,
                                   kp1Str,
                                   kp1DescStr,
                                   startTime2Str,
                                   kp2Str,
                                   kp2DescStr,
                                   startTime3Str,
                                   kp3Str,
                                   kp3DescStr).toString();
    }

    private void openSettings(){
        startActivity(new Intent(this, PreferencesActivity.class));
    }

    private void openAbout(){
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Sent only after a successful remote refresh, so the widgets get the newly fetched data.
     */
    private void requestWidgetUpdate(){
        ActionService.clearExtras(serviceIntent);
        serviceIntent.putExtra("COMMAND",
            ActionService.CMD_UPDATE_WIDGET);

        startService(serviceIntent);
    }

}
