package net.garvilia.game.briscola;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import bluetooth.BluetoothCallback;

import app.account.BaseScreen;
import app.account.PlayerStats;
import core.SaveGame;

import engine.GameEngine;

import graphics.Material;

import groups.ButtonGroup;

import app.render.RenderPipeline;
import app.render.SceneRenderer;

import scenes.FontCache;

import view.Camera;

import widgets.CardSlot;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;

import net.garvilia.game.briscola.network.BriscolaBTService;
import net.garvilia.game.briscola.network.BriscolaService;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;

/**
 * Menu screen whose panels share one scene. A touch handler moves the camera to the chosen panel
 * and calls setState with that panel's id. Handlers return true when they consumed the touch and
 * false to let it pass on.
 */
public class BriscolaMenuScreen extends BaseScreen {
    public String countryCode;
    public AlertDialog activeDialog = null;
    public int avatar = 0;
    public int currentScreen = 0;
    public int lastSelected = -1;
    public int tableTheme = 0;
    public int appliedTableTheme = 0;
    public int cardBack = 0;
    public int gamesToWin = 3;
    public int difficulty = 0;
    public int connectionMode = -1;
    public boolean dialogOpen = false;
    public int exitPending = 0;
    public int flagIndex = 0;
    public int adsCount = 0;
    public String appliedCountry = null;
    public boolean musicOn = true;
    public boolean sfxOn = true;
    public int gameFlags = 0;
    public ArrayList<String> playerNames = null;
    public ArrayList<String> avatarNames = null;
    public ArrayList<TCUIBaseText> deviceLabels = null;
    public TCUIBaseText hintLabel = null;
    public TCUIBaseText btBeginLabel = null;
    public String statusMessage = "";
    public Material btButtonMat = null;
    public BluetoothCallback bluetoothCallback = null;
    public boolean connected = false;
    public boolean btVisible = false;
    public TCUIImageRel selectionMarker = null;
    public TCUIImageRel backButton = null;
    public ArrayList<String> achievementNames = null;
    public boolean loggedIn = false;
    public boolean musicLoaded = false;
    public boolean networkReady = false;
    public boolean adsShown = false;
    public boolean connectionLost = false;
    public boolean hostCheckPending = false;
    public boolean hasProfile = false;
    public boolean networkingPending = false;
    public int audioTrackIndex = -1;
    public ArrayList<CardSlot> mainMenuItems = null;
    public ArrayList<CardSlot> multiplayerItems = null;
    public ArrayList<CardSlot> settingsItems = null;
    public ArrayList<CardSlot> mainButtons = null;
    public ArrayList<CardSlot> bluetoothMenuButtons = null;
    public ArrayList<CardSlot> bottomSlots = null;
    public ArrayList<CardSlot> avatarButtons = null;
    public ArrayList<CardSlot> profileItems = null;
    public ArrayList<CardSlot> aboutButtons = null;
    public ArrayList<CardSlot> statsItems = null;
    public ArrayList<CardSlot> flagButtons = null;
    public ArrayList<ButtonGroup> buttonList = null;
    public ButtonGroup backgroundSprite = null;
    public ButtonGroup boardSprite = null;
    public ButtonGroup deviceGroup = null;
    public ButtonGroup avatarTab = null;
    public ButtonGroup flagTab = null;
    public ButtonGroup cardGroup = null;
    public Material avatarMat = null;
    public Material buttonMat = null;
    public Material panelMat = null;
    public Material iconMat = null;
    public TCUIImageRel activeImage = null;
    public String clickLabel = "Click";
    public int cardType = 0;
    public PlayerStats gameStats = null;
    public boolean hostMode = false;
    public boolean guestMode = false;
    public boolean achievementsLoaded = false;
    public String connectionStatus = "";
    public String bluetoothLabel = "";
    public String wifiEnableText = "";
    public String bluetoothState = "";
    public String networkText = "";
    public boolean dialogOpen2 = false;
    public Camera camera = null;
    public boolean exitRequested2 = false;
    public float cameraHeight = 160.0f;
    public Vector2 tempPosition;
    public SaveGame saveGame;

    /**
     * mainButtons index 3 must be a TCUIBaseText or the cast fails.
     */
    public final void updateSinglePlayerLabel() {
        TCUIBaseText label = (TCUIBaseText) mainButtons.get(3);
        label.setText(AppContext.getContext().getString(net.garvilia.game.briscola.R.string.menu_single_start));
        label.refresh(AppContext);
    }

    /**
     * commit writes synchronously, so the flag is stored before sign-out continues.
     * enableAutoLogin writes true to the same key.
     */
    public void disableAutoLogin() {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("gpautolog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("startlogin", false);
        editor.commit();
        achievementsLoaded = true;
    }

    /**
     * A Toast has to be shown on the UI thread, so the work is posted there through runOnUiThread.
     * Any exception, such as the context not being an Activity, is swallowed and no toast appears.
     */
    public void showToast(final String message) {
        Thread toastThread = new Thread() {
            public void run() {
                try {
                    ((Activity) getEngineFromB(BriscolaMenuScreen.this).getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getEngineFromA(BriscolaMenuScreen.this).getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                }
            }
        };
        toastThread.start();
    }

    @Override
    public void onLoad() {
        achievementsLoaded = true;
        adsPending = false;
    }

    public void enableAutoLogin() {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("gpautolog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("startlogin", true);
        editor.commit();
    }

    public final void refreshMainMenu() {
    }

    @Override
    public void onUpdate() {
        achievementsLoaded = true;
        adsPending = false;
    }

    /**
     * Scans exactly 8 device labels, so deviceLabels and avatarNames must each hold at least 8
     * entries. A label reading "-----" is an empty slot and is ignored. A hit on a filled slot is
     * consumed even when connectTo fails; only the status text changes then.
     */
    public boolean handleBluetoothTouch(int pointerX, int pointerY, int touchX, int touchY) {
        if (!connected) {
            for (int i = 0; i < 8; i++) {
                if (deviceLabels.get(i).isHit(0, touchX, touchY) && !deviceLabels.get(i).getText().equalsIgnoreCase("-----")) {
                    if (!AppContext.getNetwork().getBluetooth().connectTo(avatarNames.get(i))) {
                        bluetoothState = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_nodevice);
                    }
                    return true;
                }
            }
        }
        if (bluetoothMenuButtons.get(0).isHit(0, touchX, touchY)) {
            // On Android 12 and later this tap only asks for Bluetooth permissions and returns.
            // The enable and discover path below never runs from it there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Briscola activity = (Briscola) AppContext.getContext();
                activity.requestBluetoothPermissions();
                return true;
            }
            // A second tap while connected is set cancels discovery and restores the
            // discover/ready labels. If enable returns false, the touch is not consumed here and
            // goes on to the back-button check.
            if (connected) {
                AppContext.getNetwork().getBluetooth().cancelDiscovery();
                connected = false;
                bluetoothLabel = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_discover);
                bluetoothState = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_ready);
                return true;
            } else {
                if (AppContext.getNetwork().getBluetooth().enable(this.bluetoothCallback)) {
                    bluetoothState = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_btena);
                    // If making the device discoverable fails, the status stays at "enabled". The
                    // service is not started and btVisible keeps its old value.
                    if (AppContext.getNetwork().getBluetooth().makeDiscoverable()) {
                        bluetoothState = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_btvisi);
                        AppContext.getNetwork().getBluetooth().startService(BriscolaBTService.class);
                        btVisible = true;
                    }
                    return true;
                }
            }
        }
        if (bluetoothMenuButtons.get(2).isHit(0, touchX, touchY)) {
            if (dialogOpen2) {
                return false;
            }
            // Taps during a camera move are swallowed (true) so a second move can't start. An open
            // dialog instead makes the touch unconsumed (false).
            if (camera.isMoving()) {
                return true;
            }
            // With the default cameraHeight of 160 this gives y = 160 - 80 = 80, the middle panel
            // row. The same formula with -160 gives -80, and with +160 it gives 240.
            tempPosition.x = 225.0f;
            tempPosition.y = (480.0f / 3f - cameraHeight / 2);
            camera.moveTo(tempPosition);
            setState(1);
            connectionMode = -1;
            return true;
        }
        return false;
    }

    public final void refreshNetworkMenu() {
    }

    @Override
    public void onLayout() {
    }

    public boolean handleGamesMenuTouch(int pointerX, int pointerY, int touchX, int touchY) {
        if (bottomSlots.get(0).isHit(0, touchX, touchY)) {
            if (dialogOpen2) {
                return false;
            }
            Briscola activity = (Briscola) AppContext.getContext();
            // 16010 and 16009 are the request codes passed to startActivityForResult for the
            // leaderboards and achievements screens.
            activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gamesHelper.getApiClient()), 16010);
            return true;
        }
        if (bottomSlots.get(2).isHit(0, touchX, touchY)) {
            if (dialogOpen2) {
                return false;
            }
            Briscola activity = (Briscola) AppContext.getContext();
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(gamesHelper.getApiClient()), 16009);
            return true;
        }
        if (bottomSlots.get(4).isHit(0, touchX, touchY)) {
            if (dialogOpen2) {
                return false;
            }
            if (camera.isMoving()) {
                return true;
            }
            // Signing out also clears the stored auto-login flag in "gpautolog".
            gamesHelper.signOut();
            disableAutoLogin();
            tempPosition.x = 225.0f;
            tempPosition.y = (480.0f / 3f - cameraHeight / 2);
            camera.moveTo(tempPosition);
            setState(1);
            activeImage = (TCUIImageRel) bottomSlots.get(4);
            activeImage.setMaterial(avatarMat);
        }
        if (bottomSlots.get(6).isHit(0, touchX, touchY)) {
            if (dialogOpen2) {
                return false;
            }
            if (camera.isMoving()) {
                return true;
            }
            tempPosition.x = 225.0f;
            tempPosition.y = (480.0f / 3f - cameraHeight / 2);
            camera.moveTo(tempPosition);
            setState(1);
            return true;
        }
        return false;
    }

    public final void refreshGamesMenu() {
    }

    @Override
    public void onDraw() {
        adsShown = false;
        // Resets the same flag and labels as onScroll but leaves the network service and
        // connection alone.
        wifiEnableText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_discover);
        networkText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_ready);
    }

    /**
     * Each option cycles with wrap-around in both directions: cardType 0..13, cardBack 0..2,
     * tableTheme 0..4. Every change is saved at once and only then is its label refreshed.
     */
    public boolean handleOptionsTouch(int pointerX, int pointerY, int touchX, int touchY) {
        if (flagButtons.get(1).isHit(0, touchX, touchY)) {
            if (dialogOpen2) {
                return false;
            }
            if (camera.isMoving()) {
                return true;
            }
            tempPosition.x = 45.0f;
            tempPosition.y = (480.0f / 3f - cameraHeight / 2 - 160.0f);
            camera.moveTo(tempPosition);
            setState(2);
            return true;
        }
        if (flagButtons.get(2).isHit(0, touchX, touchY)) {
            // From 0 this wraps to 13, for example. The upper limit here and in the increment
            // below must match.
            cardType--;
            if (cardType < 0) {
                cardType = 13;
            }
            saveGamePrefs();
            updateCardTypeLabel();
            return true;
        }
        if (flagButtons.get(3).isHit(0, touchX, touchY)) {
            cardType++;
            if (cardType > 13) {
                cardType = 0;
            }
            saveGamePrefs();
            updateCardTypeLabel();
            return true;
        }
        if (flagButtons.get(4).isHit(0, touchX, touchY)) {
            cardBack--;
            if (cardBack < 0) {
                cardBack = 2;
            }
            saveGamePrefs();
            updateCardBackLabel();
            return true;
        }
        if (flagButtons.get(5).isHit(0, touchX, touchY)) {
            cardBack++;
            if (cardBack > 2) {
                cardBack = 0;
            }
            saveGamePrefs();
            updateCardBackLabel();
            return true;
        }
        if (flagButtons.get(6).isHit(0, touchX, touchY)) {
            tableTheme--;
            if (tableTheme < 0) {
                tableTheme = 4;
            }
            saveGamePrefs();
            updateTableLabel();
            return true;
        }
        if (flagButtons.get(7).isHit(0, touchX, touchY)) {
            tableTheme++;
            if (tableTheme > 4) {
                tableTheme = 0;
            }
            saveGamePrefs();
            updateTableLabel();
            return true;
        }
        return false;
    }

    /**
     * Runs only when signed in. The true argument asks Play Games to reload from the server rather
     * than use cached data.
     */
    public void loadAchievements() {
        if (gamesHelper.isSignedIn()) {
            Games.Achievements.load(gamesHelper.getApiClient(), true).setResultCallback(this.achievementsCallback);
        }
    }

    /**
     * Hands over the "Briscola" scene only while active and exitPending is 1. Preferences are
     * saved before being read back into saveGame, so the scene gets the values just chosen in the
     * menu. cardTypeIndex is reset to 0 before readAll. If the scene is missing, null is returned
     * and no menu state is reset.
     */
    @Override
    public FontCache resolveScene(HashMap<String, FontCache> sceneList) {
        if (active && exitPending == 1) {
            FontCache scene = sceneList.get("Briscola");
            if (scene != null) {
                AppContext.getDisplay().reset();
                saveAllPrefs(AppContext.getPreferences("game"));
                saveGame.cardTypeIndex = 0;
                saveGame.readAll(AppContext.getPreferences("game"));
                scene.applySettings(saveGame);
                currentScreen = 0;
                lastSelected = -1;
                sendScreenViewReset();
            }
            return scene;
        }
        return null;
    }

    /**
     * adsShown makes this run once until onScroll or onDraw clears it. Role 1 starts the service
     * as host; any other role connects to the stored peer address. The camera moves to the state 9
     * panel at x = 405, y = -80.
     */
    @Override
    public void onTouch2() {
        if (adsShown) {
            return;
        }
        adsShown = true;
        wifiEnableText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_disconnect);
        if (AppContext.getNetwork().getConnection().hasPeerName()) {
            networkText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_connwith) + " " + AppContext.getNetwork().getConnection().getPeerName();
        } else {
            networkText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_conn);
        }
        if (AppContext.getNetwork().getConnection().shouldStartService()) {
            AppContext.getNetwork().getService().start(BriscolaService.class);
            if (AppContext.getNetwork().getConnection().getRole() == 1) {
                AppContext.getNetwork().getService().startHost();
            } else {
                AppContext.getNetwork().getService().connect(AppContext.getNetwork().getConnection().getPeerAddress());
            }
        }
        connectionLost = true;
        tempPosition.x = 405.0f;
        tempPosition.y = (480.0f / 3f - cameraHeight / 2 - 160.0f);
        camera.moveTo(tempPosition);
        setState(9);
        hostCheckPending = true;
        hasProfile = false;
        connectionStatus = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.pregame_conn);
    }

    /**
     * Touches are ignored until the fade has fully finished (fadeValue exactly 1). The menu items
     * used are at fixed indexes, so the order of mainMenuItems must not change.
     */
    public boolean handleMainMenuTouch(int pointerX, int pointerY, int touchX, int touchY) {
        if (SceneRenderer.fadeValue != 1f) {
            return false;
        }
        if (mainMenuItems.get(1).isHit(0, touchX, touchY)) {
            tempPosition.x = 45.0f;
            // 320 - 80 = 240 with the default cameraHeight, the top panel row.
            tempPosition.y = (320.0f - cameraHeight / 2);
            camera.moveTo(tempPosition);
            setState(3);
            activeImage = (TCUIImageRel) mainMenuItems.get(1);
            activeImage.setMaterial(avatarMat);
            return true;
        }
        if (mainMenuItems.get(3).isHit(0, touchX, touchY)) {
            // On Android 13 and later this item only asks for notification permission, passing
            // false. Item 12 passes true for the same request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Briscola activity = (Briscola) AppContext.getContext();
                activity.requestNotificationPermission(false);
                return true;
            }
            tempPosition.x = 225.0f;
            tempPosition.y = (480.0f / 3f - cameraHeight / 2);
            camera.moveTo(tempPosition);
            setState(1);
            activeImage = (TCUIImageRel) mainMenuItems.get(3);
            activeImage.setMaterial(avatarMat);
            return true;
        }
        if (mainMenuItems.get(5).isHit(0, touchX, touchY)) {
            // Panel columns sit 180 apart at x = -135, 45, 225 and 405. This is the column left of
            // the main panel.
            tempPosition.x = -135.0f;
            tempPosition.y = (480.0f / 3f - cameraHeight / 2);
            camera.moveTo(tempPosition);
            setState(7);
            activeImage = (TCUIImageRel) mainMenuItems.get(5);
            activeImage.setMaterial(avatarMat);
            return true;
        }
        if (mainMenuItems.get(7).isHit(0, touchX, touchY)) {
            tempPosition.x = 45.0f;
            tempPosition.y = (480.0f / 3f - cameraHeight / 2 - 160.0f);
            camera.moveTo(tempPosition);
            setState(2);
            activeImage = (TCUIImageRel) mainMenuItems.get(7);
            activeImage.setMaterial(avatarMat);
            return true;
        }
        if (mainMenuItems.get(9).isHit(0, touchX, touchY)) {
            LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
            View layout = inflater.inflate(net.garvilia.game.briscola.R.layout.briscola_tut, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getContext());
            builder.setView(layout);
            WebView webView = (WebView) layout.findViewById(net.garvilia.game.briscola.R.id.webView1);
            if (Briscola.isItalian) {
                webView.loadUrl("file:///android_asset/tutit/tut.html");
            } else {
                webView.loadUrl("file:///android_asset/tuten/tut.html");
            }
            // Set before the dialog is shown so the other handlers treat touches as unconsumed
            // while it is up. It is cleared on both OK and cancel, so dismissing either way frees
            // the menu again.
            dialogOpen2 = true;
            builder.setCancelable(true)
                    .setPositiveButton(AppContext.getContext().getString(net.garvilia.game.briscola.R.string.generic_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialogOpen2 = false;
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialogOpen2 = false;
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            sizeDialog(alert);
            return true;
        }
        if (mainMenuItems.get(11).isHit(0, touchX, touchY)) {
            Activity act = (Activity) AppContext.getContext();
            act.finish();
            return true;
        }
        if (mainMenuItems.get(14).isHit(0, touchX, touchY)) {
            trackShareEvent();
            String link = ((Activity) AppContext.getContext()).getString(net.garvilia.game.briscola.R.string.shr_main) + " " + ((Activity) AppContext.getContext()).getString(net.garvilia.game.briscola.R.string.shr_link);
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, "Briscola");
            share.putExtra(android.content.Intent.EXTRA_TEXT, link);
            ((Activity) AppContext.getContext()).startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }
        if (mainMenuItems.get(15).isHit(0, touchX, touchY)) {
            Briscola activity = (Briscola) AppContext.getContext();
            activity.showOptionsDialog();
            return true;
        }
        if (mainMenuItems.get(12).isHit(0, touchX, touchY)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Briscola activity = (Briscola) AppContext.getContext();
                activity.requestNotificationPermission(true);
                return true;
            } else {
                Intent intent = new Intent(AppContext.getContext(), MoreGames.class);
                ((Activity) AppContext.getContext()).startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Needs achievementIds to have at least 4 entries and singlePoints at least 5. achiScore is
     * added to every submitted score, online and per level alike.
     */
    public void submitScores() {
        if (gamesHelper.isSignedIn()) {
            Games.Leaderboards.submitScore(gamesHelper.getApiClient(), gameStats.onlineLeaderboardId, gameStats.onlinePoints + gameStats.achiScore);
            // points are read one slot ahead of the board ids
            for (int d = 0; d < 4; d++) {
                Games.Leaderboards.submitScore(gamesHelper.getApiClient(), gameStats.achievementIds[d], gameStats.singlePoints[d + 1] + gameStats.achiScore);
            }
        }
    }

    @Override
    public boolean onEnter(GameEngine MyEngine) {
        MyRender = new RenderPipeline();
        super.onEnter(MyEngine);
        sendMenuScreenView();
        Briscola activity = (Briscola) AppContext.getContext();
        activity.logStartMenuEvent();
        mainScene = AppContext.getScenes().load("BriscolaMainScene");
        AppContext.getAudio().loadSound(clickLabel, net.garvilia.game.briscola.R.raw.clicksnd);
        AppContext.getAudio().loadSound(clickLabel, net.garvilia.game.briscola.R.raw.clicksnd);
        AppContext.getAudio().playMusic(net.garvilia.game.briscola.R.raw.fal, true);
        AppContext.getDisplay().setBounds(90.0f, 160.0f, 900.0f, 1600.0f);
        SharedPreferences preferences = AppContext.getPreferences("game");
        saveGame.readBriscolaVersion(preferences);
        int savedVersion = saveGame.briscolaVersion;
        // ready is set only after sounds, music, display bounds and the saved version have been
        // loaded.
        ready = true;
        return true;
    }

    /**
     * Marks Wi-Fi as disabled in the status text and drops the connection flag.
     */
    @Override
    public void onKey() {
        networkText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_wifidisabled);
        musicLoaded = false;
        AppContext.getNetwork().getConnection().setConnected(false);
    }

    /**
     * When not signed in, the first item starts sign-in and sets adsPending instead of moving. The
     * user stays on this panel.
     */
    public boolean handleOnlineMenuTouch(int pointerX, int pointerY, int touchX, int touchY) {
        if (multiplayerItems.get(0).isHit(0, touchX, touchY)) {
            if (gamesHelper.isSignedIn()) {
                tempPosition.x = 225.0f;
                tempPosition.y = (480.0f / 3f - cameraHeight / 2 + 160.0f);
                camera.moveTo(tempPosition);
                setState(10);
                activeImage = (TCUIImageRel) multiplayerItems.get(0);
                activeImage.setMaterial(avatarMat);
                return true;
            }
            adsPending = true;
            gamesHelper.beginSignIn();
            return true;
        }
        if (multiplayerItems.get(4).isHit(0, touchX, touchY)) {
            // Wi-Fi play is offered only below Android 10, where setWifiEnabled still takes effect
            // for apps. On later versions a hit here falls through to the remaining checks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (AppContext.getNetwork().isWifiAvailable()) {
                    tempPosition.x = 225.0f;
                    tempPosition.y = (480.0f / 3f - cameraHeight / 2 - 160.0f);
                    camera.moveTo(tempPosition);
                    setState(5);
                    connectionMode = 0;
                    AppContext.getNetwork().startWifi();
                    loggedIn = false;
                    activeImage = (TCUIImageRel) multiplayerItems.get(4);
                    activeImage.setMaterial(avatarMat);
                    WifiManager wifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                } else {
                    showToast(AppContext.getContext().getString(net.garvilia.game.briscola.R.string.menu_m_wifi_notavail));
                }
                return true;
            }
        }
        if (multiplayerItems.get(2).isHit(0, touchX, touchY)) {
            if (AppContext.getNetwork().isBluetoothAvailable()) {
                tempPosition.x = 405.0f;
                tempPosition.y = (480.0f / 3f - cameraHeight / 2);
                camera.moveTo(tempPosition);
                setState(6);
                connectionMode = 1;
                refreshBluetoothLabels();
                AppContext.getNetwork().startBluetooth();
                activeImage = (TCUIImageRel) multiplayerItems.get(2);
                activeImage.setMaterial(avatarMat);
            } else {
                showToast(AppContext.getContext().getString(net.garvilia.game.briscola.R.string.menu_m_bt_notavail));
            }
            return true;
        }
        if (multiplayerItems.get(6).isHit(0, touchX, touchY)) {
            if (dialogOpen2) {
                return false;
            }
            showExitDialog();
            return true;
        }
        if (multiplayerItems.get(8).isHit(0, touchX, touchY)) {
            if (dialogOpen2) {
                return false;
            }
            if (camera.isMoving()) {
                return true;
            }
            tempPosition.x = 45.0f;
            tempPosition.y = (480.0f / 3f - cameraHeight / 2);
            camera.moveTo(tempPosition);
            setState(0);
            return true;
        }
        if (backButton.isHit(0, touchX, touchY)) {
            showRateDialog();
            return false;
        }
        return false;
    }

    public void trackShareEvent() {
        Tracker t = ((BriscolaApp) ((Activity) AppContext.getContext()).getApplication()).getTracker(
                BriscolaApp.TrackerKey.APP_TRACKER);
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory("menu").setAction("share").setLabel("btn").build());
        // Sends queued hits now instead of waiting for the next periodic dispatch.
        GoogleAnalytics.getInstance((BriscolaApp) ((Activity) AppContext.getContext()).getApplication()).dispatchLocalHits();
    }

    /**
     * Undoes onTouch2. It stops the network service, marks the connection closed and resets
     * adsShown so onTouch2 can run again. Turn cards are laid out only when leaving state 9.
     */
    @Override
    public void onScroll() {
        if (currentScreen == 9) {
            layoutTurnCards();
        }
        resetTurnFlags();
        adsShown = false;
        AppContext.getNetwork().getService().stop();
        AppContext.getNetwork().getConnection().setConnected(false);
        wifiEnableText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_discover);
        networkText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_ready);
    }

    public boolean handleSinglePlayerTouch(int pointerX, int pointerY, int touchX, int touchY) {
        // Leaving for a single-player game clears the multiplayer mode and host/guest flags and
        // saves them first.
        if (mainButtons.get(2).isHit(0, touchX, touchY)) {
            exitRequested2 = true;
            connectionMode = -1;
            guestMode = false;
            hostMode = false;
            saveMultiplayerPrefs();
            activeImage = (TCUIImageRel) mainButtons.get(2);
            activeImage.setMaterial(avatarMat);
            return true;
        }
        if (mainButtons.get(4).isHit(0, touchX, touchY)) {
            if (dialogOpen2) {
                return false;
            }
            if (camera.isMoving()) {
                return true;
            }
            tempPosition.x = 45.0f;
            tempPosition.y = (480.0f / 3f - cameraHeight / 2);
            camera.moveTo(tempPosition);
            setState(0);
            return true;
        }
        if (mainButtons.get(5).isHit(0, touchX, touchY)) {
            // gamesToWin steps by 2 and wraps, so 1 - 2 = -1 becomes 5 and 5 + 2 = 7 becomes 1.
            // Starting from 3 it only ever holds 1, 3 or 5.
            gamesToWin -= 2;
            if (gamesToWin < 1) {
                gamesToWin = 5;
            }
            refreshRoundCount();
            saveGamePrefs();
            return true;
        }
        if (mainButtons.get(6).isHit(0, touchX, touchY)) {
            gamesToWin += 2;
            if (gamesToWin > 5) {
                gamesToWin = 1;
            }
            refreshRoundCount();
            saveGamePrefs();
            return true;
        }
        // difficulty wraps over 0..4 in both directions, so 0 - 1 becomes 4.
        if (mainButtons.get(7).isHit(0, touchX, touchY)) {
            difficulty--;
            if (difficulty < 0) {
                difficulty = 4;
            }
            refreshLevelText();
            saveGamePrefs();
            return true;
        }
        if (mainButtons.get(8).isHit(0, touchX, touchY)) {
            difficulty++;
            if (difficulty > 4) {
                difficulty = 0;
            }
            refreshLevelText();
            saveGamePrefs();
            return true;
        }
        // Items 9 and 10 both flip the same flag, so either arrow switches between the two values.
        if (mainButtons.get(9).isHit(0, touchX, touchY)) {
            dialogOpen = !dialogOpen;
            updateLanguageLabel();
            saveGamePrefs();
            return true;
        }
        if (mainButtons.get(10).isHit(0, touchX, touchY)) {
            dialogOpen = !dialogOpen;
            updateLanguageLabel();
            saveGamePrefs();
            return true;
        }
        return false;
    }

    /**
     * settingsItems 3 and 5 must be TCUIBaseText. The " On"/" Off" suffix is appended as fixed
     * English text after the localized label.
     */
    public void refreshAudioLabels() {
        TCUIBaseText label = (TCUIBaseText) settingsItems.get(3);
        if (musicOn) {
            label.setText(AppContext.getContext().getString(net.garvilia.game.briscola.R.string.menu_s_audio) + " On");
        } else {
            label.setText(AppContext.getContext().getString(net.garvilia.game.briscola.R.string.menu_s_audio) + " Off");
        }
        TCUIBaseText label2 = (TCUIBaseText) settingsItems.get(5);
        if (sfxOn) {
            label2.setText(AppContext.getContext().getString(net.garvilia.game.briscola.R.string.menu_s_sfx) + " On");
        } else {
            label2.setText(AppContext.getContext().getString(net.garvilia.game.briscola.R.string.menu_s_sfx) + " Off");
        }
    }

    /**
     * Marks Wi-Fi as enabled and sets networkReady.
     */
    @Override
    public void onZoom() {
        networkText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_wifienabled);
        networkReady = true;
        musicLoaded = true;
    }

}
