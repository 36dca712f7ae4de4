package net.garvilia.game.briscola;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.account.AchievementManager2;
import app.account.BaseScreen;
import app.account.PlayerStats;
import app.render.SceneRenderer;

import assets.AssetLoader;
import assets.MaterialSpec;
import assets.Texture;
import elements.CardSlot;
import layout.ButtonGroup;
import material.Material;
import material.MaterialFactory;
import motion.Camera;
import services.AdsController;
import stage.MenuStage;
import view.GameViewport;
import widgets.AvatarWidget;
import widgets.CardBackSlot;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import net.garvilia.tyche.ui.elements.TCUIBaseText;

public class BriscolaMenuScreen extends BaseScreen {
    public String opponentCountry;
    public int opponentAvatar;
    public int opponentRules;
    public int opponentGender;
    public String opponentName;
    public GameViewport boardLayer = null;
    public MenuStage achievementParent = null;
    public MenuStage dialogHost = null;
    public AlertDialog dialog = null;
    public int menuPage = 0;
    public int menuState = 0;
    public int nextMenuState = -1;
    public int tableTheme = 0;
    public int appliedTableTheme = 0;
    public int cardBack = 0;
    public int appliedCardBack = 0;
    public int connectionMode = -1;
    public int difficulty2 = 0;
    public boolean portugueseRules = false;
    public int exitPending = 0;
    public int avatarGender = 0;
    public int avatar = 0;
    public String countryCode2 = null;
    public String countryName = null;
    public String playerName = null;
    public int appliedAvatarGender = 0;
    public int appliedAvatar = 0;
    public String appliedCountry = null;
    public String appliedCountryName = null;
    public ArrayList<String> deviceNames = null;
    public ArrayList<String> deviceAddresses = null;
    public ArrayList<TCUIBaseText> deviceLabels = null;
    public TCUIBaseText btBeginLabel = null;
    public TCUIBaseText hintLabel = null;
    public String statusMessage = "";
    public CardBackSlot backgroundImage2 = null;
    public boolean btSearchRequested = false;
    public int entryCount = 0;
    public ArrayList<String> achievementNames = null;
    public ArrayList<TCUIBaseText> achievementLabels = null;
    public AvatarWidget avatarWidget = null;
    public boolean loggedIn = false;
    public boolean musicLoaded = false;
    public boolean wifiSearchRequested = false;
    public boolean adsShown = false;
    public boolean connectionLost = false;
    public boolean hostCheckPending = false;
    public boolean startDecided = false;
    public boolean seedPending = false;
    /**
     * -1 means "not yet known". Seeds come from nextInt(100000), so they fall in 0..99999 and can
     * never collide with the sentinel.
     */
    public int localSeed = -1;
    public int remoteSeed = -1;
    public int firstPlayer = -1;
    public boolean dealing = false;
    public boolean animating = false;
    public boolean profileReceived = false;
    public ArrayList<CardSlot> mainMenuItems = null;
    public ArrayList<CardSlot> multiplayerItems = null;
    public ArrayList<CardSlot> mainButtons = null;
    public ArrayList<CardSlot> bluetoothMenuButtons = null;
    public ArrayList<CardSlot> actionButtons = null;
    public ArrayList<CardSlot> bottomSlots = null;
    public ArrayList<CardSlot> aboutButtons = null;
    public ArrayList<CardSlot> statsItems = null;
    public ArrayList<CardSlot> achievementIcons = null;
    public ArrayList<ButtonGroup> buttonList = null;
    public ButtonGroup avatarTab = null;
    public ButtonGroup btGroup = null;
    public ButtonGroup aboutTab = null;
    public ButtonGroup group = null;
    public ButtonGroup achievementLayer = null;
    public Material backSprite = null;
    public Material deckPreviewSprite = null;
    public Material avatarPreview = null;
    public Material backgroundTexture = null;
    public Material avatarMat = null;
    public Material flagSprite = null;
    public Material cardTexture1 = null;
    public Material flagTexture = null;
    public Material backTexture = null;
    public Material flagImageSprite = null;
    public Material tablePreview = null;
    public Material cardBackPreview = null;
    public boolean ackReceived = false;
    public int avatarIndex = 0;
    public int appliedAvatarIndex = 0;
    public int colorIndex = 0;
    public int appliedColorIndex = 0;
    public int cardType = 0;
    public int appliedCardType = 0;
    public AdsController adsController = null;
    public PlayerStats gameStats = null;
    public boolean hostMode = false;
    public boolean guestMode = false;
    public boolean signInChanged = false;
    public String connectionStatus = "";
    public String bluetoothLabel = "";
    public String bluetoothState = "";
    public String networkText = "";
    public boolean inviteDialogShowing = false;
    public Camera camera = null;
    public boolean fadeToGame = false;
    /**
     * This timer counts milliseconds and is shared by the handshake and the seed exchange.
     */
    public float messageTimer = 0.0F;
    public float cameraHeight = 160.0F;
    public Vector2 tempPosition;

    @Override
    public boolean onFrame(GL10 gl) {
        // Transient state is cleared once, on the first frame after loading.
        if (loaded) {
            clearTransientState();
            loaded = false;
        }
        // The invite count label is rebuilt only when the counter is marked dirty.
        if (counterDirty) {
            ((TCUIBaseText) bottomSlots.get(12)).setText(Integer.toString(counter) + " " + AppContext.getActivity().getString(R.string.menu_gp_invites));
            counterDirty = false;
        }
        if (adsController == null) {
            adsController = new AdsController(gamesHelper, AppContext);
        } else if (adsController.isDataReady() == true) {
            adsController.applyTo(gameStats, AchievementManager2.getInstance());
            updateStatsLabels();
            loadAchievementIcons();
            gameStats.save(AppContext.getStorage("stats"));
            AchievementManager2.getInstance().save(AppContext.getStorage("achi"));
            if (gamesHelper.isSignedIn() == true) {
                submitScores();
                loadAchievements();
            }
        }

        if (adsController.isSaved() == false) {
            adsController.saveFrom(gameStats, AchievementManager2.getInstance());
        }

        gamesHelper.isSignedIn();

        if (signInChanged == true) {
            signInChanged = false;
            if (gamesHelper.isSignedIn() == true) {
                onSignedIn();
                if (adsController.isConnected() == false) {
                    adsController.connect();
                }
                ((TCUIBaseText) multiplayerItems.get(1)).setText(AppContext.getActivity().getString(R.string.menu_m_gp_opt));
            } else {
                ((TCUIBaseText) multiplayerItems.get(1)).setText(AppContext.getActivity().getString(R.string.menu_m_gp));
            }
        }

        if (connectionLost == true) {
            handleConnectionLost();
            connectionLost = false;
        }

        flushConnectionStatus();
        refreshPlayerNames();
        processNetworkEvents();

        // Both seeds known: the higher one starts, equal seeds are drawn again
        if ((remoteSeed != -1) && (localSeed != -1) && (startDecided == false)) {
            // Equal seeds cannot pick a starter, so both are reset to -1 and seedPending is
            // re-armed, which makes the block at 258 send a fresh seed. startDecided is never set
            // on this path, so the comparison runs again once both new seeds arrive.
            if (remoteSeed == localSeed) {
                remoteSeed = -1;
                localSeed = -1;
                seedPending = true;
            } else {
                startDecided = true;
                // Example: local 4210 and remote 77 give firstPlayer 1, while local 77 and remote
                // 4210 give firstPlayer 0. Either way startDecided latches, so this branch runs
                // only once per match.
                if (remoteSeed > localSeed) {
                    firstPlayer = 0;
                    connectionStatus = AppContext.getActivity().getString(R.string.pregame_start);
                } else {
                    firstPlayer = 1;
                    connectionStatus = AppContext.getActivity().getString(R.string.pregame_start);
                }
                updatePregameLabels();
            }
        }

        // Once set, fadeToGame is not cleared anywhere in this method, so the fade-out keeps
        // running on every following frame.
        if ((animating == true) && (dealing == true)) {
            fadeToGame = true;
        }

        // Profile fields arrive together, and this block handles them once before clearing the
        // flag. Label indexes are counted from the end of actionButtons.
        if (profileReceived == true) {
            ((TCUIBaseText) actionButtons.get(actionButtons.size() - 3)).setText(truncateName(opponentName));
            loadFlagTexture(opponentCountry);
            // The country name is shown in the chosen language, English or Italian, using the
            // opponent's code as the region.
            Locale loc = new Locale("en", opponentCountry.toUpperCase(Locale.US));
            if (Briscola.isItalian) {
                loc = new Locale("it", opponentCountry.toUpperCase(Locale.ITALY));
            }
            String cName = loc.getDisplayCountry(loc);
            // Names longer than 35 characters become their first 32 plus "..". For example, a
            // 40-character name ends up 34 characters long.
            if (cName.length() > 35) {
                cName = cName.substring(0, 32) + "..";
            }
            ((TCUIBaseText) actionButtons.get(actionButtons.size() - 5)).setText(cName);
            loadAvatarTexture(opponentGender, opponentAvatar);
            updatePregameLabels();
            profileReceived = false;
        }

        // Handshake that waits until the camera has stopped. Until ackReceived, "OK^1" is resent
        // about once a second. After the ack, one more second passes before the profile is sent,
        // and then the seed exchange is armed.
        if ((hostCheckPending == true) && (camera.isMoving() == false)) {
            if (ackReceived == false) {
                messageTimer += frameTime;
                if (messageTimer > 1000) {
                    // Subtracting 1000 rather than zeroing keeps the leftover time. This holds the
                    // resend period near one second even when frames are long.
                    messageTimer = messageTimer - 1000;
                    String strMsg = "OK^" + '1';
                    sendMessage(strMsg);
                }
            } else {
                messageTimer += frameTime;
                if (messageTimer > 1000) {
                    // send data
                    int rulesFlag = 0;
                    if (portugueseRules == true) {
                        rulesFlag = 1;
                    }
                    // The profile fields go out in this fixed order: name, country code, avatar
                    // gender, avatar, rules flag. The rules flag is 1 for Portuguese rules and 0
                    // otherwise.
                    String strMsg = playerName + separator + countryCode2 + separator + Integer.toString(appliedAvatarGender) + separator + Integer.toString(appliedAvatar) + separator + Integer.toString(rulesFlag);
                    sendMessage(strMsg);
                    hostCheckPending = false;
                    // Zeroing the timer here means the first seed goes out at least a full second
                    // after the profile.
                    messageTimer = 0;
                    seedPending = true;
                }
            }
        }

        // Only one seed is sent per round, because seedPending is cleared after sending. It
        // becomes true again only after the profile is sent or after a tie at 195.
        if ((seedPending == true) && (startDecided == false) && (camera.isMoving() == false)) {
            messageTimer += frameTime;
            if (messageTimer > 1000) {
                messageTimer = messageTimer - 1000;
                Random rand = new Random();
                int seed = rand.nextInt(100000);
                localSeed = seed;
                String strMsg = "SERV^" + Integer.toString(seed);
                sendMessage(strMsg);
                seedPending = false;
            }
        }

        if (wifiSearchRequested == true) {
            AppContext.getNetwork().getWifi().discover();
            wifiSearchRequested = false;
            networkText = AppContext.getActivity().getString(R.string.network_search);
        }

        if (btSearchRequested == true) {
            // The 8 device slots are blanked before discovery starts, so stale entries do not stay
            // visible. This loop assumes both lists hold at least 8 entries.
            entryCount = 0;
            for (int i = 0; i < 8; i++) {
                String bak = deviceNames.get(i);
                deviceNames.set(i, "-----");
                bak = deviceAddresses.get(i);
                deviceAddresses.set(i, "");
            }
            AppContext.getNetwork().getBluetooth().startDiscovery();
            bluetoothState = AppContext.getActivity().getString(R.string.network_search);
            btSearchRequested = false;
        }

        updateElements();

        // The fade-in reaches full brightness in 0.75 s. For example, a 16 ms frame adds 16/750,
        // about 0.021, so it takes about 47 frames. The value is clamped at 1.
        if ((menuState == 0) && (SceneRenderer.fadeValue < 1.0f)) {
            SceneRenderer.fadeValue += (frameTime / 1000.0f) / 0.75f;
            if (SceneRenderer.fadeValue >= 1.0f) {
                SceneRenderer.fadeValue = 1.0f;
            }
        }

        // The fade-out runs at the same rate. The screen is marked finished only when the fade
        // reaches 0, never earlier.
        if (fadeToGame == true) {
            if (SceneRenderer.fadeValue > 0.0f) {
                SceneRenderer.fadeValue -= (frameTime / 1000.0f) / 0.75f;
                if (SceneRenderer.fadeValue <= 0.0f) {
                    SceneRenderer.fadeValue = 0.0f;
                    exitPending = 1;
                    finished = true;
                }
            }
        }

        // Each applied* field holds the value last shown on screen. A texture or label is rebuilt
        // only when its pair differs, and then the applied value is updated.
        if (appliedAvatarIndex != avatarIndex) {
            applyAvatarIndex();
            appliedAvatarIndex = avatarIndex;
        }

        if (appliedCardType != cardType) {
            applyCardType();
            appliedCardType = cardType;
        }

        if (appliedTableTheme != tableTheme) {
            updateTablePreview();
            appliedTableTheme = tableTheme;
        }

        if (appliedCardBack != cardBack) {
            updateRetroPreview();
            appliedCardBack = cardBack;
        }

        if (appliedColorIndex != colorIndex) {
            applyColorIndex();
            appliedColorIndex = colorIndex;
        }

        if ((appliedAvatar != avatar) || (appliedAvatarGender != avatarGender)) {
            updateAvatar();
            appliedAvatarGender = avatarGender;
            appliedAvatar = avatar;
        }

        // appliedCountry and appliedCountryName are declared null, and equalsIgnoreCase is called
        // on them here. Both must therefore be set before the first frame.
        if (appliedCountry.equalsIgnoreCase(countryCode2) == false) {
            updateFlag();
            appliedCountry = countryCode2;
        }

        if (appliedCountryName.equalsIgnoreCase(countryName) == false) {
            // updateSubtitle may shorten countryName itself. Copying it afterwards keeps the pair
            // equal, so this branch does not fire again on the next frame.
            updateSubtitle();
            appliedCountryName = countryName;
        }

        updateAnimations();

        // The camera takes seconds, while frameTime is in milliseconds.
        camera.update(frameTime / 1000.0f);

        // The base frame runs last, so it sees every change made above within the same frame.
        super.onFrame(gl);

        return true;
    }

    /**
     * A loaded ad makes main menu item 16 visible.
     */
    @Override
    public void onAdLoaded() {
        mainMenuItems.get(16).setVisible(true);
    }

    /**
     * cardBack 0, 1 and 2 each select a file in previews/. The texture of the first layer is
     * reloaded with that file.
     */
    public final void updateRetroPreview()
    {
        String bn = "previews/";
        if(cardBack == 0)
        {
            bn = "previews/" + "retroredprev.png";
        }
        if(cardBack == 1)
        {
            bn = bn + "retroblaprev.png";
        }
        if(cardBack == 2)
        {
            bn = bn + "retrobluprev.png";
        }

        AppContext.getAssetLoader().reloadTexture(
                cardBackPreview.spec.layers.get(0).texture, bn);
    }

    /**
     * Gender 0 uses the "mal" files and any other value uses "fem". For example, gender 1 with
     * avatar 3 loads avatars/fem3.png.
     */
    public final void updateAvatar()
    {
        String bn = "avatars/";
        if(avatarGender == 0)
            bn = bn + "mal";
        else
            bn = bn + "fem";

        bn = bn + Integer.toString(avatar);
        bn = bn + ".png";

        AppContext.getAssetLoader().reloadTexture(
                avatarPreview.spec.layers.get(0).texture, bn);
    }

    /**
     * The country code is used as given in the file name. For example, "it" loads flags/it.png.
     */
    public final void updateFlag()
    {
        String bn = "flags/";

        bn = bn + countryCode2;
        bn = bn + ".png";

        AppContext.getAssetLoader().reloadTexture(
                flagTexture.spec.layers.get(0).texture, bn);
    }

    public final Texture getArrowSxImage( )
    {
        AssetLoader imglind = AppContext.getAssetLoader();
        return imglind.getTexture("elems/ArrowSX.png");
    }

    public final Texture getArrowDxImage( )
    {
        AssetLoader imglind = AppContext.getAssetLoader();
        return imglind.getTexture("elems/ArrowDX.png");
    }

    public final Texture getAllZeroImage( )
    {
        AssetLoader imglind = AppContext.getAssetLoader();
        return imglind.getTexture("elems/all-0.png");
    }

    public final Texture getAllMalImage( )
    {
        AssetLoader imglind = AppContext.getAssetLoader();
        return imglind.getTexture("elems/allmal.png");
    }

    public final Texture getFrameProfileImage( )
    {
        AssetLoader imglind = AppContext.getAssetLoader();
        return imglind.getTexture("elems/frameprof2.png");
    }

    /**
     * This shortens countryName itself, to at most 32 characters plus "..", before writing it to
     * both labels.
     */
    public final void updateSubtitle()
    {
        if(countryName.length()>35)
            countryName = countryName.substring(0,32) + "..";
        ((TCUIBaseText) aboutButtons.get(4)).setText( countryName );
        ((TCUIBaseText) actionButtons.get(actionButtons.size()-6)).setText( countryName );
    }

    /**
     * tableTheme 0 to 4 each select a file in previews/, which is loaded into the first layer's
     * texture.
     */
    public final void updateTablePreview()
    {
        String bn = "previews/";
        if(tableTheme == 0)
        {
            bn = "previews/" + "azureprev.png";
        }
        if(tableTheme == 1)
        {
            bn = bn + "bluprev.png";
        }
        if(tableTheme == 2)
        {
            bn = bn + "greenprev.png";
        }
        if(tableTheme == 3)
        {
            bn = bn + "redprev.png";
        }
        if(tableTheme == 4)
        {
            bn = bn + "woodprev.png";
        }

        AppContext.getAssetLoader().reloadTexture(
                tablePreview.spec.layers.get(
                        0).texture,  bn);
    }

    /**
     * This moves the camera to the page for the current mode. Host and guest shutdowns return
     * early because they set their own target and state. With cameraHeight 160, y is 160 - 80 =
     * 80, or -80 after the extra -160.
     */
    public void layoutTurnCards() {
        if (hostMode == true && connectionMode == -1) {
            disableHostMode();
            tempPosition.x = 225f;
            tempPosition.y = 160f - (cameraHeight / 2f);
            setState(1);
            camera.moveTo(tempPosition);
            return;
        }
        if (guestMode == true && connectionMode == -1) {
            disableOnline();
            tempPosition.x = 225f;
            tempPosition.y = (160f - (cameraHeight / 2f)) - 160f;
            setState(10);
            camera.moveTo(tempPosition);
            return;
        }
        if (connectionMode == 0) {
            tempPosition.x = 225f;
            tempPosition.y = (160f - (cameraHeight / 2f)) - 160f;
            setState(5);
            pauseGame();
            resetOpponents();
        } else if (connectionMode == 1) {
            tempPosition.x = 405f;
            tempPosition.y = 160f - (cameraHeight / 2f);
            setState(6);
            stopDiscovery();
            resetWifiState();
        }
        camera.moveTo(tempPosition);
    }

    /**
     * This has the same branching as layoutTurnCards but leaves the camera and menu state alone.
     * Turn flags are reset only for connection modes 0 and 1.
     */
    public void runTurnAction() {
        if (hostMode == true && connectionMode == -1) {
            disableHostMode();
        } else if (guestMode == true && connectionMode == -1) {
            disableOnline();
        } else if (connectionMode == 0) {
            pauseGame();
            resetOpponents();
            resetTurnFlags();
        } else if (connectionMode == 1) {
            stopDiscovery();
            resetWifiState();
            resetTurnFlags();
        }
    }

    public void updateLanguageLabel() {
        TCUIBaseText text = (TCUIBaseText) mainButtons.get(16);
        // Main button 16 shows which rule set is active.
        if (portugueseRules == true) {
            text.setText(AppContext.getActivity().getString(R.string.menu_gr_por));
        } else {
            text.setText(AppContext.getActivity().getString(R.string.menu_gr_ita));
        }
    }

    /**
     * Locked achievements load the icon file with a "g" suffix. Texture and material names carry
     * the index, so each icon gets its own entry.
     */
    public void buildAchievementIcons() {
        AssetLoader refLoaderImage = AppContext.getAssetLoader();
        MaterialFactory refMaterialFactory = AppContext.getMaterialFactory();

        for (int i = 0; i < AchievementManager2.getInstance().size(); i += 1) {
            Texture pImg4 = null;
            if (AchievementManager2.getInstance().get(i).unlocked == true) {
                pImg4 = refLoaderImage.loadTexture("AchLM" + Integer.toString(i), "achieve/" + AchievementManager2.getInstance().get(i).iconName + ".png");
            } else {
                pImg4 = refLoaderImage.loadTexture("AchLM" + Integer.toString(i), "achieve/" + AchievementManager2.getInstance().get(i).iconName + "g.png");
            }
            MaterialSpec _matDef1 = new MaterialSpec(pImg4, 0);
            Material _avatarMaterial1 = refMaterialFactory.createMaterial("AchLMMat" + Integer.toString(i), achievementParent, _matDef1);
            // four icons per row
            Vector2 itemPosition = new Vector2((-1787.5f +  (i%4)*225f), (250f + (225f*(i/4))));
            CardSlot el = AppContext.getElementFactory().createImage("achielement", _avatarMaterial1, achievementLayer, itemPosition, new Vector2(200f, 200f));
            achievementIcons.add(el);
        }

        Vector2 textPosition = new Vector2(-1350f, 1270f);
        AppContext.getElementFactory().createText("testo", achievementParent, achievementLayer, textPosition, new Vector2(48f, 48f), "justify", "Shonar Bangla",
            AppContext.getActivity().getString(R.string.menu_ach_hint));
    }

    public final void y2Placeholder() {
    }

    /**
     * difficulty2 from 0 to 4 indexes the single-player arrays, with 0 keeping the default level
     * label. A value of 5 shows the multiplayer totals and 6 the online totals. Points always
     * include bonusPoints.
     */
    public void updateStatsLabels() {
        if (difficulty2 <= 4) {
            String levelLabel = AppContext.getActivity().getString(R.string.menu_gl_nb);
            if (difficulty2 == 1) {
                levelLabel = AppContext.getActivity().getString(R.string.menu_gl_ea);
            } else if (difficulty2 == 2) {
                levelLabel = AppContext.getActivity().getString(R.string.menu_gl_me);
            } else if (difficulty2 == 3) {
                levelLabel = AppContext.getActivity().getString(R.string.menu_gl_hd);
            } else if (difficulty2 == 4) {
                levelLabel = AppContext.getActivity().getString(R.string.menu_gl_ch);
            }

            ((TCUIBaseText) statsItems.get(2)).setText(AppContext.getActivity().getString(R.string.menu_st_single));
            ((TCUIBaseText) statsItems.get(3)).setText(levelLabel);

            ((TCUIBaseText) statsItems.get(4)).setText(AppContext.getActivity().getString(R.string.menu_st_tgames) + " " + Integer.toString(gameStats.singleGames[difficulty2]));
            ((TCUIBaseText) statsItems.get(5)).setText(AppContext.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.singleWins[difficulty2]));
            ((TCUIBaseText) statsItems.get(6)).setText(AppContext.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.singleLosses[difficulty2]));

            ((TCUIBaseText) statsItems.get(7)).setText(AppContext.getActivity().getString(R.string.menu_st_tsets) + " " + Integer.toString(gameStats.singleSets[difficulty2]));
            ((TCUIBaseText) statsItems.get(8)).setText(AppContext.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.singleSetWins[difficulty2]));
            ((TCUIBaseText) statsItems.get(9)).setText(AppContext.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.singleSetLosses[difficulty2]));
            ((TCUIBaseText) statsItems.get(10)).setText(AppContext.getActivity().getString(R.string.menu_st_tied) + " " + Integer.toString(gameStats.singleSetTies[difficulty2]));

            ((TCUIBaseText) statsItems.get(11)).setText(AppContext.getActivity().getString(R.string.menu_st_points) + " " + Integer.toString(gameStats.singlePoints[difficulty2] + gameStats.bonusPoints));
        } else {
            String netLabel = AppContext.getActivity().getString(R.string.menu_st_online);
            if (difficulty2 == 5) {
                netLabel = AppContext.getActivity().getString(R.string.menu_st_multi);
            }
            ((TCUIBaseText) statsItems.get(2)).setText(netLabel);
            if (difficulty2 == 5) {
                ((TCUIBaseText) statsItems.get(3)).setText("");
                ((TCUIBaseText) statsItems.get(4)).setText(AppContext.getActivity().getString(R.string.menu_st_tgames) + " " + Integer.toString(gameStats.multiGames));
                ((TCUIBaseText) statsItems.get(5)).setText(AppContext.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.multiWins));
                ((TCUIBaseText) statsItems.get(6)).setText(AppContext.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.multiLosses));

                ((TCUIBaseText) statsItems.get(7)).setText(AppContext.getActivity().getString(R.string.menu_st_tsets) + " " + Integer.toString(gameStats.multiSets));
                ((TCUIBaseText) statsItems.get(8)).setText(AppContext.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.multiSetWins));
                ((TCUIBaseText) statsItems.get(9)).setText(AppContext.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.multiSetLosses));
                ((TCUIBaseText) statsItems.get(10)).setText(AppContext.getActivity().getString(R.string.menu_st_tied) + " " + Integer.toString(gameStats.multiSetTies));

                ((TCUIBaseText) statsItems.get(11)).setText(AppContext.getActivity().getString(R.string.menu_st_points) + " " + Integer.toString(gameStats.multiPoints + gameStats.bonusPoints));
            } else if (difficulty2 == 6) {
                ((TCUIBaseText) statsItems.get(3)).setText("");
                ((TCUIBaseText) statsItems.get(4)).setText(AppContext.getActivity().getString(R.string.menu_st_tgames) + " " + Integer.toString(gameStats.onlineGames));
                ((TCUIBaseText) statsItems.get(5)).setText(AppContext.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.onlineWins));
                ((TCUIBaseText) statsItems.get(6)).setText(AppContext.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.onlineLosses));

                ((TCUIBaseText) statsItems.get(7)).setText(AppContext.getActivity().getString(R.string.menu_st_tsets) + " " + Integer.toString(gameStats.onlineSets));
                ((TCUIBaseText) statsItems.get(8)).setText(AppContext.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.onlineSetWins));
                ((TCUIBaseText) statsItems.get(9)).setText(AppContext.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.onlineSetLosses));
                ((TCUIBaseText) statsItems.get(10)).setText(AppContext.getActivity().getString(R.string.menu_st_tied) + " " + Integer.toString(gameStats.onlineSetTies));

                ((TCUIBaseText) statsItems.get(11)).setText(AppContext.getActivity().getString(R.string.menu_st_points) + " " + Integer.toString(gameStats.onlinePoints + gameStats.bonusPoints));
            }
        }
    }

    public void refreshPlayerNames() {
        // Labels change only while the Bluetooth page (state 6) is current or about to be. Each
        // pending message is shown once and then emptied.
        if (menuState == 6 || nextMenuState == 6) {
            if (statusMessage.isEmpty() == false) {
                hintLabel.setText(statusMessage);
                statusMessage = "";
            }
            if (bluetoothState.isEmpty() == false) {
                btBeginLabel.setText(bluetoothState);
                bluetoothState = "";
            }
            if (bluetoothLabel.isEmpty() == false) {
                ((TCUIBaseText) bluetoothMenuButtons.get(1)).setText(bluetoothLabel);
                bluetoothLabel = "";
            }

            for (int i = 0; i < 8; i++) {
                // A label is rewritten only when its text differs from the device name, and the
                // comparison ignores case.
                if (deviceLabels.get(i).getText().equalsIgnoreCase(deviceNames.get(i)) == false) {
                    deviceLabels.get(i).setText(deviceNames.get(i));
                }
            }
        }
    }

    /**
     * inviteDialogShowing stays true until the dialog is left by accepting, choosing later, or
     * cancelling. Choosing later calls cancel(), which also runs the cancel listener.
     */
    @Override
    public void onInvitationReceived() {
        inviteDialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getActivity());
        builder.setCancelable(true).setMessage(AppContext.getActivity().getString(R.string.gpg_invite))
                .setPositiveButton(AppContext.getActivity().getString(R.string.gpg_invite_see),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                BriscolaMenuScreen.openInvitationInbox(BriscolaMenuScreen.this);
                // Setting invitationsRequested marks that the inbox was opened from this dialog.
                invitationsRequested = true;
                BriscolaMenuScreen.this.inviteDialogShowing = false;
            }
        }).setNegativeButton(AppContext.getActivity().getString(R.string.gpg_invite_later),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
                BriscolaMenuScreen.this.inviteDialogShowing = false;
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                BriscolaMenuScreen.this.inviteDialogShowing = false;
            }
        });
        builder.create().show();
    }
}
