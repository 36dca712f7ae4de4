package net.garvilia.game.briscola;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;

import app.account.AchievementManager;
import app.account.AchievementManager2;
import app.account.BaseScreen;
import app.account.PlayerStats;
import app.account.TurnState;

import achievement.BaseAchievement;

import ads.AdsController;
import assets.AssetLoader;
import assets.MaterialSpec;
import assets.Texture;
import cards.CardSlot;
import graphics.Material;
import stage.MenuStage;
import ui.ButtonGroup;
import view.Camera;
import viewport.GameViewport;
import widgets.AvatarWidget;
import widgets.BlinkerGroup;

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

/**
 * Menu screen for briscola: keeps the game, player, multiplayer and sound settings, stores them in
 * shared preferences, drives the Bluetooth lobby labels and pushes local achievement progress to
 * Play Games.
 */
public class BriscolaMenuScreen extends BaseScreen
{
	/**
	 * One second.
	 */
	public static final int TIMEOUT_MS = 1000;
	/**
	 * Request codes 16006 to 16010; any handler matching on them needs every code to stay
	 * distinct.
	 */
	public static final int RC_BT_ENABLE = 16006;
	public static final int RC_BT_DISCOVER = 16007;
	public static final int RC_BT_CONNECT = 16008;
	public static final int RC_LOCATION = 16009;
	public static final int RC_PERMISSION = 16010;

	public float offsetX;
	public float offsetY;

	//Multiplayer profile
	public String multiCountryCode;
	public int multiAvatar;
	public int multiRules;
	public int multiGender;
	public String multiName;

	public GameViewport mainCamera = null;
	public GameViewport boardLayer = null;
	public MenuStage achievementParent = null;
	public MenuStage dialogHost = null;
	public AlertDialog dialog = null;
	public int menuPage = 0;
	public int currentScreen = 0;
	public int focusIndex = 0;
	public int cardIndex = -1;

	public int tableTheme = 0;
	public int tableChoice = 0;
	public int cardBack = 0;
	public int cardBackChoice = 0;
	public int gamesToWin = 3;
	public int difficulty = 0;
	public int connectionMode = -1;
	public int fontindex = 0;
	public boolean portugueseGams = false;

	public int exitPending = 0;
	public int avatarGender = 0;
	public int avatar = 0;

	public String countryCode = null;
	public String countryName = null;
	public String playerName = null;

	public int avatarGender2 = 0;
	public int flagIndex = 0;
	public String appliedCountry = null;
	public String appliedName = null;
	public boolean musicOn = true;
	public boolean sfxOn = true;
	public int adsCount = 0;

	public ArrayList<String> playerNames = null;
	public ArrayList<String> avatarNames = null;

	public ArrayList<TCUIBaseText> deviceLabels = null;
	public TCUIBaseText btBeginLabel = null;

	public TCUIBaseText hintLabel = null;
	public String statusMessage = "";

	public Material btButtonMat = null;
	public TCUIImageRel btButton = null;
	public BlinkerGroup blinker = null;

	public boolean connected = false;
	public boolean btVisible = false;

	public int entryCount = 0;

	public TCUIImageRel selectionMarker = null;

	public Material lobbyButtonMat = null;
	public TCUIImageRel backButton = null;
	public TCUIBaseText playerNameLabel = null;
	public TCUIBaseText infoText = null;
	public String bluetoothAddress = "";
	public ArrayList<String> achievementNames = null;
	public ArrayList<TCUIBaseText> achievementLabels = null;
	public AvatarWidget avatarWidget = null;

	public boolean loggedIn = false;
	public boolean musicLoaded = false;
	public boolean networkReady = false;
	public boolean adsShown = false;

	public ButtonGroup backdrop = null;
	public boolean connectionLost = false;

	public boolean hostCheckPending = false;
	public boolean hasProfile = false;
	public boolean hostPending = false;
	public boolean joinPending = false;

	public int localCardIndex = -1;
	public int myChoice = -1;
	public int lastSelected = -1;

	public boolean dealing = false;
	public boolean animating = false;
	public boolean waitingTurn = false;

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
	public Material genderIconTexture = null;
	public Material backgroundTexture = null;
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

	public TCUIImageRel activeImage = null;

	public boolean fadingOut = false;

	public String clickLabel = "Click";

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
	public boolean achievementsLoaded = false;

	//Game Play services stuff: pushes the local achievement progress to the remote achievements
	public ResultCallback<Achievements.LoadAchievementsResult> achievementsCallback = new ResultCallback<Achievements.LoadAchievementsResult>() {
		@Override
		public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
			// Any status other than STATUS_OK skips the sync entirely; nothing local is changed
			// either way.
			if (loadAchievementsResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				AchievementManager achievementStorage = AchievementManager2.get();
				AchievementBuffer buffer1 = loadAchievementsResult.getAchievements();

				//Al termine remoto, aggiorna
				for (int i = 0; i < buffer1.getCount(); i++) {
					Achievement ach1 = buffer1.get(i);
					for (int ii = 0; ii < achievementStorage.size(); ii++) {
						BaseAchievement ach2 = achievementStorage.get(ii);

						//ACHIEVEMENT MANAGEMENT
						if (ach2.id.equalsIgnoreCase(ach1.getAchievementId())) {
							// Remote and local entries are paired by id, ignoring case, so each
							// remote achievement is checked against every local one.
							int val = ach2.getStepsRemaining(ach1);
							// Zero or negative remaining steps means the remote side is already up
							// to date, so no call is made.
							if (val > 0) {
								if (ach1.getType() == Achievement.TYPE_STANDARD) {
									// Each remote call is wrapped separately so one failure does
									// not stop the remaining achievements from syncing.
									try {
										Games.Achievements.unlock(BriscolaMenuScreen.this.gameHelper.getApiClient(), ach2.id);
									} catch (Exception e) {
									}
								}

								if (ach1.getType() == Achievement.TYPE_INCREMENTAL) {
									try {
										// Incremental achievements are advanced by the whole local
										// difference in one call.
										Games.Achievements.increment(BriscolaMenuScreen.this.gameHelper.getApiClient(), ach2.id, val);
									} catch (Exception e) {
									}
								}
							}
						}
					}
				}
			}
		}
	};

	//UI Elements
	public String connectionStatus = "";
	public String bluetoothLabel = "";
	public String wifiEnableText = "";
	public String bluetoothState = "";
	public String networkText = "";

	public boolean hostMode = false;
	public boolean guestMode = false;
	public boolean chatEnabled = false;
	public boolean dialogShown = false;

	public Camera camera = null;
	public float slideOffset = 0.0f;
	public boolean exitRequested2 = false;
	public float waitTimer = 0.0f;
	public float cameraHeight = 160;

	public Vector2 tempPosition;
	public TurnState turnState;

	public BriscolaMenuScreen()
	{
		mainCamera = new GameViewport(90, 160);
		// (45, 80) is the centre of the 90 x 160 view.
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
		mainCamera.setActive(true);
		boardLayer.setActive(true);

		achievementLabels = new ArrayList<TCUIBaseText>();
		achievementNames = new ArrayList<String>();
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

		// Only these ten groups go into buttonList; aboutTab, group and achievementLayer are left
		// out.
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

		// The achievements callback reads AchievementManager2.get(), so the manager is initialised
		// when the screen is built.
		AchievementManager2.init();
	}

	public void flushConnectionStatus()
	{
		// && binds tighter than ||, so this returns unless focusIndex or cardIndex is 9 and a
		// status is pending. Element 4 of actionButtons must be a TCUIBaseText or the cast throws.
		if (focusIndex != 9 && cardIndex != 9 || connectionStatus.isEmpty())
		{
			return;
		}

		((TCUIBaseText) actionButtons.get(4)).setText(connectionStatus);
		// Clearing the pending text means each status is written to the label only once; an empty
		// string means nothing is pending.
		connectionStatus = "";
	}

	public final void loadRetroPreview()
	{
		MaterialSpec matspec = new MaterialSpec(getCardBackTexture(), 0);
		// The material takes its texture from the current cardBack, so it is rebuilt after
		// cardBack changes.
		this.deckPreviewSprite = engine.getMaterials().createMaterial("retropreviewmat", this.achievementParent, matspec);
	}

	public void saveSoundPrefs()
	{
		SharedPreferences.Editor prefEditor = engine.getPreferences("game").edit();

		prefEditor.putBoolean("music", musicOn);
		prefEditor.putBoolean("sfx", sfxOn);
		prefEditor.apply();
	}

	public void updateCardTypeLabel()
	{
		// Element 8 of flagButtons must be a TCUIBaseText. Types 0 to 12 each have a name; any
		// other value, negative included, shows menu_gc_piemonte.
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

	public final Texture getCardBackTexture()
	{
		String path;
		path = "previews/";

		// Expects cardBack in 0 to 2, the same range updateCardBackLabel names.
		if (cardBack == 0) path += "retroredprev.png";
		if (cardBack == 1) path += "retroblaprev.png";
		if (cardBack == 2) path += "retrobluprev.png";

		return engine.getAssets().getTexture(path);
	}

	public void saveGamePrefs()
	{
		SharedPreferences.Editor prefEditor = engine.getPreferences("game").edit();

		//GAME
		prefEditor.putBoolean("portuguese", portugueseGams);
		prefEditor.putInt("gamestowin", gamesToWin);
		prefEditor.putInt("difficulty", difficulty);
		prefEditor.putInt("cardtype", cardType);
		prefEditor.putInt("cardback", cardBack);
		prefEditor.putInt("table", tableTheme);
		prefEditor.putInt("loc_multi", connectionMode);
		prefEditor.putBoolean("onlgame", onlineGame);
		prefEditor.putBoolean("kolygame", kolyGame);

		//SOUND
		prefEditor.putBoolean("music", musicOn);
		prefEditor.putBoolean("sfx", sfxOn);
		prefEditor.apply();
	}

	@Override
	public void onBeforeShow()
	{
		bluetoothState = engine.getContext().getString(R.string.network_conn);
		connected = true;
		bluetoothLabel = engine.getContext().getString(R.string.network_disconnect);

		//Faccio abbassare il mondo completo
		Vector2 position = this.tempPosition;
		position.x = 405;
		// Simplifies to -cameraHeight / 2; with the default 160 the camera goes to (405, -80).
		position.y = (160 - cameraHeight / 2) - 160;
		camera.moveTo(position);

		setState(9);
		hostCheckPending = true;
		hasProfile = false;
		connectionStatus = engine.getContext().getString(R.string.pregame_conn);
		lastMessage = "";
		// Same start-up steps as startKolyGame; the pending connectionStatus is what
		// flushConnectionStatus shows once index 9 is active.
		connectionLost = true;
	}

	public void updateCardBackLabel()
	{
		// Element 9 of flagButtons holds the card back name; any value other than 0 or 1 shows
		// menu_gb_bl.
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
		// The material takes its texture from the current tableTheme, so it is rebuilt after
		// tableTheme changes.
		this.backSprite = engine.getMaterials().createMaterial("tablepreviewmat", this.achievementParent, matspec);
	}

	public void saveMultiplayerPrefs()
	{
		SharedPreferences.Editor prefEditor = engine.getPreferences("game").edit();

		prefEditor.putInt("mul_avatar", multiAvatar);
		prefEditor.putInt("mul_gender", multiGender);
		prefEditor.putInt("mul_rules", multiRules);
		prefEditor.putString("mul_flag", multiCountryCode);
		prefEditor.putString("mul_name", multiName);
		prefEditor.putInt("loc_multi", connectionMode);
		prefEditor.putBoolean("onlgame", onlineGame);
		prefEditor.putBoolean("kolygame", kolyGame);
		prefEditor.putInt("server_multi", lastSelected);
		// commit blocks until written, unlike the apply used by the other game-file savers; its
		// boolean result is ignored.
		prefEditor.commit();
	}

	@Override
	public void onAfterShow()
	{
		bluetoothState = engine.getContext().getString(R.string.network_connecting);
	}

	public void updateTableLabel()
	{
		// Element 10 of flagButtons holds the table name; any value other than 0 to 3 shows
		// menu_gt_wo.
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

	public final Texture getTablePreviewTexture()
	{
		String path;
		path = "previews/";

		// Expects tableTheme in 0 to 4, the same range updateTableLabel names.
		if (tableTheme == 0) path += "azureprev.png";
		if (tableTheme == 1) path += "bluprev.png";
		if (tableTheme == 2) path += "greenprev.png";
		if (tableTheme == 3) path += "redprev.png";
		if (tableTheme == 4) path += "woodprev.png";

		return engine.getAssets().getTexture(path);
	}

	public void savePlayerPrefs()
	{
		SharedPreferences.Editor prefEditor = engine.getPreferences("game").edit();

		prefEditor.putInt("pl_avatar", avatar);
		prefEditor.putInt("pl_gender", avatarGender);
		prefEditor.putString("pl_flag", countryCode);
		prefEditor.putString("pl_name", playerName);
		prefEditor.apply(); //applico le modifiche
	}

	@Override
	public void onStart()
	{
		bluetoothState = engine.getContext().getString(R.string.network_btnotvisi);
		// Starts the same Bluetooth service as onProgress; both also set btVisible.
		engine.getPlatform().getLauncher().startService(BriscolaBTService.class);
		btVisible = true;
	}

	// Copies the pending lobby texts into their labels while the lobby screen is shown
	public void refreshLobbyLabels()
	{
		// Runs only while the lobby page is shown through either index; the pending texts stay
		// queued until then.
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
			// Element 1 of gameItems must be a TCUIBaseText or the cast throws.
			if (!wifiEnableText.isEmpty())
			{
				((TCUIBaseText) gameItems.get(1)).setText(wifiEnableText);
				wifiEnableText = "";
			}
			// Expects at least 8 entries in both achievementLabels and achievementNames, so
			// createLobbyWidgets must have run first.
			for (int i1 = 0; i1 < 8; i1++)
			{
				// The comparison ignores case, so a name that differs from the label only in case
				// is not rewritten.
				if (!achievementLabels.get(i1).getText().equalsIgnoreCase(achievementNames.get(i1)))
				{
					achievementLabels.get(i1).setText(achievementNames.get(i1));
				}
			}
		}
	}

	public final Texture getAvatarTexture()
	{
		// Gender 0 picks the male set, any other value the female set; for example avatar 7 with
		// gender 1 loads "avatars/fem7.png".
		if (avatarGender == 0)
			return engine.getAssets().getTexture("avatars/mal" + Integer.toString(avatar) + ".png");
		else
			return engine.getAssets().getTexture("avatars/fem" + Integer.toString(avatar) + ".png");
	}

	public void saveAllPrefs(SharedPreferences prefFile)
	{
		SharedPreferences.Editor prefEditor = prefFile.edit();

		prefEditor.putInt("briscolaads", adsCount);

		//GAME
		prefEditor.putBoolean("portuguese", portugueseGams);
		prefEditor.putInt("gamestowin", gamesToWin);
		prefEditor.putInt("difficulty", difficulty);
		prefEditor.putInt("cardtype", cardType);
		prefEditor.putInt("cardback", cardBack);
		prefEditor.putInt("table", tableTheme);
		prefEditor.putInt("loc_multi", connectionMode);
		prefEditor.putBoolean("onlgame", onlineGame);
		prefEditor.putBoolean("kolygame", kolyGame);

		//PLAYER
		prefEditor.putInt("pl_avatar", avatar);
		prefEditor.putInt("pl_gender", avatarGender);
		prefEditor.putString("pl_flag", countryCode);
		prefEditor.putString("pl_name", playerName);

		//SOUND
		prefEditor.putBoolean("music", musicOn);
		prefEditor.putBoolean("sfx", sfxOn);
		// Synchronous commit of every setting, including the ads counter, into the file passed in
		// rather than "game".
		prefEditor.commit(); //applico le modifiche
	}

	@Override
	public void onProgress(int index)
	{
		bluetoothState = engine.getContext().getString(R.string.network_btvisi);
		engine.getPlatform().getLauncher().startService(BriscolaBTService.class);
		btVisible = true;
	}

	public final Texture getFlagTexture()
	{
		AssetLoader assets = engine.getAssets();
		Texture tmp = assets.getTexture("flags/" + countryCode + ".png");
		if (tmp == null)
		{
			return assets.getTexture("flags/flag_unk.png");
		}
		return tmp;
	}

	@Override
	public void onGameStart()
	{
		bluetoothState = engine.getContext().getString(R.string.network_discoverok);
	}

	public final void createLobbyWidgets()
	{
		playerNameLabel = engine.getUi().createText("testo", achievementParent, boardSprite, new Vector2(2250f, 2875f), new Vector2(48f, 48f), "justify", "Shonar Bangla", engine.getContext().getString(R.string.network_ready));
		// Queued with the same text the label already shows, so the next lobby refresh rewrites it
		// once without visible change.
		networkText = engine.getContext().getString(R.string.network_ready);

		infoText = engine.getUi().createText("testo1", achievementParent, boardSprite, new Vector2(2250f, 1900f), new Vector2(96f, 96f), "justify", "Shonar Bangla", "-----");
		bluetoothAddress = "-----";

		//Dove andranno gli utenti
		for (int i1 = 0; i1 < 8; i1++)
		{
			achievementLabels.add(engine.getUi().createText("testo1", achievementParent, boardSprite, new Vector2(2250f, i1 * 100 + 2050), new Vector2(96f, 96f), "justify", "Shonar Bangla", "-----"));
			// Names start as the same placeholder the labels show, so the refresh loop leaves the
			// labels alone until a real name arrives.
			achievementNames.add(new String("-----"));
			engine.getUi().add(achievementLabels.get(i1));
		}

		engine.getUi().add(playerNameLabel);
		engine.getUi().add(infoText);
		selectionMarker = engine.getUi().createImage("wifibtn", lobbyButtonMat, boardSprite, new Vector2(1810f, 2890f), new Vector2(150f, 150f));
	}

	@Override
	public void onGameEnd()
	{
		bluetoothState = engine.getContext().getString(R.string.network_btnotena);
	}

	public void startKolyGame()
	{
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
		kolyGame = true;

		// Copied to a local before the null check, then the field and the shown flag are cleared
		// together so they stay in step.
		Dialog shownDialog = this.dialog;
		if (shownDialog != null)
		{
			shownDialog.dismiss();
			this.dialog = null;
			dialogShown = false;
		}
	}

	@Override
	public void onRoundEnd()
	{
		bluetoothState = engine.getContext().getString(R.string.network_btena);
		// Asks the platform to make the device discoverable after marking Bluetooth as enabled.
		engine.getPlatform().getLauncher().requestDiscoverable();
	}

	public void initDefaultPrefs(SharedPreferences prefFile)
	{
		SharedPreferences.Editor prefEditor = prefFile.edit();

		//GAME
		prefEditor.putInt("gamestowin", 3);
		prefEditor.putInt("difficulty", 1);
		prefEditor.putInt("cardtype", 0);
		prefEditor.putInt("cardback", 1);
		prefEditor.putInt("table", 0);

		Random rand = new Random();
		// Always 0 or 1: nextInt(2) + 0.
		int randomNum = rand.nextInt((1 - 0) + 1) + 0;

		//PLAYER
		prefEditor.putInt("pl_gender", randomNum);
		// nextInt(31) + 1 gives an avatar number from 1 to 31 inclusive.
		prefEditor.putInt("pl_avatar", rand.nextInt((31 - 1) + 1) + 1);

		Locale locale = engine.getContext().getResources().getConfiguration().locale;
		String country = locale.getCountry();
		// Lowercased because getFlagTexture builds "flags/<code>.png" from this value; a code with
		// no matching file falls back to flag_unk.
		country = country.toLowerCase();
		String language = locale.getLanguage();
		language = language.toLowerCase();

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

		// Written only when the language contains "pt"; otherwise this method leaves the key
		// unset.
		if (language.contains("pt")) prefEditor.putBoolean("portuguese", true);
		prefEditor.putBoolean("firstlaunch", false);
		// commit writes synchronously so the defaults are stored before later reads of this file.
		prefEditor.commit(); //applico le modifiche
	}

	@Override
	public void onMessage(String mac)
	{
		// Only "L" or "F" (any case) mark the link as lost; every other message is ignored. A null
		// message throws.
		if (!mac.equalsIgnoreCase("L") && !mac.equalsIgnoreCase("F"))
		{
			return;
		}
		bluetoothState = engine.getContext().getString(R.string.network_lost);
		connected = false;
		bluetoothLabel = engine.getContext().getString(R.string.network_discover);
		// Turn cards are laid out again only while focusIndex is 9; the turn flags are reset
		// whatever the page.
		if (focusIndex == 9) layoutTurnCards();
		resetTurnFlags();
	}
}
