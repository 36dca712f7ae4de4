/*
 * Holds the state shared by a game screen: a static counter clamped at zero with a dirty flag, the
 * interstitial ad objects with their ready, requested and showing flags, and an optional message
 * listener. It also supplies empty event hooks (Bluetooth, Wi-Fi, network, lifecycle, sound) for
 * subclasses to override. Each game-loop tick refreshes the engine's widget, asset, mesh,
 * render-queue and layer managers while the screen is active. Ads are meant to be driven in order:
 * setAdComponents installs the objects, loadAd starts a load, and showAd displays the ad on the
 * Android UI thread once adReady is true.
 */
package app.account;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import assets.AssetLoader;
import bluetooth.DeviceInfo;
import core.FontCache;
import core.LayerManager;
import engine.GameEngine;
import listeners.MessageListener;
import mesh.MeshDrawer;
import net.garvilia.game.briscola.Briscola;
import net.garvilia.tyche.network.TCBaseNetworkMessage;
import consent.ServiceChecker;
import controller.EngineController;
import widgets.WidgetManager;

public class BaseScreen extends FontCache {
    /**
     * These four flags and the counter are static, so every screen instance reads and writes the
     * same values.
     */
    public static boolean adsReady = false;
    public static boolean adsPending = false;
    public static int counter = 0;
    /**
     * Set to true on every change to counter, including a decrement that is clamped and leaves the
     * value unchanged.
     */
    public static boolean counterDirty = false;
    public static boolean loaded = false;
    public String percentMarker = "%";
    public String equalsMarker = "=";
    public String lastMessage = "";
    public String lastTitle = "";
    public String lastDetail = "";
    public String lastStatus = "";
    public InterstitialAd interstitialAd = null;
    public AdRequest adRequest = null;
    public InterstitialAdLoadCallback adLoadCallback = null;
    public boolean adReady = false;
    public boolean adRequested = false;
    public boolean adShowing = false;
    public com.google.example.games.basegameutils.GameHelper gamesHelper = null;
    public MessageListener listener = null;
    public EngineController controller = null;

    public BaseScreen() {
    }

    public void setController(EngineController controller) {
        this.controller = controller;
    }

    /**
     * Decrements and clamps at zero: from 3 it gives 2, from 0 it stays 0 instead of becoming -1.
     */
    public static void decrementCounter() {
        counter--;
        if (counter < 0) {
            counter = 0;
        }
        counterDirty = true;
    }

    /**
     * Unlike decrementCounter this does not clamp, so a negative value is stored as given until
     * the next decrement raises it back to 0.
     */
    public static void setCounter(int value) {
        counter = value;
        counterDirty = true;
    }

    /**
     * Static accessor for the engine field, used by the anonymous Runnable in showAd to reach the
     * context.
     */
    public static GameEngine getMainView(BaseScreen baseScreen) {
        return baseScreen.engine;
    }

    public boolean hasGamesHelper() {
        return this.gamesHelper != null;
    }

    public void onBluetoothConnected() {
    }

    public void onBluetoothConnecting() {
    }

    public void onStart() {
    }

    public void onProgress(int progress) {
    }

    public void onDiscoveryFinished() {
    }

    public void onGameEnd() {
    }

    public void onRoundEnd() {
    }

    public void onMessage(String str) {
    }

    public void onDeviceDiscovered(DeviceInfo deviceInfo) {
    }

    public void onPairedDevice(DeviceInfo deviceInfo) {
    }

    public void onOpponentMove(String str) {
    }

    public void onTurnStart() {
    }

    public void onError(String str) {
    }

    public void onReset() {
    }

    /**
     * When interstitialAd is non-null, loadAd clears all three flags again before starting the
     * load, so adReady stays true afterwards only if no ad object has been installed.
     */
    public void requestAd() {
        adReady = true;
        adRequested = true;
        adShowing = false;
        loadAd();
    }

    public void setAdReady() {
        this.adReady = true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onTitle(String str) {
    }

    public void onDismiss2() {
    }

    public void onShowComplete() {
    }

    public void onClose() {
    }

    /**
     * Performs the same clamped decrement as decrementCounter on the shared static counter; the
     * message argument is not used.
     */
    public void onFailure(String str) {
        counter--;
        if (counter < 0) {
            counter = 0;
        }
        counterDirty = true;
    }

    public void onLoad() {
    }

    public void onUpdate() {
    }

    public void onLayout() {
    }

    public void onWifiConnectFailed() {
    }

    public void onWifiConnected() {
    }

    public void onWifiDisabled() {
    }

    public void onWifiDisconnected() {
    }

    public void onWifiEnabled() {
    }

    public void onWifiNoPeers() {
    }

    public void onNetworkMessage(TCBaseNetworkMessage message) {
    }

    public void onConnect() {
    }

    /**
     * Reports ready unconditionally, so callers never wait on this base screen.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    public void onDisconnect() {
    }

    public void onPauseSound() {
    }

    public void onResumeSound() {
    }

    public void onRemoteExit() {
    }

    public void onInvitationReceived() {
    }

    public void onWifiPeersChanged() {
    }

    /** Refreshes the screen's texts, e.g. after the update check. */
    public void onRefresh() {
    }

    @Override
    public void onGameLoop() {
        // Refreshes the managers only while the screen is active, in a fixed order ending with the
        // layer manager.
        if (isActive()) {
            AssetLoader assetLoader = this.engine.assets();
            WidgetManager widgetManager = this.engine.getUiStage();
            LayerManager layerManager = this.engine.getLayerManager();
            MeshDrawer meshDrawer = this.engine.getMeshDrawer();
            widgetManager.refresh();
            assetLoader.refresh();
            meshDrawer.refresh();
            this.engine.renderQueue().refresh();
            layerManager.refresh();
        }
        // Cleared even when the screen is inactive, so a refresh request made while inactive is
        // dropped rather than deferred.
        this.needsRefresh = false;
    }

    public void onNotice(String str) {
    }

    public void notifyListener(String str) {
        // Copies the field into a local so the null check and the call use the same reference.
        MessageListener messageListener = this.listener;
        if (messageListener != null) {
            messageListener.onMessage(str);
        }
    }

    @Override
    public boolean canHandle(int x, int y) {
        // Accepts every point, so this screen claims all input coordinates unless a subclass
        // narrows it.
        return true;
    }

    public void setGamesHelper(com.google.example.games.basegameutils.GameHelper helper) {
        this.gamesHelper = helper;
    }

    /**
     * Resets every ad flag, so showAd does nothing until adReady is set again, for example through
     * setAdReady.
     */
    public void setAdComponents(InterstitialAd interstitialAd, AdRequest adRequest, InterstitialAdLoadCallback interstitialAdLoadCallback) {
        this.interstitialAd = interstitialAd;
        this.adRequest = adRequest;
        this.adLoadCallback = interstitialAdLoadCallback;
        this.adReady = false;
        this.adRequested = false;
        this.adShowing = false;
    }

    public void setListener(MessageListener messageListener) {
        this.listener = messageListener;
    }

    public void onAdLoaded() {
    }

    public void showAd() {
        // Shows only when an ad object exists and adReady is true; otherwise the call is silently
        // ignored.
        if (this.interstitialAd != null && this.adReady) {
            // adShowing is set before the show actually runs, because the Runnable executes later
            // on the UI thread.
            this.adShowing = true;
            ((Briscola) this.engine.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The engine's context must be the Briscola activity; the cast fails with
                    // ClassCastException otherwise.
                    interstitialAd.show((Briscola) BaseScreen.getMainView(BaseScreen.this).getContext());
                }
            });
        }
    }

    public void loadAd() {
        if (this.interstitialAd != null) {
            // Flags are cleared before the load, and nothing in this method sets adReady, so it
            // stays false until setAdReady is called.
            this.adReady = false;
            this.adRequested = false;
            this.adShowing = false;
            // The load starts only when ServiceChecker reports the service as available; otherwise
            // the flags stay cleared and no callback follows.
            if (ServiceChecker.getInstance(this.engine.getContext()).isAvailable()) {
                InterstitialAd.load((Briscola) this.engine.getContext(), "ca-app-pub-0000000000000000/0000000000", this.adRequest, this.adLoadCallback);
            }
        }
    }

    public void onAdClosed() {
    }
}
