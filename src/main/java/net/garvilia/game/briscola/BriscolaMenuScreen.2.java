package net.garvilia.game.briscola;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import app.account.BaseScreen;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import bluetooth.DeviceInfo;
import cards.CardBackSlot;
import elements.CardSlot;
import graphics.Material;
import groups.ButtonGroup;
import view.Camera;
import net.garvilia.game.briscola.network.BriscolaBTService;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;

/**
 * Menu screen state. The name, device and Wifi lists are used as fixed slots 0 to 7, so each must
 * already hold at least 8 entries before any reset or device callback touches it.
 */
public class BriscolaMenuScreen extends BaseScreen
{
	// Opponent info
	public String             countryCode;				// Flag of the opponent
	public int                flagRow;
	public int                flagIndex;
	public int                flagCol;
	public String             languageCode;				// Name of the opponent

	public AlertDialog        dialog         = null;		// Dialog to show to user
	
	public int                focusIndex     = 0;			// Current state
	public int                cardIndex      = -1;			// Previous state

	public int                tableTheme     = 0;			// Number of table theme
	public int                appliedTableTheme = 0;		// Copia del tema del tavolo
	
	public int                cardBack       = 0;			// Back of card index
	
	public int                aiLevel        = 0;			// Copy of the card back
	public int                gamesToWin     = 3;			// Games to win
	public int                difficulty     = 0;			// Difficulty
	public int				  connectionMode = -1;		//-1: off, 0: Wifi, 1: BT
	public int                difficulty2    = 0;
	public boolean            dialogOpen     = false;		// Portuguese setting
	
	public int                exitPending    = 0;
	public int                avatarGender   = 0;			// Gender for the avatar
	public int				  avatar         = 0;			// Index of avatar to use
	public String             countryCode2   = null;		// Code of country/flag shown
	public String             countryName    = null;
	public String             playerName     = null;		// Name of the player
	public int				  avatarGender2  = 0;			// Copy of the gender
	public int				  flagIndex2    = 0;			// Copy of the avatar index
	public String             appliedCountry = null;		// Copy of the flag code
	public String             appliedCountryName = null;
	public boolean            musicOn        = true;		// Music on/off
	public boolean            sfxOn          = true;		// SFX on/off
	public int				  cardType		 = 0;			// Tipo di carta
	public int                adsCount       = 0;			// Numero di pubblicità	
	public int                appliedAvatarRequest = 0;	// Copia del tipo di carta
	
	// Device info
	public ArrayList<String> playerNames  = null;		// Names of the devices found
	public ArrayList<String> avatarNames  = null;		// Addresses of the devices found
	public CardBackSlot      backgroundImage2 = null;	// Passed when enabling Bluetooth
	public boolean           connected      = false;		// Is Bluetooth active?
	public boolean           btVisible      = false;		// Is device visible to other devices?
	public int               entryCount     = 0;			// # of devices listed
	public ArrayList<String> achievementNames = null;	// Wifi entries
	public boolean           musicLoaded    = false;
	public boolean           networkReady   = false;
	public boolean           adsShown       = false;
	public boolean           hostCheckPending = false;
	public boolean           hasProfile     = false;		// Ho gia letto il profilo?
	public boolean           cardDragged    = false;
	public boolean           bannerVisible  = false;
	
	public int               localCardIndex = -1;
	public int               myChoice       = -1;
	public int               lastSelected   = -1;
	public boolean           dealing        = false;
	public boolean           animating      = false;
	public boolean           exitRequested  = false;
	
	// Lists of buttons
	public ArrayList<CardSlot> mainMenuItems     = null;		// Main menu items
	public ArrayList<CardSlot> multiplayerItems  = null;		// Multiplayer menu items
	public ArrayList<CardSlot> settingsItems     = null;		// Settings menu items
	public ArrayList<CardSlot> mainButtons       = null;
	public ArrayList<CardSlot> gameItems         = null;
	public ArrayList<CardSlot> bluetoothMenuButtons = null;
	public ArrayList<CardSlot> actionButtons     = null;		// Opponent info items
	public ArrayList<CardSlot> bottomSlots       = null;		// Google Play menu items
	public ArrayList<CardSlot> profileItems      = null;		// Profile menu items
	public ArrayList<ButtonGroup> buttonList     = null;		// List of buttons
	public ButtonGroup            achievementLayer = null;
	
	// Materials of particular objects
	public Material        genderIconTexture = null;
	public Material 		avatarAtlas       = null;				// Material of the avatar image
	public TCUIImageRel     activeImage       = null;
	
	public boolean           fadingOut    = false;
	
	public boolean           hostMode     = false;		// Siamo in modalita kolyshare?
	public boolean           guestMode    = false;		// Siamo in una partita online?
	
	public String            bluetoothLabel   = "";	// Text for Bluetooth menu item
	public String            wifiEnableText   = "";	// Text for Wifi menu item
	
	public String            bluetoothState   = "";	// State of Bluetooth
	public String            networkText      = "";	// Network Wifi text
	
	public boolean chatEnabled = false;
	
	public boolean achievementDialogOpen = false;	// Is achievement dialog open?
	public boolean dialogOpen2 = false;				// Is an external dialog open?
	
	// Camera usata per i menu
	public Camera camera         = null;
	public float     waitTimer = 0;
	public float     cameraHeight   = 160.0f;
	public Vector2 tempPosition;
	
	// Toggle Bluetooth
	public void toggleBluetooth()
	{
		// If not active yet
		if (!connected)
		{
			// If can enable bluetooth...
			if (AppContext.getNetwork().getBluetooth().enable(backgroundImage2))
			{
				// If enabling fails, nothing here changes, including the state text.
				bluetoothState = AppContext.getContext().getString(R.string.network_btena);
				
				// If can make discoverable...
				if (AppContext.getNetwork().getBluetooth().makeDiscoverable())
				{
					// If discovery cannot be turned on, the state keeps the "enabled" text, the
					// service is not started and btVisible stays false.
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
			// Stopping puts the label back to the discover prompt; btVisible is left as it was.
			connected = false;
			bluetoothLabel = AppContext.getContext().getString(R.string.network_discover);
			bluetoothState = AppContext.getContext().getString(R.string.network_ready);
		}
	}
	
	// Carica i valori nelle preference
	public void loadPreferences(SharedPreferences page)
	{
		// Missing keys fall back to these defaults. Card back 1 and difficulty 1 differ from the
		// field initialisers, so a first load changes them even on a fresh install.
		adsCount            = page.getInt("briscolaads", 0);
		cardType            = page.getInt("cardtype", 0);
		// Each edited setting is mirrored into its copy at load, so the two start equal.
		appliedAvatarRequest = cardType;
		cardBack            = page.getInt("cardback", 1);
		aiLevel             = cardBack;

		tableTheme          = page.getInt("table", 0);
		appliedTableTheme   = tableTheme;
		dialogOpen          = page.getBoolean("portuguese", false);
		gamesToWin          = page.getInt("gamestowin", 3);
		difficulty          = page.getInt("difficulty", 1);
		connectionMode      = page.getInt("loc_multi", -1);
		guestMode           = page.getBoolean("onlgame", false);
		hostMode            = page.getBoolean("kolygame", false);
		avatarGender        = page.getInt("pl_gender", 0);
		avatarGender2       = avatarGender;
		avatar              = page.getInt("pl_avatar", 0);
		flagIndex2          = avatar;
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
	public void onPlayerLeft(DeviceInfo di)
	{
		// Solo se c'e' ancora posto nella lista
		if (entryCount < 8)
		{
			// Set the information
			String name   = playerNames.get(entryCount);
			// The values read here are overwritten at once, but the reads still throw if a list
			// holds fewer than entryCount + 1 entries.
			String avatar = avatarNames.get(entryCount);
			// A device without an app name is listed by its address, and one without an address
			// gets an empty string.
			name = di.app;
			if (name == null)
				name = di.address;
			avatar = di.address;
			if (avatar == null)
				avatar = "";
			// There is no duplicate check, so the same device reported twice takes two slots. Once
			// 8 are listed, further devices are dropped silently.
			playerNames.set(entryCount, name);
			avatarNames.set(entryCount, avatar);
			entryCount ++;
		}
	}
	
	// Open the other games page
	public void showMoreGames()
	{
		Intent intent = new Intent(AppContext.getContext(), MoreGames.class);
		((Activity)AppContext.getContext()).startActivity(intent);
	}
	
	// Activate only the first button
	public void selectFirstButton()
	{
		// buttonList must not be empty or get(0) throws. Afterwards only the first group is
		// active.
		ButtonGroup first = buttonList.get(0);
		first.setActive(true);
		for (int i = 1; i < buttonList.size(); i ++)
			buttonList.get(i).setActive(false);
		chatEnabled = false;
	}
	
	// Aggiunge il dispositivo alla lista
	@Override
	public void onPlayerJoined(DeviceInfo di)
	{
		// Solo se c'e' ancora posto nella lista
		if (entryCount < 8)
		{
			// Same steps and limits as onPlayerLeft.
			String name   = playerNames.get(entryCount);
			String avatar = avatarNames.get(entryCount);
			name = di.app;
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
		tempPosition.x = 225.0f;
		// With the default cameraHeight of 160 this targets (225, 80). A taller camera moves the
		// target lower.
		tempPosition.y = (160.0f) - (cameraHeight / 2.0f);
		camera.moveTo(tempPosition);
		setState(1);
		// Slot 3 must be a TCUIImageRel or the cast throws.
		activeImage    = (TCUIImageRel)mainMenuItems.get(3);
		activeImage.setMaterial(genderIconTexture);		
	}
	
	// Reset the turn flags
	public void resetTurnFlags()
	{
		// This also clears hasProfile, so the next "OK^" received is answered again.
		hostCheckPending   = false;	
		hasProfile  = false;
		cardDragged = false;
		bannerVisible        = false;
		localCardIndex = -1;
		myChoice       = -1;
		lastSelected   = -1;
		dealing        = false;
		animating      = false;
		exitRequested  = false;
	}
	
	// Handle an incoming message
	@Override
	public void onOpponentMove(String title)
	{
		lastMessage = title;
		// "OK^" is matched anywhere in the text and is tested first. A message holding it together
		// with another tag is handled as OK only.
		if (lastMessage.contains("OK^"))
		{
			fadingOut = true;
			// Se non ho ancora parsato il profilo
			if (!hasProfile)
			{
				// Rispondo al profilo e aspetto il prossimo messaggio
				sendMessage("OK^1");
				// hasProfile limits the reply to one per reset. The reply itself contains "OK^",
				// so a peer running this same handler would otherwise answer back without end.
				waitTimer = 0;
				
				// Ho parsato il profilo
				hasProfile  = true;
				lastMessage = "";
			}
			
			lastMessage = "";			
		}
		else if (lastMessage.equalsIgnoreCase("READY^"))
		{
			// "READY^" must be the whole message, ignoring case. "READY^x" falls through to
			// parseOpponentInfo, which ignores it.
			animating = true;
			fadingOut = true;
			lastMessage = "";
		}
		else if (lastMessage.contains("SERV^"))
		{
			fadingOut = true;
			// Every "SERV^" is removed and the rest must be a decimal integer: "SERV^2" gives 2.
			// "SERV^" alone or "SERV^a" throws NumberFormatException, and lastMessage is then not
			// cleared.
			myChoice = Integer.valueOf(lastMessage.replace("SERV^", ""));
			lastMessage = "";
		}
		else if (!lastMessage.contains("REMATCH^") &&
				 !lastMessage.contains("EXIT^")    &&
				 !lastMessage.contains("LEAVE^"))
		{
			// REMATCH, EXIT and LEAVE messages skip this branch and stay in lastMessage uncleared.
			parseOpponentInfo(lastMessage);
			lastMessage = "";
		}
	}
	
	// Show the achievement details
	public void showAchievement(int index)
	{
		// Open dialog
		AchievementDialog alert = new AchievementDialog(AppContext.getContext());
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
		connected     = false;
		btVisible      = false;
		entryCount      = 0;
		
		// clear the names
		for (int i = 0; i < 8; i ++)
		{
			// Slots are overwritten in place rather than removed, so both lists keep their size.
			// "-----" marks an empty name slot.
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
		inputHandler.reset();
		
		resetMenuState();
		
		tempPosition.x = 225.0f;
		tempPosition.y = (160.0f) - (cameraHeight / 2.0f);
		camera.moveTo(tempPosition);				

		// Set status
		setState(1);
		// Here the highlighted image is slot 4 of bottomSlots, not slot 3 of mainMenuItems as in
		// layoutMainMenu.
		activeImage = (TCUIImageRel)bottomSlots.get(4);
		activeImage.setMaterial(genderIconTexture);
	}
	
	// Show the Kolyshare exit dialog
	public void showExitDialog()
	{
		// Mark box as open
		dialogOpen2 = true;
		
		// Prepare the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getContext());
		builder.setCancelable(true).setMessage(AppContext.getContext().getString(R.string.koly_message))
		.setPositiveButton(AppContext.getContext().getString(R.string.koly_exit),
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// The positive button resumes listening but keeps the dialog reference. Only
				// cancelling clears it.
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
		// Listening is paused after the dialog is shown, and both ways out resume it.
		dialog = builder.create();
		dialog.show();
		
		// Stop listening
		listener.pause();
	}
	
	// Reset the wifi information
	public void resetWifiState()
	{
		networkReady = false;
		adsShown     = false;
		musicLoaded  = false;
		wifiEnableText = AppContext.getContext().getString(R.string.network_enable);
		networkText      = AppContext.getContext().getString(R.string.network_wifibegin);
				
		// achievementNames must hold at least 8 entries.
		for (int i = 0; i < 8; i ++)
		{
			String id = achievementNames.get(i);
			achievementNames.set(i, "-----");
		}
	}
	
	// Handle an incoming message
	@Override
	public void onError(String title)
	{
		lastGame = title;
		// Same dispatch as onOpponentMove, with the text kept in lastGame.
		if (lastGame.contains("OK^"))
		{
			fadingOut = true;
			
			// Se non ho ancora parsato il profilo
			if (!hasProfile)
			{
				// Rispondo al profilo e aspetto il prossimo messaggio
				sendMessage("OK^1");
				waitTimer = 0;
				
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
			myChoice = Integer.valueOf(lastGame.replace("SERV^", ""));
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
				getEngine(BriscolaMenuScreen.this).getContext().startActivity(intent);
			}
		})
		.setNegativeButton(AppContext.getContext().getString(R.string.generic_cancel),
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// cancel() also fires the cancel listener below, so the flag is cleared there too.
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
		// avatarAtlas must be set and hold at least one texture.
		AppContext.getTextures().load(avatarAtlas.data.textures.get(0).id, "avatars/ava_unk.png");
	}

	// Do nothing
	@Override
	public void onReset()
	{
	}
	
	// Show dialog for the Scopa store page
	public void showRateDialog()
	{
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
					// startActivity throws when no installed app handles market: links. The catch
					// ignores it, so the tap only closes the dialog.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game.scopa"));
					getEngineForStore(BriscolaMenuScreen.this).getContext().startActivity(intent);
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
		countryCode   = "flag_unk";
		languageCode  = "?????";
		flagRow       = 0;
		// -1 marks an unknown opponent until parseOpponentInfo reads a 4- or 5-field profile.
		flagIndex     = -1;
		flagCol       = 0;
		((TCUIBaseText)actionButtons.get(actionButtons.size() - 3)).setText(languageCode);
		((TCUIBaseText)actionButtons.get(actionButtons.size() - 5)).setText(languageCode);
		// actionButtons needs at least 5 entries, and the third and fifth from the end must be
		// text items.
		loadFlagTexture(countryCode);
		loadAvatarImage();
	}
	
	// Stop Bluetooth
	public void stopDiscovery()
	{
		// Without a Bluetooth object this returns without stopping anything.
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
		guestMode = false;
	}
	
	// Update Google Play labels
	public final void updateGooglePlayLabels()
	{		
		// Only slots 1, 3, 5, 8 and 10 are text items here; other slots would fail the cast.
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
		// Listening resumes here as well as when the exit dialog closes.
		hostMode = false;
		listener.resume();
	}

	// Update text for main menu
	public final void updateMainMenuLabels()
	{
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
		// After the base pause, state 9 is sent back to pregame, and then the turn flags are
		// cleared. onStop, onShowComplete and onClose keep the same order.
		super.onPause();
		
		// Se stavo giocando...
		if (focusIndex == 9)
			startPregame();
			
		// Reset the turn flags
		resetTurnFlags();
	}
	
	// Stop the Wifi services
	public void pauseGame()
	{
		// Both services are stopped only when both exist. If either is missing, neither is
		// stopped.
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
		// ignored. Example: "abc%it%3%2" gives name "abc", country "it", flagCol 3, flagRow 2 and
		// flagIndex 0. Any other field count changes nothing, exitRequested included.
		if (items.length == 4)
		{
			// The two text fields are stored before the numbers are parsed. A bad number therefore
			// throws NumberFormatException after the name and country have already changed.
			languageCode  = items[0];
			countryCode   = items[1];
			num           = Integer.valueOf(items[2]);
			flagRow       = Integer.valueOf(items[3]);
			flagCol       = num;
			flagIndex     = 0;
			exitRequested = true;
		}
		else if (items.length == 5)
		{
			// The fifth field is the flag index: "abc%it%3%2%5" gives flagIndex 5.
			languageCode  = items[0];
			countryCode   = items[1];
			num           = Integer.valueOf(items[2]);
			int row       = Integer.valueOf(items[3]);
			
			// Parse
			int index     = Integer.valueOf(items[4]);
			flagRow       = row;
			flagCol       = num;
			flagIndex     = index;
			exitRequested = true;
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();

		// Se stavo giocando...
		if (focusIndex == 9)
			startPregame();
			
		// Reset the turn flags
		resetTurnFlags();
	}
	
	// Send the menu screen view
	public void sendMenuScreenView()
	{
		Tracker tracker = ((BriscolaApp)((Activity)AppContext.getContext()).getApplication()).getTracker(BriscolaApp.TrackerKey.APP_TRACKER);		
		tracker.setScreenName("menu");
		// setNewSession starts a new analytics session with this hit. dispatchLocalHits sends the
		// queued hits now instead of waiting.
		tracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
		GoogleAnalytics.getInstance((BriscolaApp)((Activity)AppContext.getContext()).getApplication()).dispatchLocalHits();			
	}
	
	// Update text for multiplayer menu
	public final void updateMultiplayerLabels()
	{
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
		super.onTitle(title);
		
		lastTitle = title;
		// Same dispatch as onOpponentMove, with the text kept in lastTitle. The superclass sees
		// the message first.
		if (lastTitle.contains("OK^"))
		{
			fadingOut = true;
			
			// Se non ho ancora parsato il profilo
			if (!hasProfile)
			{
				// Rispondo al profilo e aspetto il prossimo messaggio
				sendMessage("OK^1");
				waitTimer = 0;
				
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
			myChoice = Integer.valueOf(lastTitle.replace("SERV^", ""));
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
		Tracker tracker = ((BriscolaApp)((Activity)AppContext.getContext()).getApplication()).getTracker(BriscolaApp.TrackerKey.APP_TRACKER);		
		// A null screen name removes it from later hits on this tracker.
		tracker.setScreenName(null);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		GoogleAnalytics.getInstance((BriscolaApp)((Activity)AppContext.getContext()).getApplication()).dispatchLocalHits();			
	}
	
	// Save the current state
	public void setState(int index)
	{
		// cardIndex keeps the state being left. Calling this with the current index makes both
		// equal.
		cardIndex = focusIndex;
		focusIndex = index;
	}
	
	@Override
	public void onDismiss2()
	{
		super.onDismiss2();
		refreshMenu();
	}
	
	// Truncate the incoming string to 25 characters
	public String truncateName(String name)
	{
		// Names up to 25 characters pass unchanged, and a 30-character name keeps its first 25. A
		// null name throws.
		return name.substring(0, Math.min(name.length(), 25));
	}
	
	// Update text for Profile menu
	public final void updateProfileLabels()
	{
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
		// Listening resumes before the pregame check and the flag reset.
		super.onShowComplete();

		// Resume listening
		listener.resume();

		// Se stavo giocando...
		if (focusIndex == 9)
			startPregame();
			
		// Reset the turn flags
		resetTurnFlags();
	}
	
	// Convert a touch position to a cell index
	public int touchToIndex(Vector2 pos)
	{
		// x == -1 is the "no touch" marker and maps to -1. Cells are 8.75 wide and 14 high, 8 per
		// row, with rows counted down from y = 56. Example: (20, 30) gives 2 + 1*8 = 10. The casts
		// truncate toward zero, so a y just above 56 still lands in row 0. An x of 70 or more
		// spills into the next row's indices.
		if (pos.x == -1)
			return -1;
		return (int)(pos.x / 8.75f) + ((int)((56.0f - pos.y) / 14.0f)) * 8;
	}
	
	// Update text for Settings menu
	public final void updateSettingsLabels()
	{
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
			startPregame();
			
		// Reset the turn flags
		resetTurnFlags();
	}
	
	// Convert a touch position to a cell index
	public int touchToIndexAlt(Vector2 pos)
	{
		if (pos.x == -1)
			return -1;
		// Square cells of 8.125, 8 per row, with rows counted down from y = 65. Example: (20, 30)
		// gives 2 + 4*8 = 34.
		return (int)(pos.x / 8.125f) + ((int)((65.0f - pos.y) / 8.125f)) * 8;
	}
}
