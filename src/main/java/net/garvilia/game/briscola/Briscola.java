/*
 * Hosts a card game that runs on a GL surface engine with a menu screen and a match screen, and
 * adds ads, Play Games sign-in, analytics, an update check, runtime permissions and audio handling
 * around it. onCreate runs the PelneFen age check, which leads to initConsent and initMobileAds.
 * It also builds the banner and both screens, and wires GameHelper callbacks whose outcome is
 * stored as firsttime and startlogin in the gpautolog preferences. Ad loading is a handshake:
 * layoutReady is set by the first layout of the ad container, consent arrives through
 * initMobileAds, and whichever comes second calls loadAdsIfConsented, which onStart and the
 * privacy forms also call. onResume and onPause pair up the refresh receiver, audio focus, wake
 * lock, banner and GL view, while focus changes and phone call states pause or resume the current
 * screen's sound.
 */
package net.garvilia.game.briscola;

import app.pelnefen.PelneFen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.example.games.basegameutils.GameHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import consent.AdPolicyChecker;
import consent.ServiceChecker;

import controller.EngineController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import listeners.HostLink;

import net.garvilia.tyche.core.TCBaseGLSurfaceView;

import network.ConnectivityUtil;
import network.ResponseListener;
import network.UpdateClient;

import org.json.JSONException;
import org.json.JSONObject;

import platform.PlatformStatus;

import app.account.BaseScreen;

import services.ServiceInitializer;

import core.FontCache;

/**
 * Implements ResponseListener so the UpdateClient started in onCreate reports back to onResponse
 * and onError, and OnAudioFocusChangeListener so the activity can be given to the focus request
 * and to requestAudioFocus.
 */
public class Briscola extends AppCompatActivity implements ResponseListener, AudioManager.OnAudioFocusChangeListener {

    public static final String TAG = "Briscola";
    /**
     * Static flags: isItalian is set in onCreate from the default locale, and isInForeground is
     * true between onResume and onPause.
     */
    public static boolean isItalian,isInForeground;
    /**
     * Built in onCreate from the GL view's engine once the view exists, then handed to both
     * screens.
     */
    public EngineController engineController = null;

    /**
     * A new receiver is made and registered in each onResume, then unregistered and cleared in
     * onPause, so the two calls stay paired.
     */
    public BroadcastReceiver refreshReceiver = null;
    /**
     * Registered for call states at the end of onCreate and switched to LISTEN_NONE in onDestroy.
     */
    public PhoneCallListener phoneCallListener = null;
    /**
     * Full wake lock created in onCreate, acquired in onResume and released in onPause, so the
     * screen is kept on while the game is in front.
     */
    public PowerManager.WakeLock wakeLock;
    public FirebaseAnalytics analytics;
    /**
     * Created in onCreate and closed and cleared in onDestroy; its answer arrives in onResponse.
     */
    public UpdateClient updateChecker = null;
    /**
     * Set by createAudioFocusRequest on Android 8.0 and later and left null below it, where
     * onResume and onPause use the older listener-based focus calls instead.
     */
    public AudioAttributes audioAttributes = null;
    public AudioFocusRequest audioFocusRequest = null;

    /**
     * The testRotateLL view from the layout; onCreate sizes it to the banner height, puts the
     * banner inside it and uses its first layout pass to set layoutReady.
     */
    public RelativeLayout adContainer=null;
    public AdView bannerAdView = null;
    public AdSize bannerAdSize = null;
    /**
     * Replaced by every loadInterstitialAd call and passed to the game scene with each load
     * result; loadBannerAd builds its own local request and leaves this field alone.
     */
    public AdRequest adRequest=null;
    /**
     * ServiceChecker singleton, assigned in onCreate before initConsent can run; the ad methods
     * read it to decide whether requests are allowed.
     */
    public ServiceChecker consentManager;
    /**
     * Created at the end of onCreate, so it exists before the first onResume calls
     * runAdPolicyCheck.
     */
    public AdPolicyChecker adPolicyChecker;
    /**
     * Holds at most one loaded interstitial: set by interstitialLoadCallback and cleared on
     * dismissal or load failure; ensureInterstitialAd loads a new one only while it is null.
     */
    public InterstitialAd interstitialAd;


    /**
     * Both screens are built in onCreate and registered with the engine's screen manager; the menu
     * screen is shown first.
     */
    public BriscolaMatchScreen gameScene;
    public BriscolaMenuScreen mainScene;

    public TCBaseGLSurfaceView glView;
    /**
     * Request code for the Play services error dialog shown in onCreate; it matches none of the
     * codes onActivityResult tests, so its result reaches super and gamesHelper.onActivityResult.
     */
    public final int GPS_ERROR_REQUEST_CODE = 666617;
    /**
     * getAndSet in initMobileAds lets MobileAds.initialize run once per activity instance; onStart
     * and onStop also read it to decide whether gamesHelper.onStart and onStop run.
     */
    public final AtomicBoolean adsInitialized = new AtomicBoolean(false);

    /**
     * Set by the first global layout of the ad container and read by initMobileAds to know whether
     * the layout half of the handshake is done.
     */
    public AtomicBoolean layoutReady = new AtomicBoolean(false);
    /**
     * Attached by interstitialLoadCallback to every loaded interstitial; of its callbacks, only
     * dismissal does more than call super.
     */
    public FullScreenContentCallback fullScreenCallback=new FullScreenContentCallback(){

        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // A shown interstitial is spent: ensureInterstitialAd loads the next one.
            interstitialAd = null;
            gameScene.onAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
        }
    };
    /**
     * The full-screen callback is attached before the ad reaches the game scene, so a dismissal
     * always reaches gameScene.onAdClosed.
     */
    public InterstitialAdLoadCallback interstitialLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            Briscola.this.interstitialAd = interstitialAd;
            Briscola.this.interstitialAd.setFullScreenContentCallback(fullScreenCallback);
            // The game scene gets the ad together with the shared request and this same callback
            // object.
            gameScene.setAdComponents(interstitialAd, adRequest, interstitialLoadCallback);
            gameScene.setAdReady();
            gameScene.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            interstitialAd = null;
            // The scene gets no ad but keeps the request and callback; with interstitialAd null,
            // the next ensureInterstitialAd call tries a new load.
            gameScene.setAdComponents(null, adRequest, interstitialLoadCallback);
        }
    };

    /**
     * Codes for onRequestPermissionsResult: 6565 for the Bluetooth pair, 6566 when the
     * notification request comes from the More Games path and 6567 when it comes from the main
     * menu path; the last two decide where a grant leads.
     */
    public final int BLUETOOTH_PERMISSION_REQUEST_CODE = 6565;
    public final int NOTIFICATION_PERMISSION_REQUEST_CODE = 6566;
    public final int NOTIFICATION_PERMISSION_DENIED_CODE = 6567;

    // Block 2: Google play game services stuff
    public GameHelper gamesHelper = null;
    /**
     * Read from firsttime in gpautolog, true on a first launch; cleared by the login warning
     * dialog, the sign-in callbacks and the notification rationale dialog.
     */
    public boolean isFirstTime=false;
    /**
     * Mirrors startlogin in gpautolog, false by default; while it is false, onCreate tells
     * gamesHelper not to connect on start.
     */
    public boolean startLogin=false;
    public boolean helperInitialized=false;
    public boolean connectPending = false;
    public GameHelper.GameHelperListener gamesCallbacks = null;

    public static boolean isAdsConsentRequired(Context c){
        return PlatformStatus.from(c).isEnabled();
    }

    /**
     * Sets the global request configuration, builds a fresh request and starts an interstitial
     * load whose result arrives in interstitialLoadCallback; it is called by ensureInterstitialAd
     * on the UI thread and by loadAdsIfConsented.
     */
    public void loadInterstitialAd(){
        // Devices in this list get test ads instead of live ones.
        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("364EB9C0B351F09D918191CB8FE6975F");
        testDeviceIds.add("CB6B13B945E24D81BF4A84F09AE106C0");
        testDeviceIds.add("364EB9C0B351F09D918191CB8FE6975F");
        testDeviceIds.add("C3135B127FC0A1C961134118FBA288B1");
        testDeviceIds.add("7A49AE12FA7DB59A756EB68108643DCD");
        testDeviceIds.add("1A76BFDD7C62091C627162A10757376A");
        testDeviceIds.add("3CB3146874E40E60AE64EAC3C23E8891");
        testDeviceIds.add("B76117E7F235EF38AD619519CCE1686F");

        // Both branches keep the same test devices; the child-directed tag is added only when
        // PelneFen.Companion.isChild() is true.
        RequestConfiguration requestConfiguration =
                PelneFen.Companion.isChild()
                        ? MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTestDeviceIds(testDeviceIds)
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .build()
                        : MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTestDeviceIds(testDeviceIds)
                        .build();
        // The configuration is global and is set before the request is built and loaded, so this
        // load and the later banner request from loadBannerAd both use it.
        MobileAds.setRequestConfiguration(requestConfiguration);
        adRequest = new AdRequest.Builder().build();
        // Only logs the briscolaads count stored in the engine's game preferences, which reads 0
        // when nothing was stored.
        Log.e("ADSATSTART",Integer.toString(glView.getEngine().getPreferences("game").getInt("briscolaads",0)));

        if(consentManager.canRequestAds()){

            InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID" ,adRequest, interstitialLoadCallback);

        }
    }

    public void onGameReady() {
    }

    /**
     * Shows a list dialog with three actions: rate the app, privacy, and Play Games sign-in or
     * sign-out.
     */
    public void showOptionsDialog() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setIcon(R.drawable.ic_launcher);
        alert.setTitle(getString(R.string.menu_m_gp_opt));

        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.select_dialog_item);

        // The click handler's switch maps positions 0, 1 and 2 to these items in this order, so
        // adding or moving an item means changing the cases too.
        arrayAdapter.add(getString(R.string.action_vote));
        arrayAdapter.add(getString(R.string.action_privacy));
        arrayAdapter.add(getString(R.string.action_gplog));

        alert.setNegativeButton(getString(R.string.generic_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alert.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                try {
                                    // The market link opens the store page for this package; any
                                    // exception, such as no app handling the link, ends in a
                                    // toast.
                                    startActivity(new Intent(
                                            "android.intent.action.VIEW",
                                            Uri.parse("market://details?id="
                                                    + getApplicationInfo().packageName)));
                                } catch (Exception e) {
                                    Toast.makeText(Briscola.this,
                                            getString(R.string.toast_err_rate),Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case 1:
                                showPrivacyPolicy();
                                break;
                            // Mirrors action_menu_gplog in onOptionsItemSelected; keep both in
                            // step. Clearing startlogin makes the next onCreate call
                            // gamesHelper.setConnectOnStart(false).
                            case 2:
                                if (!gamesHelper.isSignedIn()) {
                                    gamesHelper.beginUserInitiatedSignIn();
                                } else {
                                    gamesHelper.signOut();
                                    // Sign-out reloads both screens with onLoad, the same calls
                                    // onSignInFailed makes, before the stored auto-login is turned
                                    // off.
                                    gameScene.onLoad();
                                    mainScene.onLoad();
                                    SharedPreferences settings= getSharedPreferences("gpautolog", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean("startlogin", false);
                                    startLogin = false;
                                    editor.commit();
                                }


                                break;
                        }

                    }
                });
        alert.show();

    }
    /**
     * Pauses the sound of the current screen, which is expected to be a non-null BaseScreen.
     * Called on audio focus loss, in onPause and when a call rings or is answered.
     */
    public void pauseEngine(){
        ((BaseScreen)(glView.getEngine().getScreenManager().getCurrentScreen())).onPauseSound();
    }
    /**
     * Starts an interstitial load only if none is held and a consent manager exists; the load goes
     * through runOnUiThread, so this can be called from a thread other than the UI thread.
     */
    public void ensureInterstitialAd() {
        if (interstitialAd != null) {
            return;
        }
        if (consentManager == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Consent is read again on the UI thread just before loading, since it may have
                // changed after the call was posted.
                if (consentManager.canRequestAds()) {
                    loadInterstitialAd();
                }
            }
        });
    }

    /**
     * From Android 12, toggles Bluetooth at once when scan and connect are both granted; otherwise
     * it asks for both, and onRequestPermissionsResult toggles only if no answer was a denial.
     * Below Android 12 the method returns without doing anything.
     */
    public void requestBluetoothPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!hasBluetoothPermission(Manifest.permission.BLUETOOTH_SCAN) || !hasBluetoothPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                this.requestPermissions(new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                }, BLUETOOTH_PERMISSION_REQUEST_CODE);
            }else {
                mainScene.toggleBluetooth();
            }
        }
    }

    /**
     * Before Android 13 notifications need no runtime grant, so the method returns without
     * navigating. When the grant exists it creates the channels and opens More Games or lays out
     * the main menu at once; otherwise it asks, directly or after a rationale, and leaves
     * navigation to onRequestPermissionsResult, which moves on only after a grant.
     */
    public void requestNotificationPermission(boolean moreGames) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        // hasBluetoothPermission checks whatever permission it is given, here POST_NOTIFICATIONS.
        if (hasBluetoothPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            // Permission is given
            createNotificationChannels();
            if (moreGames) {
                mainScene.openMoreGames();
            } else {
                mainScene.layoutMainMenu();
            }
            return;
        }

        // Example from More Games with no rationale due: the request goes out with code 6566, and
        // a grant creates the channels and opens More Games. When a rationale is due, the dialog
        // is shown with fromSettings true, which leads to the same code. The main menu path shows
        // the rationale first when one is due, with fromSettings false, and otherwise requests
        // with 6567.
        if (moreGames) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        NOTIFICATION_PERMISSION_REQUEST_CODE);
            } else {
                showNotificationRationale(true);
            }
        } else {
            // Standard ask
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                showNotificationRationale(false);
            } else {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_DENIED_CODE);
            }
        }
        }
    /**
     * Counterpart of pauseEngine, with the same expectation on the current screen; called on focus
     * gain, on a granted focus request or missing audio service in onResume, and when a call ends.
     */
    public void resumeEngine(){
        ((BaseScreen)(glView.getEngine().getScreenManager().getCurrentScreen())).onResumeSound();
    }
    /**
     * Logs a select-content event whose item id, name and content type are all startgame;
     * logStartMenuEvent does the same with startmenu.
     */
    public void logStartGameEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "startgame");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "startgame");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "startgame");
        logSelectContent(bundle);
    }
    public void logStartMenuEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "startmenu");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "startmenu");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "startmenu");
        logSelectContent(bundle);
    }
    /**
     * analytics is assigned in onCreate, so these log calls need onCreate to have run.
     */
    public void logSelectContent(Bundle bundle) {
        analytics.logEvent(
                FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Posts the toast to the UI thread so callers on other threads can use it.
     */
    public void showToast(final String msgText){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(Briscola.this,
                        msgText, Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Runs on each onResume and acts only when the policy checker says a check is due and consent
     * information is ready. markChecked comes before the form decision, so a due check is used up
     * even when no form is shown. After the form closes, an error is shown as a toast and ads load
     * if consent allows them.
     */
    public final void runAdPolicyCheck(){
        if(adPolicyChecker.isCheckDue()) {
            if (ServiceChecker.getInstance(getApplicationContext()).isConsentInfoReady()) {
                adPolicyChecker.markChecked();
                if (adPolicyChecker.shouldShowForm()) {
                    consentManager.showPrivacyOptionsForm(this,  error -> {

                        if (error != null) {
                            showToast(error.getMessage());

                        }
                        if (consentManager.canRequestAds()) {
                            loadAdsIfConsented();
                        }
                    });
                }
            }
        }
    }
    /**
     * Sends an ads/click event labelled top through the app tracker, then dispatchLocalHits pushes
     * pending hits out now instead of waiting for the next scheduled dispatch;
     * reportInterstitialAdClick does the same with the label inter.
     */
    public void reportTopAdClick(){
        BriscolaApp app = (BriscolaApp)getApplication();
        Tracker mTracker =app.getTracker(BriscolaApp.TrackerKey.APP_TRACKER);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ads")
                .setAction("click")
                .setLabel("top")
                .build());
        GoogleAnalytics.getInstance(app).dispatchLocalHits();


    }
    public void reportInterstitialAdClick(){
        BriscolaApp app = (BriscolaApp)getApplication();
        Tracker mTracker =app.getTracker(BriscolaApp.TrackerKey.APP_TRACKER);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ads")
                .setAction("click")
                .setLabel("inter")
                .build());
        GoogleAnalytics.getInstance(app).dispatchLocalHits();


    }

    /**
     * Handles the update server's answer. Example: result OK with version 12 and a stored version
     * of 10 records the check time, marks an update as available and refreshes the current screen;
     * with a stored 12 only the check time is recorded. A missing or non-OK result records
     * nothing, so ConnectivityUtil.isCheckNeeded decides again on the next onCreate.
     */
    @Override
    public void onResponse(JSONObject jsonResult, int statusCode) {
        try {
            if(jsonResult.has("result")){
                if(jsonResult.getString("result").equalsIgnoreCase("OK")) {
                    int latestVersion=Integer.valueOf(jsonResult.getString("version"));
                    int installedVersion = ConnectivityUtil.getStoredVersion(this);
                    if(latestVersion > installedVersion) {
                        ConnectivityUtil.updateLastCheck(this);
                        ConnectivityUtil.setUpdateAvailable(this);
                        ((BaseScreen)(glView.getEngine().getScreenManager().getCurrentScreen())).onRefresh();
                    }else{
                        ConnectivityUtil.updateLastCheck(this);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int statusCode) {

    }


    /**
     * Asks a first-time user to sign in to Play Games. OK stores firsttime false and startlogin
     * true and starts sign-in; Later and cancel both store firsttime false and startlogin false.
     * Later calls cancel(), which also runs the cancel listener, so its writes happen twice with
     * the same values.
     */
    public void showLoginWarningDialog(){
        final String message=getString(R.string.gp_warning);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true)
                .setMessage(message)
                .setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id){
                        isFirstTime=false;
                        SharedPreferences settings= getSharedPreferences("gpautolog", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("firsttime", false);
                        // Storing startlogin true means the next onCreate skips
                        // gamesHelper.setConnectOnStart(false).
                        editor.putBoolean("startlogin", true);
                        startLogin = true;
                        editor.commit();
                        gamesHelper.beginUserInitiatedSignIn();
                    }
                })
                .setNegativeButton(getString(R.string.generic_later), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        isFirstTime=false;
                        SharedPreferences settings= getSharedPreferences("gpautolog", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("firsttime", false);
                        editor.putBoolean("startlogin", false);
                        startLogin = false;
                        editor.commit();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog){
                        isFirstTime=false;
                        SharedPreferences settings= getSharedPreferences("gpautolog", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("firsttime", false);
                        editor.putBoolean("startlogin", false);
                        startLogin = false;
                        editor.commit();
                    }
                })
        ;
        final AlertDialog alert = builder.create();
        alert.show();
        // Cleared as soon as the dialog is shown, before any button is pressed, so later
        // isFirstTime checks in the sign-in callbacks and initConsent see false while it is open.
        isFirstTime=false;
    }
    /**
     * On Android 8.0 and later, builds a game-music focus request for AUDIOFOCUS_GAIN that accepts
     * delayed gain and reports changes to onAudioFocusChange. With delayed gain accepted,
     * requestAudioFocus in onResume can answer delayed, which its switch ignores; the later
     * AUDIOFOCUS_GAIN callback then resumes the engine.
     */
    public final void createAudioFocusRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            this.audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
        }
    }

    /**
     * On Android 8.0 and later, creates a high-importance game channel and a default-importance
     * updates channel, each with lights and vibration, using the same string resource as id and
     * visible name. Creating a channel whose id already exists adds no duplicate, so the several
     * call sites can repeat it.
     */
    public final void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = null;

            // Create 'game updates'
            NotificationChannel channelGame;
            channelGame = new NotificationChannel(this.getString(R.string.notif_chn_game),
                    this.getString(R.string.notif_chn_game), NotificationManager.IMPORTANCE_HIGH);
            channelGame.enableLights(true);
            channelGame.setLightColor(Color.BLUE);
            channelGame.enableVibration(true);

            notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channelGame);

            // Create 'app updates'
            NotificationChannel channelUpdates;
            channelUpdates = new NotificationChannel(this.getString(R.string.notif_chn_updates),
                    this.getString(R.string.notif_chn_updates), NotificationManager.IMPORTANCE_DEFAULT);
            channelUpdates.enableLights(true);
            channelUpdates.setLightColor(Color.GREEN);
            channelUpdates.enableVibration(true);

            notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channelUpdates);

        }
    }
    /**
     * Re-points the application at the current engine, then routes by request code, where branch
     * order matters. Codes 16006, 16007, 16009 and 16010 with result 10001 clear adsPending and
     * call onTurnStart on the current screen. Otherwise 16006 and 16008 clear adsPending, and
     * 16007 also decrements the counter, so 16007 with result 10001 leaves the counter alone.
     * Codes 3 and 4 go to the platform result handler; the rest, including 16009 or 16010 with
     * another result, reach super and gamesHelper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        ((BriscolaApp)getApplication()).setEngine(glView.getEngine());
        if ((requestCode == 16009 ||
                requestCode == 16010 ||
                requestCode == 16007 ||
                requestCode == 16006) &&
                resultCode == 10001) {
            BaseScreen.adsPending=false;
            FontCache currentScreen= glView.getEngine().getScreenManager().getCurrentScreen();
            if(currentScreen!=null)((BaseScreen)currentScreen).onTurnStart();
        } else if (requestCode == 16006) {
            BaseScreen.adsPending = false;

        } else if (requestCode == 16007) {
            BaseScreen.adsPending = false;
            BaseScreen.decrementCounter();
        } else if (requestCode == 16008) {
            BaseScreen.adsPending = false;

        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                glView.getEngine().getPlatform().getResultHandler().onConfirmed();
            } else {
                glView.getEngine().getPlatform().getResultHandler().onCancelled();
            }
        } else if (requestCode == 4) {
            if (resultCode != RESULT_CANCELED) {
                glView.getEngine().getPlatform().getResultHandler().onResult(resultCode);
            } else {
                glView.getEngine().getPlatform().getResultHandler().onNoResult();
            }
        } else {

            super.onActivityResult(requestCode, resultCode, intent);
            gamesHelper.onActivityResult(requestCode, resultCode, intent);

        }
    }
    /**
     * Gain resumes the current screen's sound; permanent loss, transient loss and transient loss
     * that allows ducking all pause it rather than lowering the volume. Other values are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange)

    {
        switch (focusChange)

        {
            case AudioManager.AUDIOFOCUS_GAIN:
                resumeEngine();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                pauseEngine();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pauseEngine();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pauseEngine();
                break;

        }

    }
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before Android 13 channels need no permission and are made at once; from 13 on they are
        // made after a notification grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            createNotificationChannels();
        }
        // Must come before onResume, which hands audioFocusRequest to requestAudioFocus on Android
        // 8.0 and later.
        createAudioFocusRequest();

        updateChecker=new UpdateClient(this);
        updateChecker.setServerUrl(getString(R.string.version_server_url));
        // The version check runs only when ConnectivityUtil says one is due; the answer comes back
        // to onResponse or onError.
        if(ConnectivityUtil.isCheckNeeded(this)) {
            updateChecker.checkVersion(String.valueOf(1),this);
        }
        // Example: a default language of it sets isItalian true, while en or any other code sets
        // it false.
        String language = Locale.getDefault().getLanguage();
        if(language.equals("it")){
            Briscola.isItalian = true;
        }else{
            Briscola.isItalian = false;
        }
        // Static state outlives an activity instance, so the counter and loaded flag are reset for
        // each new one.
        BaseScreen.setCounter(0);
        BaseScreen.loaded = false;
        gamesHelper = new GameHelper(this, 9);
        gamesHelper.enableDebugLog(true);
        // On a first launch neither key exists, giving isFirstTime true and startLogin false.
        SharedPreferences settings= getSharedPreferences("gpautolog", Context.MODE_PRIVATE);
        isFirstTime=settings.getBoolean("firsttime", true);
        startLogin=settings.getBoolean("startlogin", false);
        // requestWindowFeature has to run before setContentView; a failure here is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }catch(Exception e){
            }
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The lock is only created here; onResume acquires it.
        PowerManager powerManager=(PowerManager)getSystemService(POWER_SERVICE);
        wakeLock=powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Tyche:TycheEngine");

        // The content view must be set before the findViewById calls below.
        setContentView(R.layout.activity_briscolar2);
        // Age gate check - must run before any ad or consent logic
        PelneFen.Companion pelneFen = PelneFen.Companion;
        pelneFen.initialize(getApplicationContext());
        // consentManager is assigned before checkAgeSignals, because initConsent, reached from its
        // first two callbacks, reads it; the third callback finishes the activity and removes its
        // task.
        consentManager = ServiceChecker.getInstance(this);
        if (pelneFen.isCheckDue()) {
            pelneFen.checkAgeSignals(this,
                    () -> { initConsent(); return Unit.INSTANCE; },
                    () -> { initConsent(); return Unit.INSTANCE; },
                    () -> { finishAndRemoveTask(); return Unit.INSTANCE; }
            );
        } else {
            // When no check is due, the launch is counted and consent gathering starts directly.
            pelneFen.incrementLaunchCount();
            initConsent();
        }

        // Layout-ready handshake: both consent and layout must be ready before loading ads
        adContainer = findViewById(R.id.testRotateLL);
        // The listener fires on every layout pass, but getAndSet lets only the first one act. If
        // consent does not allow ads at that moment, layoutReady still becomes true and
        // initMobileAds loads the ads later.
        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!layoutReady.getAndSet(true) && consentManager.canRequestAds()) {
                loadAdsIfConsented();
            }
        });

        DisplayMetrics dm=this.getResources().getDisplayMetrics();
        float heightDp=dm.heightPixels / dm.density;
        int layout=0;
        if(heightDp>400){
            if(heightDp<720){
                layout=1;
            }else if(heightDp==720){
                layout=2;
            }else {
                layout=3;
            }
        }

        // The banner's height in pixels sets the container's height, so the bottom container is
        // exactly as tall as the ad.
        AdSize builtInSize = getBannerAdSize();
        int adHeightPixels = builtInSize.getHeightInPixels(this.getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                adHeightPixels);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        adContainer.setLayoutParams(layoutParams);

        // The banner view is placed now, but it gets an ad only from loadBannerAd.
        bannerAdView = new AdView(this);
        bannerAdView.setAdSize(builtInSize);
        bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adContainer.addView(bannerAdView);
        adContainer.requestLayout();



        glView=(TCBaseGLSurfaceView)findViewById(R.id.glsurfaceview);
        // Keeps the GL context across onPause where the device allows it, so GL resources need not
        // be rebuilt on resume.
        glView.setPreserveEGLContextOnPause(true);

        gameScene=new BriscolaMatchScreen();
        mainScene=new BriscolaMenuScreen();
        // Both screens share the same GameHelper, HostLink and, further down, EngineController.
        gameScene.setGamesHelper(gamesHelper);
        mainScene.setGamesHelper(gamesHelper);
        // The Kolyshare host's link: both screens send and pause through it.
        HostLink hostLink = new HostLink(glView.getEngine());
        gameScene.setListener(hostLink);
        mainScene.setListener(hostLink);
        // Screens are registered by name, BriscolaMain, the menu, is made current and attached to
        // the view, and the application is given the engine, as onResume and onActivityResult also
        // do.
        glView.getEngine().getScreenManager().addScreen("Briscola",gameScene);
        glView.getEngine().getScreenManager().addScreen("BriscolaMain",mainScene);
        glView.getEngine().getScreenManager().setScreen("BriscolaMain");
        glView.attachScreen(mainScene);
        ((BriscolaApp)getApplication()).setEngine(glView.getEngine());
        analytics = FirebaseAnalytics.getInstance(this);
        boolean subscribed=glView.getEngine().getPreferences("game").getBoolean("FCMSubscribed", false);
        ServiceInitializer.initialize(this);
        gamesCallbacks=new GameHelper.GameHelperListener() {

            @Override
            public void onSignInSucceeded() {
                if (connectPending) {
                    connectPending = false;
                }
                // A first-launch sign-in stores startlogin true, so later launches connect on
                // start.
                if (isFirstTime) {
                    isFirstTime = false;
                    SharedPreferences settings = getSharedPreferences("gpautolog", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("firsttime", false);
                    editor.putBoolean("startlogin", true);
                    startLogin = true;
                    editor.commit();
                }
                try {
                    // The toast shows only while the menu is current; errors from this check are
                    // swallowed.
                    if (mainScene == glView.getEngine().getScreenManager().getCurrentScreen() ) {
                        Toast.makeText(Briscola.this, getString(R.string.action_gpin), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
                // Both screens update after a successful sign-in, as both call onLoad after a
                // failure.
                gameScene.onUpdate();
                mainScene.onUpdate();
                // Invitations reach the current screen; their count shows on the Play Games page.
                Games.Invitations.registerInvitationListener(gamesHelper.getApiClient(), new OnInvitationReceivedListener() {
                    @Override
                    public void onInvitationReceived(Invitation invitation) {
                        // BaseScreen.counter goes up for each received invitation and down for
                        // each removed one.
                        BaseScreen.setCounter(BaseScreen.counter + 1);
                        if (glView != null) ((BaseScreen) glView.getEngine().getScreenManager().getCurrentScreen()).onInvitationReceived();
                    }

                    @Override
                    public void onInvitationRemoved(String invitationId) {
                        BaseScreen.decrementCounter();
                    }
                });
                if(!helperInitialized) {
                    RateApp.rateAppIfDue(Briscola.this);
                    helperInitialized=true;
                }
            }

            @Override
            public void onSignInFailed() {
                // A failed first-launch sign-in stores startlogin false, so the next onCreate
                // turns off connect on start.
                if (isFirstTime) {
                    isFirstTime = false;
                    SharedPreferences settings = getSharedPreferences("gpautolog", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("firsttime", false);
                    editor.putBoolean("startlogin", false);
                    startLogin = false;
                    editor.commit();
                }
                gameScene.onLoad();
                mainScene.onLoad();
                // helperInitialized is shared by both callbacks, so RateApp.rateAppIfDue runs at most
                // once per activity instance, whichever callback fires first.
                if(!helperInitialized) {
                    RateApp.rateAppIfDue(Briscola.this);
                    helperInitialized=true;
                }
            }
        };
        // Callbacks are set up before the helper is registered as its own API client's connection
        // and failure listener.
        gamesHelper.setup(gamesCallbacks);
        gamesHelper.getApiClient().registerConnectionCallbacks(gamesHelper);
        gamesHelper.getApiClient().registerConnectionFailedListener(gamesHelper);
        // Play services availability is checked on a first launch; when it is not SUCCESS the
        // library's error dialog is shown, and its result arrives under GPS_ERROR_REQUEST_CODE.
        if (isFirstTime) {
            int isAvailable = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(this);
            if (isAvailable != ConnectionResult.SUCCESS) {
                try {
                    GooglePlayServicesUtil.getErrorDialog(isAvailable, this,
                            GPS_ERROR_REQUEST_CODE).show();
                } catch (Exception e) {
                    Log.e("Error: GPSU: ", "" + e);
                }
            }
        }
        // With startLogin false, sign-in is started by the user from the options menu, the options
        // dialog or the login warning dialog.
        if(startLogin==false)gamesHelper.setConnectOnStart(false);
        engineController = new EngineController(glView.getEngine());
        gameScene.setController(engineController);
        mainScene.setController(engineController);
        adPolicyChecker = new AdPolicyChecker(getApplicationContext());
        // Calls pause and resume the engine (PhoneCallListener). From Android 12 listening needs
        // READ_PHONE_STATE; without it calls are not followed.
        try {
            phoneCallListener = new PhoneCallListener();
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the Play Games menu whose items onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.briscola_gp, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the banner, stops call-state listening, releases and clears the GL view and
        // closes the update client before super.onDestroy. With glView null, the refresh receiver
        // and invitation listener, which check it, skip their work.
        if (bannerAdView != null) bannerAdView.destroy();
        if (phoneCallListener != null) ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        if(glView!=null){
            glView.release();
            glView=null;
        }
        if(updateChecker!=null){
            updateChecker.close();
            updateChecker=null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current screen gets key events first; unhandled keys fall through to the default
        // activity handling.
        if(glView.getEngine().getScreenManager().onKeyDown(keyCode,event)){
            return true;
        }else return super.onKeyDown(keyCode, event);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same actions as showOptionsDialog: rate, privacy, and sign-in or sign-out; handled items
        // return true and others go to super.
        switch (item.getItemId()) {
            case R.id.action_menu_vote:
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri
                            .parse("market://details?id=" + getApplicationInfo().packageName)));
                } catch (Exception e) {
                    Toast.makeText(
                            this,
                            getString(R.string.toast_err_rate),Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_menu_gplog:
                if (!gamesHelper.isSignedIn()) {
                    gamesHelper.beginUserInitiatedSignIn();
                } else {
                    gamesHelper.signOut();
                    gameScene.onLoad();
                    mainScene.onLoad();
                    SharedPreferences settings= getSharedPreferences("gpautolog", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("startlogin", false);
                    startLogin = false;
                    editor.commit();
                }


                break;

            case R.id.action_menu_privacy:
                showPrivacyPolicy();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    @Override
    public void onPause(){
        super.onPause();
        isInForeground = false;
        // Pairs with the registration in onResume; the field is cleared so a stale receiver is not
        // kept.
        unregisterReceiver(refreshReceiver);
        refreshReceiver = null;
        int versionCode = Build.VERSION.SDK_INT;
        // Sound is paused whether or not the audio service exists; focus is given back with the
        // call that matches how onResume requested it.
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if(audioManager!=null) {
            pauseEngine();
            if (versionCode < Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocus(this);
            } else {
                 audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        }else{
            pauseEngine();
        }

        // The banner pauses with the activity, and the wake lock taken in onResume is released
        // before the GL view pauses.
        if (bannerAdView != null)  bannerAdView.pause();

        wakeLock.release();
        glView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denied entry makes allGranted false; for example, Bluetooth answers of granted and
        // denied leave Bluetooth untouched.
        if (requestCode == BLUETOOTH_PERMISSION_REQUEST_CODE) {
            boolean allGranted = true;
            for (int result : grantResults) { if (result == PackageManager.PERMISSION_DENIED) allGranted = false; }
            if (allGranted) {
                mainScene.toggleBluetooth();
            }
        } else if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            // The two notification codes differ only in where a grant leads: 6566 to More Games,
            // 6567 to the main menu.
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) allGranted = false;
            }
            if (allGranted) {
                // Create the channels once granted
                createNotificationChannels();
                // Once granted, go to More Games
                mainScene.openMoreGames();
            }
        } else if (requestCode == NOTIFICATION_PERMISSION_DENIED_CODE) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) allGranted = false;
            }
            if (allGranted) {
                // Create the channels once granted
                createNotificationChannels();
                // Once granted, go to main menu
                mainScene.layoutMainMenu();
            }
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        isInForeground = true;
        final IntentFilter filter = new IntentFilter();
        // A BRISCOLA_REFRESH broadcast makes the current screen refresh; each step in the engine
        // chain is null-checked because the view may already be released.
        filter.addAction("BRISCOLA_REFRESH");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (glView != null && glView.getEngine() != null && glView.getEngine().getScreenManager() != null) {
                    FontCache currentScreen = glView.getEngine().getScreenManager().getCurrentScreen();
                    if (currentScreen != null) {
                        ((BaseScreen) currentScreen).onRefresh();
                    }
                }
            }
        };
        int versionCode = Build.VERSION.SDK_INT;
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if(versionCode>=Build.VERSION_CODES.TIRAMISU) registerReceiver(refreshReceiver,filter,Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(refreshReceiver,filter);
        // -1 matches neither case; a delayed answer also matches neither, so the engine stays as
        // it is until onAudioFocusChange reports a gain.
        int r = -1;
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if(audioManager!=null) {
            if (versionCode < Build.VERSION_CODES.O) {
                r = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } else {
                r = audioManager.requestAudioFocus(audioFocusRequest);
            }
            switch (r) {

                case AudioManager.AUDIOFOCUS_REQUEST_FAILED: // audio focus request failed
                    pauseEngine();
                    break;
                case AudioManager.AUDIOFOCUS_REQUEST_GRANTED: // audio focus request granted
                    resumeEngine();
                    break;

            }
        }else{
            resumeEngine();
        }

        if (bannerAdView != null) bannerAdView.resume();
        // Every resume may show the privacy options form when the policy check is due.
        runAdPolicyCheck();
        // Acquired here and released in onPause; the GL view resumes last.
        wakeLock.acquire();
        glView.onResume();
        ((BriscolaApp)getApplication()).setEngine(glView.getEngine());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the activity start to Analytics; checkConsentOnStart then reloads ads on every
        // start when consent allows.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Play games start and stop are gated on adsInitialized. If consent never allows ads,
        // gamesHelper.onStart and gamesHelper.onStop are both skipped for the whole session.
        if (adsInitialized.get()) {
            gamesHelper.onStart(this);
        }
        checkConsentOnStart();
    }



    @Override
    public void onStop() {
        super.onStop();
        // A screen view with &sc set to end asks Analytics to close the session when the activity
        // stops.
        Map<String, String> screenName = new HitBuilders.ScreenViewBuilder().build();
        screenName.put("&sc", "end");
        BriscolaApp app = (BriscolaApp)getApplication();
        Tracker mTracker =app.getTracker(BriscolaApp.TrackerKey.APP_TRACKER);
        mTracker.send(screenName);

        // Analytics failures here are ignored so onStop still reaches gamesHelper.onStop.
        try {
            GoogleAnalytics.getInstance(this).dispatchLocalHits();
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } catch (Exception e) {
        }
        if (adsInitialized.get()) {
            gamesHelper.onStop();
        }
    }

    /**
     * Non-cancelable dialog explaining why notifications are wanted. OK requests the permission
     * with 6566 when fromSettings is true, leading to More Games on a grant, and with 6567
     * otherwise, leading to the main menu. isFirstTime is cleared once the dialog is shown.
     */
    public void showNotificationRationale(boolean fromSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setTitle(getString(R.string.notif_dialog_title))
                .setMessage(getString(R.string.notif_dialog_message))
                .setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (fromSettings) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                        NOTIFICATION_PERMISSION_REQUEST_CODE);
                            }
                        } else {
                            // Trigger the actual Android 13+ permission request
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                        NOTIFICATION_PERMISSION_DENIED_CODE);
                            }
                        }
                    }
                });
        builder.create().show();
        isFirstTime = false;
    }
    /**
     * Starts consent gathering, whose callback logs form errors, initializes ads if allowed and
     * then shows the login warning on a first launch. The check after it initializes ads at once
     * when consent stored from an earlier session already allows them; initMobileAds ignores the
     * second call.
     */
    public final void initConsent() {
        final Briscola act = this;
        consentManager.gatherConsent(this, formError -> {
            if (formError != null) {
                Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
            }
            if (consentManager.canRequestAds()) {
                initMobileAds();
            }
            if (isFirstTime) act.showLoginWarningDialog();
        });

        if ( consentManager.canRequestAds()) {
            initMobileAds();
        }
    }
    /**
     * Screen width in dp for the adaptive banner. Example: 1080 pixels at density 2.625 gives
     * 411.43, truncated to 411.
     */
    public final AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Diagonal from the physical pixel densities. Example: 1080 by 1920 pixels at 400 dpi on both
     * axes gives 2.7 and 4.8 inches, and sqrt(7.29 + 23.04) is about 5.51 inches.
     */
    public final double getScreenDiagonalInches() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double widthInches = (double) dm.widthPixels / (double) dm.xdpi;
        double heightInches = (double) dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
    }
    public ServiceChecker getConsentManager() {
        return consentManager;
    }
    /**
     * Loads ads when consent allows; it always returns false, and onStart ignores the value.
     */
    public boolean checkConsentOnStart(){
        if(ServiceChecker.getInstance(this).canRequestAds())
            loadAdsIfConsented();
        return false;
    }
    /**
     * When privacy options are required, the consent form is shown and ads load afterwards if
     * allowed; otherwise the privacy page opens in a browser, and a failure to open it is ignored.
     */
    public void showPrivacyPolicy(){
        if(ServiceChecker.getInstance(this).isPrivacyOptionsRequired()) {
            final Briscola act=this;
            ServiceChecker.getInstance(this).showPrivacyOptionsForm(this, error -> {
                if (error != null) act.showToast(error.getMessage());
                if (ServiceChecker.getInstance(act).canRequestAds()) {
                    act.loadAdsIfConsented();
                }
            });
        }else {
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("http://www.cardgames.example/privacycard/privacyeng.html")));
            }catch (Exception ex){

            }
        }
    }
    /**
     * Checks whatever permission is passed in, including POST_NOTIFICATIONS.
     */
    public final boolean hasBluetoothPermission(String permission) {
        return ContextCompat.checkSelfPermission(this,
                permission) == PackageManager.PERMISSION_GRANTED;
    }
    public final void initMobileAds() {
        // getAndSet returns the old value, so the first call initializes and later calls return at
        // once.
        if (adsInitialized.getAndSet(true)) return; //Already initialized

        // Initialization completion is not awaited; loading follows right away when the layout is
        // ready.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Load ads only if layout is already ready (consent may have arrived after layout)
        if (layoutReady.get()) {
            loadAdsIfConsented();
        }
    }
    /**
     * Returns without loading when consent does not allow ads; otherwise it sets the same
     * configuration as loadInterstitialAd before loading the banner.
     */
    public void loadBannerAd() {
        if (!consentManager.canRequestAds()) return;

        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("364EB9C0B351F09D918191CB8FE6975F");
        testDeviceIds.add("CB6B13B945E24D81BF4A84F09AE106C0");
        testDeviceIds.add("364EB9C0B351F09D918191CB8FE6975F");
        testDeviceIds.add("C3135B127FC0A1C961134118FBA288B1");
        testDeviceIds.add("7A49AE12FA7DB59A756EB68108643DCD");
        testDeviceIds.add("1A76BFDD7C62091C627162A10757376A");
        testDeviceIds.add("3CB3146874E40E60AE64EAC3C23E8891");
        testDeviceIds.add("B76117E7F235EF38AD619519CCE1686F");

        RequestConfiguration requestConfiguration =
                PelneFen.Companion.isChild()
                        ? MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTestDeviceIds(testDeviceIds)
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .build()
                        : MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTestDeviceIds(testDeviceIds)
                        .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // A local request, separate from the adRequest field used by the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
    }
    /**
     * Loads the banner and then an interstitial, and both helpers check consent again themselves.
     * It is reached from the first layout, initMobileAds, onStart, the privacy forms and the
     * policy check.
     */
    public void loadAdsIfConsented() {
        if (!ServiceChecker.getInstance(this).canRequestAds()) return;
        loadBannerAd();
        loadInterstitialAd();
    }

    /**
     * Phone Call Listener to make a gracefully pause when the
     * user receives a call - does what a user would expect..
     */
    public class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Off-hook and ringing pause the current screen's sound; idle resumes it once a call
            // is over.
            switch (state) {

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    pauseEngine();
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    pauseEngine();
                    break;


                case TelephonyManager.CALL_STATE_IDLE:
                    resumeEngine();
                    break;

            }
        }
    }
}
