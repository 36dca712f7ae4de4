/*
 * Runs one two-player trick-taking card match with a turned-up trump suit: it builds the table
 * scene, the card materials and the 40 cards, moves each hand through a chain of GameState objects
 * that onDrawFrame advances once per frame, and keeps per-mode statistics. The constructor links
 * the states into a cycle: deal, lead, move the lead card, answer, move the answer, resolve the
 * trick, collect it, then draw, play on or score the hand. The states share currentPlayer,
 * tableCards, players, deck and trumpSuit. Remote matches exchange tagged strings (DECK^, CARD^,
 * REMATCH^, EXIT^, LEAVE^) through sendToPeers and four inbound callbacks that set the same flags
 * and card queue. isReady loads the layouts, materials and cards that the turn states and touch
 * handling index into, and onRestart reuses them, swapping textures in place.
 */
package net.garvilia.game.briscola;

import glstate.ClearColor;
import glstate.CullState;
import glstate.DepthState;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.account.AchievementManager2;
import app.account.BaseScreen;
import app.account.Card;
import app.account.CardNode;
import app.account.Player;
import app.account.PlayerStats;
import app.account.TurnState;

import ai.player.BriscolaPlayer;
import ai.player.ExpertBot;
import ai.player.HeuristicPlayer;
import ai.player.SignalBot;
import ai.player.SimpleBot;
import ai.player.SimplePlayer;

import app.render.RenderPipeline;
import app.render.SceneRenderer;

import engine.GameEngine;

import ui.CardSlot;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import loader.ResourceLoader;

import cards.CardList;
import deck.Deck;

import material.Material;
import material.MaterialFactory;

import mesh.SpriteMesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import net.garvilia.tyche.network.TCBaseNetworkMessage;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIButton;
import net.garvilia.tyche.ui.elements.TCUIImage;

import scene.RenderCommand;
import scene.RenderQueue;

import command.ButtonGroup;
import command.CardTable;
import command.RenderItemCommand;
import command.StateCommand;

import core.FontCache;
import state.GameRecord;
import state.GameState;

import shader.MenuStage;
import shader.ShaderFactory;

import assets.AssetLoader;
import assets.MaterialSpec;
import assets.Texture;

import view.GameViewport;

/**
 * The match screen and its callback interface. Fields such as state, scene, record, engine,
 * paused, active and loaded are inherited. The nested state classes are inner classes, so they
 * read and write this screen's fields directly.
 */
public class BriscolaMatchScreen extends BaseScreen implements net.garvilia.game.briscola.GameState
{
	/**
	 * Set by the inbound DECK^ handlers once the other side's deck order has been loaded.
	 * DealingState waits on it when this side is not the dealer, and its reset clears it for each
	 * hand.
	 */
	public boolean deckReceived;
	/**
	 * Index into AchievementManager2.cardScales for the size the card mesh was last built at;
	 * setCardSize compares against it so it can skip a rebuild.
	 */
	public int cardSizeIndex;
	/**
	 * cardPrefix and the key fields below record which texture file each material currently holds.
	 * The set methods compare a new name against them, ignoring case, and replace the texture only
	 * when it differs.
	 */
	public String cardPrefix;
	public String retroKey;
	public String tableKey;
	public String playerAvatarKey;
	public String flagTwoKey;
	public String opponentAvatarKey;
	public String flagOneKey;
	public CardTable cameraRenderer;
	/**
	 * Screen pixels per world unit. onEnter and canHandle compute them as width / 90 and height /
	 * viewHeight, and the touch code divides pointer positions by them.
	 */
	public float pixelToWorldX;
	public float pixelToWorldY;
	public GameViewport camera = null;
	public SpriteMesh gameMesh = null;
	public CardNode sceneNode = null;
	public MenuStage spriteShader = null;
	public MenuStage cardShader = null;
	public MenuStage uiShader = null;
	public ArrayList<Material> cardMats = null;
	public SpriteMesh cardMesh = null;
	public Material retroMat = null;
	public Material tableMat = null;
	public Material flagTwoMat = null;
	public Material playerAvatarMat = null;
	public Material flagOneMat = null;
	public Material opponentAvatarMat = null;
	public MaterialSpec maskTexture = null;
	public float animationTimer = 0.0F;
	/**
	 * The last frame delta in seconds, passed to the state update and to every card's movement.
	 */
	public float frameSeconds = 0.0F;
	public long matchStartMillis = 0L;
	public long pauseStartMillis = 0L;
	public Deck deck = null;
	public CardSlot coinWidget = null;
	public ArrayList<CardSlot> gameHud = null;
	public ArrayList<CardSlot> menuButtons = null;
	public ArrayList<CardSlot> ingameMenu = null;
	public ArrayList<CardSlot> gameEndMenu = null;
	public ButtonGroup ingameGroup = null;
	public ButtonGroup endGroup = null;
	/**
	 * Set when the player leaves. onDrawFrame then fades the scene out and, once the fade reaches
	 * zero, sets active so that resolveNextScene switches to the main screen.
	 */
	public boolean matchEnding = false;
	/**
	 * Requests a new match after one has ended. The local rematch button sets it, and so does
	 * onDrawFrame once both rematch messages are seen. TrickScoreState consumes it.
	 */
	public boolean dealPending = false;
	/**
	 * 0 asks resolveNextScene for the main screen; -1 means this screen stays.
	 */
	public int nextScreenCode = -1;
	/**
	 * -1 for a local game against the computer, 0 for the Wi-Fi link and 1 for Bluetooth, as
	 * sendToPeers routes it. DealingState copies it from the record for remote matches.
	 */
	public int remoteChannel = -1;
	public boolean hostedByRemote = false;
	public boolean remoteGuest = false;
	public ButtonGroup starGroup = null;
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int startingPlayer = 1;
	public int phase = 1;
	/**
	 * Hands a player must win to take the match. It comes from the record for local play and is
	 * forced to 1 for remote matches; 3 is used without a record.
	 */
	public int winTarget = 3;
	/**
	 * 0 is the local human and 1 the opponent, matching the order of players. It names whose turn
	 * it is, and after TrickResolveState it names the trick winner, who leads next.
	 */
	public int currentPlayer = 0;
	/**
	 * The player who started the previous hand, or -1 before the first hand; DealingState
	 * alternates the start from it.
	 */
	public int lastStarter = -1;
	/**
	 * Cards of the current trick, lead card first; it holds at most two and is cleared once the
	 * trick is resolved.
	 */
	public ArrayList<Card> tableCards = null;
	public ArrayList<Player> players = null;
	public ArrayList<Card> allCards = null;
	public int trumpSuit = -1;
	/**
	 * 0 when the lead card takes the trick, 1 when the answer does, and -1 before the trick is
	 * decided.
	 */
	public int trickWinner = -1;
	public BriscolaPlayer aiPlayer = null;
	public ArrayList<String> pendingCards = new ArrayList<>();
	public PlayerStats stats = null;
	public Material starMat = null;
	public Material coinMat = null;
	public Material overlayMat = null;
	/**
	 * Hands won in the current match. Each counter also picks the next star to light, because
	 * showStar is called with the value before it is incremented.
	 */
	public int playerHandsWon = 0;
	public int opponentHandsWon = 0;
	public String cardSoundKey = "Card";
	public String clapSoundKey = "Clap";
	public String booSoundKey = "Boo";
	public String applauseSoundKey = "Applause";
	public String clickSoundKey = "Click";
	public int[] roundScores = {0, 0, 0, 0, 0};
	/**
	 * World x of the three hand slot centres, filled by layoutCards. Deal targets, draw targets
	 * and the touch hit test all use them.
	 */
	public float[] cardXPositions = {0.0F, 0.0F, 0.0F};
	public float cardHalfWidth = 0.0F;
	public boolean rematchSent = false;
	public boolean rematchReceived = false;
	public boolean exitRequested = false;
	public boolean leaveRequested = false;
	/**
	 * Achievement points earned in this match. collectAchievements adds to it, and TrickScoreState
	 * moves the total into the stats.
	 */
	public int roundPoints = 0;
	public ArrayList<Integer> earnedAchievements = null;
	/**
	 * Position in earnedAchievements of the dialog on screen, or -1 when the chain is idle.
	 */
	public int achievementIndex = -1;
	// Shows the first earned achievement, or stores the achievements when none is pending
	public Handler achievementHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			// A Handler built with no arguments belongs to the thread that constructed this
			// screen. That lets showAchievements, which is called from the frame update, have the
			// dialog created on that thread. With nothing earned, the achievement state is saved
			// and reset at once instead of after the last dialog.
			if (earnedAchievements.size() != 0)
			{
				showAchievementDialog(earnedAchievements.get(0).intValue());
				return;
			}
			AchievementManager2.getInstance().save(engine.getPreferences("achi"));
			AchievementManager2.getInstance().reset();
		}
	};
	// Shows the next earned achievement after a dialog closes
	public DialogInterface.OnDismissListener achievementDismissListener = new DialogInterface.OnDismissListener()
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			// collectAchievements sets the index to 0 and the handler shows entry 0, so each
			// dismissal advances it by one. With two entries, the first dismissal moves to 1 and
			// shows it; the second reaches 2, which equals the size, so the list and counters are
			// cleared and the state is saved.
			if (++achievementIndex < earnedAchievements.size())
			{
				showAchievementDialog(earnedAchievements.get(achievementIndex).intValue());
				return;
			}
			roundPoints = 0;
			achievementIndex = -1;
			earnedAchievements.clear();
			AchievementManager2.getInstance().save(engine.getPreferences("achi"));
			AchievementManager2.getInstance().reset();
		}
	};
	/**
	 * Audio switches loaded from the record and toggled from the in-game menu; saveAudioSettings
	 * persists both.
	 */
	public boolean sfxEnabled = true;
	public boolean musicEnabled = true;
	/**
	 * While rulesOpen or exitDialogOpen is set, onTouch ignores touches and onKeyDown passes the
	 * back key on.
	 */
	public boolean rulesOpen = false;
	public boolean exitDialogOpen = false;
	public boolean infoPanelOpen = false;
	/**
	 * Set when a remote match turns the master rule off; onDrawFrame then shows the rules dialog
	 * once.
	 */
	public boolean showRulesOnResume = false;
	/**
	 * Points earned in this match from hands, wins and achievements, shown on the end panel.
	 */
	public int pointsTotal = 0;
	/**
	 * True while the in-game options group is visible. Touches then go to the menu and are not
	 * passed to the current state.
	 */
	public boolean optionsOpen = false;
	/**
	 * roundEnded is true while the end-of-match panel is up after a target was reached.
	 * matchFinished marks a match ended by a disconnect or leave: after it, only the exit button
	 * responds and the pause callbacks stop flagging exits.
	 */
	public boolean roundEnded = false;
	public boolean matchFinished = false;
	/**
	 * Interstitials shown since the shared adsReady flag last reset the count; maybeShowAds stops
	 * at five.
	 */
	public int adCounter = 0;
	/**
	 * Visible world height, between 150 and 160 once fitted to the screen. The world is always 90
	 * units wide.
	 */
	public float viewHeight = 160.0F;

	/**
	 * Sets up a default 90 by 160 view and the state graph. Materials, cards and layouts are
	 * created later, by isReady.
	 */
	public BriscolaMatchScreen()
	{
		(camera = new GameViewport(90, 160)).position.set(45.0F, 80.0F, 30.0F);
		// This camera is centred on the whole 90 by 160 world; onEnter, isReady and canHandle
		// replace it with one fitted to the screen.
		camera.farPlane = 100.0F;
		adCounter = 0;
		earnedAchievements = new ArrayList<>();
		allCards = new ArrayList<>();
		tableCards = new ArrayList<>();
		cardMats = new ArrayList<>();
		players = new ArrayList<>();
		deck = new Deck();
		ingameGroup = new ButtonGroup();
		endGroup = new ButtonGroup();
		// onRestart resets this same instance, and TrickScoreState returns to it, so every new
		// hand begins with dealing.
		startState = new DealingState();
		// Two HumanTurnState instances serve the lead and the answer of each trick. Each one
		// checks currentPlayer to decide whether the human or the opponent plays.
		GameState firstTurn = new HumanTurnState();
		GameState secondTurn = new HumanTurnState();
		GameState firstCard = new FirstCardState();
		GameState secondCard = new SecondCardState();
		GameState trickResolve = new TrickResolveState();
		GameState trickEnd = new TrickEndState();
		GameState drawCards = new ComputerTurnState();
		GameState matchScore = new TrickScoreState();
		// Turn flow: play, play, resolve, collect, then draw / play on / score
		firstTurn.addChild(firstCard);
		firstCard.addChild(secondTurn);
		secondTurn.addChild(secondCard);
		secondCard.addChild(trickResolve);
		trickResolve.addChild(trickEnd);
		// TrickEndState.getNext chooses among these three children by index, so they must stay in
		// this order: draw, play on, score.
		trickEnd.addChild(drawCards);
		trickEnd.addChild(firstTurn);
		trickEnd.addChild(matchScore);
		drawCards.addChild(firstTurn);
		matchScore.addChild(startState);
		startState.addChild(firstTurn);
		// onDrawFrame moves state to getNext() of the current state each time that state reports
		// it is finished.
		state = startState;
		stats = new PlayerStats();
		starGroup = new ButtonGroup();
	}

	// Sends a message to the opponent over whichever connection the match uses
	private void sendToPeers(String message)
	{
		// Guest matches hand the message to the listener and hosted matches pass it to onNotice;
		// only direct links use remoteChannel.
		if (remoteGuest)
		{
			notifyListener(message);
			return;
		}
		if (hostedByRemote)
		{
			onNotice(message);
			return;
		}
		int channel = this.remoteChannel;
		// 0 sends over the Wi-Fi link and 1 over Bluetooth. Any other value, including the local
		// -1, sends nothing.
		if (channel == 0)
		{
			engine.getNetwork().getWifi().send(message);
			return;
		}
		if (channel == 1)
		{
			engine.getNetwork().getBluetooth().send(message);
		}
	}

	public PlayerStats getStats()
	{
		return stats;
	}

	public boolean hasRecord()
	{
		return record != null;
	}

	/**
	 * Hides every star in starGroup, so a new match starts with none lit.
	 */
	public void clearStarSelection()
	{
		for (int i = 0; i < starGroup.size(); i++)
		{
			starGroup.getItem(i).setVisible(false);
		}
	}

	/**
	 * True for a match to five hand wins. The other local length is 3, and remote matches use 1.
	 */
	public boolean isLongMatch()
	{
		return winTarget == 5;
	}

	/**
	 * True only for a direct Wi-Fi or Bluetooth match, not when hostedByRemote or remoteGuest is
	 * set.
	 */
	public boolean isRemoteMatch()
	{
		return remoteChannel != -1 && !hostedByRemote && !remoteGuest;
	}

	/**
	 * Unlike isRemoteMatch, this is true only for hosted or guest matches, not for direct links.
	 */
	public boolean isRemoteOrSpectator()
	{
		if (remoteGuest)
		{
			return true;
		}
		if (hostedByRemote)
		{
			return true;
		}
		return false;
	}

	/**
	 * Training means a local match at aiLevel 0. getRecord() must be non-null here, because the
	 * field is read last.
	 */
	public boolean isTrainingMatch()
	{
		return remoteChannel == -1 && !hostedByRemote && !remoteGuest && getRecord().aiLevel == 0;
	}

	/**
	 * loadCardMaterials must have filled cardMats first, since card i takes material i. Suit is i
	 * / 10 and rank i % 10, so card 23 is suit 2, rank 3, and uses the texture with the third suit
	 * letter and number 4. The spread-out x positions and rising z values are later overwritten by
	 * refreshDeck for the cards in the deck.
	 */
	public boolean createCards(Material backMaterial)
	{
		CardNode template = createNode(cardMesh = createCardMesh(), backMaterial);
		for (int i = 0; i < 40; i++)
		{
			CardNode node = cloneNode(template);
			node.setMaterial(cardMats.get(i));
			node.getMesh().position[0] = i * 2 + 11;
			node.getMesh().position[1] = 80.0F;
			node.getMesh().position[2] = i * 0.1F + 2.0F;
			Card card = createCard(node);
			card.setCard(i / 10, i % 10);
			allCards.add(card);
		}
		return true;
	}

	/**
	 * Loads 40 compressed textures named prefix, suit letter and number, for example
	 * "poker/c1.pkm" for the first entry. Each one is masked with maskTexture, which must already
	 * be loaded. The suit-outer, rank-inner order is what createCards and setCardMaterialPrefix
	 * rely on when they index cardMats by suit * 10 + rank.
	 */
	public boolean loadCardMaterials(String prefix)
	{
		cardPrefix = prefix;
		AssetLoader assets = engine.assets();
		MaterialFactory materials = engine.materials();
		char[] suits = {'c', 'q', 'f', 'p'};
		for (int s = 0; s < 4; s++)
		{
			char suit = suits[s];
			int rank = 0;
			while (rank < 10)
			{
				// rank is incremented before it is used, so the file numbers run from 1 to 10
				// while the loop counts 0 to 9.
				rank++;
				String name = suit + Integer.toString(rank);
				Texture texture = assets.loadEtc(prefix + name + ".pkm");
				MaterialSpec spec = new MaterialSpec(texture, 0);
				Material cardMaterial = materials.createMasked("Mat" + name, cardShader, spec, maskTexture);
				cardMats.add(cardMaterial);
			}
		}
		return true;
	}

	/**
	 * Reacts only to "L", compared ignoring case. Once matchFinished is set, it has no effect.
	 */
	@Override
	public void onMessage(String message)
	{
		if (message.equalsIgnoreCase("L") && !matchFinished)
		{
			exitRequested = true;
		}
	}

	/**
	 * Records the path in opponentAvatarKey so that setOpponentAvatar can compare against it
	 * later, then builds a sprite material from a PNG registered as name + "Tex".
	 */
	public Material loadOpponentAvatar(String name, String path)
	{
		opponentAvatarKey = path;
		AssetLoader assets = engine.assets();
		MaterialFactory materials = engine.materials();
		Texture texture = assets.loadPngNamed(name + "Tex", path);
		MaterialSpec spec = new MaterialSpec(texture, 0);
		return materials.createMaterial(name, spriteShader, spec);
	}

	/**
	 * Same as loadOpponentAvatar, for the local player; playerAvatarKey is the key that
	 * setPlayerAvatar compares.
	 */
	public Material loadPlayerAvatar(String name, String path)
	{
		playerAvatarKey = path;
		AssetLoader assets = engine.assets();
		MaterialFactory materials = engine.materials();
		Texture texture = assets.loadPngNamed(name + "Tex", path);
		MaterialSpec spec = new MaterialSpec(texture, 0);
		return materials.createMaterial(name, spriteShader, spec);
	}

	/**
	 * True while an inbound exit or leave is waiting for onDrawFrame to show the end panel;
	 * onDrawFrame clears both flags.
	 */
	public boolean isExitPending()
	{
		return exitRequested || leaveRequested;
	}

	/**
	 * Stores the message in lastMessage and acts on the first tag it contains, tested in the order
	 * DECK^, CARD^, REMATCH^, EXIT^, LEAVE^. A message holding two tags acts only on the earlier
	 * one in that list. onError, onTitle and onNetworkMessage repeat this dispatch for their own
	 * inbound paths.
	 */
	@Override
	public void onOpponentMove(String message)
	{
		this.lastMessage = message;
		if (message.contains("DECK^"))
		{
			// replace strips every copy of the tag, so "DECK^" followed by data leaves only the
			// data for deck.load. refreshDeck stacks the loaded order face down before
			// deckReceived lets DealingState go on.
			String data = this.lastMessage.replace("DECK^", "");
			deck.load(data);
			refreshDeck();
			this.lastMessage = "";
			deckReceived = true;
			return;
		}
		if (this.lastMessage.contains("CARD^"))
		{
			String data = this.lastMessage.replace("CARD^", "");
			receiveCard(data);
			this.lastMessage = "";
			return;
		}
		if (this.lastMessage.contains("REMATCH^"))
		{
			rematchReceived = true;
			return;
		}
		if (this.lastMessage.contains("EXIT^"))
		{
			exitRequested = true;
			return;
		}
		if (this.lastMessage.contains("LEAVE^"))
		{
			leaveRequested = true;
		}
	}

	/**
	 * Reads the stats from the "stats" preferences, the same file that saveStats writes.
	 */
	public void loadStats()
	{
		SharedPreferences preferences = engine.getPreferences("stats");
		stats.load(preferences);
	}

	/**
	 * Spaces three cards with half width halfWidth across the 70 units between x 10 and x 80,
	 * using four equal gaps. With halfWidth 10 (scale 1.5) the gap is (70 - 60) / 4 = 2.5 and the
	 * centres are 22.5, 45 and 67.5, symmetric about the view centre. A halfWidth above 70 / 6
	 * makes the gap negative, and the cards overlap.
	 */
	public void layoutCards(float halfWidth)
	{
		float gap = (70.0F - 2.0F * halfWidth * 3.0F) / 4.0F;
		float x = 10.0F + halfWidth + gap;
		int i = 0;
		while (i < 3)
		{
			cardXPositions[i] = x;
			AchievementManager2.positions[i] = x;
			i++;
			x = halfWidth + halfWidth + gap + x;
		}
		cardHalfWidth = halfWidth;
	}

	/**
	 * Same tag dispatch as onOpponentMove, staged in lastDetail.
	 */
	@Override
	public void onError(String message)
	{
		this.lastDetail = message;
		if (message.contains("DECK^"))
		{
			String data = this.lastDetail.replace("DECK^", "");
			deck.load(data);
			refreshDeck();
			this.lastDetail = "";
			deckReceived = true;
			return;
		}
		if (this.lastDetail.contains("CARD^"))
		{
			String data = this.lastDetail.replace("CARD^", "");
			receiveCard(data);
			this.lastDetail = "";
			return;
		}
		if (this.lastDetail.contains("REMATCH^"))
		{
			rematchReceived = true;
			return;
		}
		if (this.lastDetail.contains("EXIT^"))
		{
			exitRequested = true;
			return;
		}
		if (this.lastDetail.contains("LEAVE^"))
		{
			leaveRequested = true;
		}
	}

	public void resetRoundScores()
	{
		for (int i = 0; i < 5; i++)
		{
			roundScores[i] = -1;
		}
	}

	/**
	 * The code comes from Card.getCardCode on the sender. On the receiving side, receiveCard
	 * queues it on the opponent's SignalBot.
	 */
	public void sendCardPlayed(String code)
	{
		sendToPeers("CARD^" + code);
	}

	/**
	 * Sends the local shuffled order with the DECK^ tag. The other side loads it with deck.load,
	 * so both screens play the same deck.
	 */
	public void sendDeck()
	{
		sendToPeers("DECK^" + deck.serialize());
	}

	// A CARD^ can arrive before this side has created the players; it waits for them.
	public void receiveCard(String code)
	{
		// HumanTurnState replays and clears pendingCards after it installs the opponent strategy.
		// Once players exist, the opponent strategy is cast to SignalBot, which HumanTurnState
		// installs for remote matches that have a record.
		if (players.size() < 2)
		{
			pendingCards.add(code);
			return;
		}
		((SignalBot) players.get(1).getStrategy()).queueSignal(code);
	}

	public void setRoundScore(int index, int score)
	{
		roundScores[index] = score;
	}

	/**
	 * Stopping mid-match flags an exit, so the next frame shows the end panel with the disconnect
	 * text.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if (!matchFinished)
		{
			exitRequested = true;
		}
	}

	/**
	 * An index at or beyond starGroup.size() is ignored.
	 */
	public void showStar(int index)
	{
		if (index < starGroup.size())
		{
			starGroup.getItem(index).setVisible(true);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (!matchFinished)
		{
			exitRequested = true;
		}
	}

	/**
	 * Posts the toast to the UI thread through a short-lived helper thread. The cast needs the
	 * engine context to be an Activity; any exception is dropped, and then no toast appears.
	 */
	public void showToast(final String message)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					((Activity) engine.getContext()).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(engine.getContext(), message, Toast.LENGTH_LONG).show();
						}
					});
				}
				catch (Exception e)
				{
				}
			}
		}.start();
	}

	/**
	 * Calls the base handler first, then runs the same tag dispatch, staged in lastTitle.
	 */
	@Override
	public void onTitle(String message)
	{
		super.onTitle(message);
		this.lastTitle = message;
		if (message.contains("DECK^"))
		{
			String data = this.lastTitle.replace("DECK^", "");
			deck.load(data);
			refreshDeck();
			this.lastTitle = "";
			deckReceived = true;
			return;
		}
		if (this.lastTitle.contains("CARD^"))
		{
			String data = this.lastTitle.replace("CARD^", "");
			receiveCard(data);
			this.lastTitle = "";
			return;
		}
		if (this.lastTitle.contains("REMATCH^"))
		{
			rematchReceived = true;
			return;
		}
		if (this.lastTitle.contains("EXIT^"))
		{
			exitRequested = true;
			return;
		}
		if (this.lastTitle.contains("LEAVE^"))
		{
			leaveRequested = true;
		}
	}

	/**
	 * Sends a game / match / begin event to the app tracker and dispatches the queued hits at
	 * once. DealingState.getNext calls it as each hand starts; trackMatchStop sends the matching
	 * stop when a hand is scored or the player quits.
	 */
	public void trackMatchBegin()
	{
		((BriscolaApp) ((Activity) engine.getContext()).getApplication()).getTracker(BriscolaApp.TrackerKey.APP_TRACKER)
				.send(new HitBuilders.EventBuilder().setCategory("game").setAction("match").setLabel("begin").build());
		GoogleAnalytics.getInstance((BriscolaApp) ((Activity) engine.getContext()).getApplication()).dispatchLocalHits();
	}

	public void trackMatchStop()
	{
		((BriscolaApp) ((Activity) engine.getContext()).getApplication()).getTracker(BriscolaApp.TrackerKey.APP_TRACKER)
				.send(new HitBuilders.EventBuilder().setCategory("game").setAction("match").setLabel("stop").build());
		GoogleAnalytics.getInstance((BriscolaApp) ((Activity) engine.getContext()).getApplication()).dispatchLocalHits();
	}

	/**
	 * Resumes the listener and then, like the pause callbacks, flags an exit if the match is still
	 * running.
	 */
	@Override
	public void onShowComplete()
	{
		super.onShowComplete();
		listener.resume();
		if (!matchFinished)
		{
			exitRequested = true;
		}
	}

	/**
	 * Retextures the existing 40 card materials in place, so the card nodes keep their materials,
	 * and switches the card back with the same prefix. cardPrefix must already be set, which
	 * loadCardMaterials does. A prefix equal to the current one, ignoring case, changes nothing.
	 */
	public boolean setCardMaterialPrefix(String prefix)
	{
		if (!cardPrefix.equalsIgnoreCase(prefix))
		{
			cardPrefix = prefix;
			setRetroTexture(prefix);
			engine.assets();
			engine.materials();
			char[] suits = {'c', 'q', 'f', 'p'};
			for (int s = 0; s < 4; s++)
			{
				char suit = suits[s];
				int rank;
				for (int index = 0; index < 10; index = rank)
				{
					rank = index + 1;
					String name = suit + Integer.toString(rank);
					// s * 10 + index matches the order in which loadCardMaterials filled cardMats;
					// the file number is index + 1.
					engine.assets().replaceEtc(cardMats.get(s * 10 + index).spec.layers.get(0).texture, prefix + name + ".pkm");
				}
			}
		}
		return true;
	}

	/**
	 * A lost Wi-Fi link during a running match flags an exit for onDrawFrame to show.
	 */
	@Override
	public void onWifiDisconnected()
	{
		if (!matchFinished)
		{
			exitRequested = true;
		}
	}

	/**
	 * Rebuilds the shared card quad only when the scale at cardSizeIndex differs from the scale
	 * for the record's cardSize; sizes with equal scales skip the rebuild. getRecord() must be
	 * non-null. cardSizeIndex takes the new size in either case.
	 */
	public boolean setCardSize(int size)
	{
		int current = cardSizeIndex;
		if (current != size)
		{
			float[] scales = AchievementManager2.cardScales;
			if (scales[current] != scales[getRecord().cardSize])
			{
				ResourceLoader meshes = engine.meshes();
				// The half width is 15 / scale with a half height of 15, for example 10 at scale
				// 1.5; layoutCards then respaces the hand slots to match.
				float scale = hasRecord() ? scales[getRecord().cardSize] : 1.5F;
				float halfWidth;
				meshes.updateQuad(new Vector2(0.0F, 0.0F), new Vector2(halfWidth = 15.0F / scale, 15.0F), new Vector2(1.0F, 1.0F), "VT", cardMesh,
						true);
				layoutCards(halfWidth);
			}
			cardSizeIndex = size;
		}
		return true;
	}

	/**
	 * Appends the back file name for backColor 0, 1 or 2; any other value leaves the bare prefix.
	 * The texture is replaced only when the result differs, ignoring case, from retroKey, which
	 * isReady sets.
	 */
	public boolean setRetroTexture(String prefix)
	{
		if (getRecord().backColor == 0)
		{
			prefix = prefix + "retromodred";
		}
		if (getRecord().backColor == 1)
		{
			prefix = prefix + "retro";
		}
		if (getRecord().backColor == 2)
		{
			prefix = prefix + "retromodblu";
		}
		if (!retroKey.equalsIgnoreCase(prefix))
		{
			retroKey = prefix;
			engine.assets().replaceEtc(retroMat.spec.layers.get(0).texture, prefix + ".pkm");
		}
		return true;
	}

	/**
	 * Posts to achievementHandler instead of opening a dialog directly, so the dialog is created
	 * on the handler's thread.
	 */
	public void showAchievements()
	{
		achievementHandler.sendEmptyMessage(1);
	}

	/**
	 * Replaces the table texture with tables/<name>.pkm when the name differs from tableKey,
	 * ignoring case.
	 */
	public boolean setTableTexture(String name)
	{
		if (!tableKey.equalsIgnoreCase(name))
		{
			tableKey = name;
			engine.assets().replaceEtc(tableMat.spec.layers.get(0).texture, "tables/" + name + ".pkm");
		}
		return true;
	}

	/**
	 * Adds one star image to starGroup in the 900 by 1600 UI space set in onEnter, stepping 24
	 * units left per index: index 0 sits at x 824 and index 4 at 728. The opponent row is at y
	 * 460; showPlayerStar uses 1050.
	 */
	public void showOpponentStar(int index)
	{
		engine.getUiStage().addImage("oppstar" + Integer.toString(opponentHandsWon), starMat, starGroup, new Vector2(824 - index * 24, 460.0F),
				new Vector2(64.0F, 64.0F));
	}

	public void checkRoundSlots(int slot)
	{
		for (int i = 0; i < 5; i++)
		{
			int score = roundScores[i];
		}
	}

	public void showPlayerStar(int index)
	{
		engine.getUiStage().addImage("plstar" + Integer.toString(playerHandsWon), starMat, starGroup, new Vector2(824 - index * 24, 1050.0F),
				new Vector2(64.0F, 64.0F));
	}

	// Stacks every card of the deck face down at the deck position
	public void refreshDeck()
	{
		for (int i = 0; i < deck.getCards().size(); i++)
		{
			Card card = (Card) deck.getCards().get(i);
			// z rises by 0.1 per list index, so the last entry, the one ComputerTurnState draws,
			// sits on top. Clearing each motion queue stops earlier animations from moving a card
			// after the restack, and the angle fields are set together with the rotations so both
			// agree.
			card.getNode().getMesh().position[0] = 11.0F;
			card.getNode().getMesh().position[1] = 80.0F;
			card.getNode().getMesh().position[2] = i * 0.1F + 2.0F;
			card.getMotion().getQueue().clear();
			card.getRotation().setYAngle(180.0F);
			card.angle = 180;
			card.getRotation().setZAngle(0.0F);
			card.baseAngle = 0;
		}
	}

	/**
	 * Gathers the indices of achievements that are both unlocked and dirty and adds their points
	 * to roundPoints, which is added to here, not reset. achievementIndex is set to 0 for the
	 * dialog chain that showAchievements starts.
	 */
	public void collectAchievements()
	{
		earnedAchievements.clear();
		int i = 0;
		achievementIndex = 0;
		for (; i < AchievementManager2.getInstance().getCount(); i++)
		{
			if (AchievementManager2.getInstance().get(i).unlocked && AchievementManager2.getInstance().get(i).dirty)
			{
				earnedAchievements.add(new Integer(i));
				roundPoints += AchievementManager2.getInstance().get(i).points;
			}
		}
	}

	/**
	 * The labels at ingameMenu 1 and 3 show music and sound state with a literal On or Off suffix.
	 * The touch areas for those options are entries 0 and 2.
	 */
	public void updateMenuLabels()
	{
		TCUIBaseText audioText = (TCUIBaseText) ingameMenu.get(1);
		if (musicEnabled)
		{
			audioText.setText(engine.getContext().getString(R.string.menu_s_audio) + " On");
		}
		else
		{
			audioText.setText(engine.getContext().getString(R.string.menu_s_audio) + " Off");
		}
		TCUIBaseText sfxText = (TCUIBaseText) ingameMenu.get(3);
		if (sfxEnabled)
		{
			sfxText.setText(engine.getContext().getString(R.string.menu_s_sfx) + " On");
			return;
		}
		sfxText.setText(engine.getContext().getString(R.string.menu_s_sfx) + " Off");
	}

	/**
	 * Returns the main screen only after the fade-out in onDrawFrame has set active with
	 * nextScreenCode 0; otherwise null keeps this screen. matchFinished is cleared so that the
	 * pause callbacks work again on the next visit.
	 */
	@Override
	public FontCache resolveNextScene(HashMap<String, FontCache> screens)
	{
		if (active && nextScreenCode == 0)
		{
			engine.getUiStage().hideMenu();
			FontCache next = screens.get("BriscolaMain");
			if (next != null)
			{
				engine.getUiStage().hideMenu();
			}
			trackScreenEnd();
			matchFinished = false;
			return next;
		}
		return null;
	}

	/**
	 * The clone takes the source's render data object and getMesh().copy() as its mesh;
	 * createCards then writes a separate position into each clone's mesh.
	 */
	public CardNode cloneNode(CardNode source)
	{
		CardNode copy = new CardNode();
		copy.setRenderData(source.getRenderData());
		copy.setMesh(source.getMesh().copy());
		return copy;
	}

	/**
	 * Swaps the opponent avatar texture in place when the path differs; opponentAvatarKey must
	 * already hold a path.
	 */
	public boolean setOpponentAvatar(String path)
	{
		if (!opponentAvatarKey.equalsIgnoreCase(path))
		{
			opponentAvatarKey = path;
			engine.assets().replacePng(opponentAvatarMat.spec.layers.get(0).texture, path);
		}
		return true;
	}

	/**
	 * Creates the render pipeline before the base onEnter runs, fits a camera to the screen, and
	 * clears the remote flags so that DealingState can set them from the record. The sounds are
	 * loaded under the key fields that playSound uses later.
	 */
	@Override
	public boolean onEnter(GameEngine gameEngine)
	{
		renderer = new RenderPipeline();
		super.onEnter(gameEngine);
		matchStartMillis = System.currentTimeMillis();
		trackScreenView();
		((Briscola) engine.getContext()).logStartGameEvent();
		engine.screenWidth();
		engine.screenHeight();
		// The visible height is 10 times the screen ratio scaled to a width of 9, clamped to
		// 15..16 and floored. 1080 by 1920 gives 16, so 160. 1080 by 2400 gives 20, clamped to
		// 160. 768 by 1024 gives 12, raised to 15, so 150.
		float ratio = engine.screenHeight() * 9.0F / engine.screenWidth();
		if (ratio < 15.0F)
		{
			ratio = 15.0F;
		}
		float height = viewHeight = (float) Math.floor(viewHeight = (ratio > 16.0F ? 16.0F : ratio) * 10.0F);
		(camera = new GameViewport(90, (int) height)).setPerspective(90.0F, viewHeight);
		// A camera y of 160 - viewHeight / 2 keeps the top edge at world y 160. A 150-unit view
		// (camera y 85) therefore crops 10 units from the bottom.
		camera.position.set(45.0F, 160.0F - viewHeight / 2.0F, 30.0F);
		camera.farPlane = 100.0F;
		screenWidth = engine.screenWidth();
		int pixelsHigh = screenHeight = engine.screenHeight();
		// For 1080 by 1920 this is 12 pixels per unit across and 1920 / 160 = 12 up.
		pixelToWorldX = screenWidth / 90.0F;
		pixelToWorldY = pixelsHigh / viewHeight;
		camera.apply(true);
		remoteChannel = -1;
		remoteGuest = false;
		this.hostedByRemote = false;
		playerHandsWon = 0;
		opponentHandsWon = 0;
		// The UI stage maps the 90 by 160 world to 900 by 1600 UI units, the space used by the
		// star, coin and overlay positions.
		engine.getUiStage().setViewport(90.0F, 160.0F, 900.0F, 1600.0F);
		scene = engine.renderQueue().getScene("BriscolaScene");
		engine.sound().loadSound(cardSoundKey, R.raw.cardsnd2);
		engine.sound().loadSound(clapSoundKey, R.raw.clap);
		engine.sound().loadSound(booSoundKey, R.raw.boo);
		engine.sound().loadSound(applauseSoundKey, R.raw.applause);
		loaded = true;
		return true;
	}

	/**
	 * Every achievement dialog shares achievementDismissListener, which shows the next earned
	 * achievement when this one closes.
	 */
	public void showAchievementDialog(int achievement)
	{
		AchievementDialog dialog = new AchievementDialog(engine.getContext());
		dialog.setAchievementId(achievement);
		dialog.setTitle(engine.getContext().getString(R.string.achie_earned));
		dialog.setOnDismissListener(achievementDismissListener);
		dialog.show();
	}

	/**
	 * Returns false and leaves flagOneKey unchanged when replacePng fails; onRestart then retries
	 * with flag_unk. flagOneMat holds the opponent's flag.
	 */
	public boolean setFlagOne(String name)
	{
		if (!flagOneKey.equalsIgnoreCase(name))
		{
			if (!engine.assets().replacePng(flagOneMat.spec.layers.get(0).texture, "flags/" + name + ".png"))
			{
				return false;
			}
			flagOneKey = name;
		}
		return true;
	}

	/**
	 * Closing an ad during a running match also flags an exit.
	 */
	@Override
	public void onAdClosed()
	{
		if (!matchFinished)
		{
			exitRequested = true;
		}
	}

	/**
	 * Confirming leaves the match: the scene fades out to the main screen, and the match is booked
	 * as a lost hand and a lost match for its mode, then saved. Cancelling either way only clears
	 * exitDialogOpen, which was blocking touches and the back key.
	 */
	public void showExitDialog()
	{
		exitDialogOpen = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(engine.getContext());
		builder.setCancelable(true).setMessage(engine.getContext().getString(R.string.game_warning))
				.setPositiveButton(engine.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						trackMatchStop();
						matchEnding = true;
						nextScreenCode = 0;
						exitDialogOpen = false;
						engine.getUiStage().hideMenu();
						// Quitting counts as a lost hand and match
						if (remoteChannel == -1 && !hostedByRemote && !remoteGuest)
						{
							// Local stats are arrays indexed by AI level; without a record, level
							// 1 is used.
							int level;
							if (hasRecord())
							{
								level = getRecord().aiLevel;
							}
							else
							{
								level = 1;
							}
							PlayerStats playerStats = stats;
							playerStats.handsPlayed[level]++;
							playerStats.handsLost[level]++;
							playerStats.matchesPlayed[level]++;
							playerStats.matchesLost[level]++;
						}
						else
						{
							// Direct links go to the online fields and hosted or guest matches to
							// the lan fields.
							if (!hostedByRemote && !remoteGuest)
							{
								PlayerStats playerStats = stats;
								playerStats.onlineHands++;
								playerStats.onlineHandsLost++;
								playerStats.onlineMatches++;
								playerStats.onlineMatchesLost++;
							}
							else
							{
								PlayerStats playerStats = stats;
								playerStats.lanHands++;
								playerStats.lanHandsLost++;
								playerStats.lanMatches++;
								playerStats.lanMatchesLost++;
							}
							// The other side receives LEAVE^, which sets its leaveRequested and
							// credits it with the win.
							sendToPeers("LEAVE^");
						}
						saveStats();
					}
				}).setNegativeButton(engine.getContext().getString(R.string.generic_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						exitDialogOpen = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						exitDialogOpen = false;
					}
				});
		builder.create().show();
	}

	public boolean setPlayerAvatar(String path)
	{
		if (!playerAvatarKey.equalsIgnoreCase(path))
		{
			playerAvatarKey = path;
			engine.assets().replacePng(playerAvatarMat.spec.layers.get(0).texture, path);
		}
		return true;
	}

	public Card createCard(CardNode node)
	{
		Card card = new Card();
		card.setNode(node);
		return card;
	}

	/**
	 * Same contract as setFlagOne, for the player's flag in flagTwoMat.
	 */
	public boolean setFlagTwo(String name)
	{
		if (!flagTwoKey.equalsIgnoreCase(name))
		{
			if (!engine.assets().replacePng(flagTwoMat.spec.layers.get(0).texture, "flags/" + name + ".png"))
			{
				return false;
			}
			flagTwoKey = name;
		}
		return true;
	}

	/**
	 * The card quad is 15 / scale half wide and 15 half high, with the scale taken from the
	 * record's cardSize or 1.5 without a record. layoutCards runs with the same half width, so the
	 * slot positions fit the mesh.
	 */
	public SpriteMesh createCardMesh()
	{
		ResourceLoader meshes = engine.meshes();
		float scale;
		if (hasRecord())
		{
			TurnState settings = getRecord();
			scale = AchievementManager2.cardScales[settings.cardSize];
		}
		else
		{
			scale = 1.5F;
		}
		float halfWidth;
		SpriteMesh mesh = meshes.createQuad(new Vector2(0.0F, 0.0F), new Vector2(halfWidth = 15.0F / scale, 15.0F), new Vector2(1.0F, 1.0F), "VT",
				true);
		layoutCards(halfWidth);
		return mesh;
	}

	public void onEmptyHook()
	{
	}

	/**
	 * Back key precedence: while paused or while an exit or rules dialog is open, the key is
	 * passed on. After a disconnect it is swallowed. Otherwise it closes the options menu, leaves
	 * from the end panel, or asks for quit confirmation. Other keys are passed on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (paused)
			{
				return false;
			}
			if (exitDialogOpen)
			{
				return false;
			}
			if (rulesOpen)
			{
				return false;
			}
			if (matchFinished)
			{
				return true;
			}
			if (optionsOpen)
			{
				optionsOpen = false;
				ingameGroup.setVisible(false);
				engine.sound().playSound(clickSoundKey);
				return true;
			}
			if (roundEnded)
			{
				matchEnding = true;
				nextScreenCode = 0;
				engine.getUiStage().hideMenu();
				saveStats();
				engine.sound().playSound(clickSoundKey);
				return true;
			}
			engine.sound().playSound(clickSoundKey);
			showExitDialog();
			return true;
		}
		return false;
	}

	/**
	 * Same tag dispatch as onOpponentMove, reading message.payload directly without staging a
	 * copy.
	 */
	@Override
	public void onNetworkMessage(TCBaseNetworkMessage message)
	{
		if (message.payload.contains("DECK^"))
		{
			String data = message.payload.replace("DECK^", "");
			deck.load(data);
			refreshDeck();
			deckReceived = true;
			return;
		}
		if (message.payload.contains("CARD^"))
		{
			String data = message.payload.replace("CARD^", "");
			receiveCard(data);
			return;
		}
		if (message.payload.contains("REMATCH^"))
		{
			rematchReceived = true;
			return;
		}
		if (message.payload.contains("EXIT^"))
		{
			exitRequested = true;
			return;
		}
		if (message.payload.contains("LEAVE^"))
		{
			leaveRequested = true;
		}
	}

	/**
	 * Lets the render queue set up the node with this mesh and material.
	 */
	public CardNode createNode(SpriteMesh mesh, Material nodeMaterial)
	{
		CardNode node = new CardNode();
		engine.renderQueue().setupNode(node, mesh, nodeMaterial);
		return node;
	}

	/**
	 * Persists the record's gamesSinceAd under "briscolaads", so the ad spacing carries over to
	 * later sessions.
	 */
	public void saveAdCounter()
	{
		SharedPreferences.Editor editor = engine.getPreferences("game").edit();
		editor.putInt("briscolaads", getRecord().gamesSinceAd);
		editor.apply();
	}

	/**
	 * Shown when the opponent has gone. With leaveRequested set, the player is booked a hand and
	 * match win worth 120 points; otherwise the match only ends. exitDialogOpen blocks touches
	 * while the dialog is up.
	 */
	public void showOpponentLeftDialog()
	{
		exitDialogOpen = true;
		trackMatchStop();
		String leftMessage = engine.getContext().getString(R.string.menu_sp_oleft);
		// The second text is for a deliberate leave; the first is for any other exit.
		String message = leaveRequested ? engine.getContext().getString(R.string.menu_sp_oleft2) : leftMessage;
		AlertDialog.Builder builder = new AlertDialog.Builder(engine.getContext());
		builder.setCancelable(true).setMessage(message)
				.setPositiveButton(engine.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						matchEnding = true;
						nextScreenCode = 0;
						exitDialogOpen = false;
						engine.getUiStage().hideMenu();
						// An opponent that leaves hands the win to the player
						if (leaveRequested)
						{
							if (!hostedByRemote && !remoteGuest)
							{
								PlayerStats playerStats = stats;
								playerStats.onlineHands++;
								playerStats.onlineHandsWon++;
								playerStats.onlineMatches++;
								playerStats.onlineMatchesWon++;
								playerStats.onlinePoints += 120;
							}
							else
							{
								PlayerStats playerStats = stats;
								playerStats.lanHands++;
								playerStats.lanHandsWon++;
								playerStats.lanMatches++;
								playerStats.lanMatchesWon++;
								playerStats.lanPoints += 120;
								playerStats.lanLifetimePoints += 120;
							}
						}
						leaveRequested = false;
						exitRequested = false;
						saveStats();
						AchievementManager2.getInstance().reset();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// The cancel path ends the match with the same bookkeeping as OK.
						matchEnding = true;
						nextScreenCode = 0;
						exitDialogOpen = false;
						engine.getUiStage().hideMenu();
						if (leaveRequested)
						{
							if (!hostedByRemote && !remoteGuest)
							{
								PlayerStats playerStats = stats;
								playerStats.onlineHands++;
								playerStats.onlineHandsWon++;
								playerStats.onlineMatches++;
								playerStats.onlineMatchesWon++;
								playerStats.onlinePoints += 120;
							}
							else
							{
								PlayerStats playerStats = stats;
								playerStats.lanHands++;
								playerStats.lanHandsWon++;
								playerStats.lanMatches++;
								playerStats.lanMatchesWon++;
								playerStats.lanPoints += 120;
								playerStats.lanLifetimePoints += 120;
							}
						}
						leaveRequested = false;
						exitRequested = false;
						saveStats();
					}
				});
		builder.create().show();
	}

	/**
	 * Writes both audio switches to the "game" preferences.
	 */
	public void saveAudioSettings()
	{
		SharedPreferences.Editor editor = engine.getPreferences("game").edit();
		editor.putBoolean("music", musicEnabled);
		editor.putBoolean("sfx", sfxEnabled);
		editor.apply();
	}

	/**
	 * Builds everything the match needs on the first visit: shaders, materials, the 40 cards and
	 * their shuffled deck, the scene draw list, and the HUD and menu layouts. Settings come from
	 * the record when there is one; otherwise it uses random avatars, the locale flag, and the
	 * default table and deck.
	 */
	@Override
	public boolean isReady()
	{
		pointsTotal = 0;
		AchievementManager2.getInstance().reset();
		roundPoints = 0;
		earnedAchievements.clear();
		achievementIndex = -1;
		AssetLoader assets = engine.assets();
		ShaderFactory shaders = engine.shaders();
		RenderQueue renderQueue = engine.renderQueue();
		MaterialFactory materials = engine.materials();
		ResourceLoader meshes = engine.meshes();
		// Render state commands for the scene list below; the 0 and 1 variants are switched around
		// the card group.
		ClearColor clearColor = new ClearColor(0.0F, 0.0F, 0.0F, 1.0F);
		CullState cull0 = new CullState(0);
		CullState cull1 = new CullState(1);
		DepthState depth0 = new DepthState(0);
		DepthState depth1 = new DepthState(1);
		StateCommand clearCommand = new StateCommand(clearColor);
		StateCommand depthCommand0 = new StateCommand(depth0);
		StateCommand depthCommand1 = new StateCommand(depth1);
		StateCommand cullCommand0 = new StateCommand(cull0);
		StateCommand cullCommand1 = new StateCommand(cull1);
		engine.screenWidth();
		engine.screenHeight();
		// Same view fitting as in onEnter.
		float ratio = engine.screenHeight() * 9.0F / engine.screenWidth();
		if (ratio < 15.0F)
		{
			ratio = 15.0F;
		}
		float height = viewHeight = (float) Math.floor(viewHeight = (ratio > 16.0F ? 16.0F : ratio) * 10.0F);
		(camera = new GameViewport(90, (int) height)).setPerspective(90.0F, viewHeight);
		camera.position.set(45.0F, 160.0F - viewHeight / 2.0F, 30.0F);
		cameraRenderer = new CardTable(camera);
		// The card shader samples a second texture and uses its red channel as alpha; this is how
		// createMasked materials take their transparency from maskTexture, which is bound as layer
		// 1.
		cardShader = shaders.create("BriscolaShader2card",
				"uniform mat4 u_MVPMatrix;      \nuniform mat4 u_LocalMatrix;      \nattribute vec4 a_Position;     \nattribute vec2 a_Texture;        \nvarying vec2 v_Texture;          \nuniform vec3 u_Offset;\t\t\t\nuniform vec3 u_TOffset;\t\t\t\nvoid main()                    \n{                              \n   v_Texture = a_Texture; \n   vec4 tmppos = u_LocalMatrix*a_Position; \n   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n   gl_Position = u_MVPMatrix   \n               * myPos;   \n}                              \n",
				"precision mediump float;       \nuniform sampler2D s_Texture;      \nuniform sampler2D s_Texture2;      \nvarying vec2 v_Texture;          \nuniform float f_Fader;\t\t\t\nvoid main()                    \n{                              \n   vec4 base  = texture2D(s_Texture, v_Texture);     \n   vec4 base2  = texture2D(s_Texture2, v_Texture);     \n   base.a  = base2.r;     \n  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n}                                \n");
		spriteShader = shaders.create("BriscolaShader2",
				"uniform mat4 u_MVPMatrix;      \nuniform mat4 u_LocalMatrix;      \nattribute vec4 a_Position;     \nattribute vec2 a_Texture;        \nvarying vec2 v_Texture;          \nuniform vec3 u_Offset;\t\t\t\nuniform vec3 u_TOffset;\t\t\t\nvoid main()                    \n{                              \n   v_Texture = a_Texture; \n   vec4 tmppos = u_LocalMatrix*a_Position; \n   vec4 myPos = vec4(tmppos.x+u_Offset.x,tmppos.y+u_Offset.y,tmppos.z+u_Offset.z,tmppos.w); \n   gl_Position = u_MVPMatrix   \n               * myPos;   \n}                              \n",
				"precision mediump float;       \nuniform sampler2D s_Texture;      \nvarying vec2 v_Texture;          \nuniform float f_Fader;\t\t\t\nvoid main()                    \n{                              \n   vec4 base  = texture2D(s_Texture, v_Texture);     \n  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n}                                \n");
		// The UI shader offsets texture coordinates by u_Offset and discards texels with alpha
		// below 0.1. All three shaders scale colour by f_Fader.
		uiShader = shaders.create("BriscolaShaderUI2",
				"uniform mat4 u_MVPMatrix;      \nattribute vec4 a_Position;     \nattribute vec2 a_Texture;        \nvarying vec2 v_Texture;          \nuniform vec3 u_Offset;\t\t\t\nvoid main()                    \n{                              \n   v_Texture = vec2(a_Texture.x+u_Offset.x,a_Texture.y+u_Offset.y);          \n   gl_Position = u_MVPMatrix   \n               * a_Position;   \n}                              \n",
				"precision mediump float;       \nuniform sampler2D s_Texture;      \nvarying vec2 v_Texture;          \nuniform float f_Fader;\t\t\t\nvoid main()                    \n{                              \n   vec4 base  = texture2D(s_Texture, v_Texture);     \n  if(base.a < 0.1){ discard; }\n  gl_FragColor = vec4(base.x*f_Fader,base.y*f_Fader,base.z*f_Fader,base.w);\n}                                \n");
		// The same translucent overlay serves as the backdrop of both the options group and the
		// end group.
		overlayMat = createOverlayMaterial();
		engine.getUiStage().addImage("prova", overlayMat, ingameGroup, new Vector2(150.0F, 470.0F), new Vector2(600.0F, 655.0F));
		engine.getUiStage().addImage("provaeg", overlayMat, endGroup, new Vector2(50.0F, 975.0F), new Vector2(800.0F, 450.0F));
		loadStats();
		Texture maskData = assets.loadEtc("base/mask.pkm");
		// maskTexture must exist before any masked material is made; loadCardMaterials and the
		// card back both need it.
		maskTexture = new MaterialSpec(maskData, 1);
		this.optionsOpen = false;
		this.dealPending = false;
		if (hasRecord())
		{
			sfxEnabled = getRecord().sfxOn;
			musicEnabled = getRecord().musicOn;
			winTarget = getRecord().winTarget;
			showRulesOnResume = false;
			// Remote matches are played to a single win and never with the master rule
			if (getRecord().remoteChannel != -1 || getRecord().remoteHost || getRecord().remoteGuest)
			{
				winTarget = 1;
				// With bit 0 of remoteOptions clear, the master rule is switched off in the
				// record, and showRulesOnResume makes the next frame show the rules dialog with
				// the new setting.
				if (getRecord().masterRule && (getRecord().remoteOptions & 1) == 0)
				{
					getRecord().masterRule = false;
					showRulesOnResume = true;
				}
			}
			// A static setter on Card, so the setting applies to every card.
			Card.setReversed(getRecord().masterRule);
			cardSizeIndex = getRecord().cardSize;
		}
		else
		{
			winTarget = 3;
			cardSizeIndex = 0;
		}
		boolean withRecord = hasRecord();
		String malePrefix = "avatars/mal";
		if (withRecord)
		{
			playerAvatarMat = loadPlayerAvatar("PlayerMat",
					(getRecord().playerGender == 0 ? "avatars/mal" : "avatars/fem") + Integer.toString(getRecord().playerAvatar) + ".png");
			int localGender = getRecord().opponentGender;
			// Remote matches take the opponent's gender and avatar from the remote fields; local
			// matches take them from the record's opponent fields.
			String opponentPrefix = (getRecord().remoteChannel != -1 || getRecord().remoteHost || getRecord().remoteGuest
					? getRecord().remoteGender : localGender) != 0 ? "avatars/fem" : malePrefix;
			int localAvatar = getRecord().opponentAvatar;
			opponentAvatarMat = loadOpponentAvatar("OpponentMat", opponentPrefix
					+ Integer.toString(getRecord().remoteChannel != -1 || getRecord().remoteHost || getRecord().remoteGuest
							? getRecord().remoteAvatar : localAvatar) + ".png");
		}
		else
		{
			// Without a record both avatars are random: gender by a coin flip, and number 1 to 31
			// from nextInt(31) + 1.
			Random random = new Random();
			Texture playerTexture = assets.loadPng((random.nextInt(2) == 0 ? "avatars/mal" : "avatars/fem")
					+ Integer.toString(random.nextInt(31) + 1) + ".png");
			MaterialSpec playerSpec = new MaterialSpec(playerTexture, 0);
			playerAvatarMat = materials.createMaterial("MaleMat", spriteShader, playerSpec);
			Texture opponentTexture = assets.loadPng((random.nextInt(2) != 0 ? "avatars/fem" : malePrefix) + Integer.toString(random.nextInt(31) + 1)
					+ ".png");
			MaterialSpec opponentSpec = new MaterialSpec(opponentTexture, 0);
			opponentAvatarMat = materials.createMaterial("FemaleMat", spriteShader, opponentSpec);
		}
		MaterialSpec starSpec = new MaterialSpec(assets.loadPng("elems/star.png"), 0);
		starMat = materials.createMaterial("StarMat", spriteShader, starSpec);
		MaterialSpec coinSpec = new MaterialSpec(assets.loadPng("elems/coin.png"), 0);
		coinMat = materials.createMaterial("CoinMat2", spriteShader, coinSpec);
		if (hasRecord())
		{
			TurnState settings = getRecord();
			Texture playerFlag = assets.loadPngNamed("gplflag", "flags/" + settings.playerFlag + ".png");
			flagTwoKey = settings.playerFlag;
			// When the loader returns null, flag_unk is loaded instead and becomes the key.
			if (playerFlag == null)
			{
				flagTwoKey = "flag_unk";
				playerFlag = assets.loadPng("flags/flag_unk.png");
			}
			flagOneKey = settings.opponentFlag;
			Texture opponentFlag;
			if (settings.remoteChannel == -1 && !getRecord().remoteHost && !getRecord().remoteGuest)
			{
				opponentFlag = assets.loadPngNamed("gopflag", "flags/" + settings.opponentFlag + ".png");
			}
			else
			{
				opponentFlag = assets.loadPngNamed("gopflag", "flags/" + settings.remoteFlag + ".png");
			}
			Texture opponentFlagTexture = opponentFlag == null ? assets.loadPng("flags/flag_unk.png") : opponentFlag;
			MaterialSpec opponentFlagSpec = new MaterialSpec(opponentFlagTexture, 0);
			MaterialSpec playerFlagSpec = new MaterialSpec(playerFlag, 0);
			flagOneMat = materials.createMaterial("Flag1Mat", spriteShader, opponentFlagSpec);
			flagTwoMat = materials.createMaterial("Flag2Mat", spriteShader, playerFlagSpec);
		}
		else
		{
			// Without a record, the player flag is named after the device locale's country code in
			// lower case.
			Texture playerFlag = assets.loadPng("flags/"
					+ (flagTwoKey = engine.getContext().getResources().getConfiguration().locale.getCountry().toLowerCase()) + ".png");
			if (playerFlag == null)
			{
				flagTwoKey = "flag_unk";
				playerFlag = assets.loadPng("flags/flag_unk.png");
			}
			Texture cpuFlag = assets.loadPng("flags/flag_cpu.png");
			MaterialSpec opponentFlagSpec = new MaterialSpec(cpuFlag, 0);
			MaterialSpec playerFlagSpec = new MaterialSpec(playerFlag, 0);
			flagOneMat = materials.createMaterial("Flag1Mat", spriteShader, opponentFlagSpec);
			flagTwoMat = materials.createMaterial("Flag2Mat", spriteShader, playerFlagSpec);
		}
		Texture tableTexture;
		if (hasRecord())
		{
			// tableIndex 0 to 4 picks a table file and tableKey; any other index leaves
			// tableTexture null and tableKey as it was.
			if (getRecord().tableIndex == 0)
			{
				tableTexture = assets.loadEtcNamed("TableTex2", "tables/tavoloazzurro.pkm");
				tableKey = "tavoloazzurro";
			}
			else
			{
				tableTexture = null;
			}
			if (getRecord().tableIndex == 1)
			{
				tableTexture = assets.loadEtcNamed("TableTex2", "tables/tavoloblu.pkm");
				tableKey = "tavoloblu";
			}
			if (getRecord().tableIndex == 2)
			{
				tableTexture = assets.loadEtcNamed("TableTex2", "tables/tavolo.pkm");
				tableKey = "tavolo";
			}
			if (getRecord().tableIndex == 3)
			{
				tableTexture = assets.loadEtcNamed("TableTex2", "tables/tavolorosso.pkm");
				tableKey = "tavolorosso";
			}
			if (getRecord().tableIndex == 4)
			{
				tableTexture = assets.loadEtcNamed("TableTex2", "tables/menubkg6.pkm");
				tableKey = "menubkg6";
			}
		}
		else
		{
			tableTexture = assets.loadEtc("tables/tavoloazzurro.pkm");
		}
		MaterialSpec tableSpec = new MaterialSpec(tableTexture, 0);
		tableMat = materials.createMaterial("TableMat2", spriteShader, tableSpec);
		Texture retroTexture;
		if (hasRecord())
		{
			String folder = getRecord().deckName + "/";
			// backColor 0 to 2 picks the card back from the deck folder; any other value leaves
			// retroTexture null.
			if (getRecord().backColor == 0)
			{
				retroKey = folder + "retromodred";
				retroTexture = assets.loadEtcNamed("RetroTex", folder + "retromodred.pkm");
			}
			else
			{
				retroTexture = null;
			}
			if (getRecord().backColor == 1)
			{
				retroKey = folder + "retromod";
				retroTexture = assets.loadEtcNamed("RetroTex", folder + "retro.pkm");
			}
			if (getRecord().backColor == 2)
			{
				retroKey = folder + "retromodblu";
				retroTexture = assets.loadEtcNamed("RetroTex", folder + "retromodblu.pkm");
			}
		}
		else
		{
			retroTexture = assets.loadEtcNamed("RetroTex", "poker/retromodred.pkm");
			retroKey = "poker/retromodred";
		}
		MaterialSpec retroSpec = new MaterialSpec(retroTexture, 0);
		// The card back uses the masked card shader, like the faces.
		retroMat = materials.createMasked("RetroMat", cardShader, retroSpec, maskTexture);
		engine.getContext().getResources().getConfiguration().locale.getCountry().toLowerCase();
		Texture logoTexture = assets.loadDrawable("LogoTex", R.drawable.logo);
		MaterialSpec logoSpec = new MaterialSpec(logoTexture, 0);
		Material logoMat = materials.createMaterial("LogoMat2", spriteShader, logoSpec);
		// The deck folder is deckName + "/" with a record and "poker/" without one.
		if (hasRecord())
		{
			loadCardMaterials(getRecord().deckName + "/");
		}
		else
		{
			loadCardMaterials("poker/");
		}
		// Order matters here: materials first, then the cards, then the deck is filled from
		// allCards, shuffled and stacked.
		createCards(retroMat);
		deck.fill(allCards);
		deck.shuffle();
		refreshDeck();
		// The avatar quads sit at world x 5, at y 28 for the player and y 132 for the opponent.
		RenderItemCommand playerAvatarItem = renderQueue.createItem(
				meshes.createQuad(new Vector2(5.0F, 28.0F), new Vector2(4.8F, 8.0F), new Vector2(1.0F, 1.0F), "VT", true), playerAvatarMat);
		RenderItemCommand opponentAvatarItem = renderQueue.createItem(
				meshes.createQuad(new Vector2(5.0F, 132.0F), new Vector2(4.8F, 8.0F), new Vector2(1.0F, 1.0F), "VT", true), opponentAvatarMat);
		SpriteMesh logoMesh = meshes.createQuad(new Vector2(36.0F, 150.0F), new Vector2(36.0F, 9.0F), new Vector2(1.0F, 0.25F), "VT", true);
		logoMesh.position[2] = 5.0F;
		RenderItemCommand logoItem = renderQueue.createItem(logoMesh, logoMat);
		// The table quad covers the whole world (centre 45, 80, half size 45, 80) at z 0.
		SpriteMesh tableMesh = meshes.createQuad(new Vector2(45.0F, 80.0F), new Vector2(45.0F, 80.0F), new Vector2(2.0F, 3.0F), "VT", true);
		RenderItemCommand tableItem = renderQueue.createItem(tableMesh, tableMat);
		tableMesh.position[2] = 0.0F;
		SpriteMesh opponentFlagMesh = meshes.createQuad(new Vector2(85.0F, 118.0F), new Vector2(4.8F, 4.8F), new Vector2(1.0F, 1.0F), "VT", true);
		opponentFlagMesh.position[2] = 5.0F;
		RenderItemCommand opponentFlagItem = renderQueue.createItem(opponentFlagMesh, flagOneMat);
		SpriteMesh playerFlagMesh = meshes.createQuad(new Vector2(85.0F, 43.0F), new Vector2(4.8F, 4.8F), new Vector2(1.0F, 1.0F), "VT", true);
		playerFlagMesh.position[2] = 5.0F;
		RenderItemCommand playerFlagItem = renderQueue.createItem(playerFlagMesh, flagTwoMat);
		// The scene draws in list order: clear, camera, table, logo, then the cards between the
		// second cull and depth commands. The first commands are restored after the cards, and the
		// HUD, flags, avatars, stars and the two menu groups follow.
		scene.clear();
		scene.add(clearCommand);
		scene.add(depthCommand0);
		scene.add(cameraRenderer);
		scene.add(cullCommand0);
		scene.add(tableItem);
		scene.add(depthCommand0);
		scene.add(logoItem);
		scene.add(depthCommand0);
		scene.add(cullCommand1);
		scene.add(depthCommand1);
		// CardRenderGroup gives the scene the cards in a fixed order on every pass.
		scene.add(new CardRenderGroup());
		scene.add(cullCommand0);
		scene.add(depthCommand0);
		// The layout lists are indexed by position throughout the file: gameHud 1 and 3 are the
		// opponent and player scores, and 4 and 5 the deck icon and count. menuButtons 0 and 1
		// follow currentPlayer, and 2 opens the options.
		gameHud = meshes.loadLayout(R.raw.briscola, spriteShader, scene, 90, 160);
		menuButtons = meshes.loadLayout(R.raw.briscola_btn, uiShader, scene, 90, 160);
		ingameMenu = meshes.loadLayout(R.raw.briscola_igm, spriteShader, ingameGroup, 90, 160);
		gameEndMenu = meshes.loadLayout(R.raw.briscola_gameend, spriteShader, endGroup, 90, 160);
		coinWidget = engine.getUiStage().addImage("provcoin", coinMat, endGroup, new Vector2(400.0F, 675.0F), new Vector2(100.0F, 100.0F));
		scene.add(opponentFlagItem);
		scene.add(playerFlagItem);
		scene.add(playerAvatarItem);
		scene.add(opponentAvatarItem);
		scene.add(starGroup);
		scene.add(endGroup);
		scene.add(ingameGroup);
		sceneBuilt = true;
		// Five player stars, then five opponent stars. clearStarSelection hides all ten until
		// hands are won.
		showPlayerStar(0);
		showPlayerStar(1);
		showPlayerStar(2);
		showPlayerStar(3);
		showPlayerStar(4);
		showOpponentStar(0);
		showOpponentStar(1);
		showOpponentStar(2);
		showOpponentStar(3);
		showOpponentStar(4);
		clearStarSelection();
		ingameGroup.setVisible(false);
		this.roundEnded = false;
		endGroup.setVisible(false);
		// The same eight entries are registered again in onRestart.
		engine.getUiStage().register(ingameMenu.get(1));
		engine.getUiStage().register(ingameMenu.get(3));
		engine.getUiStage().register(ingameMenu.get(5));
		engine.getUiStage().register(gameEndMenu.get(1));
		engine.getUiStage().register(gameEndMenu.get(2));
		engine.getUiStage().register(gameEndMenu.get(4));
		engine.getUiStage().register(gameEndMenu.get(6));
		engine.getUiStage().register(gameEndMenu.get(7));
		updateMenuLabels();
		((TCUIBaseText) ingameMenu.get(5)).setText(engine.getContext().getString(R.string.menu_ig_exit));
		((TCUIBaseText) gameEndMenu.get(4)).setText(engine.getContext().getString(R.string.menu_eg_rematch));
		((TCUIBaseText) gameEndMenu.get(6)).setText(engine.getContext().getString(R.string.menu_eg_exit));
		// Ads are considered only for local matches with a record.
		if (hasRecord() && getRecord().remoteChannel == -1 && !getRecord().remoteHost && !getRecord().remoteGuest)
		{
			maybeShowAds();
		}
		return true;
	}

	/**
	 * Tells whether the master rule is on, reading it from the record; rulesOpen blocks touches
	 * and the back key until the dialog closes.
	 */
	public void showRulesDialog()
	{
		rulesOpen = true;
		String title = engine.getContext().getString(R.string.game_rules);
		String label = engine.getContext().getString(R.string.menu_gr_master) + ": ";
		String message = getRecord().masterRule ? label + engine.getContext().getString(R.string.game_enabled)
				: label + engine.getContext().getString(R.string.game_disabled);
		AlertDialog.Builder builder = new AlertDialog.Builder(engine.getContext());
		builder.setTitle(title).setCancelable(true).setMessage(message)
				.setPositiveButton(engine.getContext().getString(R.string.generic_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						rulesOpen = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						rulesOpen = false;
					}
				});
		builder.create().show();
	}

	public void saveStats()
	{
		SharedPreferences preferences = engine.getPreferences("stats");
		stats.save(preferences);
	}

	/**
	 * Raises the shared adsReady flag, which makes the next maybeShowAds restart its count. It
	 * flags an exit only when a hosted or guest match is the screen on show.
	 */
	@Override
	public void onRemoteExit()
	{
		BaseScreen.adsReady = true;
		if ((hostedByRemote || remoteGuest) && engine.getScreenManager().getCurrentScreen() == this)
		{
			exitRequested = true;
		}
	}

	@Override
	public void onPauseSound()
	{
		GameEngine gameEngine = engine;
		if (gameEngine != null && gameEngine.sound() != null)
		{
			// Only what the user had switched on is muted, and onResumeSound restores the same pair.
			if (sfxEnabled)
			{
				engine.sound().setSfxEnabled(false);
			}
			if (musicEnabled)
			{
				engine.sound().pauseMusic();
			}
		}
	}

	public Material createOverlayMaterial()
	{
		AssetLoader assets = engine.assets();
		MaterialFactory materials = engine.materials();
		MaterialSpec spec = new MaterialSpec(assets.loadPng("ingame/transp3.png"), 0);
		return materials.createMaterial("InGameTraspMat", spriteShader, spec);
	}

	/**
	 * Reuses the scene from isReady for another visit. It clears the per-match flags and counters,
	 * refits the camera and hands it to the existing CardTable, swaps textures only where the
	 * record changed, reshuffles, and resets DealingState. getRecord() must be non-null by the ad
	 * check near the end.
	 */
	@Override
	public void onRestart()
	{
		trackScreenView();
		((Briscola) engine.getContext()).logStartGameEvent();
		matchEnding = false;
		this.active = false;
		nextScreenCode = -1;
		remoteChannel = -1;
		remoteGuest = false;
		this.hostedByRemote = false;
		lastStarter = -1;
		this.dealPending = false;
		deckReceived = false;
		rematchSent = false;
		rematchReceived = false;
		exitRequested = false;
		leaveRequested = false;
		this.pointsTotal = 0;
		AchievementManager2.getInstance().reset();
		roundPoints = 0;
		earnedAchievements.clear();
		achievementIndex = -1;
		engine.getUiStage().setViewport(90.0F, 160.0F, 900.0F, 1600.0F);
		engine.screenWidth();
		engine.screenHeight();
		float ratio = engine.screenHeight() * 9.0F / engine.screenWidth();
		if (ratio < 15.0F)
		{
			ratio = 15.0F;
		}
		float height = viewHeight = (float) Math.floor(viewHeight = (ratio > 16.0F ? 16.0F : ratio) * 10.0F);
		(this.camera = new GameViewport(90, (int) height)).setPerspective(90.0F, viewHeight);
		// cameraRenderer keeps drawing with the old camera unless it is given the new one; it is
		// null before isReady has run.
		CardTable table = this.cameraRenderer;
		if (table != null)
		{
			table.setCamera(this.camera);
		}
		this.camera.position.set(45.0F, 160.0F - viewHeight / 2.0F, 30.0F);
		GameViewport viewport = this.camera;
		viewport.farPlane = 100.0F;
		viewport.apply(true);
		playerHandsWon = 0;
		opponentHandsWon = 0;
		this.optionsOpen = false;
		this.roundEnded = false;
		ingameGroup.setVisible(false);
		endGroup.setVisible(false);
		clearStarSelection();
		if (hasRecord())
		{
			showRulesOnResume = false;
			this.winTarget = getRecord().winTarget;
			// Direct links and hosted or guest matches are checked separately but get the same
			// single-win and master-rule handling.
			if (getRecord().remoteChannel != -1)
			{
				this.winTarget = 1;
				if (getRecord().masterRule && (getRecord().remoteOptions & 1) == 0)
				{
					getRecord().masterRule = false;
					showRulesOnResume = true;
				}
			}
			if (getRecord().remoteHost || getRecord().remoteGuest)
			{
				this.winTarget = 1;
				if (getRecord().masterRule && (getRecord().remoteOptions & 1) == 0)
				{
					getRecord().masterRule = false;
					showRulesOnResume = true;
				}
			}
			Card.setReversed(getRecord().masterRule);
			sfxEnabled = getRecord().sfxOn;
			musicEnabled = getRecord().musicOn;
		}
		if (hasRecord())
		{
			int gender = getRecord().playerGender;
			String malePrefix = "avatars/mal";
			setPlayerAvatar((gender == 0 ? "avatars/mal" : "avatars/fem") + Integer.toString(getRecord().playerAvatar) + ".png");
			if (!setFlagTwo(getRecord().playerFlag))
			{
				setFlagTwo("flag_unk");
			}
			if (getRecord().remoteChannel == -1 && !getRecord().remoteHost && !getRecord().remoteGuest)
			{
				setOpponentAvatar((getRecord().opponentGender != 0 ? "avatars/fem" : malePrefix) + Integer.toString(getRecord().opponentAvatar) + ".png");
				if (!setFlagOne(getRecord().opponentFlag))
				{
					setFlagOne("flag_unk");
				}
			}
			else
			{
				setOpponentAvatar((getRecord().remoteGender != 0 ? "avatars/fem" : malePrefix) + Integer.toString(getRecord().remoteAvatar) + ".png");
				if (!setFlagOne(getRecord().remoteFlag))
				{
					setFlagOne("flag_unk");
				}
			}
			if (getRecord().tableIndex == 0)
			{
				setTableTexture("tavoloazzurro");
			}
			if (getRecord().tableIndex == 1)
			{
				setTableTexture("tavoloblu");
			}
			if (getRecord().tableIndex == 2)
			{
				setTableTexture("tavolo");
			}
			if (getRecord().tableIndex == 3)
			{
				setTableTexture("tavolorosso");
			}
			if (getRecord().tableIndex == 4)
			{
				setTableTexture("menubkg6");
			}
			// These setters compare against the stored index or key and return early when nothing
			// changed; setCardMaterialPrefix also switches the card back.
			setCardSize(getRecord().cardSize);
			setCardMaterialPrefix(getRecord().deckName.toLowerCase() + "/");
			setRetroTexture(getRecord().deckName.toLowerCase() + "/");
		}
		loadStats();
		// With players cleared, the first HumanTurnState of the next hand creates new players and
		// deals their cards.
		players.clear();
		deck.fill(allCards);
		deck.shuffle();
		refreshDeck();
		engine.getUiStage().register(ingameMenu.get(1));
		engine.getUiStage().register(ingameMenu.get(3));
		engine.getUiStage().register(ingameMenu.get(5));
		engine.getUiStage().register(gameEndMenu.get(1));
		engine.getUiStage().register(gameEndMenu.get(2));
		engine.getUiStage().register(gameEndMenu.get(4));
		engine.getUiStage().register(gameEndMenu.get(6));
		engine.getUiStage().register(gameEndMenu.get(7));
		roundPoints = 0;
		earnedAchievements.clear();
		achievementIndex = -1;
		updateMenuLabels();
		((TCUIBaseText) ingameMenu.get(5)).setText(engine.getContext().getString(R.string.menu_ig_exit));
		((TCUIBaseText) gameEndMenu.get(4)).setText(engine.getContext().getString(R.string.menu_eg_rematch));
		((TCUIBaseText) gameEndMenu.get(6)).setText(engine.getContext().getString(R.string.menu_eg_exit));
		if (getRecord().remoteChannel == -1 && !getRecord().remoteHost && !getRecord().remoteGuest)
		{
			maybeShowAds();
		}
		(state = startState).reset();
	}

	@Override
	public void onResumeSound()
	{
		GameEngine gameEngine = engine;
		if (gameEngine != null && gameEngine.sound() != null)
		{
			if (sfxEnabled)
			{
				engine.sound().setSfxEnabled(true);
			}
			if (musicEnabled)
			{
				engine.sound().resumeMusic();
			}
		}
	}

	// Shows an interstitial every few matches, at most five times per session
	public void maybeShowAds()
	{
		// Consuming the shared adsReady flag restarts the cap of five ads.
		if (BaseScreen.adsReady)
		{
			adCounter = 0;
			BaseScreen.adsReady = false;
		}
		// gamesSinceAd counts calls since the last ad: from 0 it goes to 1, then 2, and the third
		// call, seeing 2, shows an ad if adReady is set and resets the count to 0. Both branches
		// persist the count.
		if (getRecord().gamesSinceAd >= 2 && adReady && adCounter < 5)
		{
			showAd();
			getRecord().gamesSinceAd = 0;
			saveAdCounter();
			adCounter++;
			return;
		}
		getRecord().gamesSinceAd++;
		saveAdCounter();
	}

	/**
	 * Starts a new analytics session under the screen name "game"; trackScreenEnd clears the
	 * screen name when the match screen is left.
	 */
	public void trackScreenView()
	{
		Tracker tracker = ((BriscolaApp) ((Activity) engine.getContext()).getApplication()).getTracker(BriscolaApp.TrackerKey.APP_TRACKER);
		tracker.setScreenName("game");
		tracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
		GoogleAnalytics.getInstance((BriscolaApp) ((Activity) engine.getContext()).getApplication()).dispatchLocalHits();
	}

	/**
	 * Handles the overlay buttons first and passes everything else to the current state unless the
	 * options are open. Each button branch returns, so one touch acts on one control.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (exitDialogOpen)
		{
			return false;
		}
		if (rulesOpen)
		{
			return false;
		}
		// menuButtons is null until isReady has loaded the layouts.
		if (menuButtons == null)
		{
			return false;
		}
		// Android packs the pointer index into bits 8 to 15 of the action and the action code into
		// the low byte. 0 is the first finger down and 5 another finger down; only pointers 0 and
		// 1 can hit the buttons.
		int pointerIndex = (event.getAction() & 0xff00) >> 8;
		event.getPointerCount();
		if (((event.getAction() & 0xff) == 0 || (event.getAction() & 0xff) == 5) && pointerIndex <= 1)
		{
			event.getX(pointerIndex);
			event.getY(pointerIndex);
			// Screen pixels to world units, y measured from the bottom of the view
			float x = event.getX(pointerIndex) / pixelToWorldX;
			// With viewHeight 160 and camera y 80, a touch at the bottom pixel row gives y 0 and
			// one at the top gives 160.
			float y = this.cameraRenderer.getCamera().position.y - viewHeight / 2.0F + (screenHeight - event.getY(pointerIndex)) / pixelToWorldY;
			CardSlot optionsButton = menuButtons.get(2);
			int touchX = (int) x;
			int touchY = (int) y;
			if (optionsButton.isHit(0, touchX, touchY))
			{
				// optionsOpen ^= true flips the flag, and the new value sets the group's
				// visibility.
				boolean open = this.optionsOpen ^= true;
				ingameGroup.setVisible(open);
				engine.sound().playSound(clickSoundKey);
				return true;
			}
			// The menu entries respond only while the options group is open.
			if (ingameMenu.get(0).isHit(0, touchX, touchY) && this.optionsOpen)
			{
				musicEnabled ^= true;
				engine.sound().setMusicEnabled(musicEnabled);
				if (musicEnabled)
				{
					engine.sound().playMusic(R.raw.fal, true);
					engine.sound().startMusic();
				}
				else
				{
					engine.sound().stopMusic();
				}
				updateMenuLabels();
				engine.sound().playSound(clickSoundKey);
				saveAudioSettings();
				return true;
			}
			if (ingameMenu.get(2).isHit(0, touchX, touchY) && this.optionsOpen)
			{
				sfxEnabled ^= true;
				engine.sound().setSfxEnabled(sfxEnabled);
				updateMenuLabels();
				engine.sound().playSound(clickSoundKey);
				saveAudioSettings();
				return true;
			}
			if (ingameMenu.get(4).isHit(0, touchX, touchY) && this.optionsOpen)
			{
				this.optionsOpen = false;
				ingameGroup.setVisible(false);
				engine.sound().playSound(clickSoundKey);
				showExitDialog();
				return true;
			}
			// Any other touch while the options are open closes the menu and is consumed.
			if (this.optionsOpen)
			{
				this.optionsOpen = false;
				ingameGroup.setVisible(false);
				engine.sound().playSound(clickSoundKey);
				return true;
			}
			// After a disconnect only the exit entry, gameEndMenu 5, responds; the rematch entries
			// are hidden.
			if (matchFinished)
			{
				if (gameEndMenu.get(5).isHit(0, touchX, touchY))
				{
					matchEnding = true;
					nextScreenCode = 0;
					exitDialogOpen = false;
					rulesOpen = false;
					engine.getUiStage().hideMenu();
				}
				return true;
			}
			if (roundEnded)
			{
				if (gameEndMenu.get(3).isHit(0, touchX, touchY))
				{
					engine.sound().playSound(clickSoundKey);
					// Locally the rematch starts at once through dealPending. Remotely, REMATCH^
					// is sent only once, and the panel shows a waiting text until onDrawFrame sees
					// both rematch flags.
					if (remoteChannel == -1 && !this.hostedByRemote && !remoteGuest)
					{
						this.dealPending = true;
					}
					else if (!rematchSent)
					{
						sendToPeers("REMATCH^");
						((TCUIBaseText) gameEndMenu.get(1)).setText(engine.getContext().getString(R.string.pregame_wait));
						((TCUIBaseText) gameEndMenu.get(2)).setText("");
						coinWidget.setVisible(false);
						((TCUIBaseText) gameEndMenu.get(7)).setText("");
						rematchSent = true;
					}
					saveStats();
				}
				else if (gameEndMenu.get(5).isHit(0, touchX, touchY))
				{
					matchEnding = true;
					nextScreenCode = 0;
					engine.getUiStage().hideMenu();
					// Only direct links send EXIT^; hosted and guest matches leave without it.
					if (remoteChannel != -1 && !this.hostedByRemote && !remoteGuest)
					{
						sendToPeers("EXIT^");
					}
					saveStats();
					engine.sound().playSound(clickSoundKey);
				}
				return true;
			}
		}
		// Move and up events, and downs that hit no button, reach the current state unless the
		// options are open.
		GameState current = state;
		if (current != null && !this.optionsOpen)
		{
			current.onTouchEvent(view, event);
		}
		return true;
	}

	public void trackScreenEnd()
	{
		Tracker tracker = ((BriscolaApp) ((Activity) engine.getContext()).getApplication()).getTracker(BriscolaApp.TrackerKey.APP_TRACKER);
		tracker.setScreenName(null);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		GoogleAnalytics.getInstance((BriscolaApp) ((Activity) engine.getContext()).getApplication()).dispatchLocalHits();
	}

	/**
	 * Refits the camera and the pixel scales to a new surface size and always returns true.
	 */
	@Override
	public boolean canHandle(int width, int height)
	{
		float ratio = height * 9.0F / width;
		if (ratio < 15.0F)
		{
			ratio = 15.0F;
		}
		float viewSize = viewHeight = (float) Math.floor(viewHeight = (ratio > 16.0F ? 16.0F : ratio) * 10.0F);
		GameViewport newCamera = this.camera = new GameViewport(90, (int) viewSize);
		CardTable table = this.cameraRenderer;
		if (table != null)
		{
			table.setCamera(newCamera);
		}
		this.camera.position.set(45.0F, 80.0F, 30.0F);
		GameViewport viewport = this.camera;
		viewport.farPlane = 100.0F;
		viewport.setPerspective(90.0F, viewHeight);
		this.camera.position.set(45.0F, 160.0F - viewHeight / 2.0F, 30.0F);
		GameViewport current = this.camera;
		current.farPlane = 100.0F;
		current.apply(true);
		this.camera.farPlane = 100.0F;
		this.screenWidth = width;
		this.screenHeight = height;
		pixelToWorldX = width / 90.0F;
		pixelToWorldY = height / viewHeight;
		return true;
	}

	/**
	 * Null without a record; otherwise the record cast to TurnState, which holds the match
	 * settings read throughout this file.
	 */
	public TurnState getRecord()
	{
		GameRecord current = record;
		if (current == null)
		{
			return null;
		}
		return (TurnState) current;
	}

	/**
	 * Entry 0 of the deck list, which holds the turned trump after the deal; null on an empty
	 * deck.
	 */
	public Card getTopCard()
	{
		if (deck.getCards().size() > 0)
		{
			return (Card) deck.getCards().get(0);
		}
		return null;
	}

	/**
	 * Unlike getTopCard, this needs at least one card in the deck.
	 */
	public int getTopCardValue()
	{
		return deck.getCards().get(0).getRank();
	}

	public int getTrumpSuit()
	{
		return trumpSuit;
	}

	/**
	 * Each frame handles, in order: the pending rules dialog and rematch, the end panel for
	 * inbound exits, the fade, the state advance and update, card movement, then the base draw.
	 * Exits are handled even while paused or while a dialog is open, but states and cards update
	 * only when neither applies.
	 */
	@Override
	public boolean onDrawFrame(GL10 gl)
	{
		boolean pendingRules = this.showRulesOnResume;
		int i = 0;
		// Dialogs are created on the UI thread, so the rules dialog is posted there; the flag is
		// cleared at once so it is posted only once.
		if (pendingRules)
		{
			((Activity) engine.getContext()).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showRulesDialog();
				}
			});
			this.showRulesOnResume = false;
		}
		// A rematch starts only when this side has sent REMATCH^ and the other side's has arrived,
		// in either order.
		if (rematchSent && rematchReceived)
		{
			rematchSent = false;
			rematchReceived = false;
			this.dealPending = true;
		}
		// The opponent disconnected or left: show the end panel
		if (exitRequested || leaveRequested)
		{
			TCUIBaseText resultText = (TCUIBaseText) gameEndMenu.get(1);
			String disconnected = engine.getContext().getString(R.string.menu_eg_disc);
			resultText.setText(leaveRequested ? engine.getContext().getString(R.string.menu_eg_won) : disconnected);
			((TCUIBaseText) gameEndMenu.get(2)).setText("");
			coinWidget.setVisible(false);
			((TCUIBaseText) gameEndMenu.get(7)).setText("");
			// Rematch is hidden because there is no opponent to play; the fade-out below shows
			// these entries again.
			gameEndMenu.get(3).setVisible(false);
			gameEndMenu.get(4).setVisible(false);
			endGroup.setVisible(true);
			matchFinished = true;
			// A deliberate leave books a hand and match win worth 120 points, while a disconnect
			// books nothing. Both flags are cleared afterwards, so this runs only once per event.
			if (leaveRequested)
			{
				if (!this.hostedByRemote && !remoteGuest)
				{
					PlayerStats playerStats = stats;
					playerStats.onlineHands++;
					playerStats.onlineHandsWon++;
					playerStats.onlineMatches++;
					playerStats.onlineMatchesWon++;
					playerStats.onlinePoints += 120;
				}
				else
				{
					PlayerStats playerStats = stats;
					playerStats.lanHands++;
					playerStats.lanHandsWon++;
					playerStats.lanMatches++;
					playerStats.lanMatchesWon++;
					playerStats.lanPoints += 120;
					playerStats.lanLifetimePoints += 120;
				}
			}
			leaveRequested = false;
			exitRequested = false;
			saveStats();
		}
		tick();
		// frameDelta is read in milliseconds after tick(); 16 ms becomes 0.016 s for the states
		// and cards.
		float delta = frameDelta;
		frameSeconds = delta / 1000.0F;
		if (exitDialogOpen)
		{
			super.onDrawFrame(gl);
			return true;
		}
		if (paused)
		{
			super.onDrawFrame(gl);
			return true;
		}
		boolean ending = this.matchEnding;
		// Fade in while playing, fade out when leaving
		if (!ending)
		{
			float fade = SceneRenderer.fadeValue;
			// The fade moves by delta / 1000 / 0.75 per frame, so a full fade takes 0.75 s: at 16
			// ms per frame it rises about 0.021 each frame and needs about 47 frames.
			if (fade < 1.0F && (SceneRenderer.fadeValue = fade + delta / 1000.0F / 0.75F) >= 1.0F)
			{
				SceneRenderer.fadeValue = 1.0F;
			}
		}
		if (ending)
		{
			float fade = SceneRenderer.fadeValue;
			if (fade > 0.0F && (SceneRenderer.fadeValue = fade - delta / 1000.0F / 0.75F) <= 0.0F)
			{
				SceneRenderer.fadeValue = 0.0F;
				nextScreenCode = 0;
				active = true;
				gameEndMenu.get(3).setVisible(true);
				gameEndMenu.get(4).setVisible(true);
			}
		}
		// The result of getNext() is reset before its first update, so getNext must not return
		// null here.
		if (state.isFinished())
		{
			(state = state.getNext()).reset();
		}
		GameState current = state;
		if (current != null)
		{
			current.update(frameSeconds);
		}
		// Every card's motion queue advances after the state update, whether the card is in the
		// deck, a hand, a pile or on the table.
		for (; i < this.allCards.size(); i++)
		{
			this.allCards.get(i).updateMovement(frameSeconds);
		}
		super.onDrawFrame(gl);
		return true;
	}

	/**
	 * The record's cardSize; getDeckId exposes it through the interface.
	 */
	public int getPlayerTable()
	{
		return getRecord().cardSize;
	}

	/**
	 * Null unless both players exist, that is, from the first turn of a hand until the next hand
	 * clears them.
	 */
	public CardList getPlayerDeck()
	{
		ArrayList<Player> playerList = this.players;
		if (playerList == null)
		{
			return null;
		}
		if (playerList.size() != 2)
		{
			return null;
		}
		return this.players.get(0).getHand();
	}

	public int getOpponentHandsWon()
	{
		return opponentHandsWon;
	}

	/**
	 * Card points for player 0 or 1; -1 before both players exist or for an index of 2 or more.
	 */
	public int getPlayerCardValue(int index)
	{
		ArrayList<Player> playerList = this.players;
		if (playerList == null)
		{
			return -1;
		}
		if (playerList.size() < 2)
		{
			return -1;
		}
		if (index < 2)
		{
			return this.players.get(index).points;
		}
		return -1;
	}

	public int getPlayerHandsWon()
	{
		return playerHandsWon;
	}

	@Override
	public boolean isTrainingMode()
	{
		return isTrainingMatch();
	}

	@Override
	public boolean isAbandoned()
	{
		return isExitPending();
	}

	/**
	 * The interface's player and opponent points are hands won in this match, not card points.
	 */
	@Override
	public int getPlayerPoints()
	{
		return getPlayerHandsWon();
	}

	@Override
	public int getOpponentPoints()
	{
		return getOpponentHandsWon();
	}

	@Override
	public int getDeckId()
	{
		return getPlayerTable();
	}

	/**
	 * When hostedByRemote is clear and there is no direct link, a dialog opens whose positive
	 * button leads into the quit confirmation. Hosted and direct matches get a toast instead.
	 */
	@Override
	public void onInvitationReceived()
	{
		if (!this.hostedByRemote && remoteChannel == -1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(engine.getContext());
			builder.setCancelable(true).setMessage(engine.getContext().getString(R.string.gpg_invite))
					.setPositiveButton(engine.getContext().getString(R.string.gpg_invite_see), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showExitDialog();
						}
					}).setNegativeButton(engine.getContext().getString(R.string.gpg_invite_later), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
						}
					});
			builder.create().show();
			return;
		}
		showToast(engine.getContext().getString(R.string.gpg_invite));
	}

	public int getDeckSize()
	{
		return deck.getCards().size();
	}

	// Decides who starts and deals three cards each plus the trump card
	public class DealingState extends GameState
	{
		/**
		 * dealIndex is the deck list index being dealt, from 39 down to the trump at 33;
		 * dealtCount counts the cards dealt so far. firstFrame is true when the next update starts
		 * a card's move rather than waiting for it to end.
		 */
		public int dealtCount = 0;
		public float waitTime = 0.0F;
		public boolean firstFrame = true;
		public boolean turnDecided = false;
		public int dealIndex;

		/**
		 * Same setup as reset, except for firstFrame and turnDecided, which keep their initial
		 * values.
		 */
		public DealingState()
		{
			deckReceived = false;
			rematchSent = false;
			rematchReceived = false;
			dealIndex = 39;
			dealtCount = 0;
			waitTime = 0.0F;
			syncRemoteFlags();
		}

		/**
		 * Leaving the deal marks the start of a hand for analytics.
		 */
		@Override
		public GameState getNext()
		{
			if (children.size() != 0)
			{
				trackMatchBegin();
				return children.get(0);
			}
			return null;
		}

		/**
		 * Touches are ignored while cards are being dealt.
		 */
		@Override
		public boolean onTouchEvent(View view, MotionEvent event)
		{
			return false;
		}

		@Override
		public void reset()
		{
			firstFrame = true;
			turnDecided = false;
			deckReceived = false;
			rematchSent = false;
			rematchReceived = false;
			dealIndex = 39;
			dealtCount = 0;
			waitTime = 0.0F;
			syncRemoteFlags();
			setFinished(false);
		}

		@Override
		public boolean update(float delta)
		{
			if (isFinished())
			{
				return true;
			}
			if (!turnDecided)
			{
				// Local matches and matches without a record pick the starter the same way; remote
				// matches first wait for the deck exchange.
				if (getRecord() != null)
				{
					if (getRecord().remoteChannel == -1 && !getRecord().remoteHost && !getRecord().remoteGuest)
					{
						// lastStarter holds who started the previous hand, so the start alternates
						// from hand to hand. Only the first hand is random.
						int previous = lastStarter;
						if (previous == -1)
						{
							// With lastStarter 0, the next hand starts with player 1.
							currentPlayer = new Random().nextInt(2);
						}
						else
						{
							currentPlayer = 1 - previous;
						}
						lastStarter = currentPlayer;
					}
					else
					{
						// Remote match: wait a moment, then the dealer sends the deck
						if ((waitTime += frameDelta) < 1000.0F)
						{
							return true;
						}
						// Only after 1000 ms of frameDelta are the remote flags copied from the
						// record.
						remoteChannel = getRecord().remoteChannel;
						remoteGuest = getRecord().remoteGuest;
						hostedByRemote = getRecord().remoteHost;
						// The dealer sends its already shuffled deck and goes on; the other side
						// returns each frame until a DECK^ handler sets deckReceived.
						if (getRecord().dealer == 1)
						{
							sendDeck();
						}
						else if (!deckReceived)
						{
							return true;
						}
						int previous = lastStarter;
						// On the first hand the dealer starts on both screens: the dealer is index
						// 0 on its own screen and index 1 on the other.
						if (previous == -1)
						{
							if (getRecord().dealer == 1)
							{
								currentPlayer = 0;
								lastStarter = 0;
							}
							else
							{
								currentPlayer = 1;
								lastStarter = 1;
							}
						}
						else
						{
							lastStarter = currentPlayer = 1 - previous;
						}
					}
				}
				else
				{
					int previous = lastStarter;
					if (previous == -1)
					{
						currentPlayer = new Random().nextInt(2);
					}
					else
					{
						currentPlayer = 1 - previous;
					}
					lastStarter = currentPlayer;
				}
				turnDecided = true;
			}
			if (firstFrame)
			{
				// Indices 39 down to 34 are the six hand cards, one move each; 33 is the trump.
				int index = dealIndex;
				if (index >= 34)
				{
					engine.sound().playSound(cardSoundKey);
					TCUIBaseText deckText = (TCUIBaseText) gameHud.get(5);
					((RenderItemCommand) deckText.getChildren().get(0)).getNode().setVisible(true);
					// The counter shows 39 for the first card and 34 for the sixth.
					deckText.setText(Integer.toString(39 - dealtCount));
					deckText.refresh(engine);
					((RenderItemCommand) ((TCUIImage) gameHud.get(4)).getChildren().get(0)).getNode().setVisible(true);
					((TCUIButton) menuButtons.get(0)).setEnabled(false);
					((TCUIButton) menuButtons.get(1)).setEnabled(false);
					TCUIBaseText opponentScore = (TCUIBaseText) gameHud.get(1);
					// At aiLevel 4 in a local match, both scores start hidden as "??".
					if (remoteChannel == -1 && !hostedByRemote && !remoteGuest && hasRecord() && getRecord().aiLevel == 4)
					{
						opponentScore.setText("??");
					}
					else
					{
						opponentScore.setText("0");
					}
					opponentScore.refresh(engine);
					TCUIBaseText playerScore = (TCUIBaseText) gameHud.get(3);
					if (remoteChannel == -1 && !hostedByRemote && !remoteGuest && hasRecord() && getRecord().aiLevel == 4)
					{
						playerScore.setText("??");
					}
					else
					{
						playerScore.setText("0");
					}
					playerScore.refresh(engine);
					Card card = (Card) deck.getCards().get(dealIndex);
					int humanSide;
					// The starter gets the first card and the cards then alternate. With
					// currentPlayer 0 the human (side 1) gets deals 0, 2 and 4 and the opponent 1,
					// 3 and 5; with currentPlayer 1 it is the other way round.
					if (currentPlayer == 1)
					{
						humanSide = 0;
					}
					else
					{
						humanSide = 1;
					}
					int dealt = dealtCount;
					if (dealt % 2 == 1)
					{
						humanSide = 1 - humanSide;
					}
					// slot = dealt / 2 fills the hand positions from right to left: the first pair
					// goes to cardXPositions[2] and the last to [0].
					int slot = dealt / 2;
					float y;
					// Human cards land at y 32 and are turned with rotateLeft; opponent cards go
					// to y 130 at 180 degrees about Y.
					if (humanSide == 1)
					{
						y = 32.0F;
					}
					else
					{
						card.getRotation().setYAngle(180.0F);
						y = 130.0F;
					}
					card.slideTo(new Vector2(cardXPositions[2 - slot], y));
					if (humanSide == 1)
					{
						card.rotateLeft();
					}
				}
				else if (index == 33)
				{
					// The next card is turned up as trump and laid beside the deck
					engine.sound().playSound(cardSoundKey);
					// The trump's suit is fixed here. The card slides to the centre slot, turns,
					// lifts and flips, then slides to x 21.5 beside the deck stack at x 11.
					Card trump = (Card) deck.getCards().get(33);
					trumpSuit = trump.getSuit();
					trump.slideTo(new Vector2(cardXPositions[1], 80.0F));
					trump.rotateLeft();
					trump.moveUp(1.5F);
					trump.flipIn();
					trump.slideTo(new Vector2(21.5F, 80.0F));
				}
				firstFrame = false;
			}
			else
			{
				// Index 32 is reached once the trump's motion has ended, which ends the deal. The
				// first HumanTurnState of the hand gives the players their cards.
				if (dealIndex == 32)
				{
					setFinished(true);
					tableCards.clear();
					return true;
				}
				Card card = (Card) deck.getCards().get(dealIndex);
				if (!card.getMotion().isAnimating())
				{
					// Once its move ends, the trump goes from index 33 to the front of the deck
					// list, where getTopCard and CardRenderGroup expect it; the rest keep their
					// order.
					if (dealIndex == 33)
					{
						deck.getCards().remove(33);
						deck.getCards().add(0, card);
					}
					firstFrame = true;
					dealIndex--;
					dealtCount++;
				}
			}
			return true;
		}

		/**
		 * Copies the record's remote settings into the screen fields for remote matches; with no
		 * record, or for a local match, the fields are left as they are.
		 */
		public void syncRemoteFlags()
		{
			if (getRecord() == null || getRecord().remoteChannel == -1 && !getRecord().remoteHost && !getRecord().remoteGuest)
			{
				return;
			}
			remoteChannel = getRecord().remoteChannel;
			remoteGuest = getRecord().remoteGuest;
			hostedByRemote = getRecord().remoteHost;
		}
	}

	// Waits for the human to pick a card, or lets the opponent play
	public class HumanTurnState extends GameState
	{
		/**
		 * dragElapsed is the opponent's thinking delay in seconds. draggedCard holds the human's
		 * pick until the next update moves it to the table.
		 */
		public float dragElapsed = 0.0F;
		public Card draggedCard = null;

		@Override
		public GameState getNext()
		{
			if (children.size() != 0)
			{
				return children.get(0);
			}
			return null;
		}

		/**
		 * A touch is accepted only on the human's turn with nothing picked yet; the first slot
		 * whose box holds the point is taken, and an empty slot is skipped.
		 */
		@Override
		public boolean onTouchEvent(View view, MotionEvent event)
		{
			if (isFinished())
			{
				return true;
			}
			if (currentPlayer == 0 && draggedCard == null)
			{
				int pointerIndex = (event.getAction() & 0xff00) >> 8;
				event.getPointerCount();
				if ((event.getAction() & 0xff) == 0 || (event.getAction() & 0xff) == 5)
				{
					if (pointerIndex > 1)
					{
						return true;
					}
					// y is measured down from the top of the screen here. The 113 to 143 band
					// therefore covers the human row at world y 32 when the view is 160 tall: 160
					// - 32 = 128, the centre of the band.
					float x = event.getX(pointerIndex) / pixelToWorldX;
					float y = event.getY(pointerIndex) / pixelToWorldY;
					if (x >= cardXPositions[0] - cardHalfWidth && x <= cardXPositions[0] + cardHalfWidth && y >= 113.0F && y <= 143.0F)
					{
						Card card = players.get(0).hand.getSlot(0);
						if (card != null)
						{
							draggedCard = card;
							// In any remote match the pick is sent at once, so the other side's
							// SignalBot can play it.
							if (remoteChannel != -1 || hostedByRemote || remoteGuest)
							{
								sendCardPlayed(card.getCardCode());
							}
							return true;
						}
					}
					if (x >= cardXPositions[1] - cardHalfWidth && x <= cardXPositions[1] + cardHalfWidth && y >= 113.0F && y <= 143.0F)
					{
						Card card = players.get(0).hand.getSlot(1);
						if (card != null)
						{
							draggedCard = card;
							if (remoteChannel != -1 || hostedByRemote || remoteGuest)
							{
								sendCardPlayed(card.getCardCode());
							}
							return true;
						}
					}
					if (x >= cardXPositions[2] - cardHalfWidth && x <= cardXPositions[2] + cardHalfWidth && y >= 113.0F && y <= 143.0F)
					{
						Card card = players.get(0).hand.getSlot(2);
						if (card != null)
						{
							draggedCard = card;
							if (remoteChannel != -1 || hostedByRemote || remoteGuest)
							{
								sendCardPlayed(card.getCardCode());
							}
							return true;
						}
					}
				}
			}
			return false;
		}

		@Override
		public void reset()
		{
			// Enables the menu button at currentPlayer's index and disables the other; draggedCard
			// is cleared so a pick from the previous turn cannot carry over.
			dragElapsed = 0.0F;
			setFinished(false);
			((TCUIButton) menuButtons.get(currentPlayer)).setEnabled(true);
			((TCUIButton) menuButtons.get(1 - currentPlayer)).setEnabled(false);
			draggedCard = null;
		}

		@Override
		public boolean update(float delta)
		{
			// The pick made in onTouchEvent is committed here, inside update, so tableCards and
			// the hand change only during the frame update.
			Card selected = draggedCard;
			if (selected != null)
			{
				tableCards.add(selected);
				players.get(0).hand.removeCard(draggedCard);
				setFinished(true);
				draggedCard = null;
				return true;
			}
			if (isFinished())
			{
				return true;
			}
			// The body runs only while phase is 1, its initial value.
			if (phase == 1)
			{
				// First turn of a hand: create the players and deal three cards each
				if (players.size() == 0)
				{
					// The two players are added together, the human at index 0 and the opponent at
					// 1; CardRenderGroup relies on both existing once either does.
					players.add(new Player("Human"));
					if (remoteChannel == -1 && !hostedByRemote && !remoteGuest)
					{
						players.add(new Player("Droid"));
					}
					else
					{
						players.add(new Player(getRecord().opponentName));
					}
					if (hasRecord())
					{
						// aiLevel 0 to 3 map to four strategy classes and any higher value to
						// HeuristicPlayer. Remote matches use SignalBot, which receiveCard feeds;
						// matches without a record use SimpleBot.
						if (remoteChannel == -1 && !hostedByRemote && !remoteGuest)
						{
							if (getRecord().aiLevel == 0)
							{
								aiPlayer = new BriscolaPlayer();
							}
							else if (getRecord().aiLevel == 1)
							{
								aiPlayer = new SimplePlayer();
							}
							else if (getRecord().aiLevel == 2)
							{
								aiPlayer = new SimpleBot();
							}
							else if (getRecord().aiLevel == 3)
							{
								aiPlayer = new ExpertBot();
							}
							else
							{
								aiPlayer = new HeuristicPlayer();
							}
							if (getRecord().masterRule)
							{
								aiPlayer.setEnabled(true);
							}
							else
							{
								aiPlayer.setEnabled(false);
							}
						}
						else
						{
							aiPlayer = new SignalBot();
						}
					}
					else
					{
						aiPlayer = new SimpleBot();
					}
					// The queued remote cards are replayed only after setStrategy, because
					// receiveCard reaches the SignalBot through players.get(1).
					aiPlayer.begin(BriscolaMatchScreen.this);
					players.get(1).setStrategy(aiPlayer);
					for (String code : pendingCards)
					{
						receiveCard(code);
					}
					pendingCards.clear();
					// The trump suit is known here, because the deal set it before this first
					// turn.
					aiPlayer.setTrumpSuit(trumpSuit);
					// Three rounds with the starter first: with currentPlayer 1 the draws go
					// opponent, human, opponent, human, and so on.
					for (int i = 0; i < 3; i++)
					{
						players.get(currentPlayer).addCard(deck.draw());
						players.get(1 - currentPlayer).addCard(deck.draw());
					}
				}
				// The opponent plays after 0.5 s. It is given the card led, or null when it is
				// leading.
				if (currentPlayer == 1)
				{
					if ((dragElapsed += delta) < 0.5F)
					{
						return true;
					}
					if (tableCards.size() == 0)
					{
						aiPlayer.setLeadCard(null);
					}
					else
					{
						aiPlayer.setLeadCard(tableCards.get(0));
					}
					Card played = players.get(1).chooseCard();
					// A null choice leaves the state unfinished. dragElapsed keeps its value, so
					// the following frames ask again without a new delay.
					if (played != null)
					{
						tableCards.add(played);
						setFinished(true);
						dragElapsed = 0.0F;
					}
				}
			}
			return true;
		}
	}

	// Moves the first played card onto the table
	public class FirstCardState extends GameState
	{
		/**
		 * True until the lead card's move has been started; reset sets it back for the next trick.
		 */
		public boolean firstFrame = true;

		@Override
		public GameState getNext()
		{
			if (children.size() != 0)
			{
				return children.get(0);
			}
			return null;
		}

		@Override
		public boolean onTouchEvent(View view, MotionEvent event)
		{
			return true;
		}

		@Override
		public void reset()
		{
			firstFrame = true;
			setFinished(false);
		}

		@Override
		public boolean update(float delta)
		{
			if (isFinished())
			{
				return true;
			}
			// Entry 0 is the lead card, added by the first HumanTurnState.
			Card card = tableCards.get(0);
			if (firstFrame)
			{
				engine.sound().playSound(cardSoundKey);
				// An opponent card is turned with rotateLeft, and the card goes to table slot 0
				// with moveUp 2.0, against 3.0 for the answer.
				card.moveUp(2.0F);
				if (currentPlayer == 1)
				{
					card.rotateLeft();
				}
				card.slideTo(new Vector2(AchievementManager2.tableSlots[0], 80.0F));
				firstFrame = false;
			}
			else if (!card.getMotion().isAnimating())
			{
				setFinished(true);
				// Passing the turn only after the motion has ended makes the next HumanTurnState
				// serve the other player.
				currentPlayer = 1 - currentPlayer;
			}
			return true;
		}
	}

	// Moves the second played card onto the table
	public class SecondCardState extends GameState
	{
		public boolean firstFrame = true;

		@Override
		public GameState getNext()
		{
			if (children.size() != 0)
			{
				return children.get(0);
			}
			return null;
		}

		@Override
		public boolean onTouchEvent(View view, MotionEvent event)
		{
			return true;
		}

		@Override
		public void reset()
		{
			firstFrame = true;
			setFinished(false);
		}

		@Override
		public boolean update(float delta)
		{
			if (isFinished())
			{
				return true;
			}
			// Same as FirstCardState for the answer, at table slot 1. Its turn swap brings
			// currentPlayer back to the leader, which TrickResolveState relies on.
			Card card = tableCards.get(1);
			if (firstFrame)
			{
				engine.sound().playSound(cardSoundKey);
				card.moveUp(3.0F);
				if (currentPlayer == 1)
				{
					card.rotateLeft();
				}
				card.slideTo(new Vector2(AchievementManager2.tableSlots[1], 80.0F));
				firstFrame = false;
			}
			else if (!card.getMotion().isAnimating())
			{
				setFinished(true);
				currentPlayer = 1 - currentPlayer;
			}
			return true;
		}
	}

	// Decides who takes the trick
	public class TrickResolveState extends GameState
	{
		public float resolveElapsed = 0.0F;

		@Override
		public GameState getNext()
		{
			if (children.size() != 0)
			{
				return children.get(0);
			}
			return null;
		}

		@Override
		public boolean onTouchEvent(View view, MotionEvent event)
		{
			return true;
		}

		@Override
		public void reset()
		{
			resolveElapsed = 0.0F;
			setFinished(false);
		}

		@Override
		public boolean update(float delta)
		{
			// Both cards stay in view for 0.5 s before the trick is decided.
			if ((resolveElapsed += delta) < 0.5F)
			{
				return true;
			}
			trickWinner = -1;
			// A trump lead loses only to a higher trump. A non-trump lead loses to any trump or to
			// a higher card of its own suit, and beats a card of another non-trump suit. Example:
			// trump suit 2, lead suit 1, answer suit 2 gives 1.
			Card first = tableCards.get(0);
			Card second = tableCards.get(1);
			// The opponent's strategy is told both cards of every trick.
			if (players.get(1).getStrategy() != null)
			{
				players.get(1).getStrategy().recordTrick(first, second);
			}
			// 0: the card led wins, 1: the answering card wins
			if (first.getSuit() == trumpSuit)
			{
				if (second.getSuit() != trumpSuit)
				{
					trickWinner = 0;
				}
				else if (first.getOrder() > second.getOrder())
				{
					trickWinner = 0;
				}
				else
				{
					trickWinner = 1;
				}
			}
			else
			{
				if (second.getSuit() == trumpSuit)
				{
					trickWinner = 1;
				}
				else if (second.getSuit() != first.getSuit())
				{
					trickWinner = 0;
				}
				else if (first.getOrder() > second.getOrder())
				{
					trickWinner = 0;
				}
				else
				{
					trickWinner = 1;
				}
			}
			// currentPlayer is the leader at this point, so flipping it when the answer wins
			// leaves it naming the winner, who collects the trick and leads next. Example: the
			// human leads (0), the answer wins, and currentPlayer becomes 1.
			if (trickWinner != 0)
			{
				currentPlayer = 1 - currentPlayer;
			}
			((TCUIButton) menuButtons.get(currentPlayer)).setEnabled(true);
			((TCUIButton) menuButtons.get(1 - currentPlayer)).setEnabled(false);
			// The winner takes both cards and the trick's points; TrickEndState sets the trick
			// points back to 0 after updating the score label.
			players.get(currentPlayer).wonCards.add(tableCards.get(0));
			players.get(currentPlayer).wonCards.add(tableCards.get(1));
			players.get(currentPlayer).setTrickPoints(tableCards.get(0).getPoints() + tableCards.get(1).getPoints());
			// Applause for a trick worth 21 points or more and clapping for 13 or more, only while
			// the deck still has cards.
			if (tableCards.get(0).getPoints() + tableCards.get(1).getPoints() >= 21 && deck.getCards().size() != 0)
			{
				engine.sound().playSound(applauseSoundKey);
			}
			else if (tableCards.get(0).getPoints() + tableCards.get(1).getPoints() >= 13 && deck.getCards().size() != 0)
			{
				engine.sound().playSound(clapSoundKey);
			}
			tableCards.clear();
			setFinished(true);
			resolveElapsed = 0.0F;
			return true;
		}
	}

	// Updates the score and moves the taken cards to the winner's pile
	public class TrickEndState extends GameState
	{
		public boolean firstFrame = true;

		@Override
		public GameState getNext()
		{
			// With the deck empty, child 1 plays on while both players still hold cards and child
			// 2 scores the hand; otherwise child 0 draws.
			if (deck.getCards().size() == 0)
			{
				if (players.get(0).hasCards() && players.get(1).hasCards())
				{
					return children.get(1);
				}
				return children.get(2);
			}
			if (children.size() != 0)
			{
				return children.get(0);
			}
			return null;
		}

		@Override
		public boolean onTouchEvent(View view, MotionEvent event)
		{
			return true;
		}

		@Override
		public void reset()
		{
			firstFrame = true;
			setFinished(false);
		}

		@Override
		public boolean update(float delta)
		{
			if (isFinished())
			{
				return true;
			}
			// Score labels sit at gameHud 1 (opponent) and 3 (player), so a winner of 0 gives (1 -
			// 0) * 2 + 1 = 3 and a winner of 1 gives 1.
			TCUIBaseText scoreText = (TCUIBaseText) gameHud.get((1 - currentPlayer) * 2 + 1);
			if (remoteChannel == -1 && !hostedByRemote && !remoteGuest && hasRecord() && getRecord().aiLevel == 4)
			{
				// At this level the scores stay hidden until the last cards
				if (deck.remaining() <= 2)
				{
					// Within the last two cards, the winner's label and the player's label are
					// both set.
					scoreText.setText(Integer.toString(players.get(currentPlayer).points));
					TCUIBaseText playerScore = (TCUIBaseText) gameHud.get(3);
					playerScore.setText(Integer.toString(players.get(0).points));
					playerScore.refresh(engine);
				}
			}
			else
			{
				if (players.get(currentPlayer).hasScoreChanged())
				{
					scoreText.setText(Integer.toString(players.get(currentPlayer).points));
					scoreText.refresh(engine);
				}
			}
			// Sets back to 0 the trick points that TrickResolveState gave the winner.
			players.get(currentPlayer).setTrickPoints(0);
			ArrayList<Card> won = players.get(currentPlayer).wonCards;
			// The last two won cards belong to this trick, since TrickResolveState appended them
			// just before.
			Card first = won.get(won.size() - 2);
			Card second = won.get(won.size() - 1);
			if (firstFrame)
			{
				engine.sound().playSound(cardSoundKey);
				if (currentPlayer == 1)
				{
					// x 150 lies outside the 90-unit view, so the cards leave the screen to the
					// right, at the opponent's height of 130 or the human's 32.
					first.flyTo(new Vector2(150.0F, 130.0F));
					second.flyTo(new Vector2(150.0F, 130.0F));
				}
				else
				{
					first.flyTo(new Vector2(150.0F, 32.0F));
					second.flyTo(new Vector2(150.0F, 32.0F));
				}
				firstFrame = false;
			}
			else if (!first.getMotion().isAnimating() && !second.getMotion().isAnimating())
			{
				setFinished(true);
				firstFrame = true;
			}
			return true;
		}
	}

	// Each player draws one card from the deck, the trick winner first
	public class ComputerTurnState extends GameState
	{
		/**
		 * roundStep counts the two draws: 0 for the trick winner and 1 for the other player.
		 */
		public boolean firstFrame = true;
		public int roundStep = 0;

		@Override
		public GameState getNext()
		{
			// Each finished draw round is checked for achievements with argument 0.
			AchievementManager2.getInstance().checkAchievements(BriscolaMatchScreen.this, 0);
			if (children.size() != 0)
			{
				return children.get(0);
			}
			return null;
		}

		@Override
		public boolean onTouchEvent(View view, MotionEvent event)
		{
			return true;
		}

		@Override
		public void reset()
		{
			firstFrame = true;
			roundStep = 0;
			setFinished(false);
		}

		@Override
		public boolean update(float delta)
		{
			if (isFinished())
			{
				return true;
			}
			boolean first = firstFrame;
			int humanSide = 0;
			if (first)
			{
				if (roundStep < 2)
				{
					engine.sound().playSound(cardSoundKey);
					// The counter shows the deck size minus the card now being drawn.
					TCUIBaseText deckText = (TCUIBaseText) gameHud.get(5);
					deckText.setText(Integer.toString(deck.getCards().size() - 1));
					deckText.refresh(engine);
					// Cards are drawn from the end of the deck list; the trump stays at index 0
					// and is drawn last.
					Card card = (Card) deck.getCards().get(deck.getCards().size() - 1);
					int target;
					// target 1 is the human row (y 32) and 0 the opponent's. The trick winner,
					// currentPlayer, draws first, and the second draw flips the target.
					if (currentPlayer == 1)
					{
						target = 0;
					}
					else
					{
						target = 1;
					}
					if (roundStep % 2 == 1)
					{
						target = 1 - target;
					}
					float y;
					if (target == 1)
					{
						y = 32.0F;
					}
					else
					{
						// An opponent receiving the last card turns it with rotateRight; any other
						// opponent card is set to 180 degrees about Y.
						if (deck.remaining() == 1)
						{
							card.rotateRight();
						}
						else
						{
							card.getRotation().setYAngle(180.0F);
						}
						y = 130.0F;
					}
					// The last card drawn is the trump lying face up
					if (deck.remaining() == 1)
					{
						// flipOut on the last card and hiding the deck icon and counter show that
						// the deck is used up.
						card.flipOut();
						((RenderItemCommand) deckText.getChildren().get(0)).getNode().setVisible(false);
						((RenderItemCommand) ((TCUIImage) gameHud.get(4)).getChildren().get(0)).getNode().setVisible(false);
					}
					// x is the first free slot of the receiving hand, players index 1 - target, so
					// target 1 means player 0.
					card.slideTo(new Vector2(cardXPositions[players.get(1 - target).getFreeSlot()], y));
					if (target == 1)
					{
						card.rotateLeft();
					}
				}
				firstFrame = false;
			}
			else
			{
				// After two draws the state finishes and leads into the next turn.
				if (roundStep == 2)
				{
					setFinished(true);
					tableCards.clear();
					return true;
				}
				Card card = (Card) deck.getCards().get(deck.getCards().size() - 1);
				if (!card.getMotion().isAnimating())
				{
					// humanSide repeats the target choice above with the same meaning; owner = 1 -
					// humanSide is the index of the receiving player.
					if (currentPlayer != 1)
					{
						humanSide = 1;
					}
					if (roundStep % 2 == 1)
					{
						humanSide = 1 - humanSide;
					}
					ArrayList<Player> playerList = players;
					int owner = 1 - humanSide;
					playerList.get(owner).insertCard(players.get(owner).getFreeSlot(), card);
					// The opponent's hand is shuffled each time it receives a card.
					if (humanSide == 0)
					{
						players.get(1).shuffleHand();
					}
					// deck.draw() follows the insertion; the card placed in the hand is the one
					// read from the end of the list above.
					deck.draw();
					firstFrame = true;
					roundStep++;
				}
			}
			return true;
		}
	}

	// Scores a finished hand and, when someone reaches the target, the match
	public class TrickScoreState extends GameState
	{
		/**
		 * scoreElapsed also works as a once flag: the scoring block runs while it is 0, on the
		 * first update after reset, and the state then waits 4 s.
		 */
		public float scoreElapsed = 0.0F;

		@Override
		public GameState getNext()
		{
			// Leaving returns to DealingState and closes the hand for analytics.
			if (children.size() != 0)
			{
				trackMatchStop();
				return children.get(0);
			}
			return null;
		}

		@Override
		public boolean onTouchEvent(View view, MotionEvent event)
		{
			return true;
		}

		@Override
		public void reset()
		{
			scoreElapsed = 0.0F;
			setFinished(false);
		}

		@Override
		public boolean update(float delta)
		{
			if (isFinished())
			{
				return true;
			}
			if (scoreElapsed == 0.0F)
			{
				// At aiLevel 4 the opponent's hidden score is revealed at the end of the hand.
				if (remoteChannel == -1 && !hostedByRemote && !remoteGuest && hasRecord() && getRecord().aiLevel == 4)
				{
					TCUIBaseText opponentScore = (TCUIBaseText) gameHud.get(1);
					opponentScore.setText(Integer.toString(players.get(1).points));
					opponentScore.refresh(engine);
				}
				int level;
				if (hasRecord())
				{
					level = getRecord().aiLevel;
				}
				else
				{
					level = 1;
				}
				// Hand points go to the per-level arrays locally, to the online fields for direct
				// links, and to the lan fields for hosted or guest matches; pointsTotal gets them
				// in every case.
				if (remoteChannel == -1 && !hostedByRemote && !remoteGuest)
				{
					PlayerStats playerStats = stats;
					playerStats.handsPlayed[level]++;
					playerStats.points[level] += players.get(0).points;
					stats.lifetimePoints[level] += players.get(0).points;
					pointsTotal += players.get(0).points;
				}
				else
				{
					if (!hostedByRemote && !remoteGuest)
					{
						PlayerStats playerStats = stats;
						playerStats.onlineHands++;
						playerStats.onlinePoints += players.get(0).points;
					}
					else
					{
						PlayerStats playerStats = stats;
						playerStats.lanHands++;
						playerStats.lanPoints += players.get(0).points;
						stats.lanLifetimePoints += players.get(0).points;
					}
					pointsTotal += players.get(0).points;
				}
				// The higher card total wins the hand and adds 30 bonus points; a tie adds 15; a
				// loss adds nothing and lights an opponent star.
				if (players.get(0).points > players.get(1).points)
				{
					// Player stars are starGroup entries 0 to 4 and opponent stars are entries 5
					// to 9, in the order isReady created them.
					showStar(playerHandsWon++);
					engine.sound().playSound(applauseSoundKey);
					if (remoteChannel == -1 && !hostedByRemote && !remoteGuest)
					{
						PlayerStats playerStats = stats;
						playerStats.handsWon[level]++;
						playerStats.points[level] += 30;
						playerStats.lifetimePoints[level] += 30;
						pointsTotal += 30;
					}
					else
					{
						if (!hostedByRemote && !remoteGuest)
						{
							PlayerStats playerStats = stats;
							playerStats.onlineHandsWon++;
							playerStats.onlinePoints += 30;
						}
						else
						{
							PlayerStats playerStats = stats;
							playerStats.lanHandsWon++;
							playerStats.lanPoints += 30;
							playerStats.lanLifetimePoints += 30;
						}
						pointsTotal += 30;
					}
				}
				else if (players.get(0).points < players.get(1).points)
				{
					engine.sound().playSound(booSoundKey);
					showStar(opponentHandsWon++ + 5);
					if (remoteChannel == -1 && !hostedByRemote && !remoteGuest)
					{
						stats.handsLost[level]++;
					}
					else if (!hostedByRemote && !remoteGuest)
					{
						stats.onlineHandsLost++;
					}
					else
					{
						stats.lanHandsLost++;
					}
				}
				else
				{
					engine.sound().playSound(clapSoundKey);
					if (remoteChannel == -1 && !hostedByRemote && !remoteGuest)
					{
						PlayerStats playerStats = stats;
						playerStats.handsDrawn[level]++;
						playerStats.points[level] += 15;
						playerStats.lifetimePoints[level] += 15;
						pointsTotal += 15;
					}
					else
					{
						if (!hostedByRemote && !remoteGuest)
						{
							PlayerStats playerStats = stats;
							playerStats.onlineHandsDrawn++;
							playerStats.onlinePoints += 15;
						}
						else
						{
							PlayerStats playerStats = stats;
							playerStats.lanHandsDrawn++;
							playerStats.lanPoints += 15;
							playerStats.lanLifetimePoints += 15;
						}
						pointsTotal += 15;
					}
				}
			}
			// The 4 s pause keeps the hand result on screen before the next step.
			if ((scoreElapsed += delta) < 4.0F)
			{
				return true;
			}
			int target = winTarget;
			// While the match is still running, achievements are checked with argument 1 after
			// each hand; at the end they are checked below with 1 and 2 before being collected.
			if (playerHandsWon < target && opponentHandsWon < target)
			{
				AchievementManager2.getInstance().checkAchievements(BriscolaMatchScreen.this, 1);
			}
			int targetTotal = winTarget;
			// Match still running, or a rematch was requested: start a new hand
			if (playerHandsWon != targetTotal && opponentHandsWon != targetTotal || dealPending)
			{
				// A rematch after the end panel also resets the hand counters, stars, points and
				// achievement list, and may show an ad, before the new deal.
				if (roundEnded)
				{
					endGroup.setVisible(false);
					roundEnded = false;
					clearStarSelection();
					playerHandsWon = 0;
					opponentHandsWon = 0;
					pointsTotal = 0;
					roundPoints = 0;
					earnedAchievements.clear();
					achievementIndex = -1;
					if (getRecord().remoteChannel == -1 && !getRecord().remoteHost && !getRecord().remoteGuest)
					{
						maybeShowAds();
					}
				}
				// Clearing players and refilling the deck gives the next DealingState a full
				// 40-card stack; HumanTurnState then creates the players again.
				players.clear();
				deck.fill(allCards);
				deck.shuffle();
				refreshDeck();
				dealPending = false;
				setFinished(true);
				return true;
			}
			// The end panel is built only once. With roundEnded set, later frames skip this block,
			// and the state waits here until dealPending is set or the player exits.
			if (!roundEnded)
			{
				AchievementManager2.getInstance().checkAchievements(BriscolaMatchScreen.this, 1);
				AchievementManager2.getInstance().checkAchievements(BriscolaMatchScreen.this, 2);
				collectAchievements();
				PlayerStats playerStats = stats;
				int earned = roundPoints;
				playerStats.achievementPoints = playerStats.achievementPoints + earned;
				playerStats.lifetimeAchievementPoints += earned;
				pointsTotal += earned;
				TCUIBaseText resultText = (TCUIBaseText) gameEndMenu.get(1);
				int level;
				if (hasRecord())
				{
					level = getRecord().aiLevel;
				}
				else
				{
					level = 1;
				}
				if (remoteChannel == -1 && !hostedByRemote && !remoteGuest)
				{
					stats.matchesPlayed[level]++;
				}
				else if (!hostedByRemote && !remoteGuest)
				{
					stats.onlineMatches++;
				}
				else
				{
					stats.lanMatches++;
				}
				// The match win bonus depends on winTarget: 60 for 3, 100 for 5, and none for
				// other targets, such as the 1 used remotely.
				if (playerHandsWon == winTarget)
				{
					resultText.setText(engine.getContext().getString(R.string.menu_eg_won));
					if (remoteChannel == -1 && !hostedByRemote && !remoteGuest)
					{
						PlayerStats winStats = stats;
						winStats.matchesWon[level]++;
						int matchTarget = winTarget;
						if (matchTarget == 3)
						{
							winStats.points[level] += 60;
							winStats.lifetimePoints[level] += 60;
							pointsTotal += 60;
						}
						if (matchTarget == 5)
						{
							winStats.points[level] += 100;
							winStats.lifetimePoints[level] += 100;
							pointsTotal += 100;
						}
					}
					else if (!hostedByRemote && !remoteGuest)
					{
						PlayerStats winStats = stats;
						winStats.onlineMatchesWon++;
						int matchTarget = winTarget;
						if (matchTarget == 3)
						{
							winStats.onlinePoints += 60;
							pointsTotal += 60;
						}
						if (matchTarget == 5)
						{
							winStats.onlinePoints += 100;
							pointsTotal += 100;
						}
					}
					else
					{
						PlayerStats winStats = stats;
						winStats.lanMatchesWon++;
						int matchTarget = winTarget;
						if (matchTarget == 3)
						{
							winStats.lanPoints += 60;
							winStats.lanLifetimePoints += 60;
							pointsTotal += 60;
						}
						if (matchTarget == 5)
						{
							winStats.lanPoints += 100;
							winStats.lanLifetimePoints += 100;
							pointsTotal += 100;
						}
					}
				}
				else
				{
					resultText.setText(engine.getContext().getString(R.string.menu_eg_lost));
					if (remoteChannel == -1 && !hostedByRemote && !remoteGuest)
					{
						stats.matchesLost[level]++;
					}
					else if (!hostedByRemote && !remoteGuest)
					{
						stats.onlineMatchesLost++;
					}
					else
					{
						stats.lanMatchesLost++;
					}
				}
				((TCUIBaseText) gameEndMenu.get(2)).setText(Integer.toString(playerHandsWon) + "-" + Integer.toString(opponentHandsWon));
				((TCUIBaseText) gameEndMenu.get(7)).setText(engine.getContext().getString(R.string.menu_eg_pts) + " " + Integer.toString(pointsTotal));
				coinWidget.setVisible(true);
				endGroup.setVisible(true);
				roundEnded = true;
				// showAchievements starts the dialog chain for what collectAchievements gathered
				// above.
				showAchievements();
			}
			return true;
		}
	}

	// Draw order for the cards: deck, trump, hands, taken piles, then the table
	public class CardRenderGroup extends ButtonGroup
	{
		/**
		 * getItem must hand out exactly size() items, in this order, so a change to
		 * either method has to be mirrored in the other. After the deal the deck list keeps the
		 * trump at index 0 and the next card to draw at the end.
		 */
		@Override
		public RenderCommand getItem(int index)
		{
			// During the deal, with more than 34 cards, items 0 to 6 are the last seven list
			// entries and item 7 is entry 0; item indices past 7 move on to the hands.
			int remaining;
			if (deck.getCards().size() > 34)
			{
				if (index <= 6)
				{
					return (RenderCommand) deck.getCards().get(deck.getCards().size() - 1 - index);
				}
				if (index == 7)
				{
					return (RenderCommand) deck.getCards().get(0);
				}
				remaining = index - 8;
			}
			else
			{
				remaining = index;
			}
			// With 3 to 34 cards, only the front entry and the last two are drawn, so the deck
			// costs three items however many cards it holds.
			if (deck.getCards().size() > 2 && deck.getCards().size() <= 34)
			{
				if (index == 0)
				{
					return (RenderCommand) deck.getCards().get(0);
				}
				if (index == 1)
				{
					return (RenderCommand) deck.getCards().get(deck.getCards().size() - 1);
				}
				if (index == 2)
				{
					return (RenderCommand) deck.getCards().get(deck.getCards().size() - 2);
				}
				remaining -= 3;
			}
			// With two cards left, the front entry and the last one are drawn; with one left, only
			// the front entry.
			if (deck.getCards().size() == 2)
			{
				if (index == 0)
				{
					return (RenderCommand) deck.getCards().get(0);
				}
				if (index == 1)
				{
					return (RenderCommand) deck.getCards().get(deck.getCards().size() - 1);
				}
				remaining -= 2;
			}
			if (deck.getCards().size() == 1)
			{
				if (index == 0)
				{
					return (RenderCommand) deck.getCards().get(0);
				}
				remaining--;
			}
			// Example: a deck of 20, three cards in each hand, both piles started and one table
			// card. Index 13 skips the three deck items, leaving 10; it skips six hand cards,
			// leaving 4; it skips both pile pairs, leaving 0; so it returns table card 0.
			ArrayList<Player> playerList = players;
			if (playerList != null && playerList.size() != 0)
			{
				if (remaining < players.get(0).getHand().getCount())
				{
					return players.get(0).getHand().getCard(remaining);
				}
				int offset = remaining - players.get(0).getHand().getCount();
				if (offset < players.get(1).getHand().getCount())
				{
					return players.get(1).getHand().getCard(offset);
				}
				remaining = offset - players.get(1).getHand().getCount();
				// Only the top two cards of each taken pile are drawn, newest first.
				if (players.get(0).wonCards.size() != 0)
				{
					if (remaining == 0)
					{
						return players.get(0).wonCards.get(players.get(0).wonCards.size() - 1);
					}
					if (remaining == 1)
					{
						return players.get(0).wonCards.get(players.get(0).wonCards.size() - 2);
					}
					remaining -= 2;
				}
				if (players.get(1).wonCards.size() != 0)
				{
					if (remaining == 0)
					{
						return players.get(1).wonCards.get(players.get(1).wonCards.size() - 1);
					}
					if (remaining == 1)
					{
						return players.get(1).wonCards.get(players.get(1).wonCards.size() - 2);
					}
					remaining -= 2;
				}
			}
			if (remaining < tableCards.size())
			{
				return tableCards.get(remaining);
			}
			return null;
		}

		@Override
		public int size()
		{
			int count;
			// The counts here are 8, 3, 2, 1 and 0. They must match the pile indices that
			// getItem returns for the same deck size.
			if (deck.getCards().size() > 34)
			{
				count = 8;
			}
			else if (deck.getCards().size() > 2 && deck.getCards().size() <= 34)
			{
				count = 3;
			}
			else if (deck.getCards().size() == 2)
			{
				count = 2;
			}
			else if (deck.getCards().size() == 1)
			{
				count = 1;
			}
			else
			{
				count = 0;
			}
			ArrayList<Player> playerList = players;
			if (playerList != null && playerList.size() != 0)
			{
				// For the same example as getItem: 3 + 3 + 3 + 2 + 2 + 1 = 14 items, so index 13
				// is the last one.
				count = count + players.get(0).getHand().getCount() + players.get(1).getHand().getCount();
				if (players.get(0).wonCards.size() != 0)
				{
					count += 2;
				}
				if (players.get(1).wonCards.size() != 0)
				{
					count += 2;
				}
			}
			return count + tableCards.size();
		}
	}
}
