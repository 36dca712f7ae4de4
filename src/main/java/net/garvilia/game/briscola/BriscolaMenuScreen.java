/*
 * Runs the card game's menu as one world in which every page sits at its own spot and a camera
 * slides between them, while focusIndex (the current page) and cardIndex (the page being left)
 * decide which ButtonGroup is enabled and which touch handler runs. isReady builds the shaders,
 * materials, layouts and widgets, loads or creates the preferences and registers the texts;
 * onTouch turns pixels into world units and hands them to the current page's handler, which saves
 * settings or moves the camera through setState. Network callbacks for Bluetooth, Wi-Fi and the
 * two in-process modes mostly set flags and pending strings, and onDrawFrame copies those into
 * labels each frame. onDrawFrame also runs the OK^, profile and SERV^ handshake that picks who
 * starts, swaps changed preview textures and fades out, after which resolveNextScene hands the
 * saved settings to the game scene.
 */
package net.garvilia.game.briscola;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;

import app.account.AchievementManager2;
import app.account.BaseScreen;
import app.account.PlayerStats;
import app.account.TurnState;

import achievement.BaseAchievement;

import services.AdsController;
import assets.AssetLoader;
import assets.MaterialSpec;
import assets.Texture;
import ui.CardSlot;
import material.Material;
import shader.MenuStage;
import command.ButtonGroup;
import view.Camera;
import view.GameViewport;
import widgets.AvatarWidget;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import net.garvilia.game.briscola.network.BriscolaBTService;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;
import glstate.Bounds;
import glstate.ClearColor;
import glstate.Tint;
import app.render.SceneRenderer;
import loader.ResourceLoader;
import material.MaterialFactory;
import mesh.SpriteMesh;
import widgets.CardBackSlot;
import network.ConnectivityUtil;
import scene.RenderQueue;
import command.CardTable;
import command.RenderItemCommand;
import command.StateCommand;
import shader.ShaderFactory;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import com.google.example.games.basegameutils.GameHelper;
import consent.ServiceChecker;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.Toast;
import engine.GameEngine;
import app.render.RenderPipeline;
import core.FontCache;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import java.util.HashMap;
import net.garvilia.game.briscola.network.BriscolaService;
import android.view.KeyEvent;
import android.widget.EditText;
import net.garvilia.tyche.network.TCBaseNetworkMessage;
import javax.microedition.khronos.opengles.GL10;
import android.net.Uri;
import bluetooth.DeviceInfo;


/**
 * Pages by focusIndex, with the camera centre each one uses when cameraHeight is 160: 0 main (45,
 * 80), 1 multiplayer (225, 80), 2 settings (45, -80), 3 single-player setup (45, 240), 5 Wi-Fi
 * lobby (225, -80), 6 Bluetooth lobby (405, 80), 7 profile (-135, 80), 8 game settings (-135,
 * -80), 9 pre-game (405, -80) and 10 Play Games (225, 240). No handler moves to page 4, and
 * onTouch has no case for it.
 */
public class BriscolaMenuScreen extends BaseScreen
{
	public static final int TIMEOUT_MS = 1000;
	/**
	 * Activity request codes. handleGamesMenuTouch writes 16010 and 16009 as literals for the
	 * leaderboard and achievement screens, and openInvitationInbox writes 16007 as a literal, so
	 * these values and those literals have to stay equal.
	 */
	public static final int RC_BT_ENABLE = 16006;
	public static final int RC_BT_DISCOVER = 16007;
	public static final int RC_BT_CONNECT = 16008;
	public static final int RC_LOCATION = 16009;
	public static final int RC_PERMISSION = 16010;

	/**
	 * Pixels per world unit on each axis, set by canHandle: a 1080 by 1920 surface with
	 * cameraHeight 160 gives 1080 / 90 = 12 and 1920 / 160 = 12. onTouch divides touch coordinates
	 * by them.
	 */
	public float offsetX;
	public float offsetY;

	//Multiplayer profile
	public String multiCountryCode;
	public int multiAvatar;
	public int multiRules;
	public int multiGender;
	public String multiName;

	/**
	 * Both viewports start 90 by 160 world units centred on the main page. canHandle swaps in new
	 * ones sized to the screen, and the Camera wrapper built in isReady follows through setCamera.
	 */
	public GameViewport mainCamera = null;
	public GameViewport boardLayer = null;
	public MenuStage achievementParent = null;
	public MenuStage dialogHost = null;
	public AlertDialog dialog = null;
	/**
	 * canHandle stores the surface width here and the height in currentScreen. onTouch uses
	 * currentScreen to flip touch y, because Android counts y downward from the top.
	 */
	public int menuPage = 0;
	public int currentScreen = 0;
	/**
	 * focusIndex is the page shown now and cardIndex the page before it. setState shifts the old
	 * focusIndex into cardIndex, and updateTabHighlight sets cardIndex back to -1 once the camera
	 * has stopped.
	 */
	public int focusIndex = 0;
	public int cardIndex = -1;

	/**
	 * Selected table theme 0..4, card back 0..2, games to win (1, 3 or 5) and AI level 0..4. The
	 * option handlers wrap these values at their ends and save them at once.
	 */
	public int tableTheme = 0;
	public int tableChoice = 0;
	public int cardBack = 0;
	public int cardBackChoice = 0;
	public int gamesToWin = 3;
	public int difficulty = 0;
	/**
	 * Transport of the current match: -1 for none or an in-process mode, 0 for Wi-Fi and 1 for
	 * Bluetooth. sendMessage, the back-key handling and the cleanup in onRestart, layoutTurnCards
	 * and runTurnAction all branch on it.
	 */
	public int connectionMode = -1;
	public int fontindex = 0;
	public boolean portugueseGams = false;

	/**
	 * Set to 1 when the fade to the game reaches 0, which lets resolveNextScene return the game
	 * scene. onRestart sets it to -1.
	 */
	public int exitPending = 0;
	public int avatarGender = 0;
	public int avatar = 0;

	public String countryName = null;
	public String playerName = null;

	public int avatarGender2 = 0;
	public String appliedCountry = null;
	public String appliedName = null;
	public boolean musicOn = true;
	public boolean sfxOn = true;
	public int adsCount = 0;

	/**
	 * Name and address slots for Bluetooth devices. The constructor also stores these two lists as
	 * deviceNames/btDeviceNames and deviceAddresses/btDeviceAddresses, so each pair of names
	 * refers to a single list.
	 */
	public ArrayList<String> playerNames = null;
	public ArrayList<String> avatarNames = null;

	/**
	 * The eight Bluetooth device labels, also known as btDeviceLabels. createBluetoothWidgets
	 * fills the list, and refreshPlayerNames copies deviceNames into it.
	 */
	public ArrayList<TCUIBaseText> deviceLabels = null;
	/**
	 * Aliases of btStatusLabel and btSelectedLabel, set in isReady right after
	 * createBluetoothWidgets. refreshPlayerNames writes through these names.
	 */
	public TCUIBaseText btBeginLabel = null;

	public TCUIBaseText hintLabel = null;
	/**
	 * Pending text for hintLabel. An empty string means there is nothing to show, and
	 * refreshPlayerNames empties it after copying it.
	 */
	public String statusMessage = "";

	public Material btButtonMat = null;
	public TCUIImageRel btButton = null;

	/**
	 * True while Bluetooth discovery or a Bluetooth link is active. The Bluetooth button's handler
	 * and toggleBluetooth use it to choose between starting and stopping.
	 */
	public boolean connected = false;
	/**
	 * Request flag. The next onDrawFrame blanks the eight device slots, starts Bluetooth discovery
	 * and clears the flag, so setting it any number of times before that frame starts discovery
	 * only once.
	 */
	public boolean btVisible = false;

	/**
	 * Count of device slots filled in the current discovery. onPairedDevice and onDeviceDiscovered
	 * stop adding at 8, and onDrawFrame and resetOpponents reset it to 0.
	 */
	public int entryCount = 0;

	public TCUIImageRel selectionMarker = null;

	public Material lobbyButtonMat = null;
	public TCUIImageRel backButton = null;
	public TCUIBaseText playerNameLabel = null;
	public TCUIBaseText infoText = null;
	/**
	 * Pending text for infoText on the Wi-Fi page. onConnect also puts the signed-in Play Games
	 * name here, and refreshLobbyLabels shows it on page 5 and then empties it.
	 */
	public String bluetoothAddress = "";
	public AvatarWidget avatarWidget = null;

	public boolean loggedIn = false;
	public boolean wifiEnabled = false;

	public ButtonGroup backdrop = null;
	/**
	 * Request flag. The next onDrawFrame runs resetOpponentInfo to put the opponent's panel back
	 * to "?????" and the unknown flag and avatar, then clears the flag.
	 */
	public boolean connectionLost = false;

	/**
	 * hostCheckPending means the pre-game handshake is running. hasProfile means an incoming OK^
	 * has already been answered once with "OK^1", so later OK^ messages get no reply.
	 */
	public boolean hostCheckPending = false;
	public boolean hasProfile = false;
	public boolean hostPending = false;
	public boolean joinPending = false;

	public int localCardIndex = -1;

	/**
	 * dealing is set when this side sends READY^, and animating when the opponent's READY^
	 * arrives. onDrawFrame starts the fade to the game only once both are true.
	 */
	public boolean dealing = false;
	public boolean animating = false;
	public boolean waitingTurn = false;

	/**
	 * onDrawFrame replaces most of these lists with lists read from the layout files in isReady.
	 * Code reaches their entries by fixed indexes, so the order of entries in each layout file is
	 * part of the contract.
	 */
	public ArrayList<CardSlot> mainMenuItems = null;
	public ArrayList<CardSlot> multiplayerItems = null;
	public ArrayList<CardSlot> settingsItems = null;
	public ArrayList<CardSlot> mainButtons = null;
	public ArrayList<CardSlot> gameItems = null;
	public ArrayList<CardSlot> bluetoothMenuButtons = null;
	public ArrayList<CardSlot> actionButtons = null;
	public ArrayList<CardSlot> bottomSlots = null;
	public ArrayList<CardSlot> profileItems = null;
	public ArrayList<CardSlot> aboutButtons = null;
	public ArrayList<CardSlot> avatarButtons = null;
	public ArrayList<CardSlot> achievementIcons = null;
	public ArrayList<CardSlot> flagButtons = null;

	/**
	 * The ten page groups, in an order where index = focusIndex for pages 0..3 and index =
	 * focusIndex - 1 for pages 5..10. updateTabHighlight depends on this order, so inserting a
	 * group shifts every later page.
	 */
	public ArrayList<ButtonGroup> buttonList = null;
	public ButtonGroup avatarTab = null;
	public ButtonGroup flagTab = null;
	public ButtonGroup backgroundSprite = null;
	public ButtonGroup boardSprite = null;
	public ButtonGroup btGroup = null;
	public ButtonGroup cardSprite = null;
	public ButtonGroup deviceGroup = null;
	public ButtonGroup gameSettingsGroup = null;
	public ButtonGroup aboutTab = null;
	public ButtonGroup group = null;
	public ButtonGroup achievementLayer = null;

	//Materials
	public Material buttonHighlightMat = null;
	public Material avatarMat = null;
	public Material flagSprite = null;
	public Material cardTexture1 = null;
	public Material allElemsTexture = null;
	public Material backTexture = null;
	public Material flagImageSprite = null;
	public Material flagTexture = null;
	public Material avatarAtlas = null;
	public Material arrowRightMat = null;
	public Material arrowLeftMat = null;
	public Material cardPreviewMat = null;
	public Material backSprite = null;
	public Material deckPreviewSprite = null;

	/**
	 * The menu button last switched to buttonHighlightMat. onTouch, onKeyDown and onRestart set it
	 * back to buttonMat, so only one button at a time stays highlighted.
	 */
	public TCUIImageRel activeImage = null;

	/**
	 * Set when any OK^, READY^ or SERV^ message arrives. In onDrawFrame it moves the handshake
	 * from repeating "OK^1" to sending the local profile; onRestart clears it.
	 */
	public boolean fadingOut = false;

	public String clickLabel = "Click";

	/**
	 * colorIndex is the country page 0..3 and avatarIndex the avatar set 0 or 1 shown in the
	 * profile pickers. The applied* fields hold the values last pushed into textures and are
	 * compared with the live ones every frame.
	 */
	public int gameState = 0;
	public int avatarIndex = 0;
	public int appliedTableRequest = 0;
	public int colorIndex = 0;
	public int cardType = 0;
	public int appliedDeckRequest = 0;

	public AdsController adsController = null;

	public PlayerStats gameStats = null;

	public boolean kolyGame = false;
	public boolean onlineGame = false;

	public String connectionString = "";

	public ButtonGroup gpGroup = null;

	public TCUIImageRel backgroundImage = null;
	/**
	 * Request flag. The next onDrawFrame refreshes the Play Games entry of the multiplayer page
	 * for the current sign-in state and clears the flag. onLoad, onUpdate and disableAutoLogin set
	 * it; setGamesHelper clears it.
	 */
	public boolean achievementsLoaded = false;

	//Game Play services stuff: pushes the local achievement progress to the remote achievements
	public ResultCallback<Achievements.LoadAchievementsResult> achievementsCallback = new ResultCallback<Achievements.LoadAchievementsResult>() {
		@Override
		public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
			// Only a successful load is processed. Any other status skips the push entirely.
			if (loadAchievementsResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				AchievementManager2 achievementStorage = AchievementManager2.get();
				AchievementBuffer buffer1 = loadAchievementsResult.getAchievements();

				//Al termine remoto, aggiorna
				for (int i = 0; i < buffer1.getCount(); i++) {
					Achievement ach1 = buffer1.get(i);
					for (int ii = 0; ii < achievementStorage.size(); ii++) {
						BaseAchievement ach2 = achievementStorage.get(ii);

						//ACHIEVEMENT MANAGEMENT
						if (ach2.gamesId.equalsIgnoreCase(ach1.getAchievementId())) {
							// A zero or negative count means the remote side is not behind, so
							// nothing is sent. For an incremental achievement the positive count
							// itself becomes the increment.
							int val = ach2.getStepsRemaining(ach1);
							if (val > 0) {
								if (ach1.getType() == Achievement.TYPE_STANDARD) {
									// Each call has its own empty catch, so a failing unlock or
									// increment skips only that achievement and the loop goes on
									// with the rest.
									try {
										Games.Achievements.unlock(BriscolaMenuScreen.this.gamesHelper.getApiClient(), ach2.gamesId);
									} catch (Exception e) {
									}
								}

								if (ach1.getType() == Achievement.TYPE_INCREMENTAL) {
									try {
										Games.Achievements.increment(BriscolaMenuScreen.this.gamesHelper.getApiClient(), ach2.gamesId, val);
									} catch (Exception e) {
									}
								}
							}
						}
					}
				}
				// The buffer is released after the loop because the Achievement objects read from
				// it are used only inside the loop.
				buffer1.release();
			}
		}
	};

	//UI Elements
	public String connectionStatus = "";
	public String bluetoothLabel = "";
	public String wifiEnableText = "";
	public String bluetoothState = "";
	public String networkText = "";

	/**
	 * In-process match modes, used only with connectionMode -1, that route messages through
	 * notifyListener and onNotice. They are saved under the "kolygame" and "onlgame" keys
	 * respectively.
	 */
	public boolean hostMode = false;
	public boolean guestMode = false;
	public boolean chatEnabled = false;
	public boolean dialogShown = false;

	/**
	 * Wraps mainCamera and is created in isReady. onTouch, canHandle and onKeyDown check it for
	 * null, while the touch handlers and onDrawFrame use it directly.
	 */
	public Camera camera = null;
	public float slideOffset = 0.0f;
	public boolean exitRequested2 = false;
	public float waitTimer = 0.0f;
	/**
	 * Visible world height, from 150 to 160, set by canHandle. Every camera target computes y as
	 * 160 - cameraHeight / 2 plus or minus 160, so at 150 the main page centre becomes (45, 85).
	 */
	public float cameraHeight = 160;

	/**
	 * One vector reused for every camera move. Each caller sets both x and y before moveTo, so a
	 * value left over from an earlier move is never used.
	 */
	public Vector2 tempPosition;
	/**
	 * Receives the saved settings through readAll in resolveNextScene and is handed to the game
	 * scene with applySettings.
	 */
	public TurnState turnState;

	public int                appliedTableTheme = 0;		// Copia del tema del tavolo
	public int                aiLevel        = 0;			// Copy of the card back
	/**
	 * Stats page selector, 0..6. Values 0..4 show the single-player level of that index; 5 and 6
	 * show the two network totals in updateStatsLabels.
	 */
	public int                difficulty2    = 0;
	public String             countryCode2   = null;		// Code of country/flag shown
	public int				  flagIndex2    = 0;			// Copy of the avatar index
	public String             appliedCountryName = null;
	public int                appliedAvatarRequest = 0;	// Copia del tipo di carta
	// Device info
	public CardBackSlot      backgroundImage2 = null;	// Passed when enabling Bluetooth
	public boolean           cardDragged    = false;
	public boolean           bannerVisible  = false;
	public boolean achievementDialogOpen = false;	// Is achievement dialog open?
	public boolean dialogOpen2 = false;				// Is an external dialog open?

    public AlertDialog activeDialog = null;
    public int gameFlags = 0;
    public boolean networkingPending = false;
    public int audioTrackIndex = -1;
    public ArrayList<CardSlot> statsItems = null;
    public ButtonGroup cardGroup = null;
    public Material buttonMat = null;
    public Material panelMat = null;
    public Material iconMat = null;

	public Material pauseButtonTexture = null;

    public String remoteName;
    public int remoteAvatar;
    public int remoteGender;
    /**
     * Alias of achievementParent, the first shader stage, set in isReady. createBluetoothWidgets
     * and createCardPreview build with it.
     */
    public MenuStage menuStage = null;
    public int pendingAction = 0;
    public ArrayList<String> btDeviceNames = null;
    public ArrayList<String> btDeviceAddresses = null;
    public ArrayList<TCUIBaseText> btDeviceLabels = null;
    public TCUIBaseText btStatusLabel = null;
    public TCUIBaseText btSelectedLabel = null;
    public String btSelectedText = "";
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
    public boolean wifiStarted = false;
    public boolean wifiScanRequested = false;
    public boolean wifiConnected = false;
    public boolean matchRequested = false;
    public boolean matchAccepted = false;
    public int remotePlayerIndex = -1;
    public int remoteDeckType = -1;
    public int remoteGameMode = -1;
    public boolean overlayVisible = false;
    public ButtonGroup backgroundGroup = null;
    public String clickSound = "Click";
    public boolean highlightHeld = false;
    public boolean dialogPending = false;
    public boolean closeRequested = false;

    // Opponent info
    public String opponentCountry;
    public int opponentAvatar;
    public int opponentRules;
    public int opponentGender;
    public String opponentName;
    public int menuState = 0;
    public int nextMenuState = -1;
    public int appliedCardBack = 0;
    public boolean portugueseRules = false;
    public int appliedAvatarGender = 0;
    public int appliedAvatar = 0;
    public ArrayList<String> deviceNames = null;
    public ArrayList<String> deviceAddresses = null;
    public boolean btSearchRequested = false;
    public boolean wifiSearchRequested = false;
    /**
     * startDecided becomes true once the two SERV^ seeds differ. firstPlayer is then 0 when the
     * remote seed is higher and 1 otherwise, and saveMultiplayerPrefs stores it under
     * "server_multi".
     */
    public boolean startDecided = false;
    public boolean seedPending = false;
    public int localSeed = -1;
    public int remoteSeed = -1;
    public int firstPlayer = -1;
    /**
     * Set by parseOpponentInfo. The next onDrawFrame shows the opponent's name, country, flag and
     * avatar and then clears it.
     */
    public boolean profileReceived = false;
    /**
     * Aliases of avatarMat, backSprite and deckPreviewSprite, set in isReady. updateAvatar,
     * updateTablePreview and updateRetroPreview replace textures through them, so the images
     * already on screen change in place.
     */
    public Material avatarPreview = null;
    public Material tablePreview = null;
    public Material cardBackPreview = null;
    public boolean ackReceived = false;
    public int appliedAvatarIndex = 0;
    public int appliedColorIndex = 0;
    public int appliedCardType = 0;
    public boolean signInChanged = false;
    public boolean inviteDialogShowing = false;
    /**
     * Starts the fade to the game. The single-player start button sets it, and so does onDrawFrame
     * once both READY^ flags are set.
     */
    public boolean fadeToGame = false;
    /**
     * Handshake clock in the same units as frameDelta, which onDrawFrame divides by 1000 to pass
     * seconds to the camera. Each step fires above 1000 and subtracts 1000, so a leftover of 6
     * carries into the next interval.
     */
    public float messageTimer = 0.0F;

    /**
     * Inputs for populate, set by setupProfileLists: the list to fill, the stage for the colored
     * title and the level shown first.
     */
    public MenuStage gameParent = null;
    public int difficulty1 = 0;
    public ButtonGroup menuGroup = null;
    public ArrayList<CardSlot> buttons = null;

	public String lastGame = "";     // onError buffer
	public boolean invitationsRequested = false;
	// The engine under the other names the menu uses for it; set with engine in onEnter.
	public GameEngine AppContext = null;
	public GameEngine context = null;


	public BriscolaMenuScreen()
	{
		mainCamera = new GameViewport(90, 160);
		mainCamera.position.set(45f, 80f, 30f);
		mainCamera.distance = 100;

		boardLayer = new GameViewport(90, 160);
		boardLayer.position.set(45f, 80f, 30f);
		boardLayer.distance = 100;

		mainCamera.setSize(90, 160);
		mainCamera.position.set(45f, 80f, 30f);
		mainCamera.distance = 100;

		boardLayer.setSize(90, 160);
		boardLayer.position.set(45f, 80f, 30f);
		boardLayer.distance = 100;
		// Each viewport is sized and placed twice, and both end at 90 by 160 centred on (45, 80,
		// 30), the main page.
		mainCamera.setActive(true);
		boardLayer.setActive(true);

		wifiDeviceLabels = new ArrayList<TCUIBaseText>();
		wifiDeviceNames = new ArrayList<String>();
		deviceLabels = new ArrayList<TCUIBaseText>();
		playerNames = new ArrayList<String>();
		avatarNames = new ArrayList<String>();

		mainMenuItems = new ArrayList<CardSlot>();
		multiplayerItems = new ArrayList<CardSlot>();
		settingsItems = new ArrayList<CardSlot>();
		flagButtons = new ArrayList<CardSlot>();
		mainButtons = new ArrayList<CardSlot>();
		gameItems = new ArrayList<CardSlot>();
		bluetoothMenuButtons = new ArrayList<CardSlot>();
		bottomSlots = new ArrayList<CardSlot>();
		actionButtons = new ArrayList<CardSlot>();
		profileItems = new ArrayList<CardSlot>();
		aboutButtons = new ArrayList<CardSlot>();
		avatarButtons = new ArrayList<CardSlot>();
		achievementIcons = new ArrayList<CardSlot>();

		tempPosition = new Vector2(0, 0);
		turnState = new TurnState();

		avatarTab = new ButtonGroup();
		flagTab = new ButtonGroup();
		backgroundSprite = new ButtonGroup();
		boardSprite = new ButtonGroup();
		btGroup = new ButtonGroup();
		cardSprite = new ButtonGroup();
		aboutTab = new ButtonGroup();
		deviceGroup = new ButtonGroup();
		gameSettingsGroup = new ButtonGroup();
		group = new ButtonGroup();
		achievementLayer = new ButtonGroup();
		backdrop = new ButtonGroup();
		gpGroup = new ButtonGroup();

		gameStats = new PlayerStats();

		buttonList = new ArrayList<ButtonGroup>();
		buttonList.add(avatarTab);
		buttonList.add(flagTab);
		buttonList.add(backgroundSprite);
		buttonList.add(deviceGroup);
		buttonList.add(boardSprite);
		buttonList.add(btGroup);
		buttonList.add(cardSprite);
		buttonList.add(gameSettingsGroup);
		buttonList.add(backdrop);
		buttonList.add(gpGroup);

		AchievementManager2.init();
		// These assignments make the Bluetooth fields other names for the same lists, so slots
		// written by onPairedDevice and onDeviceDiscovered through playerNames and avatarNames are
		// the ones refreshPlayerNames, handleBluetoothTouch and onDrawFrame read. statsItems is
		// the list populate fills through buttons, which gives updateStatsLabels its indexes
		// 2..11.
		deviceNames = playerNames; deviceAddresses = avatarNames;
		btDeviceNames = playerNames; btDeviceAddresses = avatarNames;
		btDeviceLabels = deviceLabels;
		statsItems = avatarButtons;
	}

	public void flushConnectionStatus()
	{
		// The pending status waits until page 9 is either the current page or the one the camera
		// is leaving. While neither holds, or while the text is empty, the method returns and the
		// text stays pending.
		if (focusIndex != 9 && cardIndex != 9 || connectionStatus.isEmpty())
		{
			return;
		}

		((TCUIBaseText) actionButtons.get(4)).setText(connectionStatus);
		connectionStatus = "";
	}

	public final void loadRetroPreview()
	{
		// Creates the card-back preview material once. Later changes only swap its texture in
		// updateRetroPreview.
		MaterialSpec matspec = new MaterialSpec(getCardBackTexture(), 0);
		this.deckPreviewSprite = engine.materials().createMaterial("retropreviewmat", this.achievementParent, matspec);
	}

	/**
	 * Saves only the two sound switches. apply() writes in the background, so the method returns
	 * before the write reaches disk.
	 */
	public void saveSoundPrefs()
	{
		SharedPreferences.Editor prefEditor = engine.getPreferences("game").edit();

		prefEditor.putBoolean("music", musicOn);
		prefEditor.putBoolean("sfx", sfxOn);
		prefEditor.apply();
	}

	/**
	 * Shows the deck name for cardType on flagButtons entry 8. Values 0..12 each have their own
	 * string, and 13 or any other value falls to the last one; for example cardType 5 shows
	 * menu_gc_roma.
	 */
	public void updateCardTypeLabel()
	{
		TCUIBaseText label = (TCUIBaseText) flagButtons.get(8);
		int type = cardType;
		int nameId;

		if (type == 0) nameId = R.string.menu_gc_pok;
		else if (type == 1) nameId = R.string.menu_gc_tus;
		else if (type == 2) nameId = R.string.menu_gc_nap;
		else if (type == 3) nameId = R.string.menu_gc_salis;
		else if (type == 4) nameId = R.string.menu_gc_sici;
		else if (type == 5) nameId = R.string.menu_gc_roma;
		else if (type == 6) nameId = R.string.menu_gc_piace;
		else if (type == 7) nameId = R.string.menu_gc_trieste;
		else if (type == 8) nameId = R.string.menu_gc_trento;
		else if (type == 9) nameId = R.string.menu_gc_lomba;
		else if (type == 10) nameId = R.string.menu_gc_sarde;
		else if (type == 11) nameId = R.string.menu_gc_trevi;
		else if (type == 12) nameId = R.string.menu_gc_genova;
		else nameId = R.string.menu_gc_piemonte;

		label.setText(engine.getContext().getString(nameId));
	}

	/**
	 * Builds the preview file name for cardBack 0..2, for example 2 gives
	 * "previews/retrobluprev.png".
	 */
	public final Texture getCardBackTexture()
	{
		String path;
		path = "previews/";

		if (cardBack == 0) path += "retroredprev.png";
		if (cardBack == 1) path += "retroblaprev.png";
		if (cardBack == 2) path += "retrobluprev.png";

		return engine.assets().getTexture(path);
	}

	/**
	 * Writes the game settings, connection modes and sound switches but not the player profile or
	 * the ads counter. saveAllPrefs writes all of those.
	 */
	public void saveGamePrefs()
	{
		SharedPreferences.Editor prefEditor = engine.getPreferences("game").edit();

		//GAME
		prefEditor.putBoolean("portuguese", portugueseRules);
		prefEditor.putInt("gamestowin", gamesToWin);
		prefEditor.putInt("difficulty", difficulty);
		prefEditor.putInt("cardtype", cardType);
		prefEditor.putInt("cardback", cardBack);
		prefEditor.putInt("table", tableTheme);
		prefEditor.putInt("loc_multi", connectionMode);
		prefEditor.putBoolean("onlgame", guestMode);
		prefEditor.putBoolean("kolygame", hostMode);

		//SOUND
		prefEditor.putBoolean("music", musicOn);
		prefEditor.putBoolean("sfx", sfxOn);
		prefEditor.apply();
	}

	@Override
	public void onBluetoothConnected()
	{
		bluetoothState = engine.getContext().getString(R.string.network_conn);
		connected = true;
		bluetoothLabel = engine.getContext().getString(R.string.network_disconnect);

		//Faccio abbassare il mondo completo
		Vector2 position = this.tempPosition;
		position.x = 405;
		// 160 - 80 - 160 = -80 with cameraHeight 160, so the camera heads for the pre-game page at
		// (405, -80).
		position.y = (160 - cameraHeight / 2) - 160;
		camera.moveTo(position);

		setState(9);
		// These flags start the handshake in onDrawFrame. hasProfile is cleared so the next
		// incoming OK^ is answered again.
		hostCheckPending = true;
		hasProfile = false;
		connectionStatus = engine.getContext().getString(R.string.pregame_conn);
		lastMessage = "";
		// Makes the next frame clear any earlier opponent from the pre-game panel before the new
		// profile arrives.
		connectionLost = true;
	}

	public void updateCardBackLabel()
	{
		// Only values 0 and 1 have their own strings; every other value shows menu_gb_bl.
		TCUIBaseText label = (TCUIBaseText) flagButtons.get(9);
		int back = cardBack;
		int nameId;

		if (back == 0) nameId = R.string.menu_gb_re;
		else if (back == 1) nameId = R.string.menu_gb_bk;
		else nameId = R.string.menu_gb_bl;

		label.setText(engine.getContext().getString(nameId));
	}

	public final void loadTablePreview()
	{
		MaterialSpec matspec = new MaterialSpec(getTablePreviewTexture(), 0);
		this.backSprite = engine.materials().createMaterial("tablepreviewmat", this.achievementParent, matspec);
	}

	/**
	 * Writes the opponent profile, the connection modes and the chosen first player for the game
	 * scene. commit() writes synchronously, so the values are on disk when it returns.
	 */
	public void saveMultiplayerPrefs()
	{
		SharedPreferences.Editor prefEditor = engine.getPreferences("game").edit();

		prefEditor.putInt("mul_avatar", opponentAvatar);
		prefEditor.putInt("mul_gender", opponentGender);
		prefEditor.putInt("mul_rules", opponentRules);
		prefEditor.putString("mul_flag", opponentCountry);
		prefEditor.putString("mul_name", opponentName);
		prefEditor.putInt("loc_multi", connectionMode);
		prefEditor.putBoolean("onlgame", guestMode);
		prefEditor.putBoolean("kolygame", hostMode);
		prefEditor.putInt("server_multi", firstPlayer);
		prefEditor.commit();
	}

	@Override
	public void onBluetoothConnecting()
	{
		// Only updates the pending Bluetooth status text; refreshPlayerNames shows it while page 6
		// is visible.
		bluetoothState = engine.getContext().getString(R.string.network_connecting);
	}

	public void updateTableLabel()
	{
		// Table names for 0..3, with 4 and any other value showing menu_gt_wo.
		TCUIBaseText label = (TCUIBaseText) flagButtons.get(10);
		int table = tableTheme;
		int nameId;

		if (table == 0) nameId = R.string.menu_gt_az;
		else if (table == 1) nameId = R.string.menu_gt_bl;
		else if (table == 2) nameId = R.string.menu_gt_gr;
		else if (table == 3) nameId = R.string.menu_gt_re;
		else nameId = R.string.menu_gt_wo;

		label.setText(engine.getContext().getString(nameId));
	}

	/**
	 * Builds the table preview name, for example tableTheme 2 gives "previews/greenprev.png".
	 */
	public final Texture getTablePreviewTexture()
	{
		String path;
		path = "previews/";

		if (tableTheme == 0) path += "azureprev.png";
		if (tableTheme == 1) path += "bluprev.png";
		if (tableTheme == 2) path += "greenprev.png";
		if (tableTheme == 3) path += "redprev.png";
		if (tableTheme == 4) path += "woodprev.png";

		return engine.assets().getTexture(path);
	}

	/**
	 * Saves the profile under "pl_*" keys. The flag is taken from countryCode2, the same field the
	 * profile picker changes.
	 */
	public void savePlayerPrefs()
	{
		SharedPreferences.Editor prefEditor = engine.getPreferences("game").edit();

		prefEditor.putInt("pl_avatar", avatar);
		prefEditor.putInt("pl_gender", avatarGender);
		prefEditor.putString("pl_flag", countryCode2);
		prefEditor.putString("pl_name", playerName);
		prefEditor.apply(); //applico le modifiche
	}

	@Override
	public void onStart()
	{
		// Starting the Bluetooth service and setting btVisible makes the next frame blank the
		// device slots and start discovery.
		bluetoothState = engine.getContext().getString(R.string.network_btnotvisi);
		engine.getNetwork().getBluetooth().startService(BriscolaBTService.class);
		btVisible = true;
	}

	// Copies the pending lobby texts into their labels while the lobby screen is shown
	public void refreshLobbyLabels()
	{
		// The lobby texts are copied while page 5 is current or still sliding out, so the page
		// does not show stale text during the transition.
		if (focusIndex == 5 || cardIndex == 5)
		{
			if (!bluetoothAddress.isEmpty())
			{
				infoText.setText(bluetoothAddress);
				bluetoothAddress = "";
			}
			if (!networkText.isEmpty())
			{
				playerNameLabel.setText(networkText);
				networkText = "";
			}
			if (!wifiEnableText.isEmpty())
			{
				((TCUIBaseText) gameItems.get(1)).setText(wifiEnableText);
				wifiEnableText = "";
			}
			// Expects at least 8 entries in both wifiDeviceLabels and wifiDeviceNames, so
			// createLobbyWidgets must have run first.
			for (int i1 = 0; i1 < 8; i1++)
			{
				// Only labels whose text differs are set again. With eight slots this comparison
				// runs on every frame the lobby is visible.
				if (!wifiDeviceLabels.get(i1).getText().equalsIgnoreCase(wifiDeviceNames.get(i1)))
				{
					wifiDeviceLabels.get(i1).setText(wifiDeviceNames.get(i1));
				}
			}
		}
	}

	/**
	 * avatarGender 0 picks the male set and any other value the female set; for example
	 * avatarGender 1 and avatar 7 give "avatars/fem7.png".
	 */
	public final Texture getAvatarTexture()
	{
		if (avatarGender == 0)
			return engine.assets().getTexture("avatars/mal" + Integer.toString(avatar) + ".png");
		else
			return engine.assets().getTexture("avatars/fem" + Integer.toString(avatar) + ".png");
	}

	public void saveAllPrefs(SharedPreferences prefFile)
	{
		// Writes every menu setting, including the ads counter and the profile. commit() is
		// synchronous, so resolveNextScene's readAll reads from preferences that are already
		// stored.
		SharedPreferences.Editor prefEditor = prefFile.edit();

		prefEditor.putInt("briscolaads", adsCount);

		//GAME
		prefEditor.putBoolean("portuguese", portugueseRules);
		prefEditor.putInt("gamestowin", gamesToWin);
		prefEditor.putInt("difficulty", difficulty);
		prefEditor.putInt("cardtype", cardType);
		prefEditor.putInt("cardback", cardBack);
		prefEditor.putInt("table", tableTheme);
		prefEditor.putInt("loc_multi", connectionMode);
		prefEditor.putBoolean("onlgame", guestMode);
		prefEditor.putBoolean("kolygame", hostMode);

		//PLAYER
		prefEditor.putInt("pl_avatar", avatar);
		prefEditor.putInt("pl_gender", avatarGender);
		prefEditor.putString("pl_flag", countryCode2);
		prefEditor.putString("pl_name", playerName);

		//SOUND
		prefEditor.putBoolean("music", musicOn);
		prefEditor.putBoolean("sfx", sfxOn);
		prefEditor.commit(); //applico le modifiche
	}

	@Override
	public void onProgress(int index)
	{
		// The index argument is not read. Like onStart, this starts the service and requests
		// discovery through btVisible.
		bluetoothState = engine.getContext().getString(R.string.network_btvisi);
		engine.getNetwork().getBluetooth().startService(BriscolaBTService.class);
		btVisible = true;
	}

	public final Texture getFlagTexture()
	{
		AssetLoader assets = engine.assets();
		// For countryCode2 "it" this asks for "flags/it.png". When the loader returns null the
		// unknown flag is used instead, so the material always gets a texture.
		Texture tmp = assets.getTexture("flags/" + countryCode2 + ".png");
		if (tmp == null)
		{
			return assets.getTexture("flags/flag_unk.png");
		}
		return tmp;
	}

	@Override
	public void onDiscoveryFinished()
	{
		bluetoothState = engine.getContext().getString(R.string.network_discoverok);
	}

	public final void createLobbyWidgets()
	{
		// Each label is paired with a pending string holding the same text, so the first
		// refreshLobbyLabels finds nothing to change.
		playerNameLabel = engine.getUiStage().addText("testo", achievementParent, boardSprite, new Vector2(2250f, 2875f), new Vector2(48f, 48f), "justify", "Shonar Bangla", engine.getContext().getString(R.string.network_ready));
		networkText = engine.getContext().getString(R.string.network_ready);

		infoText = engine.getUiStage().addText("testo1", achievementParent, boardSprite, new Vector2(2250f, 1900f), new Vector2(96f, 96f), "justify", "Shonar Bangla", "-----");
		bluetoothAddress = "-----";

		//Dove andranno gli utenti
		for (int i1 = 0; i1 < 8; i1++)
		{
			wifiDeviceLabels.add(engine.getUiStage().addText("testo1", achievementParent, boardSprite, new Vector2(2250f, i1 * 100 + 2050), new Vector2(96f, 96f), "justify", "Shonar Bangla", "-----"));
			wifiDeviceNames.add(new String("-----"));
			engine.getUiStage().add(wifiDeviceLabels.get(i1));
		}

		engine.getUiStage().add(playerNameLabel);
		engine.getUiStage().add(infoText);
		// The Wi-Fi icon button uses lobbyButtonMat, which isReady sets to the Wi-Fi material.
		selectionMarker = engine.getUiStage().addImage("wifibtn", lobbyButtonMat, boardSprite, new Vector2(1810f, 2890f), new Vector2(150f, 150f));
	}

	@Override
	public void onGameEnd()
	{
		bluetoothState = engine.getContext().getString(R.string.network_btnotena);
	}

	public void startKolyGame()
	{
		// Same pre-game entry as onBluetoothConnected, plus hostMode. With connectionMode -1 this
		// makes sendMessage route through notifyListener.
		Vector2 position = this.tempPosition;
		position.x = 405;
		position.y = (160 - cameraHeight / 2) - 160;
		camera.moveTo(position);

		setState(9);
		hostCheckPending = true;
		hasProfile = false;
		connectionStatus = engine.getContext().getString(R.string.pregame_conn);
		lastMessage = "";
		connectionLost = true;
		hostMode = true;

		// Closes the dialog opened by showExitDialog, if any, and clears dialogOpen2 so menu
		// touches are accepted again.
		Dialog shownDialog = this.dialog;
		if (shownDialog != null)
		{
			shownDialog.dismiss();
			this.dialog = null;
			dialogOpen2 = false;
		}
	}

	@Override
	public void onRoundEnd()
	{
		// Only asks the adapter to become discoverable. The service and discovery start later,
		// from onProgress or onStart.
		bluetoothState = engine.getContext().getString(R.string.network_btena);
		engine.getNetwork().getBluetooth().makeDiscoverable();
	}

	public void initDefaultPrefs(SharedPreferences prefFile)
	{
		// Writes the first-launch defaults; isReady calls this only while "firstlaunch" reads
		// true.
		SharedPreferences.Editor prefEditor = prefFile.edit();

		//GAME
		prefEditor.putInt("gamestowin", 3);
		prefEditor.putInt("difficulty", 1);
		prefEditor.putInt("cardtype", 0);
		prefEditor.putInt("cardback", 1);
		prefEditor.putInt("table", 0);

		Random rand = new Random();
		// nextInt(2) + 0 gives 0 or 1, a random player gender.
		int randomNum = rand.nextInt((1 - 0) + 1) + 0;

		//PLAYER
		prefEditor.putInt("pl_gender", randomNum);
		// nextInt(31) + 1 gives an avatar from 1 to 31.
		prefEditor.putInt("pl_avatar", rand.nextInt((31 - 1) + 1) + 1);

		Locale locale = engine.getContext().getResources().getConfiguration().locale;
		String country = locale.getCountry();
		country = country.toLowerCase();
		String language = locale.getLanguage();
		language = language.toLowerCase();

		// The device country, lowercased, becomes the player's flag code: a locale country "IT" is
		// stored as "it" and later asks for "flags/it.png".
		prefEditor.putString("pl_flag", country);

		//OPPONENTS
		randomNum = rand.nextInt((1 - 0) + 1) + 0;
		prefEditor.putInt("opp_gender", randomNum);
		prefEditor.putInt("opp_avatar", rand.nextInt((31 - 1) + 1) + 1);
		String countryOpp = "flag_cpu";
		prefEditor.putString("opp_flag", countryOpp);

		//NETWORK
		prefEditor.putInt("loc_multi", -1);

		//SOUND
		prefEditor.putBoolean("music", true);
		prefEditor.putBoolean("sfx", true);

		// Portuguese rules are written only for a language containing "pt"; otherwise the key
		// stays unset and loadPreferences reads its default, false.
		if (language.contains("pt")) prefEditor.putBoolean("portuguese", true);
		// Writing false here keeps the first-launch branch in isReady from running again.
		prefEditor.putBoolean("firstlaunch", false);
		prefEditor.commit(); //applico le modifiche
	}

	@Override
	public void onMessage(String mac)
	{
		// Only "L" or "F", in any case, count as a lost connection; every other value returns
		// without changes.
		if (!mac.equalsIgnoreCase("L") && !mac.equalsIgnoreCase("F"))
		{
			return;
		}
		bluetoothState = engine.getContext().getString(R.string.network_lost);
		connected = false;
		bluetoothLabel = engine.getContext().getString(R.string.network_discover);
		// layoutTurnCards is called only when the pre-game page is open, to take the camera back
		// to the page of the current mode.
		if (focusIndex == 9) layoutTurnCards();
		resetTurnFlags();
	}



	@Override
	public boolean isReady() {
		Texture _texture = null;
		MaterialSpec spritePart = null;
        String countryNameTmp = null;
        Locale loc = null;
        
		// The menu starts fully faded out. onDrawFrame raises fadeValue to 1 while page 0 is
		// shown, and handleMainMenuTouch ignores taps until it equals 1.
		SceneRenderer.fadeValue = 0.f;
		
    	avatarWidget = new AvatarWidget( context );

    	context.getRenderer().resetState();   	
       	context.getRenderer().getStateCache().enable( 1099 );
		
		backgroundImage2 = new CardBackSlot( context );
		
		AssetLoader assetLoader = context.getAssetLoader();
		ShaderFactory shaderFactory = context.shaders();
		MaterialFactory materialFactory = context.materials();
		ResourceLoader resourceLoader = context.meshes();
		RenderQueue spriteFactory = context.renderQueue();

		// Clear color is opaque black. The camera, the table background and this tint are added to
		// the scene in that order further down.
		StateCommand scState = new StateCommand( new ClearColor( 0.f, 0.f, 0.f, 1.f ) );
		StateCommand sc2State = new StateCommand( new Tint(0 ) );
		new StateCommand( new Bounds(-177.f,20.f,45.f,60.f,1) );
		new StateCommand( new Bounds(0.f,0.f,90.f,90.f,0) );
		
		// Wraps mainCamera. canHandle swaps the wrapped viewport later through setCamera when the
		// screen size changes.
		camera = new Camera( mainCamera );
		new CardTable( boardLayer );

		
		dialogOpen2 = false;
		
		// Vertex stage: applies u_LocalMatrix, adds u_Offset to x, y and z, then applies
		// u_MVPMatrix. Fragment stage: multiplies the texture's color by f_Fader and keeps its
		// alpha, so f_Fader 0.5 halves the brightness while transparency is unchanged.
		achievementParent = shaderFactory.create("BriscolaShader",
				"uniform mat4 u_MVPMatrix;      \n" +		
				"uniform mat4 u_LocalMatrix;      \n" +		
				"attribute vec4 a_Position;     \n" +		// Per-vertex position information we will pass in.
				"attribute vec2 a_Texture;        \n" +
				"varying vec2 v_Texture;          \n" +     
				"uniform vec3 u_Offset;\t\t\t\n" +
				"uniform vec3 u_TOffset;\t\t\t\n" +
				"void main()                    \n" +		// The entry point for our vertex shader.
				"{                              \n" +
				"   v_Texture = a_Texture; \n" +		// Pass the texture coordinate through to the fragment shader.
				"   vec4 tmppos = u_LocalMatrix*a_Position; \n" +
				"   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n" +
				// gl_Position is a special variable used to store the final position.
				"   gl_Position = u_MVPMatrix   \n" +
				"               * myPos;   \n" +
				"}                              \n",
				
				"precision mediump float;       \n" +		// Set the default precision to medium.
				"uniform sampler2D s_Texture;      \n" +
				"varying vec2 v_Texture;          \n" +  
				"uniform float f_Fader;\t\t\t\n" +
				"void main()                    \n" +		// The entry point for our fragment shader.
				"{                              \n" +
				"   vec4 base  = texture2D(s_Texture, v_Texture);     \n" +
				"  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n" +
				"}                                \n" );
		menuStage = achievementParent;


		// Same vertex stage. The fragment stage also multiplies each color channel by v_FColor,
		// which gives the colored titles that call setColor(1, 0.5, 0.5) their pink tint.
		dialogHost = shaderFactory.create("BriscolaShaderMUI3",
				"uniform mat4 u_MVPMatrix;      \n" +		
				"uniform mat4 u_LocalMatrix;      \n" +		
				"attribute vec4 a_Position;     \n" +		// Per-vertex position information we will pass in.
				"attribute vec2 a_Texture;        \n" +
				"varying vec2 v_Texture;          \n" +     
				"uniform vec3 u_Offset;\t\t\t\n" +
				"uniform vec3 u_TOffset;\t\t\t\n" +
				"void main()                    \n" +		// The entry point for our vertex shader.
				"{                              \n" +
				"   v_Texture = a_Texture; \n" +		// Pass the texture coordinate through to the fragment shader.
				"   vec4 tmppos = u_LocalMatrix*a_Position; \n" +
				"   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n" +
				// gl_Position is a special variable used to store the final position.
				"   gl_Position = u_MVPMatrix   \n" +
				"               * myPos;   \n" +
				"}                              \n",
				
				"precision mediump float;       \n" +		// Set the default precision to medium.
				"uniform sampler2D s_Texture;      \n" +
				"varying vec2 v_Texture;          \n" +  
				"uniform float f_Fader;\t\t\t\n" +
				"uniform vec3 v_FColor;\t\t\t\n" +
				"void main()                    \n" +		// The entry point for our fragment shader.
				"{                              \n" +
				"   vec4 base  = texture2D(s_Texture, v_Texture);     \n" +
				"  gl_FragColor = vec4(base.x*f_Fader*v_FColor.x,base.y*f_Fader*v_FColor.y,base.z*f_Fader*v_FColor.z,base.w);\n" +
				"}                                \n" );

		// The choice depends on the locale's country code, lowercased, so a device with country
		// "IT" gets "it".
		final String lang = context.getActivity().getResources().getConfiguration().locale.getCountry().toLowerCase();
		
		
		// The logo quad is 40 by 10 world units using a quarter of the texture height, placed at x
		// 45 and z 5; y is set to 150 and then to 148, which is the value that stays.
		SpriteMesh myButton = resourceLoader.createQuad( new Vector2(0,0),new Vector2(40,10), new Vector2(1.f,0.25f), "VT", true );
		myButton.position[0] = 45; myButton.position[1] = 150; myButton.position[2] = 5;
		myButton.position[1] = 148;

		
		_texture = assetLoader.loadTexture( "TranspaTex", net.garvilia.game.briscola.R.drawable.transp );
		spritePart = new MaterialSpec( _texture, 0 );        
		final Material transpaMaterial = materialFactory.createMaterial( "TranspaMat", achievementParent, spritePart );
		
		_texture = assetLoader.loadTexture( "MobiTex", net.garvilia.game.briscola.R.drawable.mobielem );
		spritePart = new MaterialSpec( _texture, 0 );        
		final Material mobiMaterial = materialFactory.createMaterial( "MobiMat", achievementParent, spritePart );
		
		// Italian devices get the Italian artwork
		if( lang.equalsIgnoreCase("it") ) {
			
			_texture = assetLoader.loadTexture( "MobiTex2", net.garvilia.game.briscola.R.drawable.mobielem2 );
			
		} else {
			
			
			_texture = assetLoader.loadTexture( "MobiTex2", net.garvilia.game.briscola.R.drawable.mobielem2en );
			
		}
		spritePart = new MaterialSpec( _texture, 0 );        
		final Material mobiMaterial2 = materialFactory.createMaterial( "MobiMat2", achievementParent, spritePart );
		// The multiplayer page's image button. handleOnlineMenuTouch opens showRateDialog when it
		// is tapped.
		backButton = context.getUiStage().addImage( "mobielement", mobiMaterial2, flagTab, new Vector2(1900f,760f), new Vector2(700.f,700.f) );
			
		
		_texture = assetLoader.loadTexture( "Btngp", net.garvilia.game.briscola.R.drawable.gp64 );
		spritePart = new MaterialSpec( _texture, 0 );        
		final Material logoMaterialGP = materialFactory.createMaterial( "LogoMat2gp", achievementParent, spritePart );
		// Play Games icons: one on the multiplayer page and two on the Play Games page at y -695
		// and -895.
		context.getUiStage().addImage( "backbtngp", logoMaterialGP, flagTab, new Vector2(1900f,205f), new Vector2(100.f,100f) );

		_texture = assetLoader.loadTexture( "Btngpa", net.garvilia.game.briscola.R.drawable.gpachi );
		spritePart = new MaterialSpec( _texture, 0 );        
		final Material logoMaterialGPA = materialFactory.createMaterial( "LogoMat2gpa", achievementParent, spritePart );
		context.getUiStage().addImage( "backbtngpa", logoMaterialGPA, gpGroup, new Vector2(1900f,-695f), new Vector2(100.f,100f) );

		_texture = assetLoader.loadTexture( "Btngpl", net.garvilia.game.briscola.R.drawable.gpleader );
		spritePart = new MaterialSpec( _texture, 0 );        
		final Material logoMaterialGPL = materialFactory.createMaterial( "LogoMat2gpl", achievementParent, spritePart );
		context.getUiStage().addImage( "backbtngpa", logoMaterialGPL, gpGroup, new Vector2(1900f,-895f), new Vector2(100.f,100f) );
		
		_texture = assetLoader.loadTexture( "Btngpmul", net.garvilia.game.briscola.R.drawable.gpmulti );
		spritePart = new MaterialSpec( _texture, 0 );        
		materialFactory.createMaterial( "LogoMat2gpmul", achievementParent, spritePart );
		
		
		context.getUiStage().addImage( "mobielement", mobiMaterial, backgroundSprite, new Vector2(400f,2360f), new Vector2(600.f,600.f) );
		
		context.getUiStage().addImage( "mobielement", transpaMaterial, boardSprite, new Vector2(1825f,1850f), new Vector2(850.f,1000.f) );
				
		context.getUiStage().addImage( "mobielement", transpaMaterial, btGroup, new Vector2(3625f,250f), new Vector2(850.f,1000) );
		
		_texture = assetLoader.loadTexture( "LogoTex", net.garvilia.game.briscola.R.drawable.logo );
		spritePart = new MaterialSpec( _texture, 0 );        
		Material logoMaterial = materialFactory.createMaterial( "LogoMat", achievementParent, spritePart );
		RenderItemCommand generic3 = spriteFactory.createItem( myButton, logoMaterial );
		
		// The table texture is loaded by name from the assets and drawn on the large quad behind
		// all pages; it is set to z 0 so it sits beneath the page items.
		_texture = assetLoader.loadPngNamed( "TableTex","tables/tavoloazzurro.pkm" );
		spritePart = new MaterialSpec( _texture, 0 );        
		Material table1BackgroundMaterial = materialFactory.createMaterial( "TableMat", achievementParent, spritePart );
		
		_texture = assetLoader.loadTexture( "Btn2Tex", net.garvilia.game.briscola.R.drawable.btnbkg2 );
		spritePart = new MaterialSpec( _texture, 0 );        
		buttonHighlightMat = materialFactory.createMaterial( "Btn2Mat", achievementParent, spritePart );
		
		myButton = resourceLoader.createQuad( new Vector2(45,80),new Vector2(450,640), new Vector2(20, 24), "VT", true );

		RenderItemCommand generic = spriteFactory.createItem( myButton, table1BackgroundMaterial );
		myButton.position[2] = 0;
		
		
		_texture = assetLoader.loadTexture( "BTTex", net.garvilia.game.briscola.R.drawable.btlogo );
		MaterialSpec btSpritePart = new MaterialSpec( _texture, 0 );        
		
		_texture = assetLoader.loadTexture( "WifiTex", net.garvilia.game.briscola.R.drawable.wifilogo );
		MaterialSpec wifiSpritePart = new MaterialSpec( _texture, 0 );        
		
		// The Wi-Fi material also serves as lobbyButtonMat, so the Wi-Fi lobby's icon button and
		// this material are the same object.
		this.btButtonMat = materialFactory.createMaterial( "BTMat", achievementParent, btSpritePart );
		this.pauseButtonTexture = materialFactory.createMaterial( "WifiMat", achievementParent, wifiSpritePart );
		lobbyButtonMat = pauseButtonTexture;
		
		
		// The scene is cleared first, so the commands added below are the only ones it holds.
		scene.clear();
		scene.add(scState);
   	 	scene.add(camera);
    	scene.add(generic);
    	scene.add(sc2State);

    	
		// Each layout is built on a 90 by 160 world. The entries of the returned lists keep the
		// file order that all the index lookups depend on.
		mainMenuItems = resourceLoader.loadLayout(R.raw.briscola_main,achievementParent,avatarTab, 90, 160);
		avatarTab.addChild(generic3);
		
		bottomSlots = resourceLoader.loadLayout(R.raw.briscola_gp,achievementParent,gpGroup, 90, 160);
		
		multiplayerItems = resourceLoader.loadLayout(R.raw.briscola_multi,achievementParent,flagTab, 90, 160);
		settingsItems = resourceLoader.loadLayout(R.raw.briscola_settings,achievementParent,backgroundSprite, 90, 160);
		flagButtons = resourceLoader.loadLayout(R.raw.briscola_gamesettings,achievementParent,gameSettingsGroup, 90, 160);
		mainButtons = resourceLoader.loadLayout(R.raw.briscola_newsingle,achievementParent,deviceGroup, 90, 160);		
		gameItems = resourceLoader.loadLayout(R.raw.briscola_wifi,achievementParent,boardSprite, 90, 160);
		actionButtons = resourceLoader.loadLayout(R.raw.briscola_pregame,achievementParent,backdrop, 90, 160);	
		bluetoothMenuButtons = resourceLoader.loadLayout(R.raw.briscola_bt,achievementParent,btGroup, 90, 160);
		profileItems = resourceLoader.loadLayout(R.raw.briscola_profile,achievementParent,cardSprite, 90, 160);

		scene.add(avatarTab);
		scene.add(flagTab);
		scene.add(backgroundSprite);
		scene.add(cardSprite);
		scene.add(boardSprite);		
		scene.add(btGroup);
		// The profile page's three tabs (user, statistics, achievements) are children of
		// cardSprite. handleTouchProfile switches between them with setSelected.
		cardSprite.addChild(aboutTab);
		cardSprite.addChild(group);
		cardSprite.addChild(achievementLayer);

		scene.add(gameSettingsGroup);
		scene.add(deviceGroup);
		scene.add(backdrop);
		scene.add(gpGroup);	


		// Leaves only the main page's group active before any touch is handled.
		selectFirstButton();


		// Menu entry 16 is made active only when a network connection is present at start;
		// onRestart and onRefresh later recheck it with setEnabled.
		if( ConnectivityUtil.isOnline( context.getActivity() ) == true ) {

			mainMenuItems.get(16).setActive(true);

		} else {

			mainMenuItems.get(16).setActive(false);


		}


		// The statistics and achievements tabs start hidden, so the user tab is what shows first.
		group.setVisible(false);
		achievementLayer.setVisible(false);

		ready = true;

		
		loadProfileAssets();
		
		loadFlagMaterials();
		
		loadPolaroidMaterials();
		
		loadAvatarMaterials();
		
		loadFlagSelectionMaterials();
		createLobbyWidgets(); wifiStatusLabel = playerNameLabel; wifiSelectedLabel = infoText;
		createBluetoothWidgets(); btBeginLabel = btStatusLabel; hintLabel = btSelectedLabel;

		
		// The normal button material is read from main-menu entry 1. Every place that removes a
		// highlight sets it back to this material.
		buttonMat = ((TCUIImageRel)mainMenuItems.get(1)).getLayer(0).getRenderItem().getMaterial();


		SharedPreferences gamePrefs = context.getPreferences( "game" );
		SharedPreferences statsPrefs = context.getPreferences( "stats" );
		SharedPreferences achiPrefs = context.getPreferences( "achi" );
		
		// On first launch the defaults are written before loadPreferences reads them, so the first
		// session starts with the random avatar and the locale flag.
		if( gamePrefs.getBoolean("firstlaunch", true) ) {

			initDefaultPrefs( gamePrefs );
			gameStats.resetStats(statsPrefs);
			AchievementManager2.getInstance().initDefaults( achiPrefs );

		}

		
		setupLocale();
		gameStats.load(statsPrefs);
		// Must run before the materials below: getAvatarTexture, getFlagTexture and
		// truncateName(playerName) all read values that only loadPreferences sets.
		loadPreferences( gamePrefs );

		AchievementManager2.getInstance().load(achiPrefs);
		AchievementManager2.getInstance().refresh();
		
		spritePart = new MaterialSpec( getArrowDxImage() , 0);
		arrowRightMat = materialFactory.createMaterial("ProfArrDX", achievementParent, spritePart );
		
		spritePart = new MaterialSpec( getArrowSxImage() , 0);
		arrowLeftMat = materialFactory.createMaterial("ProfArrSX", achievementParent, spritePart );
		

		MaterialSpec avaMainSpritePart = new MaterialSpec( getAvatarTexture() , 0);
		MaterialSpec avaATLSpritePart = new MaterialSpec( getAvatarUnknownTexture() , 0);
		MaterialSpec flagMainSpritePart = new MaterialSpec( getFlagTexture() , 0);
		MaterialSpec polarMainSpritePart = new MaterialSpec( getPolarTexture() , 0);
		MaterialSpec frameSpritePart = new MaterialSpec( getFrameProfileImage() , 0);
		MaterialSpec frameSpritePart2 = new MaterialSpec( getAllZeroImage() , 0);
		MaterialSpec frameSpritePart3 = new MaterialSpec( getAllMalImage() , 0);
		
		avatarMat = materialFactory.createMaterial("AvaMainMat", achievementParent, avaMainSpritePart );
		flagImageSprite = materialFactory.createMaterial("FlagMainMat", achievementParent, flagMainSpritePart );
		flagSprite = materialFactory.createMaterial("PolaMainMat", achievementParent, polarMainSpritePart );
		cardTexture1 = materialFactory.createMaterial("ProfFrameMainMat", achievementParent, frameSpritePart );
		allElemsTexture = materialFactory.createMaterial("ProfFrameMainMat2", achievementParent, frameSpritePart2 );
		backTexture = materialFactory.createMaterial("ProfFrameMainMat3", achievementParent, frameSpritePart3 );
		avatarAtlas = materialFactory.createMaterial("PreGameAvaMat", achievementParent, avaATLSpritePart );
		// Same material object as avatarMat, so updateAvatar changes the image already on the
		// profile and pre-game panels.
		avatarPreview = avatarMat;
		
		spritePart = new MaterialSpec( getFlagUnknownTexture() , 0);
		flagTexture = materialFactory.createMaterial("PreGameFlagMaterial", achievementParent, spritePart );
		
		
		// Builds the statistics tab into avatarButtons, starting at the saved difficulty.
		setupProfileLists();
		
		setupAchievementLists();
		
		
		// Profile panel
		aboutButtons.add( context.getUiStage().addImage( "provapola",flagSprite, aboutTab, new Vector2(-1750.f,240f), new Vector2(170f,250f) ) );

		context.getUiStage().addImage( "prova",avatarMat, aboutTab, new Vector2(-1735.f,250f), new Vector2(140f,223f) );
		
		aboutButtons.add( context.getUiStage().addImage("provaflag",flagImageSprite, aboutTab, new Vector2(-1050.f,230f), new Vector2(100f,100f) ) );
		context.getUiStage().addImage( "provaframe", cardTexture1, aboutTab, new Vector2(-1775.f,560f), new Vector2(850f,700f) );
		
		aboutButtons.add( context.getUiStage().addText( "testo", achievementParent, aboutTab, new Vector2(-1350.f,175f), new Vector2(84.f,84f), "justify", "Shonar Bangla", truncateName( playerName ) ) );
		aboutButtons.add( context.getUiStage().addText( "testo", achievementParent, aboutTab, new Vector2(-1350.f,1270f), new Vector2(48.f,48f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_pr_hint) ) );
	
		// The country's name comes from Java's locale data in the country's own form: "it" gives
		// Locale("en", "IT") and "Italy", or "Italia" when the Italian branch below is taken.
		loc = new Locale("en",countryCode2.toUpperCase(Locale.US));
		
	if( Briscola.isItalian == true ) {
		
		loc = new Locale("it",countryCode2.toUpperCase(Locale.ITALY));
		
	}
		
	countryNameTmp = loc.getDisplayCountry(loc);
	
	// Shorten long country names
	if( countryNameTmp.length() > 35 ) {
		
		// A 40-character name becomes its first 32 characters plus "..", 34 in all.
		countryNameTmp = countryNameTmp.substring(0, 32);
		countryNameTmp += "..";
		
	}
	
	countryName = countryNameTmp;
		appliedCountryName = countryName;

		
		aboutButtons.add( context.getUiStage().addText( "testo", achievementParent, aboutTab, new Vector2(-1350.f,498f), new Vector2(72.f,72f), "justify", "Shonar Bangla",  countryName ) );

		aboutButtons.add( context.getUiStage().addImage( "arrowsx", arrowLeftMat, aboutTab, new Vector2(-1775.f,860f), new Vector2(100f,100f) ) );
		aboutButtons.add( context.getUiStage().addImage( "arrowdx", arrowRightMat, aboutTab, new Vector2(-1025.f,860f), new Vector2(100f,100f) ) );
		
		
		// New single player game selectors
		mainButtons.add( context.getUiStage().addImage( "arrowsxsp1", arrowLeftMat, deviceGroup, new Vector2(25.f,-1470f), new Vector2(100f,100f) ) );
		mainButtons.add( context.getUiStage().addImage( "arrowdxsp1", arrowRightMat, deviceGroup, new Vector2(775.f,-1470f), new Vector2(100f,100f) ) );
		
		mainButtons.add( context.getUiStage().addImage( "arrowsxsp2", arrowLeftMat, deviceGroup, new Vector2(25.f,-1270f), new Vector2(100f,100f) ) );
		mainButtons.add( context.getUiStage().addImage( "arrowdxsp2", arrowRightMat, deviceGroup, new Vector2(775.f,-1270f), new Vector2(100f,100f) ) );
		
		mainButtons.add( context.getUiStage().addImage( "arrowsxsp3", arrowLeftMat, deviceGroup, new Vector2(25.f,-1070f), new Vector2(100f,100f) ) );
		mainButtons.add( context.getUiStage().addImage( "arrowdxsp3", arrowRightMat, deviceGroup, new Vector2(775.f,-1070f), new Vector2(100f,100f) ) );
		
		// The three titles use the second shader so their color tint takes effect. The value texts
		// below use the first one.
		mainButtons.add( context.getUiStage().addText( "testosets", dialogHost, deviceGroup, new Vector2(450.f,-1550f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gw_master) ) );
		
		((TCUIBaseText) mainButtons.get( mainButtons.size() - 1 )).setColor(1.f,0.5f,0.5f);
		
		mainButtons.add( context.getUiStage().addText( "testodifficolta", dialogHost, deviceGroup, new Vector2(450.f,-1350f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gl_master) ) );
		
		((TCUIBaseText) mainButtons.get( mainButtons.size() - 1 )).setColor(1.f,0.5f,0.5f);
		
		mainButtons.add( context.getUiStage().addText( "testoregole", dialogHost, deviceGroup, new Vector2(450.f,-1150f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gr_master) ) );
		
		((TCUIBaseText) mainButtons.get( mainButtons.size() - 1 )).setColor(1.f,0.5f,0.5f);
		
		// refreshRoundCount, refreshLevelText and updateLanguageLabel write to mainButtons 14, 15
		// and 16, so these three texts must land at those indexes.
		mainButtons.add( context.getUiStage().addText( "valoresets", achievementParent, deviceGroup, new Vector2(450.f,-1455f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gw_master) ) );
		mainButtons.add( context.getUiStage().addText( "valoredifficolta", achievementParent, deviceGroup, new Vector2(450.f,-1255f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gl_master) ) );
		mainButtons.add( context.getUiStage().addText( "valoreregole", achievementParent, deviceGroup, new Vector2(450.f,-1055f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gr_master) ) );
		
		// Pre-game panel: local player first, opponent unknown until connected
		actionButtons.add( context.getUiStage().addImage( "prflag", flagImageSprite, backdrop, new Vector2(4375.f,1775f), new Vector2(100f,100f) ) );
		actionButtons.add( context.getUiStage().addImage( "prava", avatarMat, backdrop, new Vector2(3675.f,1775f), new Vector2(140f,223f) ) );
		
		actionButtons.add( context.getUiStage().addText( "paesemio", achievementParent, backdrop, new Vector2(4050.f,2025f), new Vector2(72.f,72f), "justify", "Shonar Bangla", countryName ) );
		actionButtons.add( context.getUiStage().addText( "paesealtro", achievementParent, backdrop, new Vector2(4050.f,2725f), new Vector2(72.f,72f), "justify", "Shonar Bangla", "?????" ) );
		
		actionButtons.add( context.getUiStage().addText( "testomio", achievementParent, backdrop, new Vector2(4050.f,1650f), new Vector2(84.f,84f), "justify", "Shonar Bangla", truncateName( playerName ) ) );
		actionButtons.add( context.getUiStage().addText( "testoaltro", achievementParent, backdrop, new Vector2(4050.f,2350f), new Vector2(84.f,84f), "justify", "Shonar Bangla", "?????" ) );
		
		
		// The opponent's flag and avatar start from the "unknown" materials. loadFlagTexture and
		// loadAvatarTexture later replace their textures when the opponent's profile arrives.
		actionButtons.add( context.getUiStage().addImage( "prflag", flagTexture, backdrop, new Vector2(4375.f,2475f), new Vector2(100f,100f) ) );
		actionButtons.add( context.getUiStage().addImage( "prava", avatarAtlas, backdrop, new Vector2(3675.f,2475f), new Vector2(140f,223f) ) );
		
		
		// Game settings selectors
		flagButtons.add( context.getUiStage().addImage( "arrowsxg1", arrowLeftMat, gameSettingsGroup, new Vector2(-1775.f,1780f), new Vector2(100f,100f) ) );
		flagButtons.add( context.getUiStage().addImage( "arrowdxg1", arrowRightMat, gameSettingsGroup, new Vector2(-1025.f,1780f), new Vector2(100f,100f) ) );
		
		flagButtons.add( context.getUiStage().addImage( "arrowsxg2", arrowLeftMat, gameSettingsGroup, new Vector2(-1775.f,2230f), new Vector2(100f,100f) ) );
		flagButtons.add( context.getUiStage().addImage( "arrowdxg2", arrowRightMat, gameSettingsGroup, new Vector2(-1025.f,2230f), new Vector2(100f,100f) ) );
		
		flagButtons.add( context.getUiStage().addImage( "arrowsxg3", arrowLeftMat, gameSettingsGroup, new Vector2(-1775.f,2680f), new Vector2(100f,100f) ) );
		flagButtons.add( context.getUiStage().addImage( "arrowdxg3", arrowRightMat, gameSettingsGroup, new Vector2(-1025.f,2680f), new Vector2(100f,100f) ) );
		
		// Picks the same strings as updateCardTypeLabel, updateCardBackLabel and updateTableLabel,
		// so the starting texts match what those methods show after a change.
		String getLocCard = "";
		
		if( cardType == 0 ) {
		
			getLocCard = context.getActivity().getString(R.string.menu_gc_pok);
			
		} else if( cardType == 1 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_tus);
			
		} else if( cardType == 2 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_nap);
			
		} else if( cardType == 3 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_salis);
			
		} else if( cardType == 4 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_sici);
			
		} else if( cardType == 5 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_roma);
			
		} else if( cardType == 6 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_piace);
			
		} else if( cardType == 7 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_trieste);
			
		} else if( cardType == 8 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_trento);
			
		} else if( cardType == 9 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_lomba);
			
		} else if( cardType == 10 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_sarde);
			
		} else if( cardType == 11 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_trevi);
			
		} else if( cardType == 12 ) {

			getLocCard = context.getActivity().getString(R.string.menu_gc_genova);
			
		} else {

			getLocCard = context.getActivity().getString(R.string.menu_gc_piemonte);
			
		}
		
		String getLocTable = "";
		
		if( tableTheme == 0 ) {
			
			getLocTable = context.getActivity().getString(R.string.menu_gt_az);
			
		} else if( tableTheme == 1 ) {

			getLocTable = context.getActivity().getString(R.string.menu_gt_bl);
			
		} else if( tableTheme == 2 ) {

			getLocTable = context.getActivity().getString(R.string.menu_gt_gr);
			
		} else if( tableTheme == 3 ) {

			getLocTable = context.getActivity().getString(R.string.menu_gt_re);
			
		} else {

			getLocTable = context.getActivity().getString(R.string.menu_gt_wo);
			
		}
		
		String getLocBack = "";
		
		if( cardBack == 0 ) {
			
			getLocBack = context.getActivity().getString(R.string.menu_gb_re);
			
		} else if( cardBack == 1 ) {

			getLocBack = context.getActivity().getString(R.string.menu_gb_bk);
			
		} else {

			getLocBack = context.getActivity().getString(R.string.menu_gb_bl);
			
		}

		
		
		// updateCardTypeLabel, updateCardBackLabel and updateTableLabel write flagButtons 8, 9 and
		// 10, so these three value texts must land at those indexes.
		flagButtons.add( context.getUiStage().addText( "testocarte", achievementParent, gameSettingsGroup, new Vector2(-1350.f,1950f), new Vector2(72.f,72f), "justify", "Shonar Bangla", getLocCard ) );
		flagButtons.add( context.getUiStage().addText( "testoretro", achievementParent, gameSettingsGroup, new Vector2(-1350.f,2400f), new Vector2(72.f,72f), "justify", "Shonar Bangla", getLocBack ) );
		flagButtons.add( context.getUiStage().addText( "testotavolo", achievementParent, gameSettingsGroup, new Vector2(-1350.f,2850f), new Vector2(72.f,72f), "justify", "Shonar Bangla", getLocTable ) );
		
		flagButtons.add( context.getUiStage().addText( "testocarte", achievementParent, gameSettingsGroup, new Vector2(-1350.f,1650f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gc_master) ) );
		flagButtons.add( context.getUiStage().addText( "testoretro", achievementParent, gameSettingsGroup, new Vector2(-1350.f,2100f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gb_master) ) );
		flagButtons.add( context.getUiStage().addText( "testotavolo", achievementParent, gameSettingsGroup, new Vector2(-1350.f,2550f), new Vector2(96.f,96f), "justify", "Shonar Bangla", context.getActivity().getString(R.string.menu_gt_master) ) );
		
		// Preview
		
		loadRetroPreview();
		// The preview materials must exist before the preview images below use them. The card and
		// table previews are scaled to a quarter of their height.
		loadTablePreview();
		cardBackPreview = deckPreviewSprite; tablePreview = backSprite;
		createCardPreview();
		buildAchievementIcons();
		buildAchievementLabels();
		
		flagButtons.add( context.getUiStage().addScaledImage( "cardpreview", cardPreviewMat, gameSettingsGroup, new Vector2(-1650.f,1730f), new Vector2(600f,200f), 1.f, 0.25f ) );
		flagButtons.add( context.getUiStage().addImage( "retropreview", deckPreviewSprite, gameSettingsGroup, new Vector2(-1450.f,2180f), new Vector2(200f,200f) ) );
		flagButtons.add( context.getUiStage().addScaledImage( "tablepreview", backSprite, gameSettingsGroup, new Vector2(-1650.f,2630f), new Vector2(600f,200f), 1.f, 0.25f ) );
		
		
		// The avatar grid (backTexture, switched between the male and female sheets) and the
		// country grid (allElemsTexture, one sheet per page). handleTouchProfile maps touches on
		// the last two aboutButtons entries to grid cells.
		aboutButtons.add( context.getUiStage().addImage( "provaframe22", backTexture, aboutTab, new Vector2(-1700.f,615f), new Vector2(700f,560f) ) );
		aboutButtons.add( context.getUiStage().addImage( "provaframe2", allElemsTexture, aboutTab, new Vector2(-1675.f,585f), new Vector2(650f,650f) ) );
		
		
		// Hide the last four children of the profile panel
		aboutTab.getItem(aboutTab.size() - 4).setVisible(false);
		aboutTab.getItem(aboutTab.size() - 3).setVisible(false);
		aboutTab.getItem(aboutTab.size() - 2).setVisible(false);
		aboutTab.getItem(aboutTab.size() - 1).setVisible(false);
		
		
		// Each text registered here is hidden again in onRestart, so the two lists have to be kept
		// the same.
		context.getUiStage().register(mainButtons.get( 14 ));
		context.getUiStage().register(mainButtons.get( 15 ));
		context.getUiStage().register(mainButtons.get( 16 ));
		
		context.getUiStage().register(aboutButtons.get(2));
		context.getUiStage().register(aboutButtons.get(3));
		context.getUiStage().register(aboutButtons.get(4));
		
		context.getUiStage().register(settingsItems.get(3));
		context.getUiStage().register(settingsItems.get(5));
		
		context.getUiStage().register(flagButtons.get(8));
		context.getUiStage().register(flagButtons.get(9));
		context.getUiStage().register(flagButtons.get(10));
		
		context.getUiStage().register(avatarButtons.get( 2 ));
		context.getUiStage().register(avatarButtons.get( 3 ));
		context.getUiStage().register(avatarButtons.get( 4 ));
		context.getUiStage().register(avatarButtons.get( 5 ));
		
		context.getUiStage().register(avatarButtons.get( 6 ));
		context.getUiStage().register(avatarButtons.get( 7 ));
		context.getUiStage().register(avatarButtons.get( 8 ));
		
		context.getUiStage().register(avatarButtons.get( 9 ));
		context.getUiStage().register(avatarButtons.get( 10 ));
		context.getUiStage().register(avatarButtons.get( 11 ));
		

		((TCUIBaseText)gameItems.get(1)).setText(context.getActivity().getString(R.string.network_enable));
		wifiEnableText = context.getActivity().getString(R.string.network_enable);
		
		networkText = context.getActivity().getString(R.string.network_wifibegin);
		
		
		context.getUiStage().register(gameItems.get( 1 ));
		
		
		((TCUIBaseText) bluetoothMenuButtons.get(1)).setText(context.getActivity().getString(R.string.network_enable));
		bluetoothLabel = context.getActivity().getString(R.string.network_enable);
		
		bluetoothState = context.getActivity().getString(R.string.network_btbegin);
		
		
		context.getUiStage().register(bluetoothMenuButtons.get(1));
		
		// The four pre-game texts counted from the end, and entry 4, the status text used by
		// flushConnectionStatus.
		context.getUiStage().register(actionButtons.get( actionButtons.size() - 6 ));
		context.getUiStage().register(actionButtons.get( actionButtons.size() - 5 ));
		context.getUiStage().register(actionButtons.get( actionButtons.size() - 4 ));
		context.getUiStage().register(actionButtons.get( actionButtons.size() - 3 ));
		
		context.getUiStage().register(actionButtons.get( 4 ));
								
		
		((TCUIBaseText)multiplayerItems.get(1)).setText(context.getActivity().getString(R.string.menu_m_gp));
		
		context.getUiStage().register(multiplayerItems.get(1));
		
		
		((TCUIBaseText)bottomSlots.get(12)).setText(Integer.toString( BaseScreen.counter ) + " " + context.getActivity().getString(R.string.menu_gp_invites));

		// Play Games entries 7..12 start inactive.
		bottomSlots.get(7).setActive(false);
		bottomSlots.get(8).setActive(false);
		bottomSlots.get(9).setActive(false);
		bottomSlots.get(10).setActive(false);
		bottomSlots.get(11).setActive(false);
		bottomSlots.get(12).setActive(false);
		
		context.getUiStage().register(bottomSlots.get(12));
		
		
		refreshAudioLabels();
		refreshAudioLabels();
		refreshLabels();
		
		// The saved switches go to the sound system before music starts, so music plays only when
		// musicOn is true.
		context.sound().setMusicEnabled(musicOn);
		context.sound().setSfxEnabled(sfxOn);
		
		if( musicOn == true ) {
			
			context.sound().playMusic();
		}
    	
		return true;
	}



    // Refreshes the Wi-Fi device list (at most 8 entries) and the found-devices text.
    @Override
    public void onWifiPeersChanged() {
        // t counts filled slots and stops growing at 8. With 3 peers, slots 0..2 get their names
        // (or their addresses when a name is null) and the loop below blanks slots 3..7.
        int t = 0;
        for (int i = 0; i < engine.getNetwork().getWifi().getPeerCount(); i++) {
            if (t < 8) {
                wifiDeviceNames.get(t);
                String name;
                name = engine.getNetwork().getWifi().getPeerName(i);
                if (name == null) name = engine.getNetwork().getWifi().getPeerAddress(i);
                wifiDeviceNames.set(t, name);
                t++;
            }
        }
        // The status reads: found text, the slot count, then the second part, counting at most 8
        // even when more peers exist.
        networkText = engine.activity().getString(R.string.network_wififound) + " " + Integer.toString(t) + " " + engine.activity().getString(R.string.network_wififoundtwo);

        // Blank the remaining slots
        for (; t < 8; t++) {
            wifiDeviceNames.get(t);
            wifiDeviceNames.set(t, "-----");
        }
    }

    public boolean handleWifiTouch(int screenX, int screenY, int worldX, int worldY) {
        if (gameItems.get(0).hitTest(0, worldX, worldY)) {
            // Connect or disconnect depending on our status
            if (dialogOpen2) return false;
            // The first button toggles: disconnect when connected, request a new scan on the next
            // frame when discovery already started, otherwise try to start discovery and show the
            // not-enabled text if that fails.
            if (wifiConnected) {
                engine.getNetwork().getService().stop();
                engine.getNetwork().getWifi().disconnect();
                return true;
            }
            if (wifiStarted) {
                wifiScanRequested = true;
                return true;
            }
            if (engine.getNetwork().getWifi().startDiscovery(avatarWidget)) {
                wifiStarted = true;
                wifiScanRequested = true;
                return true;
            }
            networkText = engine.activity().getString(R.string.network_wifinotena);
            return true;
        }
        // Device rows answer only while not connected. A blank "-----" slot, or a slot at or past
        // the peer count, shows the no-device text; for example with 2 peers a tap on slot 2 does
        // not connect.
        if (!wifiConnected) {
            for (int i = 0; i < 8; i++) {
                if (wifiDeviceLabels.get(i).hitTest(0, worldX, worldY)) {
                    // See if there is a device under this entry
                    if (!wifiDeviceLabels.get(i).getText().equalsIgnoreCase("-----") && i < engine.getNetwork().getWifi().getPeerCount()) {
                        engine.getNetwork().getWifi().connectTo(i);
                        networkText = engine.activity().getString(R.string.network_connecting);
                        return true;
                    }
                    networkText = engine.activity().getString(R.string.network_wifinodevf);
                    return true;
                }
            }
        }
        // Back to the multiplayer page at (225, 80). connectionMode -1 ends the Wi-Fi mode, and a
        // tap while the camera is already open is accepted without moving.
        if (gameItems.get(2).hitTest(0, worldX, worldY)) {
            if (dialogOpen2) return false;
            if (camera.isOpen()) {
                return true;
            }
            tempPosition.x = 225;
            tempPosition.y = 160 - (cameraHeight / 2);
            camera.open(tempPosition);
            setState(1);
            connectionMode = -1;
            return true;
        }
        return false;
    }

    /**
     * Updates the texts that depend on the settings: rules, games to win, level and the profile
     * tab names.
     */
    public void refreshLabels() {
        updateLanguageLabel();
        refreshRoundCount();
        refreshLevelText();
        updateProfileLabels();
    }

    @Override
    public void onRemoteExit() {
        // Only sets the shared ad flag in BaseScreen; nothing else on this screen changes.
        BaseScreen.adsReady = true;
    }

    @Override
    public void onPauseSound() {
        // Only channels that are enabled are paused, mirroring onResumeSound so pause and resume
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

        // Full screen width and 66 percent of the height: on a 1080 by 1920 display the dialog is
        // 1080 by 1267.
        dialog.getWindow().setLayout(size.x, (int) (size.y * 0.66F));
    }

    public void updateTabHighlight() {
        for (int i = 0; i < buttonList.size(); i++) {
            buttonList.get(i).setEnabled(false);
        }
        // There is no tab for state 4, so later states are shifted down by one
        if (focusIndex > 4) buttonList.get(focusIndex - 1).setEnabled(true);
        else buttonList.get(focusIndex).setEnabled(true);

        // The page being left stays enabled while the camera moves and for one frame after. The
        // first frame after the camera stops clears highlightHeld, and the next frame sets
        // cardIndex to -1. Example: going from page 0 to page 3 keeps group 0 enabled during the
        // slide, then only group 3.
        if (cardIndex == -1) return;

        if (!camera.isAnimating()) {
            if (highlightHeld) highlightHeld = false;
            else {
                cardIndex = -1;
                return;
            }
        }
        else highlightHeld = true;

        if (cardIndex > 4) buttonList.get(cardIndex - 1).setEnabled(true);
        else buttonList.get(cardIndex).setEnabled(true);
    }

    @Override
    public void onRestart() {
        // Runs when the menu comes back from the game: it logs the screen again, clears the
        // handshake and fade flags, and ends whichever connection mode was active.
        sendMenuScreenView();
        ((Briscola) engine.activity()).logStartMenuEvent();
        dealing = false;
        animating = false;
        fadingOut = false;
        fadeToGame = false;
        profileReceived = false;
        exitPending = -1;

        // In-process modes are switched off first; connectionLost makes the next frame reset the
        // opponent panel.
        if (hostMode) {
            disableKolyMode();
            resetTurnFlags();
            connectionLost = true;
        }
        if (guestMode) {
            disableOnline();
            resetTurnFlags();
            connectionLost = true;
        }

        // Wi-Fi (mode 0) stops the Wi-Fi services and blanks the lobby; Bluetooth (mode 1) stops
        // Bluetooth and blanks its device slots.
        if (connectionMode != -1) {
            if (connectionMode == 0) {
                pauseGame();
                resetWifiState();
            } else if (connectionMode == 1) {
                stopDiscovery();
                resetOpponents();
            }
            // This will disconnect us
            resetTurnFlags();
            connectionLost = true;
        }
        connectionMode = -1;
        hostMode = false;
        guestMode = false;
        startDecided = false;
        seedPending = false;
        localSeed = -1;
        remoteSeed = -1;
        firstPlayer = -1;
        resetTurnFlags();
        if (activeImage != null) activeImage.setMaterial(buttonMat);

        // Hides the same set of texts that isReady registers, plus the Bluetooth and Wi-Fi lobby
        // labels.
        engine.ui().hide(mainButtons.get(14));
        engine.ui().hide(mainButtons.get(15));
        engine.ui().hide(mainButtons.get(16));
        engine.ui().hide(aboutButtons.get(2));
        engine.ui().hide(aboutButtons.get(3));
        engine.ui().hide(aboutButtons.get(4));
        engine.ui().hide(settingsItems.get(3));
        engine.ui().hide(settingsItems.get(5));
        engine.ui().hide(flagButtons.get(8));
        engine.ui().hide(flagButtons.get(9));
        engine.ui().hide(flagButtons.get(10));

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

        engine.ui().hide(bottomSlots.get(12));
        engine.ui().hide(gameItems.get(1));
        engine.ui().hide(bluetoothMenuButtons.get(1));

        engine.ui().hide(actionButtons.get(4));
        engine.ui().hide(actionButtons.get(actionButtons.size() - 6));
        engine.ui().hide(actionButtons.get(actionButtons.size() - 5));
        engine.ui().hide(actionButtons.get(actionButtons.size() - 3));
        engine.ui().hide(actionButtons.get(actionButtons.size() - 4));
        engine.ui().hide(multiplayerItems.get(1));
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
        selectFirstButton();
        // Resets the camera to the main page with its 100-unit far plane, since the menu always
        // starts again from page 0.
        mainCamera.position.set(45, 160 - (cameraHeight / 2), 30);
        mainCamera.far = 100.0F;
        mainCamera.update(true);
        // Preferences, stats and achievements are read again, because the game scene may have
        // changed them since the menu last loaded them.
        loadPreferences(engine.getPreferences("game"));
        SharedPreferences sp1 = engine.getPreferences("stats");
        SharedPreferences sp2 = engine.getPreferences("achi");
        gameStats.load(sp1);

        AchievementManager2.getInstance().load(sp2);
        AchievementManager2.getInstance().refresh();
        // The controller is created once. The stats and achievements are pushed to it, and when
        // signed in everything is sent and then scores and achievements are synced.
        if (adsController == null) adsController = new AdsController(gamesHelper, AppContext);
        adsController.updateAchievements(gameStats, AchievementManager2.getInstance());
        adsController.updateScores(gameStats, AchievementManager2.getInstance());
        if (gamesHelper.isSignedIn()) {
            adsController.pushAll();
        }

        if (gamesHelper.isSignedIn()) {
            submitScores();
            loadAchievements();
        }

        refreshAudioLabels();
        refreshLabels();
        updateStatsLabels();
        loadAchievementIcons();
        engine.ui().setViewport(90, 160f, 900, 1600);
        // Show or hide multiplayer
        if (ConnectivityUtil.isConnected(engine.activity())) {
            mainMenuItems.get(16).setEnabled(true);
        } else {
            mainMenuItems.get(16).setEnabled(false);
        }

        // The interstitial ad is prepared only when the service checker reports the service
        // available.
        if (ServiceChecker.getInstance(getHost().activity()).isAvailable()) {
            ((Briscola) engine.activity()).ensureInterstitialAd();
        }
    }

    @Override
    public void onResumeSound() {
        if (engine != null && engine.sound() != null) {
            if (musicOn) engine.sound().setMusicActive(true);
            if (sfxOn) engine.sound().resume();
        }
    }

    public final void createBluetoothWidgets() {
        // All Bluetooth widgets are created hidden. onRestart hides them again by the same
        // references.
        btButton = engine.ui().addImage("btbtn", btButtonMat, btGroup, new Vector2(3610, 1290), new Vector2(150, 150));
        btStatusLabel = engine.ui().addText("testo", menuStage, btGroup, new Vector2(4050, 1275), new Vector2(48, 48), "justify", "Shonar Bangla", engine.activity().getString(R.string.network_btbegin));
        bluetoothState = engine.activity().getString(R.string.network_btbegin);
        btSelectedLabel = engine.ui().addText("testo1", menuStage, btGroup, new Vector2(4050, 300), new Vector2(96, 96), "justify", "Shonar Bangla", "-----");
        statusMessage = "-----";

        // Appends to btDeviceNames and btDeviceAddresses, which are playerNames and avatarNames.
        // This gives those lists the eight slots that onPairedDevice, onDeviceDiscovered and
        // resetOpponents index, so it must run once before any discovery.
        for (int i = 0; i < 8; i++) {
            btDeviceLabels.add(engine.ui().addText("testo1", menuStage, btGroup, new Vector2(4050, i * 100 + 450), new Vector2(96, 96), "justify", "Shonar Bangla", "-----"));
            btDeviceNames.add(new String("-----"));
            btDeviceAddresses.add(new String(""));
            engine.ui().hide(btDeviceLabels.get(i));
        }
        engine.ui().hide(btStatusLabel);
        engine.ui().hide(btSelectedLabel);
    }

    /**
     * Used for the opponent: it replaces the texture of the pre-game "unknown" avatar. For example
     * sex 1 and an 4 load "avatars/fem4.png".
     */
    public void loadAvatarTexture(int sex, int an) {
        String fileName = "avatars/";
        if (sex == 0) {
            fileName += "mal" + Integer.toString(an) + ".png";
        } else {
            fileName += "fem" + Integer.toString(an) + ".png";
        }
        engine.textures().replacePng(avatarAtlas.data.layers.get(0).texture, fileName);
    }

    public final void createCardPreview() {
        MaterialSpec temp = new MaterialSpec(getPreviewTexture(), 0);
        cardPreviewMat = engine.materials().create("cardpreviewmat", menuStage, temp);
    }

    public void loadFlagTexture(String code) {
        // Replaces the opponent flag's texture with "flags/" + code + ".png"; resetOpponentInfo
        // passes "flag_unk".
        engine.textures().replacePng(flagTexture.data.layers.get(0).texture, "flags/" + code + ".png");
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (camera != null) {
            if (!camera.isOpen()) {
                if (activeImage != null) activeImage.setMaterial(buttonMat);
                // The pointer index comes from the action's index bits. Only pointers 0 and 1 are
                // handled; later pointers are consumed without effect.
                int pointerID = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                event.getPointerCount();
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {

                    // Ignores anything beyond a second touch
                    if (pointerID > 1) return true;
                    // While a user-started sign-in is pending every touch is ignored; onLoad and
                    // onUpdate clear the flag.
                    if (adsPending) return false;
                    // Screen-relative world units. With offsetX and offsetY 12 on a
                    // 1920-pixel-high screen, a tap at (540, 1920) gives (45, 0).
                    float real = (event.getX(pointerID) / offsetX);
                    float real2 = ((currentScreen - event.getY(pointerID)) / offsetY);
                    // World position: the camera centre minus half the view plus the
                    // screen-relative offset. With the camera at (225, 80) and cameraHeight 160,
                    // the same tap lands at (225, 0).
                    float isoX = camera.getCamera().position.x - 45 + (event.getX(pointerID) / offsetX);
                    float isoY = camera.getCamera().position.y - (cameraHeight / 2) + ((currentScreen - event.getY(pointerID)) / offsetY);

                    // Each handler returns true when it used the tap, which plays the click sound.
                    // Page 4 and unknown pages fall to default and nothing happens.
                    switch (focusIndex) {
                        case 0: if (handleMainMenuTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 1: if (handleOnlineMenuTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 2: if (handleTouchOptions((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 3: if (handleSinglePlayerTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;

                        case 5: if (handleWifiTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 6: if (handleBluetoothTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 7: if (handleTouchProfile((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;

                        case 8: if (handleOptionsTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 9: if (handleTouchMain((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        case 10: if (handleGamesMenuTouch((int) real, (int) real2, (int) isoX, (int) isoY)) engine.sound().play(clickSound); break;
                        default: break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Values 0..13 each name one preview, for example 4 gives "previews/siciprev.png".
     */
    public final Texture getPreviewTexture() {
        String fileName = "previews/";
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
        // avatarIndex 0 shows the male avatar sheet in the picker grid; any other value shows the
        // female sheet.
        if (avatarIndex == 0) {
            engine.textures().replacePng(backTexture.data.layers.get(0).texture, "elems/allmal.png");
            return;
        }
        engine.textures().replacePng(backTexture.data.layers.get(0).texture, "elems/allfem.png");
    }

    @Override
    public boolean canHandle(int width, int height) {
        Log.e("Ad", "resize x:" + width + " y:" + height);
        // Only the height is compared with the last call; when it matches, nothing is rebuilt.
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
        // The new viewports are centred on the main page with the new height. Afterwards the
        // Camera wrapper is pointed at the new mainCamera.
        mainCamera.setViewportSize(90, cameraHeight);
        mainCamera.position.set(45, 160 - (cameraHeight / 2), 30);
        mainCamera.far = 100.0f;
        boardLayer.setViewportSize(90, cameraHeight);
        boardLayer.position.set(45, 160 - (cameraHeight / 2), 30);
        boardLayer.far = 100.0f;
        mainCamera.update(true);
        boardLayer.update(true);
        if (camera != null)
            camera.setCamera(mainCamera);
        menuPage = width;
        currentScreen = height;
        // For 1080 by 1920 at cameraHeight 160 both ratios are 12 pixels per unit.
        offsetX = width / 90.0f;
        offsetY = height / cameraHeight;
        return true;
    }

    @Override
    public void setGamesHelper(GameHelper gamesHelper) {
        super.setGamesHelper(gamesHelper);
        // A new helper makes the sign-in dependent label wait for the next onLoad or onUpdate.
        achievementsLoaded = false;
    }

    public final Texture getPolarTexture() {
        return engine.textures().load("elems/polar2.jpg");
    }

    public final void loadElemsTexture() {
        // Shows country page colorIndex, for example 2 loads "elems/all-2.png".
        engine.textures().replacePng(allElemsTexture.data.layers.get(0).texture, "elems/all-" + Integer.toString(colorIndex) + ".png");
    }

    @Override
    public void onRefresh() {
        // The guards let this run before isReady has built the main menu list or set engine.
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

    public final Texture getAvatarUnknownTexture() {
        return engine.textures().loadPngNamed("pregameava", "avatars/ava_unk.png");
    }

    public void loadAchievementIcons() {
        // Index i of achievementIcons matches achievement i, because buildAchievementIcons used
        // the same loop. An unlocked achievement shows "achieve/<name>.png", a locked one
        // "achieve/<name>g.png".
        for (int i = 0; i < AchievementManager2.getInstance().size(); i++) {
            if (AchievementManager2.getInstance().get(i).unlocked) engine.textures().replacePng(((TCUIImageRel) achievementIcons.get(i)).getMaterial().data.layers.get(0).texture, "achieve/" + AchievementManager2.getInstance().get(i).internalName + ".png");
            else engine.textures().replacePng(((TCUIImageRel) achievementIcons.get(i)).getMaterial().data.layers.get(0).texture, "achieve/" + AchievementManager2.getInstance().get(i).internalName + "g.png");
        }
    }

    public final Texture getFlagUnknownTexture() {
        return engine.textures().loadPngNamed("pregameflag", "flags/flag_unk.png");
    }


    public final void updateSinglePlayerLabel() {
        TCUIBaseText label = (TCUIBaseText) mainButtons.get(3);
        // Sets mainButtons entry 3 to the start text and refreshes it so it is redrawn.
        label.setText(AppContext.getContext().getString(net.garvilia.game.briscola.R.string.menu_single_start));
        label.refresh(AppContext);
    }

    public void disableAutoLogin() {
        // Stores false under "startlogin" in "gpautolog", synchronously. Setting
        // achievementsLoaded also makes the next frame relabel the Play Games entry.
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("gpautolog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("startlogin", false);
        editor.commit();
        achievementsLoaded = true;
    }

    public void showToast(final String message) {
        // The toast is posted to the UI thread from a new thread; any exception, including a
        // missing view, is caught and the toast is dropped.
        Thread toastThread = new Thread() {
            public void run() {
                try {
                    ((Activity) getMainView(BriscolaMenuScreen.this).getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getMainView(BriscolaMenuScreen.this).getContext(), message, Toast.LENGTH_LONG).show();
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
        // Signals a finished sign-in attempt: the next frame relabels the Play Games entry, and
        // touches are accepted again.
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

    public boolean handleBluetoothTouch(int pointerX, int pointerY, int touchX, int touchY) {
        if (!connected) {
            for (int i = 0; i < 8; i++) {
                // A tap on a filled slot connects securely to the address stored in the same slot
                // of avatarNames. A false return only changes the status text.
                if (deviceLabels.get(i).isHit(0, touchX, touchY) && !deviceLabels.get(i).getText().equalsIgnoreCase("-----")) {
                    if (!AppContext.getNetwork().getBluetooth().connectByAddressSecure(avatarNames.get(i))) {
                        bluetoothState = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_nodevice);
                    }
                    return true;
                }
            }
        }
        if (bluetoothMenuButtons.get(0).isHit(0, touchX, touchY)) {
            // On Android 12 and later the button only requests the Bluetooth permissions; nothing
            // else happens on this tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Briscola activity = (Briscola) AppContext.getContext();
                activity.requestBluetoothPermissions();
                return true;
            }
            if (connected) {
                AppContext.getNetwork().getBluetooth().cancelDiscovery();
                connected = false;
                bluetoothLabel = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_discover);
                bluetoothState = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_ready);
                return true;
            } else {
                // After enabling and becoming discoverable, the service starts and btVisible makes
                // the next frame blank the slots and start discovery. If enabling fails the tap is
                // not handled and falls through to the checks below.
                if (AppContext.getNetwork().getBluetooth().enable(this.backgroundImage2)) {
                    bluetoothState = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_btena);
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
            if (camera.isMoving()) {
                return true;
            }
            tempPosition.x = 225.0f;
            // 480 / 3 is 160, so with cameraHeight 160 the target is the multiplayer page at (225,
            // 80).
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
            // Opens the Play Games screens with request codes 16010 (leaderboards) and 16009
            // (achievements).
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
            // Signing out also turns off auto sign-in for later launches before the camera returns
            // to the multiplayer page.
            gamesHelper.signOut();
            disableAutoLogin();
            tempPosition.x = 225.0f;
            tempPosition.y = (480.0f / 3f - cameraHeight / 2);
            camera.moveTo(tempPosition);
            setState(1);
            activeImage = (TCUIImageRel) bottomSlots.get(4);
            activeImage.setMaterial(buttonHighlightMat);
            return true;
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
    public void onWifiConnectFailed() {
        wifiConnected = false;
        // Resets the same flag and labels as onWifiDisconnected but leaves the network service and
        // connection alone.
        wifiEnableText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_discover);
        networkText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_ready);
    }

    public boolean handleOptionsTouch(int pointerX, int pointerY, int touchX, int touchY) {
        // Game settings page. Entry 1 goes back to settings at (45, -80). Each arrow pair cycles
        // one value with wraparound, saves and relabels; for example the left deck arrow at 0
        // gives 13, and the right back arrow at 2 gives 0.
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

    public void loadAchievements() {
        if (gamesHelper.isSignedIn()) {
            // The true argument forces a fresh load instead of cached data. achievementsCallback
            // then pushes any local progress ahead of the remote.
            Games.Achievements.load(gamesHelper.getApiClient(), true).setResultCallback(this.achievementsCallback);
        }
    }

    @Override
    public FontCache resolveNextScene(HashMap<String, FontCache> sceneList) {
        // Returns the game scene only once the fade-out has set exitPending to 1 while the screen
        // is active; otherwise null, which keeps the menu.
        if (active && exitPending == 1) {
            FontCache scene = sceneList.get("Briscola");
            if (scene != null) {
                AppContext.getUiStage().hideMenu();
                // A two-player match reads the dealer and the opponent's profile from the prefs.
                if (startDecided) saveMultiplayerPrefs();
                saveAllPrefs(AppContext.getPreferences("game"));
                // The turn state is cleared and then filled from the preferences saved just above,
                // so the game gets the current menu settings.
                turnState.cardTypeCode = 0;
                turnState.readAll(AppContext.getPreferences("game"));
                scene.applySettings(turnState);
                focusIndex = 0;
                cardIndex = -1;
                sendScreenViewReset();
            }
            return scene;
        }
        return null;
    }

    /**
     * wifiConnected makes this run once until onWifiDisconnected or onWifiConnectFailed clears it.
     * Role 1 starts the service as host; any other role connects to the stored peer address. The
     * camera moves to the state 9 panel at x = 405, y = -80.
     */
    @Override
    public void onWifiConnected() {
        if (wifiConnected) {
            return;
        }
        wifiConnected = true;
        wifiEnableText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_disconnect);
        // Shows "connected with" plus the peer name when one is known, otherwise the plain
        // connected text.
        if (AppContext.getNetwork().getWifi().hasPeerName()) {
            networkText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_connwith) + " " + AppContext.getNetwork().getWifi().getPeerName();
        } else {
            networkText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_conn);
        }
        if (AppContext.getNetwork().getWifi().shouldStartService()) {
            AppContext.getNetwork().getService().start(BriscolaService.class);
            // Role 1 hosts the network service. Any other role connects to the peer's address.
            if (AppContext.getNetwork().getWifi().getRole() == 1) {
                AppContext.getNetwork().getService().startHost();
            } else {
                AppContext.getNetwork().getService().connect(AppContext.getNetwork().getWifi().getPeerAddress());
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

    public boolean handleMainMenuTouch(int pointerX, int pointerY, int touchX, int touchY) {
        // Taps count only after the fade-in has reached exactly 1.
        if (SceneRenderer.fadeValue != 1f) {
            return false;
        }
        if (mainMenuItems.get(1).isHit(0, touchX, touchY)) {
            tempPosition.x = 45.0f;
            tempPosition.y = (320.0f - cameraHeight / 2);
            camera.moveTo(tempPosition);
            setState(3);
            activeImage = (TCUIImageRel) mainMenuItems.get(1);
            activeImage.setMaterial(buttonHighlightMat);
            return true;
        }
        if (mainMenuItems.get(3).isHit(0, touchX, touchY)) {
            // On Android 13 and later this button requests the notification permission instead of
            // opening page 1; the same happens for entry 12 below with the argument true.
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
            activeImage.setMaterial(buttonHighlightMat);
            return true;
        }
        if (mainMenuItems.get(5).isHit(0, touchX, touchY)) {
            tempPosition.x = -135.0f;
            tempPosition.y = (480.0f / 3f - cameraHeight / 2);
            camera.moveTo(tempPosition);
            setState(7);
            activeImage = (TCUIImageRel) mainMenuItems.get(5);
            activeImage.setMaterial(buttonHighlightMat);
            return true;
        }
        if (mainMenuItems.get(7).isHit(0, touchX, touchY)) {
            tempPosition.x = 45.0f;
            tempPosition.y = (480.0f / 3f - cameraHeight / 2 - 160.0f);
            camera.moveTo(tempPosition);
            setState(2);
            activeImage = (TCUIImageRel) mainMenuItems.get(7);
            activeImage.setMaterial(buttonHighlightMat);
            return true;
        }
        // The tutorial is a bundled HTML page, Italian or English by Briscola.isItalian.
        // dialogOpen2 blocks other menu actions until OK or cancel clears it.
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
        // Ends the activity.
        if (mainMenuItems.get(11).isHit(0, touchX, touchY)) {
            Activity act = (Activity) AppContext.getContext();
            act.finish();
            return true;
        }
        // Shares two joined strings as plain text through the system chooser, after logging the
        // share event.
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

    public void submitScores() {
        if (gamesHelper.isSignedIn()) {
            // The online board gets lanLifetimePoints plus the achievement points. Board d then
            // gets lifetimePoints[d + 1] plus the same points, so boards 0..3 use lifetimePoints
            // 1..4.
            Games.Leaderboards.submitScore(gamesHelper.getApiClient(), gameStats.onlineLeaderboardId, gameStats.lanLifetimePoints + gameStats.lifetimeAchievementPoints);
            // points are read one slot ahead of the board ids
            for (int d = 0; d < 4; d++) {
                Games.Leaderboards.submitScore(gamesHelper.getApiClient(), gameStats.achievementIds[d], gameStats.lifetimePoints[d + 1] + gameStats.lifetimeAchievementPoints);
            }
        }
    }

    @Override
    public boolean onEnter(GameEngine MyEngine) {
        // The renderer must exist before super.onEnter. engine is set by the super call, which is
        // why the two aliases are assigned after it.
        renderer = new RenderPipeline();
        super.onEnter(MyEngine);
        AppContext = context = engine;
        sendMenuScreenView();
        Briscola activity = (Briscola) AppContext.getContext();
        activity.logStartMenuEvent();
        scene = AppContext.renderQueue().getScene("BriscolaMainScene");
        AppContext.sound().loadSound(clickLabel, net.garvilia.game.briscola.R.raw.clicksnd);
        AppContext.sound().loadSound(clickLabel, net.garvilia.game.briscola.R.raw.clicksnd);
        AppContext.sound().playMusic(net.garvilia.game.briscola.R.raw.fal, true);
        // The UI stage maps the 90 by 160 world to 900 by 1600 UI units, a factor of 10. That is
        // why UI positions in isReady are written in tens and hundreds.
        AppContext.getUiStage().setViewport(90.0f, 160.0f, 900.0f, 1600.0f);
        SharedPreferences preferences = AppContext.getPreferences("game");
        // Reads the game's version from the preferences into turnState before the menu is marked
        // ready.
        turnState.readBriscolaVersion(preferences);
        ready = true;
        return true;
    }

    @Override
    public void onWifiDisabled() {
        networkText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_wifidisabled);
        wifiEnabled = false;
        // Marks the Wi-Fi layer as disconnected as well, without touching the network service.
        AppContext.getNetwork().getWifi().setConnected(false);
    }

    public boolean handleOnlineMenuTouch(int pointerX, int pointerY, int touchX, int touchY) {
        if (multiplayerItems.get(0).isHit(0, touchX, touchY)) {
            // When signed in, goes to the Play Games page at (225, 240). Otherwise it starts a
            // sign-in and sets adsPending, which blocks touches until onLoad or onUpdate.
            if (gamesHelper.isSignedIn()) {
                tempPosition.x = 225.0f;
                tempPosition.y = (480.0f / 3f - cameraHeight / 2 + 160.0f);
                camera.moveTo(tempPosition);
                setState(10);
                activeImage = (TCUIImageRel) multiplayerItems.get(0);
                activeImage.setMaterial(buttonHighlightMat);
                return true;
            }
            adsPending = true;
            gamesHelper.beginUserInitiatedSignIn();
            return true;
        }
        if (multiplayerItems.get(4).isHit(0, touchX, touchY)) {
            // The Wi-Fi lobby opens only below Android 10. On newer versions this tap is not
            // handled and falls through to the checks below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (AppContext.getNetwork().isSupported()) {
                    tempPosition.x = 225.0f;
                    tempPosition.y = (480.0f / 3f - cameraHeight / 2 - 160.0f);
                    camera.moveTo(tempPosition);
                    setState(5);
                    connectionMode = 0;
                    AppContext.getNetwork().startWifi();
                    wifiStarted = false;
                    activeImage = (TCUIImageRel) multiplayerItems.get(4);
                    activeImage.setMaterial(buttonHighlightMat);
                    // Switches Wi-Fi on when it is off, through the system WifiManager.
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
            // Opens the Bluetooth page at (405, 80) and sets mode 1; without Bluetooth it only
            // shows a toast.
            if (AppContext.getNetwork().isBluetoothAvailable()) {
                tempPosition.x = 405.0f;
                tempPosition.y = (480.0f / 3f - cameraHeight / 2);
                camera.moveTo(tempPosition);
                setState(6);
                connectionMode = 1;
                refreshBluetoothLabels();
                AppContext.getNetwork().createBluetoothModule();
                activeImage = (TCUIImageRel) multiplayerItems.get(2);
                activeImage.setMaterial(buttonHighlightMat);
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
        // Returning false means no click sound for this tap, even though the dialog opens.
        if (backButton.isHit(0, touchX, touchY)) {
            showRateDialog();
            return false;
        }
        return false;
    }

    public void trackShareEvent() {
        // Sends one "menu/share/btn" event and dispatches queued hits right away.
        Tracker t = ((BriscolaApp) ((Activity) AppContext.getContext()).getApplication()).getTracker(
                BriscolaApp.TrackerKey.APP_TRACKER);
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory("menu").setAction("share").setLabel("btn").build());
        GoogleAnalytics.getInstance((BriscolaApp) ((Activity) AppContext.getContext()).getApplication()).dispatchLocalHits();
    }

    /**
     * Undoes onWifiConnected. It stops the network service, marks the connection closed and resets
     * wifiConnected so onWifiConnected can run again. Turn cards are laid out only when leaving
     * state 9.
     */
    @Override
    public void onWifiDisconnected() {
        if (focusIndex == 9) {
            layoutTurnCards();
        }
        resetTurnFlags();
        wifiConnected = false;
        AppContext.getNetwork().getService().stop();
        AppContext.getNetwork().getWifi().setConnected(false);
        wifiEnableText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_discover);
        networkText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_ready);
    }

    public boolean handleSinglePlayerTouch(int pointerX, int pointerY, int touchX, int touchY) {
        if (mainButtons.get(2).isHit(0, touchX, touchY)) {
            // Starting a single-player game clears both network modes and saves them, so the game
            // reads connectionMode -1 and no in-process mode.
            fadeToGame = true;
            connectionMode = -1;
            guestMode = false;
            hostMode = false;
            saveMultiplayerPrefs();
            activeImage = (TCUIImageRel) mainButtons.get(2);
            activeImage.setMaterial(buttonHighlightMat);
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
            // Games to win cycles through 1, 3 and 5: from 1 the left arrow gives -1, which wraps
            // to 5; from 5 the right arrow gives 7, which wraps to 1.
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
        if (mainButtons.get(7).isHit(0, touchX, touchY)) {
            // AI level 0..4 with wraparound: left from 0 gives 4, right from 4 gives 0.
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
        if (mainButtons.get(9).isHit(0, touchX, touchY)) {
            // Both arrows of the rules row toggle between the two rule sets, so left and right
            // have the same effect.
            portugueseRules = !portugueseRules;
            updateLanguageLabel();
            saveGamePrefs();
            return true;
        }
        if (mainButtons.get(10).isHit(0, touchX, touchY)) {
            portugueseRules = !portugueseRules;
            updateLanguageLabel();
            saveGamePrefs();
            return true;
        }
        return false;
    }

    public void refreshAudioLabels() {
        // Appends " On" or " Off" to each localized label, for example the audio label plus " Off"
        // once music is muted.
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
     * Marks Wi-Fi as enabled and sets wifiScanRequested.
     */
    @Override
    public void onWifiEnabled() {
        networkText = AppContext.getContext().getString(net.garvilia.game.briscola.R.string.network_wifienabled);
        wifiScanRequested = true;
        wifiEnabled = true;
    }



    public boolean handleTouchMain(int pointer, int button, int x, int y) {
        // Pre-game page. Entry 2 leaves the match: host mode returns to page 1, guest mode to page
        // 10, Wi-Fi to page 5 and Bluetooth to page 6, and runTurnAction then shuts the active
        // mode down.
        if (actionButtons.get(2).hitTest(0, x, y)) {
            if(dialogOpen2)
                return false;
            if(camera.isMoving())
                return true;
            if(hostMode && connectionMode == -1) {
                tempPosition.x = 225.0F;
                tempPosition.y = 160.0F - cameraHeight / 2;
                setState(1);
                camera.moveTo(tempPosition);
                runTurnAction();
                return true;
            }
            if(guestMode && connectionMode == -1) {
                tempPosition.x = 225.0F;
                tempPosition.y = 160.0F - cameraHeight / 2 + 160.0F;
                camera.moveTo(tempPosition);
                setState(10);
                runTurnAction();
                return true;
            }
            if(connectionMode == 0){
                tempPosition.x = 225.0F;
                tempPosition.y = 160.0F - cameraHeight / 2 - 160.0F;
                setState(5);
            }
            else
            if(connectionMode == 1){
                tempPosition.x = 405.0F;
                tempPosition.y = 160.0F - cameraHeight / 2;
                setState(6);
            }
            camera.moveTo(tempPosition);
            runTurnAction();
            return true;
        }
        if (actionButtons.get(3).hitTest(0, x, y)) {
            // Sends READY^ once: only after the starter is decided and before this side has sent
            // it. The game starts when the opponent's READY^ has also arrived.
            if(startDecided && !dealing)
            {
                sendMessage("READY^");
                connectionStatus = engine.getContext().getString(R.string.pregame_wait);
                dealing = true;
                return true;
            }
        }
        return false;
    }

    /**
     * A missing or disabled adapter offers to enable it; an enabled one shows the discover
     * prompt and the ready state.
     */
    public void refreshBluetoothLabels() {
        // No adapter or a disabled one offers to enable it and shows the disabled state.
        if (engine.getServices().getBluetoothAdapter() == null) {
            bluetoothLabel = engine.getContext().getString(R.string.menu_bt_enable);
            bluetoothState = engine.getContext().getString(R.string.menu_bt_state_disabled);
            return;
        }

        if (!engine.getServices().getBluetoothAdapter().isEnabled()) {
            bluetoothLabel = engine.getContext().getString(R.string.menu_bt_enable);
            bluetoothState = engine.getContext().getString(R.string.menu_bt_state_disabled);
        } else {
            bluetoothLabel = engine.getContext().getString(R.string.network_discover);
            bluetoothState = engine.getContext().getString(R.string.network_ready);
        }
    }

    @Override
    public void onWifiNoPeers() {
        networkText = engine.getContext().getString(R.string.network_wifinodev);
    }

    public boolean handleTouchDevices(int pointer, int button, int x, int y) {
        // Ignores taps while an achievement dialog is open. showAchievement's dismiss listener
        // clears the flag again.
        if(achievementDialogOpen)
            return false;
        for(int i=0; i<achievementIcons.size(); i++) {
            if (achievementIcons.get(i).hitTest(0, x, y)) {
                showAchievement(i);
                achievementDialogOpen = true;
                return true;
            }
        }
        return false;
    }

    public final void showPreviewImage() {
        String fName = "previews/";
        // Swaps the card preview texture to the deck chosen by cardType 0..13, the same names
        // getPreviewTexture uses.
        if(cardType == 0)
            fName = "previews/" + "pokerprev.png";
        else
        if(cardType == 1)
            fName = "previews/" + "tuscanprev.png";
        else
        if(cardType == 2)
            fName = "previews/" + "naplesprev.png";
        else
        if(cardType == 3)
            fName = "previews/" + "salisprev.png";
        else
        if(cardType == 4)
            fName = "previews/" + "siciprev.png";
        else
        if(cardType == 5)
            fName = "previews/" + "romaprev.png";
        else
        if(cardType == 6)
            fName = "previews/" + "piaceprev.png";
        else
        if(cardType == 7)
            fName = "previews/" + "triesteprev.png";
        else
        if(cardType == 8)
            fName = "previews/" + "trentoprev.png";
        else
        if(cardType == 9)
            fName = "previews/" + "lombaprev.png";
        else
        if(cardType == 10)
            fName = "previews/" + "sardeprev.png";
        else
        if(cardType == 11)
            fName = "previews/" + "treviprev.png";
        else
        if(cardType == 12)
            fName = "previews/" + "genovaprev.png";
        else
        if(cardType == 13)
            fName = "previews/" + "piemonteprev.png";

        engine.assets().replacePng(cardPreviewMat.spec.layers.get(0).texture, fName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is refused while sign-in or a dialog is pending and is swallowed while
            // the camera moves.
            if(BaseScreen.adsPending)
                return false;
            if(dialogOpen2)
                return false;
            if(achievementDialogOpen)
                return false;
            if(camera == null) return true;
            if(camera.isMoving()) return true;
            // Returning false on the main page lets the activity handle back as usual.
            if(focusIndex == 0) return false;

            if(activeImage != null)
                activeImage.setImage(buttonMat); // non tutti gli activeImage sono riempiti

            // Parent pages: game settings goes to settings, Play Games and both lobbies to
            // multiplayer (clearing connectionMode), pre-game back by mode, and every other page
            // to main.
            if(focusIndex==8) {
                tempPosition.x = 45.0F;
                tempPosition.y = 160.0F - cameraHeight / 2 - 160.0F;
                camera.moveTo(tempPosition);
                setState(2);
            }
            else
            if(focusIndex==10) {
                tempPosition.x = 225.0F;
                tempPosition.y = 160.0F - cameraHeight / 2;
                camera.moveTo(tempPosition);
                setState(1);
                connectionMode = -1;
            }
            else
            if(focusIndex==5) {
                tempPosition.x = 225.0F;
                tempPosition.y = 160.0F - cameraHeight / 2;
                camera.moveTo(tempPosition);
                setState(1);
                connectionMode = -1;
            }
            else
            if(focusIndex==6) {
                tempPosition.x = 225.0F;
                tempPosition.y = 160.0F - cameraHeight / 2;
                camera.moveTo(tempPosition);
                setState(1);
                connectionMode = -1;
            }
            else
            if (focusIndex == 9) {
                // Same leave path as the pre-game back button in handleTouchMain.
                if (hostMode && connectionMode == -1) {
                    tempPosition.x = 225.0F;
                    tempPosition.y = 160.0F - cameraHeight / 2;
                    setState(1);
                    camera.moveTo(tempPosition);
                    runTurnAction();
                    return true;
                }
                if (guestMode && connectionMode == -1) {
                    tempPosition.x = 225.0F;
                    tempPosition.y = 160.0F - cameraHeight / 2 + 160.0F;
                    camera.moveTo(tempPosition);
                    setState(10);
                    runTurnAction();
                    return true;
                }
                if(connectionMode == 0){
                    tempPosition.x = 225.0F;
                    tempPosition.y = 160.0F - cameraHeight / 2 - 160.0F;
                    setState(5);
                }
                else
                if(connectionMode == 1){
                    tempPosition.x = 405.0F;
                    tempPosition.y = 160.0F - cameraHeight / 2;
                    setState(6);
                }
                camera.moveTo(tempPosition);
            }
            else {
                tempPosition.x = 45.0F;
                tempPosition.y = 160.0F - cameraHeight / 2;
                camera.moveTo(tempPosition);
                setState(0);
            }

            // A handled back key plays the click like a button tap.
            engine.sound().playSound(clickLabel);

            return true;
        }

        return false;

    }

    @Override
    public void onNetworkMessage(TCBaseNetworkMessage msg) {

        // contains() also matches the opponent's reply "OK^1", so each side answers the other's
        // first OK^ exactly once, guarded by hasProfile.
        if(msg.payload.contains("OK^")) {
            fadingOut = true;

            if(!hasProfile) {
                sendMessage("OK^1");
                messageTimer = 0; hasProfile = true;
                return;
            }
        }
        else
        if(msg.payload.equalsIgnoreCase("READY^")) {
            fadingOut = true;
            animating = true;
            return;
        }
        else
        if(msg.payload.contains("SERV^")) {
            fadingOut = true;
            // "SERV^42" gives 42. A remainder that is not a number throws NumberFormatException
            // out of this handler.
            remoteSeed = Integer.valueOf(msg.payload.replace("SERV^", ""));
            return;
        }
        else
        if(msg.payload.contains("REMATCH^")) {
            // nothing to do
            return;
        }
        else if(msg.payload.contains("EXIT^") || msg.payload.contains("LEAVE^")) {
            // nothing to do
            return;
        }
        else
            parseOpponentInfo(msg.payload);
    }

    public boolean handleTouchProfile(int pointer, int button, int x, int y){

        // Entries 1, 3 and 5 are the user, statistics and achievements tabs. The chosen one is
        // highlighted and selected and the other two are reset.
        if (profileItems.get(1).hitTest(0, x, y)) {
            ((TCUIImageRel) profileItems.get(1)).setImage(buttonHighlightMat);
            ((TCUIImageRel) profileItems.get(3)).setImage(buttonMat);
            ((TCUIImageRel) profileItems.get(5)).setImage(buttonMat);
            aboutTab.setSelected(true);
            group.setSelected(false);
            achievementLayer.setSelected(false);
            return true;
        }
        if (profileItems.get(3).hitTest(0, x, y)) {
            ((TCUIImageRel) profileItems.get(3)).setImage(buttonHighlightMat);
            ((TCUIImageRel) profileItems.get(1)).setImage(buttonMat);
            ((TCUIImageRel) profileItems.get(5)).setImage(buttonMat);
            aboutTab.setSelected(false);
            group.setSelected(true);
            achievementLayer.setSelected(false);
            return true;
        }
        if (profileItems.get(5).hitTest(0, x, y)) {
            ((TCUIImageRel) profileItems.get(5)).setImage(buttonHighlightMat);
            ((TCUIImageRel) profileItems.get(1)).setImage(buttonMat);
            ((TCUIImageRel) profileItems.get(3)).setImage(buttonMat);
            aboutTab.setSelected(false);
            group.setSelected(false);
            achievementLayer.setSelected(true);
            return true;
        }
        // Entry 7 goes back to the main page.
        if (profileItems.get(7).hitTest(0, x, y)) {
            if(dialogOpen2)
                return false;
            if(camera.isMoving())
                return true;
            tempPosition.x = 45.0F;
            tempPosition.y = 160.0F - cameraHeight / 2;
            camera.moveTo(tempPosition);
            setState(0);
            return true;
        }

        if(achievementLayer.isSelected())
            return handleTouchDevices(pointer, button, x, y);

        // cambio parametri
        if (avatarButtons.get(0).hitTest(0, x, y) && group.isSelected()) {
            difficulty2--;
            if (difficulty2 < 0) {
                difficulty2 = 6;
            }
            updateStatsLabels();
            return true;
        }
        else
        if (avatarButtons.get(1).hitTest(0, x, y) && group.isSelected()) {
            difficulty2++;
            if (difficulty2 > 6) {
                difficulty2 = 0;
            }
            updateStatsLabels();
            return true;
        }
        else
            // seleziona paese

        if (aboutTab.getItem(aboutTab.size()-1).isSelected() &&
                aboutTab.isSelected()) {
            // Country picker: the local touch point becomes a cell on the current page's grid, and
            // colorIndex selects which of the four code tables that cell refers to.
            int ind = touchToIndexAlt(aboutButtons.get(aboutButtons.size()-1).toLocal(x, y));
            if(ind != -1) {
                Locale loc = null;
                String language = "en";
                if(Briscola.isItalian)
                    language = "it";
                switch(colorIndex) {
                    case 0:
                        loc = new Locale(language, AchievementManager2.countryCodesPage0[ind]);
                        countryCode2 = AchievementManager2.countryCodesPage0[ind];
                        break;
                    case 1:
                        loc = new Locale(language,AchievementManager2.countryCodesPage1[ind]);
                        countryCode2 = AchievementManager2.countryCodesPage1[ind];
                        break;
                    case 2:
                        loc = new Locale(language,AchievementManager2.countryCodesPage2[ind]);
                        countryCode2 = AchievementManager2.countryCodesPage2[ind];
                        break;
                    case 3:
                        // Page 3 accepts only cells 0..48 and returns false beyond that.
                        if(ind>48)
                            return false;
                        loc = new Locale(language,AchievementManager2.countryCodesPage3[ind]);
                        countryCode2 = AchievementManager2.countryCodesPage3[ind];
                        break;
                }

                // Only the code and the name change here; the next frame notices the difference
                // and runs updateFlag and updateSubtitle.
                countryName = loc.getDisplayCountry(loc);
                savePlayerPrefs();
                return true;
            }
        }

        // seleziona avatar

        if (aboutTab.getItem(aboutTab.size()-2).isSelected() &&
                aboutTab.isSelected()) {
            int ind = touchToIndex(aboutButtons.get(aboutButtons.size()-2).toLocal(x, y));
            // Cells 0..30 are accepted. The name in the chosen set loses its first three
            // characters and the rest is parsed, so a name like "abc12" gives avatar 12.
            if(ind!=-1 && ind <=30) {
                avatarGender = avatarIndex;
                if(avatarIndex == 0)
                    avatar = Integer.valueOf(AchievementManager2.avatarNamesSet0[ind].substring(3));
                else
                if(avatarIndex == 1)
                    avatar = Integer.valueOf(AchievementManager2.avatarNamesSet1[ind].substring(3));
                savePlayerPrefs();
                return true;
            }
        }

        // about - change name
        if (aboutButtons.get(2).hitTest(0, x, y) &&
                aboutTab.isSelected()) {

            // Opening the name dialog closes the picker flags on the last four profile items
            // first.
            aboutTab.getItem(aboutTab.size()-4).setSelected(false);
            aboutTab.getItem(aboutTab.size()-3).setSelected(false);
            aboutTab.getItem(aboutTab.size()-2).setSelected(false);
            aboutTab.getItem(aboutTab.size()-1).setSelected(false);

            LayoutInflater li = LayoutInflater.from(engine.getContext());
            View promptsView = li.inflate(R.layout.briscola_prompt, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    engine.getContext());

            alertDialogBuilder.setView(promptsView);

            final EditText editText = (EditText) promptsView
                    .findViewById(R.id.editTextDialogUserInput);

            editText.setText(playerName); // presetta il nome
            dialogOpen2 = true;

            alertDialogBuilder
                    .setCancelable(true)
                    .setPositiveButton(engine.getContext().getString(R.string.generic_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // get user input
                                    if(!editText.getText().toString().isEmpty())
                                        playerName = editText.getText().toString();
                                    ((TCUIBaseText)aboutButtons.get(2)).
                                            setText(truncateName(playerName));
                                    ((TCUIBaseText)actionButtons.get(actionButtons.size()-4)).setText(
                                            truncateName(playerName));
                                    savePlayerPrefs();
                                    dialogOpen2 = false;
                                }
                            })
                    .setNegativeButton(engine.getContext().getString(R.string.generic_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    dialogOpen2 = false;
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialogOpen2 = false;
                                }});

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            ((TCUIBaseText)aboutButtons.get(3)).
                    setText(engine.getContext().getString(R.string.menu_pr_hint));
            // show it
            alertDialog.show();

            return true;
        }

        // select avatar

        if (aboutButtons.get(0).hitTest(0, x, y) &&
                aboutTab.isSelected()) {
            // Avatar mode selects the avatar grid and both arrows and deselects the country grid;
            // the hint names the current set.
            aboutTab.getItem(aboutTab.size()-2).setSelected(true);
            aboutTab.getItem(aboutTab.size()-1).setSelected(false);
            aboutTab.getItem(aboutTab.size()-4).setSelected(true);
            aboutTab.getItem(aboutTab.size()-3).setSelected(true);

            if(avatarIndex == 0)
                ((TCUIBaseText)aboutButtons.get(3)).
                        setText(engine.getContext().getString(R.string.menu_pr_ava0));
            else
                ((TCUIBaseText)aboutButtons.get(3)).
                        setText(engine.getContext().getString(R.string.menu_pr_ava1));

            return true;
        }

        // select country
        if (aboutButtons.get(1).hitTest(0, x, y) &&
                aboutTab.isSelected()) {
            // Country mode selects the country grid and both arrows. The hint shows the page, for
            // example colorIndex 1 gives "2/4".
            aboutTab.getItem(aboutTab.size()-2).setSelected(false);
            aboutTab.getItem(aboutTab.size()-1).setSelected(true);
            aboutTab.getItem(aboutTab.size()-4).setSelected(true);
            aboutTab.getItem(aboutTab.size()-3).setSelected(true);

            ((TCUIBaseText)aboutButtons.get(3)).
                    setText(Integer.toString(colorIndex + 1) + "/4");
            return true;
        }

        if (aboutButtons.get(5).hitTest(0, x, y) &&
                aboutTab.isSelected()) {

            // switch avatars

            if (aboutTab.getItem(aboutTab.size() - 4).isSelected()) {

                if (aboutTab.getItem(aboutTab.size() - 2).isSelected()) {
                    avatarIndex = 1 - avatarIndex;
                    if(avatarIndex == 0)
                        ((TCUIBaseText)aboutButtons.get(3)).
                            setText(engine.getContext().getString(R.string.menu_pr_ava0));
                    else
                        ((TCUIBaseText)aboutButtons.get(3)).
                            setText(engine.getContext().getString(R.string.menu_pr_ava1));
                }

                // switch countries

                if (aboutTab.getItem(aboutTab.size() - 1).isSelected()) {
                    colorIndex--;
                    if (colorIndex < 0) {
                        colorIndex = 3;
                    }
                    ((TCUIBaseText) aboutButtons.get(3)).
                            setText(Integer.toString(colorIndex + 1) + "/4");
                }
                return true;
            }
        }
        if (aboutButtons.get(6).hitTest(0, x, y) &&
                aboutTab.isSelected()) {

            // switch avatars

            if (aboutTab.getItem(aboutTab.size() - 4).isSelected()) {

                if (aboutTab.getItem(aboutTab.size() - 2).isSelected()) {
                    avatarIndex = 1 - avatarIndex;

                    if(avatarIndex == 0)
                        ((TCUIBaseText)aboutButtons.get(3)).
                            setText(engine.getContext().getString(R.string.menu_pr_ava0));
                    else
                        ((TCUIBaseText)aboutButtons.get(3)).
                            setText(engine.getContext().getString(R.string.menu_pr_ava1));
                }

                // switch countries

                if (aboutTab.getItem(aboutTab.size() - 1).isSelected()) {
                    colorIndex++;
                    if (colorIndex > 3) {
                        colorIndex = 0;
                    }
                    ((TCUIBaseText) aboutButtons.get(3)).
                            setText(Integer.toString(colorIndex + 1) + "/4");
                }
                return true;
            }
        }
        return false;
    }

    public void refreshLevelText() {
        // Level names for 0..3; 4 and any other value show menu_gl_ch.
        TCUIBaseText temp = (TCUIBaseText)(mainButtons.get(15));
        if(difficulty == 0)
            temp.setText(engine.getContext().getString(R.string.menu_gl_nb));
        else
        if(difficulty == 1)
            temp.setText(engine.getContext().getString(R.string.menu_gl_ea));
        else
        if(difficulty == 2)
            temp.setText(engine.getContext().getString(R.string.menu_gl_me));
        else
        if(difficulty == 3)
            temp.setText(engine.getContext().getString(R.string.menu_gl_hd));
        else
            temp.setText(engine.getContext().getString(R.string.menu_gl_ch));
    }

    @Override
    public void onConnect() {
        // Falls back to the account name when the display name is null. The result waits in
        // bluetoothAddress until the Wi-Fi page shows it.
        bluetoothAddress = engine.getServices().getProfile().getDisplayName();
        if (bluetoothAddress == null) {
            bluetoothAddress = engine.getServices().getProfile().getAccountName();
        }
    }

    public boolean handleTouchOptions(int pointer, int button, int x, int y){

        // Settings page. Entry 0 opens game settings at (-135, -80); entries 2 and 4 toggle music
        // and effects, save and apply them; entry 6 shows the about dialog; entry 8 goes back to
        // main.
        if (settingsItems.get(0).hitTest(0, x, y)) {
            tempPosition.x = -135.0F;
            tempPosition.y = 160.0F - cameraHeight/2 - 160.0F;
            camera.moveTo(tempPosition);
            setState(8);
            (activeImage = (TCUIImageRel) settingsItems.get(0)).setImage(buttonHighlightMat);
            return true;
        }
        if (settingsItems.get(2).hitTest(0, x, y)) {
            musicOn = !musicOn;
            refreshAudioLabels();
            saveSoundPrefs();
            engine.sound().setMusicEnabled(musicOn);
            // Turning music on restarts the menu track; turning it off stops playback.
            if(musicOn) {
                engine.sound().playMusic(R.raw.fal, true);
                engine.sound().startMusic();
            }
            else {
                engine.sound().stopMusic();
            }
            return true;
        }
        if (settingsItems.get(4).hitTest(0, x, y)) {
            sfxOn = !sfxOn;
            refreshAudioLabels();
            saveSoundPrefs();
            engine.sound().setSfxEnabled(sfxOn);
            return true;
        }
        if (settingsItems.get(6).hitTest(0, x, y)) {
            AboutDialog about = new AboutDialog(engine.getContext());
            about.setTitle("About");
             about.show();
            return true;
        }
        if (settingsItems.get(8).hitTest(0, x, y)) {
            if(dialogOpen2)
                return false;
            if(camera.isMoving())
                return true;
            tempPosition.x = 45.0F;
            tempPosition.y = 160.0F - cameraHeight / 2;
            camera.moveTo(tempPosition);
            setState(0);
            return true;
        }
        return false;
    }

    public void refreshRoundCount() {
        ((TCUIBaseText)(mainButtons.get(14))).setText("" + gamesToWin);
    }



    @Override
    public boolean onDrawFrame(GL10 gl) {
        // These flags come from BaseScreen and are cleared once handled so their work runs a
        // single time.
        if (loaded) {
            clearTransientState();
            loaded = false;
        }
        if (counterDirty) {
            ((TCUIBaseText) bottomSlots.get(12)).setText(Integer.toString(counter) + " " + AppContext.getActivity().getString(R.string.menu_gp_invites));
            counterDirty = false;
        }
        // The controller is created on the first frame. From then on, data it reports ready is
        // merged into the stats and achievements, saved, and synced when signed in.
        if (adsController == null) {
            adsController = new AdsController(gamesHelper, AppContext);
        } else if (adsController.isDataReady() == true) {
            adsController.applyTo(gameStats, AchievementManager2.getInstance());
            updateStatsLabels();
            loadAchievementIcons();
            gameStats.save(AppContext.getPreferences("stats"));
            AchievementManager2.getInstance().save(AppContext.getPreferences("achi"));
            if (gamesHelper.isSignedIn() == true) {
                submitScores();
                loadAchievements();
            }
        }

        if (adsController.isSaved() == false) {
            adsController.saveFrom(gameStats, AchievementManager2.getInstance());
        }

        gamesHelper.isSignedIn();

        if (achievementsLoaded == true) {
            // The Play Games entry shows the signed-in text and turns auto sign-in back on, or the
            // plain text when signed out.
            achievementsLoaded = false;
            if (gamesHelper.isSignedIn() == true) {
                enableAutoLogin();
                if (adsController.isConnected() == false) {
                    adsController.connect();
                }
                ((TCUIBaseText) multiplayerItems.get(1)).setText(AppContext.getActivity().getString(R.string.menu_m_gp_opt));
            } else {
                ((TCUIBaseText) multiplayerItems.get(1)).setText(AppContext.getActivity().getString(R.string.menu_m_gp));
            }
        }

        if (connectionLost == true) {
            resetOpponentInfo();
            connectionLost = false;
        }

        // Pending texts from callbacks reach their labels here, each only while its page is
        // visible.
        flushConnectionStatus();
        refreshPlayerNames();
        refreshLobbyLabels();

        // Both seeds known: the higher one starts, equal seeds are drawn again
        if ((remoteSeed != -1) && (localSeed != -1) && (startDecided == false)) {
            // Equal seeds cannot pick a starter, so both are reset to -1 and seedPending is
            // re-armed, which makes the seed block below send a fresh seed. startDecided is never set
            // on this path, so the comparison runs again once both new seeds arrive.
            if (remoteSeed == localSeed) {
                remoteSeed = -1;
                localSeed = -1;
                seedPending = true;
            } else {
                startDecided = true;
                // For example local 420 and remote 9000 give firstPlayer 0; local 9000 and remote
                // 420 give firstPlayer 1.
                if (remoteSeed > localSeed) {
                    firstPlayer = 0;
                    connectionStatus = AppContext.getActivity().getString(R.string.pregame_start);
                } else {
                    firstPlayer = 1;
                    connectionStatus = AppContext.getActivity().getString(R.string.pregame_start);
                }
                flushConnectionStatus();
            }
        }

        if ((animating == true) && (dealing == true)) {
            fadeToGame = true;
        }

        if (profileReceived == true) {
            ((TCUIBaseText) actionButtons.get(actionButtons.size() - 3)).setText(truncateName(opponentName));
            loadFlagTexture(opponentCountry);
            Locale loc = new Locale("en", opponentCountry.toUpperCase(Locale.US));
            if (Briscola.isItalian) {
                loc = new Locale("it", opponentCountry.toUpperCase(Locale.ITALY));
            }
            String cName = loc.getDisplayCountry(loc);
            if (cName.length() > 35) {
                cName = cName.substring(0, 32) + "..";
            }
            ((TCUIBaseText) actionButtons.get(actionButtons.size() - 5)).setText(cName);
            loadAvatarTexture(opponentGender, opponentAvatar);
            flushConnectionStatus();
            profileReceived = false;
        }

        // The handshake waits for the camera to stop. Phase one repeats "OK^1" every 1000 time
        // units until any message sets fadingOut.
        if ((hostCheckPending == true) && (camera.isMoving() == false)) {
            if (fadingOut == false) {
                messageTimer += frameDelta;
                if (messageTimer > 1000) {
                    messageTimer = messageTimer - 1000;
                    String strMsg = "OK^" + '1';
                    sendMessage(strMsg);
                }
            } else {
                // Phase two sends the profile once: name, country, gender, avatar and rules flag
                // joined by percentMarker, the five fields parseOpponentInfo reads. It then arms
                // seedPending.
                messageTimer += frameDelta;
                if (messageTimer > 1000) {
                    // send data
                    int rulesFlag = 0;
                    if (portugueseRules == true) {
                        rulesFlag = 1;
                    }
                    String strMsg = playerName + percentMarker + countryCode2 + percentMarker + Integer.toString(appliedAvatarGender) + percentMarker + Integer.toString(appliedAvatar) + percentMarker + Integer.toString(rulesFlag);
                    sendMessage(strMsg);
                    hostCheckPending = false;
                    messageTimer = 0;
                    seedPending = true;
                }
            }
        }

        // Only one seed is sent per round, because seedPending is cleared after sending. It
        // becomes true again only after the profile is sent or after a tie above.
        if ((seedPending == true) && (startDecided == false) && (camera.isMoving() == false)) {
            messageTimer += frameDelta;
            if (messageTimer > 1000) {
                messageTimer = messageTimer - 1000;
                Random rand = new Random();
                // The seed is from 0 to 99999 and is kept in localSeed for the comparison above.
                int seed = rand.nextInt(100000);
                localSeed = seed;
                String strMsg = "SERV^" + Integer.toString(seed);
                sendMessage(strMsg);
                seedPending = false;
            }
        }

        if (wifiScanRequested == true) {
            AppContext.getNetwork().getWifi().discover();
            wifiScanRequested = false;
            networkText = AppContext.getActivity().getString(R.string.network_search);
        }

        if (btVisible == true) {
            // Blanks all eight slots to "-----" and empty addresses before discovery starts, and
            // sets entryCount back to 0.
            entryCount = 0;
            for (int i = 0; i < 8; i++) {
                String bak = deviceNames.get(i);
                deviceNames.set(i, "-----");
                bak = deviceAddresses.get(i);
                deviceAddresses.set(i, "");
            }
            AppContext.getNetwork().getBluetooth().startDiscovery();
            bluetoothState = AppContext.getActivity().getString(R.string.network_search);
            btVisible = false;
        }

        updateTabHighlight();

        if ((focusIndex == 0) && (SceneRenderer.fadeValue < 1.0f)) {
            // The fade-in runs only on the main page and adds (frameDelta / 1000) / 0.75 per
            // frame, so it takes 0.75 seconds; at 16 per frame that is about 0.021 a frame.
            SceneRenderer.fadeValue += (frameDelta / 1000.0f) / 0.75f;
            if (SceneRenderer.fadeValue >= 1.0f) {
                SceneRenderer.fadeValue = 1.0f;
            }
        }

        if (fadeToGame == true) {
            if (SceneRenderer.fadeValue > 0.0f) {
                // The fade-out uses the same rate. Reaching 0 sets exitPending 1 and active, which
                // lets resolveNextScene switch scenes.
                SceneRenderer.fadeValue -= (frameDelta / 1000.0f) / 0.75f;
                if (SceneRenderer.fadeValue <= 0.0f) {
                    SceneRenderer.fadeValue = 0.0f;
                    exitPending = 1;
                    active = true;
                }
            }
        }

        // Each applied* field holds the value last shown, so a texture is replaced only in the
        // frame after its setting changes. loadPreferences sets both sides equal so loading does
        // not count as a change.
        if (appliedAvatarIndex != avatarIndex) {
            loadGenderIcon();
            appliedAvatarIndex = avatarIndex;
        }

        if (appliedCardType != cardType) {
            showPreviewImage();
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
            loadElemsTexture();
            appliedColorIndex = colorIndex;
        }

        if ((appliedAvatar != avatar) || (appliedAvatarGender != avatarGender)) {
            updateAvatar();
            appliedAvatarGender = avatarGender;
            appliedAvatar = avatar;
        }

        // Note that appliedCountry must already be set: loadPreferences assigns it from the same
        // value as countryCode2.
        if (appliedCountry.equalsIgnoreCase(countryCode2) == false) {
            updateFlag();
            appliedCountry = countryCode2;
        }

        if (appliedCountryName.equalsIgnoreCase(countryName) == false) {
            updateSubtitle();
            appliedCountryName = countryName;
        }

        updateAnimations();

        // The camera update takes seconds, hence the division by 1000.
        camera.update(frameDelta / 1000.0f);

        super.onDrawFrame(gl);

        return true;
    }

    @Override
    public void onAdLoaded() {
        // Shows main-menu entry 16 once an ad has loaded.
        mainMenuItems.get(16).setVisible(true);
    }

    public final void updateRetroPreview()
    {
        // cardBack 0..2 each name one preview; for example 1 gives "previews/retroblaprev.png".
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

        AppContext.getAssetLoader().replacePng(
                cardBackPreview.spec.layers.get(0).texture, bn);
    }

    public final void updateAvatar()
    {
        // Same name rule as getAvatarTexture, for example gender 0 and avatar 3 give
        // "avatars/mal3.png".
        String bn = "avatars/";
        if(avatarGender == 0)
            bn = bn + "mal";
        else
            bn = bn + "fem";

        bn = bn + Integer.toString(avatar);
        bn = bn + ".png";

        AppContext.getAssetLoader().replacePng(
                avatarPreview.spec.layers.get(0).texture, bn);
    }

    public final void updateFlag()
    {
        String bn = "flags/";

        // For example "de" gives "flags/de.png", replacing the texture of the profile and pre-game
        // flag.
        bn = bn + countryCode2;
        bn = bn + ".png";

        AppContext.getAssetLoader().replacePng(
                flagImageSprite.spec.layers.get(0).texture, bn);
    }

    public final Texture getArrowSxImage( )
    {
        // These getters load each texture through the asset loader's getTexture.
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

    public final void updateSubtitle()
    {
        // Cuts names longer than 35 characters to 32 plus "..". The same text goes to the profile
        // panel and to the player's country on the pre-game panel.
        if(countryName.length()>35)
            countryName = countryName.substring(0,32) + "..";
        ((TCUIBaseText) aboutButtons.get(4)).setText( countryName );
        ((TCUIBaseText) actionButtons.get(actionButtons.size()-6)).setText( countryName );
    }

    public final void updateTablePreview()
    {
        // tableTheme 0..4 each name one preview, for example 3 gives "previews/redprev.png".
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

        AppContext.getAssetLoader().replacePng(
                tablePreview.spec.layers.get(
                        0).texture,  bn);
    }

    public void layoutTurnCards() {
        // Leaves the pre-game page for the page of the current mode and shuts that mode down, as
        // handleTouchMain does for the back button.
        if (hostMode == true && connectionMode == -1) {
            disableKolyMode();
            tempPosition.x = 225f;
            tempPosition.y = 160f - (cameraHeight / 2f);
            setState(1);
            camera.moveTo(tempPosition);
            return;
        }
        if (guestMode == true && connectionMode == -1) {
            disableOnline();
            tempPosition.x = 225f;
            tempPosition.y = (160f - (cameraHeight / 2f)) + 160f;
            setState(10);
            camera.moveTo(tempPosition);
            return;
        }
        if (connectionMode == 0) {
            tempPosition.x = 225f;
            tempPosition.y = (160f - (cameraHeight / 2f)) - 160f;
            setState(5);
            pauseGame();
            resetWifiState();
        } else if (connectionMode == 1) {
            tempPosition.x = 405f;
            tempPosition.y = 160f - (cameraHeight / 2f);
            setState(6);
            stopDiscovery();
            resetOpponents();
        }
        camera.moveTo(tempPosition);
    }

    public void runTurnAction() {
        // Shuts down the active mode in the same order of checks as sendMessage uses to route:
        // host first, then guest, then Wi-Fi, then Bluetooth.
        if (hostMode == true && connectionMode == -1) {
            disableKolyMode();
        } else if (guestMode == true && connectionMode == -1) {
            disableOnline();
        } else if (connectionMode == 0) {
            pauseGame();
            resetWifiState();
            resetTurnFlags();
        } else if (connectionMode == 1) {
            stopDiscovery();
            resetOpponents();
            resetTurnFlags();
        }
    }

    public void updateLanguageLabel() {
        // Shows the Portuguese or the Italian rules name on mainButtons entry 16.
        TCUIBaseText text = (TCUIBaseText) mainButtons.get(16);
        if (portugueseRules == true) {
            text.setText(AppContext.getActivity().getString(R.string.menu_gr_por));
        } else {
            text.setText(AppContext.getActivity().getString(R.string.menu_gr_ita));
        }
    }

    public void buildAchievementIcons() {
        AssetLoader refLoaderImage = AppContext.getAssetLoader();
        MaterialFactory refMaterialFactory = AppContext.materials();

        // Four icons per row, 225 units apart: icon 5 is at x -1787.5 + 225 = -1562.5 and y 250 +
        // 225 = 475.
        for (int i = 0; i < AchievementManager2.getInstance().size(); i += 1) {
            Texture pImg4 = null;
            if (AchievementManager2.getInstance().get(i).unlocked == true) {
                pImg4 = refLoaderImage.loadTexture("AchLM" + Integer.toString(i), "achieve/" + AchievementManager2.getInstance().get(i).internalName + ".png");
            } else {
                pImg4 = refLoaderImage.loadTexture("AchLM" + Integer.toString(i), "achieve/" + AchievementManager2.getInstance().get(i).internalName + "g.png");
            }
            MaterialSpec _matDef1 = new MaterialSpec(pImg4, 0);
            Material _avatarMaterial1 = refMaterialFactory.createMaterial("AchLMMat" + Integer.toString(i), achievementParent, _matDef1);
            // four icons per row
            Vector2 itemPosition = new Vector2((-1787.5f +  (i%4)*225f), (250f + (225f*(i/4))));
            CardSlot el = AppContext.getUiStage().addImage("achielement", _avatarMaterial1, achievementLayer, itemPosition, new Vector2(200f, 200f));
            achievementIcons.add(el);
        }

        Vector2 textPosition = new Vector2(-1350f, 1270f);
        AppContext.getUiStage().addText("testo", achievementParent, achievementLayer, textPosition, new Vector2(48f, 48f), "justify", "Shonar Bangla",
            AppContext.getActivity().getString(R.string.menu_ach_hint));
    }

    public final void y2Placeholder() {
    }

    public void updateStatsLabels() {
        // Levels 0..4 show that level's single-player arrays. 5 shows the menu_st_multi label with
        // the online counters, and 6 the menu_st_online label with the LAN counters. Every points
        // line adds achievementPoints.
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

            ((TCUIBaseText) statsItems.get(4)).setText(AppContext.getActivity().getString(R.string.menu_st_tgames) + " " + Integer.toString(gameStats.matchesPlayed[difficulty2]));
            ((TCUIBaseText) statsItems.get(5)).setText(AppContext.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.matchesWon[difficulty2]));
            ((TCUIBaseText) statsItems.get(6)).setText(AppContext.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.matchesLost[difficulty2]));

            ((TCUIBaseText) statsItems.get(7)).setText(AppContext.getActivity().getString(R.string.menu_st_tsets) + " " + Integer.toString(gameStats.handsPlayed[difficulty2]));
            ((TCUIBaseText) statsItems.get(8)).setText(AppContext.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.handsWon[difficulty2]));
            ((TCUIBaseText) statsItems.get(9)).setText(AppContext.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.handsLost[difficulty2]));
            ((TCUIBaseText) statsItems.get(10)).setText(AppContext.getActivity().getString(R.string.menu_st_tied) + " " + Integer.toString(gameStats.handsDrawn[difficulty2]));

            ((TCUIBaseText) statsItems.get(11)).setText(AppContext.getActivity().getString(R.string.menu_st_points) + " " + Integer.toString(gameStats.points[difficulty2] + gameStats.achievementPoints));
        } else {
            String netLabel = AppContext.getActivity().getString(R.string.menu_st_online);
            if (difficulty2 == 5) {
                netLabel = AppContext.getActivity().getString(R.string.menu_st_multi);
            }
            ((TCUIBaseText) statsItems.get(2)).setText(netLabel);
            if (difficulty2 == 5) {
                ((TCUIBaseText) statsItems.get(3)).setText("");
                ((TCUIBaseText) statsItems.get(4)).setText(AppContext.getActivity().getString(R.string.menu_st_tgames) + " " + Integer.toString(gameStats.onlineMatches));
                ((TCUIBaseText) statsItems.get(5)).setText(AppContext.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.onlineMatchesWon));
                ((TCUIBaseText) statsItems.get(6)).setText(AppContext.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.onlineMatchesLost));

                ((TCUIBaseText) statsItems.get(7)).setText(AppContext.getActivity().getString(R.string.menu_st_tsets) + " " + Integer.toString(gameStats.onlineHands));
                ((TCUIBaseText) statsItems.get(8)).setText(AppContext.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.onlineHandsWon));
                ((TCUIBaseText) statsItems.get(9)).setText(AppContext.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.onlineHandsLost));
                ((TCUIBaseText) statsItems.get(10)).setText(AppContext.getActivity().getString(R.string.menu_st_tied) + " " + Integer.toString(gameStats.onlineHandsDrawn));

                ((TCUIBaseText) statsItems.get(11)).setText(AppContext.getActivity().getString(R.string.menu_st_points) + " " + Integer.toString(gameStats.onlinePoints + gameStats.achievementPoints));
            } else if (difficulty2 == 6) {
                ((TCUIBaseText) statsItems.get(3)).setText("");
                ((TCUIBaseText) statsItems.get(4)).setText(AppContext.getActivity().getString(R.string.menu_st_tgames) + " " + Integer.toString(gameStats.lanMatches));
                ((TCUIBaseText) statsItems.get(5)).setText(AppContext.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.lanMatchesWon));
                ((TCUIBaseText) statsItems.get(6)).setText(AppContext.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.lanMatchesLost));

                ((TCUIBaseText) statsItems.get(7)).setText(AppContext.getActivity().getString(R.string.menu_st_tsets) + " " + Integer.toString(gameStats.lanHands));
                ((TCUIBaseText) statsItems.get(8)).setText(AppContext.getActivity().getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.lanHandsWon));
                ((TCUIBaseText) statsItems.get(9)).setText(AppContext.getActivity().getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.lanHandsLost));
                ((TCUIBaseText) statsItems.get(10)).setText(AppContext.getActivity().getString(R.string.menu_st_tied) + " " + Integer.toString(gameStats.lanHandsDrawn));

                ((TCUIBaseText) statsItems.get(11)).setText(AppContext.getActivity().getString(R.string.menu_st_points) + " " + Integer.toString(gameStats.lanPoints + gameStats.achievementPoints));
            }
        }
    }

    public void refreshPlayerNames() {
        // Bluetooth texts are copied while page 6 is current or sliding out; each pending string
        // is emptied after use.
        if (focusIndex == 6 || cardIndex == 6) {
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
                if (deviceLabels.get(i).getText().equalsIgnoreCase(deviceNames.get(i)) == false) {
                    deviceLabels.get(i).setText(deviceNames.get(i));
                }
            }
        }
    }

    @Override
    public void onInvitationReceived() {
        // inviteDialogShowing stays true until the player chooses to view, postpones or cancels.
        inviteDialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getActivity());
        builder.setCancelable(true).setMessage(AppContext.getActivity().getString(R.string.gpg_invite))
                .setPositiveButton(AppContext.getActivity().getString(R.string.gpg_invite_see),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                BriscolaMenuScreen.openInvitationInbox(BriscolaMenuScreen.this);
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

	
	// Toggle Bluetooth
	public void toggleBluetooth()
	{
		// If not active yet
		if (!connected)
		{
			// If can enable bluetooth...
			if (AppContext.getNetwork().getBluetooth().enable(backgroundImage2))
			{
				// Enabling and making discoverable mirror the Bluetooth button; stopping clears
				// connected and restores the discover and ready texts.
				bluetoothState = AppContext.getContext().getString(R.string.network_btena);
				
				// If can make discoverable...
				if (AppContext.getNetwork().getBluetooth().makeDiscoverable())
				{
					bluetoothState = AppContext.getContext().getString(R.string.network_btvisi);
					
					// Start making visible
					AppContext.getNetwork().getBluetooth().startService(BriscolaBTService.class);
					btVisible = true;
				}
			}
		}
		else
		{
			// Stop bluetooth
			AppContext.getNetwork().getBluetooth().stop();
			connected = false;
			bluetoothLabel = AppContext.getContext().getString(R.string.network_discover);
			bluetoothState = AppContext.getContext().getString(R.string.network_ready);
		}
	}
	
	// Carica i valori nelle preference
	public void loadPreferences(SharedPreferences page)
	{
		// Every applied* copy is set to the loaded value so the next frame does not reload
		// textures that already match.
		adsCount            = page.getInt("briscolaads", 0);
		cardType            = page.getInt("cardtype", 0);
		appliedCardType = cardType;
		cardBack            = page.getInt("cardback", 1);
		appliedCardBack             = cardBack;

		tableTheme          = page.getInt("table", 0);
		appliedTableTheme   = tableTheme;
		portugueseRules     = page.getBoolean("portuguese", false);
		gamesToWin          = page.getInt("gamestowin", 3);
		difficulty          = page.getInt("difficulty", 1);
		connectionMode      = page.getInt("loc_multi", -1);
		guestMode           = page.getBoolean("onlgame", false);
		hostMode            = page.getBoolean("kolygame", false);
		avatarGender        = page.getInt("pl_gender", 0);
		appliedAvatarGender       = avatarGender;
		avatar              = page.getInt("pl_avatar", 0);
		appliedAvatar          = avatar;
		countryCode2        = page.getString("pl_flag", "us");
		appliedCountry      = countryCode2;
		
		// Prendi il nome in base alla lingua
		if (Briscola.isItalian)
			playerName = page.getString("pl_name", "Anonimo");
		else
			playerName = page.getString("pl_name", "Anonymous");
			
		musicOn             = page.getBoolean("music", true);
		sfxOn               = page.getBoolean("sfx", true);
	}
	
	// Aggiunge il dispositivo alla lista
	@Override
	public void onPairedDevice(DeviceInfo di)
	{
		// Solo se c'e' ancora posto nella lista
		if (entryCount < 8)
		{
			// Set the information
			String name   = playerNames.get(entryCount);
			String avatar = avatarNames.get(entryCount);
			// A device without a name is listed by its address, and a missing address is stored as
			// an empty string.
			name = di.name;
			if (name == null)
				name = di.address;
			avatar = di.address;
			if (avatar == null)
				avatar = "";
			playerNames.set(entryCount, name);
			avatarNames.set(entryCount, avatar);
			entryCount ++;
		}
	}
	
	// Open the other games page
	public void openMoreGames()
	{
		// Opens the other-games activity directly.
		Intent intent = new Intent(AppContext.getContext(), MoreGames.class);
		((Activity)AppContext.getContext()).startActivity(intent);
	}
	
	// Activate only the first button
	public void selectFirstButton()
	{
		// Only the main page's group is made active; every other page group is made inactive.
		ButtonGroup first = buttonList.get(0);
		first.setActive(true);
		for (int i = 1; i < buttonList.size(); i ++)
			buttonList.get(i).setActive(false);
		highlightHeld = false;
	}
	
	// Aggiunge il dispositivo alla lista
	@Override
	public void onDeviceDiscovered(DeviceInfo di)
	{
		// Solo se c'e' ancora posto nella lista
		if (entryCount < 8)
		{
			// Same steps and limits as onPairedDevice.
			String name   = playerNames.get(entryCount);
			String avatar = avatarNames.get(entryCount);
			name = di.name;
			if (name == null)
				name = di.address;
			avatar = di.address;
			if (avatar == null)
				avatar = "";
			playerNames.set(entryCount, name);
			avatarNames.set(entryCount, avatar);
			entryCount ++;
		}
	}
	
	// Layout the main menu
	public void layoutMainMenu()
	{
		// Moves to the multiplayer page at (225, 80) and highlights its main-menu button.
		tempPosition.x = 225.0f;
		tempPosition.y = (160.0f) - (cameraHeight / 2.0f);
		camera.moveTo(tempPosition);
		setState(1);
		activeImage    = (TCUIImageRel)mainMenuItems.get(3);
		activeImage.setMaterial(buttonHighlightMat);		
	}
	
	// Reset the turn flags
	public void resetTurnFlags()
	{
		// Clears every handshake, seed and READY^ flag, so a new connection starts the OK^
		// exchange from the beginning.
		hostCheckPending   = false;	
		hasProfile  = false;
		startDecided = false;
		seedPending        = false;
		localSeed = -1;
		remoteSeed     = -1;
		firstPlayer    = -1;
		dealing        = false;
		animating      = false;
		profileReceived = false;
	}
	
	// Handle an incoming message
	@Override
	public void onOpponentMove(String title)
	{
		// Same message handling as onNetworkMessage, with the text kept in lastMessage until it
		// has been handled.
		lastMessage = title;
		if (lastMessage.contains("OK^"))
		{
			fadingOut = true;
			// Se non ho ancora parsato il profilo
			if (!hasProfile)
			{
				// Rispondo al profilo e aspetto il prossimo messaggio
				sendMessage("OK^1");
				messageTimer = 0;
				
				// Ho parsato il profilo
				hasProfile  = true;
				lastMessage = "";
			}
			
			lastMessage = "";			
		}
		else if (lastMessage.equalsIgnoreCase("READY^"))
		{
			animating = true;
			fadingOut = true;
			lastMessage = "";
		}
		else if (lastMessage.contains("SERV^"))
		{
			fadingOut = true;
			remoteSeed = Integer.valueOf(lastMessage.replace("SERV^", ""));
			lastMessage = "";
		}
		else if (!lastMessage.contains("REMATCH^") &&
				 !lastMessage.contains("EXIT^")    &&
				 !lastMessage.contains("LEAVE^"))
		{
			parseOpponentInfo(lastMessage);
			lastMessage = "";
		}
	}
	
	// Show the achievement details
	public void showAchievement(int index)
	{
		// Open dialog
		AchievementDialog alert = new AchievementDialog(AppContext.getContext());
		// The dialog shows achievement index, and its dismiss listener lets the grid accept taps
		// again.
		alert.setAchievementId(index);
		
		// Set texts
		alert.setTitle(AppContext.getContext().getString(R.string.achie_detail));
		alert.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface di)
			{
				achievementDialogOpen = false;
			}			
		});
		
		// Show dialog
		alert.show();
	}
	
	// Reset the Bluetooth information
	public void resetOpponents()
	{
		// Ends Bluetooth state: all eight slots are blanked and the button returns to its enable
		// text.
		connected     = false;
		btVisible      = false;
		entryCount      = 0;
		
		// clear the names
		for (int i = 0; i < 8; i ++)
		{
			String id = playerNames.get(i);
			playerNames.set(i, "-----");
			id = avatarNames.get(i);
			avatarNames.set(i, "");
		}
		
		bluetoothLabel = AppContext.getContext().getString(R.string.network_enable);
		bluetoothState = AppContext.getContext().getString(R.string.network_btbegin);
	}
	
	// Back to the main menu
	@Override
	public void onTurnStart()
	{
		// Input is reset and Play Games signed out, then the camera goes to the multiplayer page
		// with the sign-out entry highlighted.
		inputHandler.reset();
		
		resetMenuState();
		
		tempPosition.x = 225.0f;
		tempPosition.y = (160.0f) - (cameraHeight / 2.0f);
		camera.moveTo(tempPosition);				

		// Set status
		setState(1);
		activeImage = (TCUIImageRel)bottomSlots.get(4);
		activeImage.setMaterial(buttonHighlightMat);
	}
	
	// Show the Kolyshare exit dialog
	public void showExitDialog()
	{
		// Mark box as open
		dialogOpen2 = true;
		
		// Prepare the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getContext());
		// The listener is paused while this dialog is open. OK and cancel both resume it, and
		// cancel also forgets the dialog so startKolyGame does not dismiss it again.
		builder.setCancelable(true).setMessage(AppContext.getContext().getString(R.string.koly_message))
		.setPositiveButton(AppContext.getContext().getString(R.string.koly_exit),
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialogOpen2 = false;
				listener.resume();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				dialogOpen2 = false;
				BriscolaMenuScreen.this.dialog = null;
				listener.resume();
			}
		});
		dialog = builder.create();
		dialog.show();
		
		// Stop listening
		listener.pause();
	}
	
	// Reset the wifi information
	public void resetWifiState()
	{
		// Clears the Wi-Fi flags, restores the button and status texts and blanks the eight device
		// names.
		wifiScanRequested = false;
		wifiConnected     = false;
		wifiEnabled       = false;
		wifiEnableText = AppContext.getContext().getString(R.string.network_enable);
		networkText      = AppContext.getContext().getString(R.string.network_wifibegin);
				
		// wifiDeviceNames must hold at least 8 entries.
		for (int i = 0; i < 8; i ++)
		{
			String id = wifiDeviceNames.get(i);
			wifiDeviceNames.set(i, "-----");
		}
	}
	
	// Handle an incoming message
	@Override
	public void onError(String title)
	{
		// Same message handling as onNetworkMessage, buffered in lastGame.
		lastGame = title;
		if (lastGame.contains("OK^"))
		{
			fadingOut = true;
			
			// Se non ho ancora parsato il profilo
			if (!hasProfile)
			{
				// Rispondo al profilo e aspetto il prossimo messaggio
				sendMessage("OK^1");
				messageTimer = 0;
				
				// Ho parsato il profilo
				hasProfile  = true;
				lastGame = "";
			}
			
			lastGame = "";			
		}
		else if (lastGame.equalsIgnoreCase("READY^"))
		{
			animating = true;
			fadingOut = true;
			lastGame = "";
		}
		else if (lastGame.contains("SERV^"))
		{
			fadingOut = true;
			remoteSeed = Integer.valueOf(lastGame.replace("SERV^", ""));
			lastGame = "";
		}
		else if (!lastGame.contains("REMATCH^") &&
				 !lastGame.contains("EXIT^")    &&
				 !lastGame.contains("LEAVE^"))
		{
			parseOpponentInfo(lastGame);
			lastGame = "";
		}
	}
	
	// Show dialog for the Modiano homepage
	public void showModianoLink()
	{
		// OK opens the site with an ACTION_VIEW intent. Every way of closing the dialog clears
		// dialogOpen2.
		dialogOpen2 = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getContext());
		builder.setCancelable(true).setMessage(AppContext.getContext().getString(R.string.link_modiano))
		.setPositiveButton(AppContext.getContext().getString(R.string.generic_ok),
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Don't open again
				dialogOpen2 = false;
				
				// Open url
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData
				(
					Uri.parse("http://www.modiano.it")
				);
				getMainView(BriscolaMenuScreen.this).getContext().startActivity(intent);
			}
		})
		.setNegativeButton(AppContext.getContext().getString(R.string.generic_cancel),
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				
				// Don't open again for now
				dialogOpen2 = false;
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				// Don't open again for now
				dialogOpen2 = false;
			}
		});

		builder.create().show();
	}
	
	// Load the unknown avatar image
	public void loadAvatarImage()
	{
		// Puts the "unknown" avatar back into the pre-game opponent slot.
		AppContext.assets().replacePng(avatarAtlas.data.layers.get(0).texture, "avatars/ava_unk.png");
	}

	// Do nothing
	@Override
	public void onReset()
	{
	}
	
	// Show dialog for the Scopa store page
	public void showRateDialog()
	{
		// OK opens the store page through a market: link; if no app can open it, the exception is
		// caught and nothing happens.
		dialogOpen2 = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getContext());
		builder.setCancelable(true).setMessage(AppContext.getContext().getString(R.string.link_sweep))
		.setPositiveButton(AppContext.getContext().getString(R.string.generic_ok),
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Don't open again
				dialogOpen2 = false;
				
				// Open url
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game.scopa"));
					getMainView(BriscolaMenuScreen.this).getContext().startActivity(intent);
				}
				catch (Exception ex)
				{
				}
			}
		})
		.setNegativeButton(AppContext.getContext().getString(R.string.generic_cancel),
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				
				// Don't open again for now
				dialogOpen2 = false;
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				// Don't open again for now
				dialogOpen2 = false;
			}
		});

		builder.create().show();
	}
	
	// Reset opponent information
	public void resetOpponentInfo()
	{
		// Puts the opponent's profile back to unknown and shows "?????" as both name and country.
		opponentCountry = "flag_unk";
		opponentName    = "?????";
		opponentAvatar  = 0;
		opponentRules   = -1;
		opponentGender  = 0;
		((TCUIBaseText)actionButtons.get(actionButtons.size() - 3)).setText(opponentName);
		((TCUIBaseText)actionButtons.get(actionButtons.size() - 5)).setText(opponentName);
		loadFlagTexture(opponentCountry);
		loadAvatarImage();
	}
	
	// Stop Bluetooth
	public void stopDiscovery()
	{
		// Does nothing when no Bluetooth module exists.
		if (AppContext.getNetwork().getBluetooth() == null)
			return;
		AppContext.getNetwork().getBluetooth().stop();
	}
	
	// Send message to opponent
	public final void sendMessage(String title)
	{
		// Se e' in modalita' kolyshare
		if (hostMode && (connectionMode == -1))
			notifyListener(title);
		else if (guestMode && (connectionMode == -1))
			onNotice(title);
		else if (connectionMode == 0)
			AppContext.getNetwork().getWifi().send(title);
		else if (connectionMode == 1)
			AppContext.getNetwork().getBluetooth().send(title);			
	}
	
	// Disable online play
	public final void disableOnline()
	{
		// Only clears the guest flag; the caller resets the turn flags.
		guestMode = false;
	}
	
	// Update Google Play labels
	public final void updateGooglePlayLabels()
	{		
		// Sets and redraws the five Play Games texts at entries 1, 3, 5, 8 and 10.
		TCUIBaseText item2 = (TCUIBaseText)bottomSlots.get(1);
		item2.setText(AppContext.getContext().getString(R.string.menu_gp_lead));
			item2.refresh(AppContext);
		
		item2 = (TCUIBaseText)bottomSlots.get(3);
		item2.setText(AppContext.getContext().getString(R.string.menu_gp_achis));
			item2.refresh(AppContext);
		
		item2 = (TCUIBaseText)bottomSlots.get(5);
		item2.setText(AppContext.getContext().getString(R.string.menu_gp_leave));
			item2.refresh(AppContext);

		item2 = (TCUIBaseText)bottomSlots.get(8);
		item2.setText(AppContext.getContext().getString(R.string.menu_gp_quick));
			item2.refresh(AppContext);

		item2 = (TCUIBaseText)bottomSlots.get(10);
		item2.setText(AppContext.getContext().getString(R.string.menu_gp_friend));
			item2.refresh(AppContext);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	// Disable Kolyshare mode
	public final void disableKolyMode()
	{
		// Host mode ends and the paused listener resumes.
		hostMode = false;
		listener.resume();
	}

	// Update text for main menu
	public final void updateMainMenuLabels()
	{
		// Sets and redraws the main-menu texts at entries 2, 4, 6, 8, 10 and 13.
		TCUIBaseText item = (TCUIBaseText)mainMenuItems.get(2);
		item.setText(AppContext.getContext().getString(R.string.menu_single));
			item.refresh(AppContext);

		item = (TCUIBaseText)mainMenuItems.get(4);
		item.setText(AppContext.getContext().getString(R.string.menu_multi));
			item.refresh(AppContext);

		item = (TCUIBaseText)mainMenuItems.get(6);
		item.setText(AppContext.getContext().getString(R.string.menu_pro));
			item.refresh(AppContext);

		item = (TCUIBaseText)mainMenuItems.get(8);
		item.setText(AppContext.getContext().getString(R.string.menu_set));
			item.refresh(AppContext);

		item = (TCUIBaseText)mainMenuItems.get(10);
		item.setText(AppContext.getContext().getString(R.string.menu_tut));
			item.refresh(AppContext);
			
		item = (TCUIBaseText)mainMenuItems.get(13);
		item.setText(AppContext.getContext().getString(R.string.more_apps));
			item.refresh(AppContext);
	}
	
	@Override
	public void onPause()
	{
		// Pausing the activity ends any pre-game connection, as onStop and onClose do.
		super.onPause();
		
		// Se stavo giocando...
		if (focusIndex == 9)
			layoutTurnCards();
			
		// Reset the turn flags
		resetTurnFlags();
	}
	
	// Stop the Wifi services
	public void pauseGame()
	{
		// Both Wi-Fi parts must exist; otherwise nothing is stopped.
		if (AppContext.getNetwork().getWifi() == null)
			return;
		if (AppContext.getNetwork().getWifiDiscovery() == null)
			return;
		AppContext.getNetwork().getWifi().stop();
		AppContext.getNetwork().getWifiDiscovery().stop();
	}
	
	// Estrai le informazioni dell'avversario
	public void parseOpponentInfo(String input)
	{
		int num = 0;
		
		// Break input into components
		String[] items = input.split("%");
		
		// Fields are split on "%", so a name containing "%" changes the count and the message is
		// ignored. Example: "abc%it%3%2" gives name "abc", country "it", opponentGender 3, opponentAvatar 2 and
		// opponentRules 0. Any other field count changes nothing, profileReceived included.
		if (items.length == 4)
		{
			opponentName  = items[0];
			opponentCountry = items[1];
			// The name and country are already set when these fields are parsed, so a non-numeric
			// field throws NumberFormatException after those two have changed.
			num           = Integer.valueOf(items[2]);
			opponentAvatar = Integer.valueOf(items[3]);
			opponentGender = num;
			opponentRules = 0;
			profileReceived = true;
		}
		else if (items.length == 5)
		{
			// The fifth field is the rules flag: "abc%it%3%2%5" gives opponentRules 5.
			opponentName  = items[0];
			opponentCountry = items[1];
			num           = Integer.valueOf(items[2]);
			int row       = Integer.valueOf(items[3]);
			
			// Parse
			int index     = Integer.valueOf(items[4]);
			opponentAvatar = row;
			opponentGender = num;
			opponentRules = index;
			profileReceived = true;
		}
	}
	
	@Override
	public void onStop()
	{
		// Stopping the activity ends any pre-game connection the same way.
		super.onStop();

		// Se stavo giocando...
		if (focusIndex == 9)
			layoutTurnCards();
			
		// Reset the turn flags
		resetTurnFlags();
	}
	
	// Send the menu screen view
	public void sendMenuScreenView()
	{
		// Records a "menu" screen view in a new analytics session and dispatches it.
		Tracker tracker = ((BriscolaApp)((Activity)AppContext.getContext()).getApplication()).getTracker(BriscolaApp.TrackerKey.APP_TRACKER);		
		tracker.setScreenName("menu");
		tracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
		GoogleAnalytics.getInstance((BriscolaApp)((Activity)AppContext.getContext()).getApplication()).dispatchLocalHits();			
	}
	
	// Update text for multiplayer menu
	public final void updateMultiplayerLabels()
	{
		// Sets and redraws the multiplayer texts at entries 1, 3, 5 and 7.
		TCUIBaseText item2 = (TCUIBaseText)multiplayerItems.get(1);
		item2.setText(AppContext.getContext().getString(R.string.menu_m_gp));
			item2.refresh(AppContext);
		item2 = (TCUIBaseText)multiplayerItems.get(3);
		item2.setText(AppContext.getContext().getString(R.string.menu_m_bt));
			item2.refresh(AppContext);
		item2 = (TCUIBaseText)multiplayerItems.get(5);
		item2.setText(AppContext.getContext().getString(R.string.menu_m_wifi));
			item2.refresh(AppContext);
		item2 = (TCUIBaseText)multiplayerItems.get(7);
		item2.setText(AppContext.getContext().getString(R.string.menu_m_online));
			item2.refresh(AppContext);
	}
	
	// Handle an incoming message
	@Override
	public void onTitle(String title)
	{
		// Same message handling as onNetworkMessage, after BaseScreen's own handling, buffered in
		// lastTitle.
		super.onTitle(title);
		
		lastTitle = title;
		if (lastTitle.contains("OK^"))
		{
			fadingOut = true;
			
			// Se non ho ancora parsato il profilo
			if (!hasProfile)
			{
				// Rispondo al profilo e aspetto il prossimo messaggio
				sendMessage("OK^1");
				messageTimer = 0;
				
				// Ho parsato il profilo
				hasProfile  = true;
				lastTitle = "";
			}
			
			lastTitle = "";			
		}
		else if (lastTitle.equalsIgnoreCase("READY^"))
		{
			animating = true;
			fadingOut = true;
			lastTitle = "";
		}
		else if (lastTitle.contains("SERV^"))
		{
			fadingOut = true;
			remoteSeed = Integer.valueOf(lastTitle.replace("SERV^", ""));
			lastTitle = "";
		}
		else if (!lastTitle.contains("REMATCH^") &&
				 !lastTitle.contains("EXIT^")    &&
				 !lastTitle.contains("LEAVE^"))
		{
			parseOpponentInfo(lastTitle);
			lastTitle = "";
		}
	}
	
	// Send an empty screen view
	public void sendScreenViewReset()
	{
		// Clears the analytics screen name when the game scene takes over.
		Tracker tracker = ((BriscolaApp)((Activity)AppContext.getContext()).getApplication()).getTracker(BriscolaApp.TrackerKey.APP_TRACKER);		
		tracker.setScreenName(null);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		GoogleAnalytics.getInstance((BriscolaApp)((Activity)AppContext.getContext()).getApplication()).dispatchLocalHits();			
	}
	
	// Save the current state
	public void setState(int index)
	{
		// Example: on page 0, setState(3) gives cardIndex 0 and focusIndex 3, so the main page
		// stays enabled while the camera slides.
		cardIndex = focusIndex;
		focusIndex = index;
	}
	
	@Override
	public void onDismiss2()
	{
		// Labels are refreshed after the base class handles the dismissal.
		super.onDismiss2();
		refreshLabels();
	}
	
	// Truncate the incoming string to 25 characters
	public String truncateName(String name)
	{
		// Cuts names to 25 characters; "Ann" stays "Ann". A null name throws NullPointerException.
		return name.substring(0, Math.min(name.length(), 25));
	}
	
	// Update text for Profile menu
	public final void updateProfileLabels()
	{
		// Sets and redraws the profile tab texts at entries 2, 4 and 6.
		TCUIBaseText item = (TCUIBaseText)profileItems.get(2);
		item.setText(AppContext.getContext().getString(R.string.menu_pr_usr));
			item.refresh(AppContext);

		item = (TCUIBaseText)profileItems.get(4);
		item.setText(AppContext.getContext().getString(R.string.menu_pr_stats));
			item.refresh(AppContext);

		item = (TCUIBaseText)profileItems.get(6);
		item.setText(AppContext.getContext().getString(R.string.menu_pr_goals));
			item.refresh(AppContext);
	}
	
	@Override
	public void onShowComplete()
	{
		// The listener resumes first, then any pre-game connection ends.
		super.onShowComplete();

		// Resume listening
		listener.resume();

		// Se stavo giocando...
		if (focusIndex == 9)
			layoutTurnCards();
			
		// Reset the turn flags
		resetTurnFlags();
	}
	
	// Convert a touch position to a cell index
	public int touchToIndex(Vector2 pos)
	{
		// Avatar grid: cells 8.75 wide and 14 high, 8 per row, rows counted down from y 56. (20,
		// 30) gives 2 + 1 * 8 = 10. A local x of -1 gives -1.
		if (pos.x == -1)
			return -1;
		return (int)(pos.x / 8.75f) + ((int)((56.0f - pos.y) / 14.0f)) * 8;
	}
	
	// Update text for Settings menu
	public final void updateSettingsLabels()
	{
		// Sets and redraws the settings texts at entries 1, 3, 5 and 7.
		TCUIBaseText item = (TCUIBaseText)settingsItems.get(1);
		item.setText(AppContext.getContext().getString(R.string.menu_s_game));
			item.refresh(AppContext);

		item = (TCUIBaseText)settingsItems.get(3);
		item.setText(AppContext.getContext().getString(R.string.menu_s_audio));
			item.refresh(AppContext);

		item = (TCUIBaseText)settingsItems.get(5);
		item.setText(AppContext.getContext().getString(R.string.menu_s_sfx));
			item.refresh(AppContext);

		item = (TCUIBaseText)settingsItems.get(7);
		item.setText(AppContext.getContext().getString(R.string.menu_s_about));
			item.refresh(AppContext);
	}
	
	@Override
	public void onClose()
	{
		// Se stavo giocando...
		if (focusIndex == 9)
			layoutTurnCards();
			
		// Reset the turn flags
		resetTurnFlags();
	}
	
	// Convert a touch position to a cell index
	public int touchToIndexAlt(Vector2 pos)
	{
		if (pos.x == -1)
			return -1;
		// Country grid: square 8.125 cells, 8 per row, rows counted down from y 65. (17, 40) gives
		// 2 + 3 * 8 = 26. A local x of -1 gives -1.
		return (int)(pos.x / 8.125f) + ((int)((65.0f - pos.y) / 8.125f)) * 8;
	}


    public void populate()
    {
// Label of the selected level
        difficulty2 = difficulty1;
        // The starting level picks the level name the same way updateStatsLabels does; values
        // above 4 keep menu_gl_nb.
        String from = (AppContext.getContext()).getString(R.string.menu_gl_nb);
        if (difficulty2 == 1) from = (AppContext.getContext()).getString(R.string.menu_gl_ea);
        if (difficulty2 == 2) from = (AppContext.getContext()).getString(R.string.menu_gl_me);
        if (difficulty2 == 3) from = (AppContext.getContext()).getString(R.string.menu_gl_hd);
        if (difficulty2 == 4) from = (AppContext.getContext()).getString(R.string.menu_gl_ch);

// Level arrows and statistics
        buttons.add(AppContext.getUiStage().addImage(
                "arrowsxst", arrowLeftMat,
                group,
                new Vector2(-1775f, +1150f),
                new Vector2(100f, 100f)
        ));
        // The arrows become buttons entries 0 and 1, which handleTouchProfile reads as
        // avatarButtons 0 and 1.
        buttons.add(AppContext.getUiStage().addImage(
                "arrowdxst", arrowRightMat,
                group,
                new Vector2(-1025f, +1150f),
                new Vector2(100f, 100f)
        ));

        buttons.add(AppContext.getUiStage().addText(
                "testo",
                gameParent,
                group,
                new Vector2(-1350f, +175f),
                new Vector2(96f, 96f),
                "justify",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_single)
        ));
        ((TCUIBaseText)buttons.get(buttons.size() - 1)).setColor(1f, 0.5f, 0.5f);

        buttons.add(AppContext.getUiStage().addText(
                "testo1",
                achievementParent,
                group,
                new Vector2(-1350f, +290f),
                new Vector2(84f, 84f),
                "justify",
                "Shonar Bangla",
                from
        ));
        buttons.add(AppContext.getUiStage().addText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +500f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_tgames) + " " + Integer.toString(gameStats.matchesPlayed[difficulty2])
        ));
        buttons.add(AppContext.getUiStage().addText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +590f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.matchesWon[difficulty2])
        ));
        buttons.add(AppContext.getUiStage().addText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +680f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.matchesLost[difficulty2])
        ));
        buttons.add(AppContext.getUiStage().addText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +790f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_tsets) + " " + Integer.toString(gameStats.handsPlayed[difficulty2])
        ));
        buttons.add(AppContext.getUiStage().addText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +880f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.handsWon[difficulty2])
        ));
        buttons.add(AppContext.getUiStage().addText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +970f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.handsLost[difficulty2])
        ));
        buttons.add(AppContext.getUiStage().addText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +1060f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_tied) + " " + Integer.toString(gameStats.handsDrawn[difficulty2])
        ));
        // Added last, so points is entry 11 even though it is drawn at y 385, between the level
        // and the game counts.
        buttons.add(AppContext.getUiStage().addText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +385f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_points) + " " + Integer.toString(gameStats.points[difficulty2] + gameStats.achievementPoints)
        ));
    }

    public void reset()
    {
    }

	// Fills the statistics tab's list (avatarButtons) before isReady registers its texts.
	public void setupProfileLists()
	{
		buttons = avatarButtons;
		gameParent = dialogHost;
		difficulty1 = difficulty;
		populate();
	}
	/**
	 * The achievement tab is built by buildAchievementIcons, so this only calls reset.
	 */
	public void setupAchievementLists() { reset(); }

	// Sets the texts of the main, multiplayer, settings, profile, Google Play and single-player pages.
	public void setupLocale()
	{
		// Texts that need only string resources, set before loadPreferences so they do not depend
		// on saved settings.
		updateMainMenuLabels(); updateMultiplayerLabels(); updateSettingsLabels();
		updateProfileLabels(); updateGooglePlayLabels(); updateSinglePlayerLabel();
	}

	// Opens the Play Games invitation inbox; its result (16007) lowers the invitation counter.
	public static void openInvitationInbox(BriscolaMenuScreen screen)
	{
		screen.engine.getContext().startActivityForResult(Games.Invitations.getInvitationInboxIntent(screen.gamesHelper.getApiClient()), 16007);
	}

	/**
	 * Hands the engine to the service check in onRestart.
	 */
	public GameEngine getHost() { return engine; }

	public void loadProfileAssets()
	{
		// The profile frame and arrows load on first use, in getFrameProfileImage, getArrowSxImage and getArrowDxImage.
	}

	public void loadFlagMaterials()
	{
		// The own flag loads in getFlagTexture once loadPreferences has set countryCode2, the opponent's in getFlagUnknownTexture.
	}

	public void loadPolaroidMaterials()
	{
		// The polaroid loads on first use, in getPolarTexture.
	}

	public void loadAvatarMaterials()
	{
		// The own avatar loads in getAvatarTexture once loadPreferences has set it, the opponent's in getAvatarUnknownTexture.
	}

	public void loadFlagSelectionMaterials()
	{
		// The country pages and avatar sets load on first use, in getAllZeroImage and getAllMalImage.
	}

	public void buildAchievementLabels()
	{
		// The tab's hint text is added by buildAchievementIcons; wifiDeviceLabels are the lobby's, built by createLobbyWidgets.
	}

	public void clearTransientState()
	{
		// onRestart, which runs before this frame, already cleared the leave, handshake and connection flags.
	}

	public void updateAnimations()
	{
		// The camera moves in camera.update below, and the tab highlight follows it in updateTabHighlight.
	}

	// Play Games signed out from its own screens: the same as the sign-out button.
	public void resetMenuState()
	{
		gamesHelper.signOut();
		disableAutoLogin();
	}
}
