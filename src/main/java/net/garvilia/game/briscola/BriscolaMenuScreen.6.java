package net.garvilia.game.briscola;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import camera.GameViewport;

import com.badlogic.gdx.math.Vector2;
import com.google.example.games.basegameutils.GameHelper;

import connection.BluetoothListener;
import connection.WifiListener;

import core.AchievementManager;
import app.account.BaseScreen;
import app.account.PlayerStats;

import games.GamesSync;

import java.util.ArrayList;

import layers.ButtonGroup;

import material.Material;

import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;

import panels.SlidingPanel;

import services.ServiceChecker;

import stage.MenuStage;

import texture.MaterialSpec;
import texture.TextureAsset;

import ui.UiElement;

import util.ConnectivityUtil;

public class BriscolaMenuScreen extends BaseScreen {
    public float offsetX;
    public float offsetY;
    public String remoteName;
    public int remoteAvatar;
    public int remoteGender;
    public GameViewport mainCamera = null;
    public GameViewport boardLayer = null;
    public MenuStage menuStage = null;
    public int menuPage = 0;
    public int currentScreen = 0;
    public int focusIndex = 0;
    public int cardIndex = -1;
    public int connectionMode = -1;
    public int pendingAction = 0;
    public String playerName = null;
    public String countryCode = null;
    public String countryName = null;
    public int avatarIndex = 0;
    public int flagIndex = 0;
    public boolean sfxOn = true;
    public boolean musicOn = true;
    public ArrayList<String> btDeviceNames = null;
    public ArrayList<String> btDeviceAddresses = null;
    public ArrayList<TCUIBaseText> btDeviceLabels = null;
    public TCUIBaseText btStatusLabel = null;
    public TCUIBaseText btSelectedLabel = null;
    public String btSelectedText = "";
    public Material btButtonMat = null;
    public TCUIImageRel btButton = null;
    public BluetoothListener bluetoothListener = null;
    public boolean btStarted = false;
    public boolean btScanRequested = false;
    public int btDeviceCount = 0;
    public TCUIImageRel wifiButton = null;
    public Material wifiButtonMat = null;
    public TCUIImageRel wifiBackground = null;
    public TCUIBaseText wifiStatusLabel = null;
    public TCUIBaseText wifiSelectedLabel = null;
    public String wifiSelectedText = "";
    public ArrayList<String> wifiDeviceNames = null;
    public ArrayList<TCUIBaseText> wifiDeviceLabels = null;
    public WifiListener wifiListener = null;
    public boolean wifiStarted = false;
    public boolean wifiScanRequested = false;
    public boolean wifiConnected = false;
    public boolean connectionLost = false;
    public boolean matchRequested = false;
    public boolean matchAccepted = false;
    public int remotePlayerIndex = -1;
    public int remoteDeckType = -1;
    public int remoteGameMode = -1;
    public boolean dealing = false;
    public boolean animating = false;
    public boolean overlayVisible = false;
    public ArrayList<UiElement> mainMenuItems = null;
    public ArrayList<UiElement> socialItems = null;
    public ArrayList<UiElement> singlePlayerItems = null;
    public ArrayList<UiElement> onlineItems = null;
    public ArrayList<UiElement> wifiItems = null;
    public ArrayList<UiElement> bluetoothItems = null;
    public ArrayList<UiElement> optionsItems = null;
    public ArrayList<UiElement> profileItems = null;
    public ArrayList<UiElement> gamesItems = null;
    public ArrayList<UiElement> statsItems = null;
    public ArrayList<UiElement> achievementIcons = null;
    public ArrayList<UiElement> aboutItems = null;
    public ArrayList<ButtonGroup> buttonList = null;
    public ButtonGroup avatarTab = null;
    public ButtonGroup flagTab = null;
    public ButtonGroup backgroundGroup = null;
    public ButtonGroup btGroup = null;
    public ButtonGroup cardGroup = null;
    public ButtonGroup deviceGroup = null;
    public ButtonGroup gameSettingsGroup = null;
    public ButtonGroup aboutTab = null;
    public ButtonGroup group = null;
    public ButtonGroup achievementLayer = null;
    public Material backTexture = null;
    public Material backgroundTexture = null;
    public Material avatarMat = null;
    public Material flagSprite = null;
    public Material allElemsTexture = null;
    public Material genderIconTexture = null;
    public Material flagTexture = null;
    public Material avatarAtlas = null;
    public Material pauseButtonTexture = null;
    public Material cardPreviewMat = null;
    public Material backSprite = null;
    public TCUIImageRel activeImage = null;
    public boolean fadingOut = false;
    public String clickSound = "Click";
    public int avatarGender = 0;
    public int colorIndex = 0;
    public int cardType = 0;
    public GamesSync gamesSync = null;
    public PlayerStats gameStats = null;
    public boolean hostMode = false;
    public boolean guestMode = false;
    public boolean achievementsLoaded = false;
    public String bluetoothState = "";
    public String networkText = "";
    public boolean highlightHeld = false;
    public boolean dialogPending = false;
    public boolean dialogOpen = false;
    public SlidingPanel slidingPanel = null;
    public boolean closeRequested = false;
    public float cameraHeight = 160.0f;
    public Vector2 tempPosition;

    // Refreshes the Wi-Fi device list (at most 8 entries) and the found-devices text.
    @Override
    public void onWifiPeersChanged() {
        // t counts filled slots and never passes 8. Peers beyond the eighth are still looped over
        // but not shown.
        int t = 0;
        for (int i = 0; i < engine.network().wifi().getPeerCount(); i++) {
            if (t < 8) {
                // wifiDeviceNames must already hold 8 entries, because set() replaces and cannot
                // append.
                wifiDeviceNames.get(t);
                String name;
                name = engine.network().wifi().getPeerName(i);
                // A peer with no name is listed by its address instead.
                if (name == null) name = engine.network().wifi().getPeerAddress(i);
                wifiDeviceNames.set(t, name);
                t++;
            }
        }
        // The count shown is t, capped at 8, not the real number of peers.
        networkText = engine.activity().getString(R.string.network_wififound) + " " + Integer.toString(t) + " " + engine.activity().getString(R.string.network_wififoundtwo);

        // Blank the remaining slots
        for (; t < 8; t++) {
            wifiDeviceNames.get(t);
            wifiDeviceNames.set(t, "-----");
        }
    }

    public boolean handleWifiTouch(int screenX, int screenY, int worldX, int worldY) {
        if (wifiItems.get(0).hitTest(0, worldX, worldY)) {
            // Connect or disconnect depending on our status
            if (dialogOpen) return false;
            if (wifiConnected) {
                // The session is ended before the Wi-Fi link is dropped.
                engine.network().session().end();
                engine.network().wifi().disconnect();
                return true;
            }
            // Once discovery has started, a tap only asks for another scan instead of starting
            // discovery again.
            if (wifiStarted) {
                wifiScanRequested = true;
                return true;
            }
            if (engine.network().wifi().startDiscovery(wifiListener)) {
                wifiStarted = true;
                wifiScanRequested = true;
                return true;
            }
            // Discovery failed to start, so wifiStarted stays false and the next tap tries again.
            networkText = engine.activity().getString(R.string.network_wifinotena);
            return true;
        }
        // Device entries can only be picked while not connected.
        if (!wifiConnected) {
            for (int i = 0; i < 8; i++) {
                if (wifiDeviceLabels.get(i).hitTest(0, worldX, worldY)) {
                    // See if there is a device under this entry
                    if (!wifiDeviceLabels.get(i).getText().equalsIgnoreCase("-----") && i < engine.network().wifi().getPeerCount()) {
                        engine.network().wifi().connectTo(i);
                        networkText = engine.activity().getString(R.string.network_wifinodevf);
                        return true;
                    }
                    networkText = engine.activity().getString(R.string.network_wifinodevf);
                    return true;
                }
            }
        }
        if (wifiItems.get(2).hitTest(0, worldX, worldY)) {
            if (dialogOpen) return false;
            if (slidingPanel.isOpen()) {
                return true;
            }
            // The panel opens at x 225 with the same top-aligned y as the main camera.
            tempPosition.x = 225;
            tempPosition.y = 160 - (cameraHeight / 2);
            slidingPanel.open(tempPosition);
            setState(1);
            connectionMode = -1;
            return true;
        }
        return false;
    }

    public void refreshLabels() {
        updateLanguageLabel();
        refreshRoundCount();
        refreshLevelText();
        refreshProfileLabels();
    }

    @Override
    public void setSceneReady() {
        // adsReady is static, so this marks ads ready for every BaseScreen.
        BaseScreen.adsReady = true;
    }

    @Override
    public void onPauseScreen() {
        // Only channels that are enabled are paused, mirroring onResumeScreen so pause and resume
        // stay paired.
        if (engine != null && engine.sound() != null) {
            if (musicOn) engine.sound().setMusicActive(false);
            if (sfxOn) engine.sound().pause();
        }
    }

    public void sizeDialog(AlertDialog dialog) {
        WindowManager wm = (WindowManager) engine.activity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The dialog takes the full width and 66% of the height, for example 1920 → 1267 pixels.
        dialog.getWindow().setLayout(size.x, (int) (size.y * 0.66F));
    }

    public void updateTabHighlight() {
        // buttonList needs entries up to index 9, because focusIndex 10 maps to 9.
        for (int i = 0; i < buttonList.size(); i++) {
            buttonList.get(i).setHighlighted(false);
        }
        // There is no tab for state 4, so later states are shifted down by one
        if (focusIndex > 4) buttonList.get(focusIndex - 1).setHighlighted(true);
        else buttonList.get(focusIndex).setHighlighted(true);

        // cardIndex -1 means there is no second tab to highlight.
        if (cardIndex == -1) return;

        // While the panel animates, cardIndex stays lit and highlightHeld is set. The first call
        // after the animation ends clears the flag and still highlights once. The next call drops
        // cardIndex to -1.
        if (!slidingPanel.isAnimating()) {
            if (highlightHeld) highlightHeld = false;
            else {
                cardIndex = -1;
                return;
            }
        }
        else highlightHeld = true;

        if (cardIndex > 4) buttonList.get(cardIndex - 1).setHighlighted(true);
        else buttonList.get(cardIndex).setHighlighted(true);
    }

    @Override
    public void onShow() {
        sendMenuScreenView();
        ((Briscola) engine.activity()).logStartMenuEvent();
        dealing = false;
        animating = false;
        fadingOut = false;
        closeRequested = false;
        exitRequested = false;
        pendingAction = -1;

        // Each teardown path ends with resetConnection and marks connectionLost. Mode-specific
        // stopping comes before the reset.
        if (hostMode) {
            stopHosting();
            resetConnection();
            connectionLost = true;
        }
        if (guestMode) {
            disableOnline();
            resetConnection();
            connectionLost = true;
        }

        if (connectionMode != -1) {
            if (connectionMode == 0) {
                stopWifi();
                resetWifiState();
            } else if (connectionMode == 1) {
                stopBluetooth();
                resetBluetoothState();
            }
            // This will disconnect us
            resetConnection();
            connectionLost = true;
        }
        // This clears the mode only after teardown, because the branch above reads it.
        connectionMode = -1;
        hostMode = false;
        guestMode = false;
        matchRequested = false;
        matchAccepted = false;
        remotePlayerIndex = -1;
        remoteDeckType = -1;
        remoteGameMode = -1;
        resetMatchState();
        if (activeImage != null) activeImage.setMaterial(backgroundTexture);

        engine.ui().hide(onlineItems.get(14));
        engine.ui().hide(onlineItems.get(15));
        engine.ui().hide(onlineItems.get(16));
        engine.ui().hide(gamesItems.get(2));
        engine.ui().hide(gamesItems.get(3));
        engine.ui().hide(gamesItems.get(4));
        engine.ui().hide(singlePlayerItems.get(3));
        engine.ui().hide(singlePlayerItems.get(5));
        engine.ui().hide(aboutItems.get(8));
        engine.ui().hide(aboutItems.get(9));
        engine.ui().hide(aboutItems.get(10));

        engine.ui().hide(statsItems.get(2));
        engine.ui().hide(statsItems.get(3));
        engine.ui().hide(statsItems.get(4));
        engine.ui().hide(statsItems.get(5));
        engine.ui().hide(statsItems.get(6));
        engine.ui().hide(statsItems.get(7));
        engine.ui().hide(statsItems.get(8));
        engine.ui().hide(statsItems.get(9));
        engine.ui().hide(statsItems.get(10));
        engine.ui().hide(statsItems.get(11));

        engine.ui().hide(profileItems.get(12));
        engine.ui().hide(wifiItems.get(1));
        engine.ui().hide(bluetoothItems.get(1));

        engine.ui().hide(optionsItems.get(4));
        // These indices count from the end: the fourth to sixth from last and the third from last
        // are hidden, and the last two stay visible.
        engine.ui().hide(optionsItems.get(optionsItems.size() - 6));
        engine.ui().hide(optionsItems.get(optionsItems.size() - 5));
        engine.ui().hide(optionsItems.get(optionsItems.size() - 3));
        engine.ui().hide(optionsItems.get(optionsItems.size() - 4));
        engine.ui().hide(socialItems.get(1));
        // Bluetooth
        for (int i = 0; i < 8; i++) {
            engine.ui().hide(btDeviceLabels.get(i));
        }
        engine.ui().hide(btStatusLabel);
        engine.ui().hide(btSelectedLabel);
        // Wi-Fi
        for (int i = 0; i < 8; i++) {
            engine.ui().hide(wifiDeviceLabels.get(i));
        }
        engine.ui().hide(wifiStatusLabel);
        engine.ui().hide(wifiSelectedLabel);

        focusIndex = 0;
        cardIndex = -1;
        selectFirstOnly();
        mainCamera.position.set(45, 160 - (cameraHeight / 2), 30);
        mainCamera.far = 100.0F;
        mainCamera.update(true);
        // Game preferences load before stats and achievements, which are read from separate
        // stores.
        loadPreferences(engine.getPreferences("game"));
        SharedPreferences sp1 = engine.getPreferences("stats");
        SharedPreferences sp2 = engine.getPreferences("achi");
        gameStats.load(sp1);

        // Achievements are loaded and refreshed before being synced, so the sync sees current
        // unlock state.
        AchievementManager.getInstance().load(sp2);
        AchievementManager.getInstance().refresh();
        gamesSync.updateAchievements(gameStats, AchievementManager.getInstance());
        gamesSync.updateScores(gameStats, AchievementManager.getInstance());
        // Pushing, submitting and loading happen only when gamesHelper.r() returns true.
        if (gamesHelper.r()) {
            gamesSync.pushAll();
        }

        if (gamesHelper.r()) {
            submitScores();
            loadAchievements();
        }

        refreshAudioLabels();
        updateStatsLabels();
        loadAchievementIcons();
        engine.ui().setViewport(90, 160f, 900, 1600);
        // Show or hide multiplayer
        if (ConnectivityUtil.isConnected(engine.activity())) {
            // Item 16 is the multiplayer entry, enabled only while the device reports
            // connectivity.
            mainMenuItems.get(16).setEnabled(true);
        } else {
            mainMenuItems.get(16).setEnabled(false);
        }

        if (ServiceChecker.getInstance(getHost().activity()).isAvailable()) {
            ((Briscola) engine.activity()).ensureInterstitialAd();
        }
    }

    @Override
    public void onResumeScreen() {
        if (engine != null && engine.sound() != null) {
            if (musicOn) engine.sound().setMusicActive(true);
            if (sfxOn) engine.sound().resume();
        }
    }

    public final void createBluetoothWidgets() {
        btButton = engine.ui().createImage("btbtn", btButtonMat, btGroup, new Vector2(3610, 1290), new Vector2(150, 150));
        btStatusLabel = engine.ui().createText("testo", menuStage, btGroup, new Vector2(4050, 1275), new Vector2(48, 48), "justify", "Shonar Bangla", engine.activity().getString(R.string.network_btbegin));
        bluetoothState = engine.activity().getString(R.string.network_btbegin);
        btSelectedLabel = engine.ui().createText("testo1", menuStage, btGroup, new Vector2(4050, 300), new Vector2(96, 96), "justify", "Shonar Bangla", "-----");
        btSelectedText = "-----";

        // This appends 8 labels, names and addresses. A second call would leave 16 entries while
        // other code only indexes 0..7.
        for (int i = 0; i < 8; i++) {
            // Device labels sit at y = 450, 550 … 1150.
            btDeviceLabels.add(engine.ui().createText("testo1", menuStage, btGroup, new Vector2(4050, i * 100 + 450), new Vector2(96, 96), "justify", "Shonar Bangla", "-----"));
            btDeviceNames.add(new String("-----"));
            btDeviceAddresses.add(new String(""));
            engine.ui().hide(btDeviceLabels.get(i));
        }
        // Bluetooth widgets start hidden and are revealed by the Bluetooth page.
        engine.ui().hide(btStatusLabel);
        engine.ui().hide(btSelectedLabel);
    }

    public void loadAvatarTexture(int sex, int an) {
        String fileName = "avatars/";
        // sex 0 selects the male set and any other value the female set. For example, (1, 3) loads
        // avatars/fem3.png.
        if (sex == 0) {
            fileName += "mal" + Integer.toString(an) + ".png";
        } else {
            fileName += "fem" + Integer.toString(an) + ".png";
        }
        engine.textures().reload(avatarAtlas.data.layers.get(0).texture, fileName);
    }

    public final void createCardPreview() {
        MaterialSpec temp = new MaterialSpec(getPreviewTexture(), 0);
        cardPreviewMat = engine.materials().create("cardpreviewmat", menuStage, temp);
    }

    public void loadFlagTexture(String code) {
        engine.textures().reload(flagTexture.data.layers.get(0).texture, "flags/" + code + ".png");
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches are ignored entirely while the sliding panel is open.
        if (slidingPanel != null) {
            if (!slidingPanel.isOpen()) {
                if (activeImage != null) activeImage.setMaterial(backgroundTexture);
                int pointerID = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                event.getPointerCount();
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {

                    // Ignores anything beyond a second touch
                    if (pointerID > 1) return true;
                    // Returning false here lets the touch go on unhandled while an ad is pending.
                    if (adsPending) return false;
                    float real = (event.getX(pointerID) / offsetX);
                    // This flips y so 0 is at the bottom of the screen, in world units. For
                    // example, at 1080x1920 with height 150, a touch at pixel y 960 gives (1920 -
                    // 960) / 12.8 = 75.
                    float real2 = ((currentScreen - event.getY(pointerID)) / offsetY);
                    // This adds the camera's left edge (centre x minus half the width of 90), so
                    // isoX/isoY are scene coordinates. The handlers hit-test against these.
                    float isoX = slidingPanel.getCamera().position.x - 45 + (event.getX(pointerID) / offsetX);
                    float isoY = slidingPanel.getCamera().position.y - (cameraHeight / 2) + ((currentScreen - event.getY(pointerID)) / offsetY);

                    // focusIndex 4 has no handler, matching the missing tab in updateTabHighlight.
                    // The click sound plays only when a handler returns true.
                    switch (focusIndex) {
                        case 0: if (handleMainMenuTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 1: if (handleOnlineMenuTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 2: if (handleProfileTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 3: if (handleSinglePlayerTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;

                        case 5: if (handleWifiTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 6: if (handleBluetoothTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 7: if (handleDevicesTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;

                        case 8: if (handleOptionsTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 9: if (handleStatsTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 10: if (handleGamesMenuTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        default: break;
                    }
                }
            }
        }
        return false;
    }

    public final TextureAsset getPreviewTexture() {
        String fileName = "previews/";
        // cardType ranges 0 to 13, each mapped to its own preview file.
        if (cardType == 0) {
            fileName += "pokerprev.png";
        } else if (cardType == 1) {
            fileName += "tuscanprev.png";
        } else if (cardType == 2) {
            fileName += "naplesprev.png";
        } else if (cardType == 3) {
            fileName += "salisprev.png";
        } else if (cardType == 4) {
            fileName += "siciprev.png";
        } else if (cardType == 5) {
            fileName += "romaprev.png";
        } else if (cardType == 6) {
            fileName += "piaceprev.png";
        } else if (cardType == 7) {
            fileName += "triesteprev.png";
        } else if (cardType == 8) {
            fileName += "trentoprev.png";
        } else if (cardType == 9) {
            fileName += "lombaprev.png";
        } else if (cardType == 10) {
            fileName += "sardeprev.png";
        } else if (cardType == 11) {
            fileName += "treviprev.png";
        } else if (cardType == 12) {
            fileName += "genovaprev.png";
        } else if (cardType == 13) {
            fileName += "piemonteprev.png";
        }
        return engine.textures().load(fileName);
    }

    public final void loadGenderIcon() {
        if (avatarGender == 0) {
            engine.textures().reload(genderIconTexture.data.layers.get(0).texture, "elems/allmal.png");
            return;
        }
        engine.textures().reload(genderIconTexture.data.layers.get(0).texture, "elems/allfem.png");
    }

    @Override
    public boolean onResize(int width, int height) {
        Log.e("Ad", "resize x:" + width + " y:" + height);
        // Only a change in height triggers a rebuild, so a width-only change keeps the old offsetX
        // and cameras.
        if (currentScreen == height) return true;
        // Visible height in world units, clamped between 150 and 160
        float h = height * 9.f / width;
        if (h < 15.f) h = 15.f;
        cameraHeight = (float) Math.floor((h > 16.f ? 16.f : h) * 10.f);
        mainCamera = new GameViewport(90, (int) cameraHeight);
        mainCamera.position.set(45, 80, 30);
        mainCamera.far = 100.0f;
        boardLayer = new GameViewport(90, (int) cameraHeight);
        boardLayer.position.set(45, 80, 30);
        boardLayer.far = 100.0f;
        mainCamera.setViewportSize(90, cameraHeight);
        // This sets the camera centre y to 160 minus half the height, which pins the top edge at
        // 160. For example, a height of 150 gives y = 85, so the view spans 10..160. The earlier
        // position of 80 is overwritten here.
        mainCamera.position.set(45, 160 - (cameraHeight / 2), 30);
        mainCamera.far = 100.0f;
        boardLayer.setViewportSize(90, cameraHeight);
        boardLayer.position.set(45, 160 - (cameraHeight / 2), 30);
        boardLayer.far = 100.0f;
        mainCamera.update(true);
        boardLayer.update(true);
        if (slidingPanel != null)
            slidingPanel.setCamera(mainCamera);
        // menuPage holds the pixel width and currentScreen the pixel height. onTouch uses
        // currentScreen to flip the y axis.
        menuPage = width;
        currentScreen = height;
        // These give pixels per world unit. Touch mapping divides by them, so a touch handled
        // before onResize has run would divide by zero.
        offsetX = width / 90.0f;
        offsetY = height / cameraHeight;
        return true;
    }

    @Override
    public void setGamesHelper(GameHelper gamesHelper) {
        super.setGamesHelper(gamesHelper);
        // This clears the flag so achievement state loaded through the previous helper is not
        // carried over.
        achievementsLoaded = false;
    }

    public final TextureAsset getPolarTexture() {
        return engine.textures().load("elems/polar2.jpg");
    }

    public final void loadElemsTexture() {
        // For example, colorIndex 2 loads elems/all-2.png.
        engine.textures().reload(allElemsTexture.data.layers.get(0).texture, "elems/all-" + Integer.toString(colorIndex) + ".png");
    }

    @Override
    public void onRefresh() {
        // The checks let this run before the menu lists or the engine exist. The base refresh
        // always runs afterwards.
        if (mainMenuItems != null && mainMenuItems.size() > 16 && mainMenuItems.get(16) != null) {
            if (engine != null) {
                // Show or hide multiplayer
                if (ConnectivityUtil.isConnected(engine.activity())) {
                    mainMenuItems.get(16).setEnabled(true);
                } else {
                    mainMenuItems.get(16).setEnabled(false);
                }
            }
        }
        super.onRefresh();
    }

    public final TextureAsset getAvatarUnknownTexture() {
        // This uses a fixed cache key, so repeated calls share one entry.
        return engine.textures().loadCached("pregameava", "avatars/ava_unk.png");
    }

    public void loadAchievementIcons() {
        // achievementIcons must hold a TCUIImageRel at every achievement index, in the same order.
        for (int i = 0; i < AchievementManager.getInstance().size(); i++) {
            if (AchievementManager.getInstance().get(i).unlocked) engine.textures().reload(((TCUIImageRel) achievementIcons.get(i)).getMaterial().data.layers.get(0).texture, "achieve/" + AchievementManager.getInstance().get(i).iconName + ".png");
            else engine.textures().reload(((TCUIImageRel) achievementIcons.get(i)).getMaterial().data.layers.get(0).texture, "achieve/" + AchievementManager.getInstance().get(i).iconName + "g.png");
        }
    }

    public final TextureAsset getFlagUnknownTexture() {
        return engine.textures().loadCached("pregameflag", "flags/flag_unk.png");
    }
}
