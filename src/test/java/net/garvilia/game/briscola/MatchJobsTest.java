/*
 * Drives whole single-player matches through the real activity. World positions are converted to
 * view pixels and dispatched as touches to the game view, and the main looper is advanced so the
 * engine's state changes run. A scripted player picks hand cards by a simple score. The tests then
 * check point totals, the end panel, stored statistics, in-match options and achievement dialogs.
 * The helpers read the screen that is current when they are called, so they must run after
 * startOnSinglePlayerPage.
 */
package net.garvilia.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import app.account.AchievementManager2;
import app.account.Card;
import command.CardTable;
import core.FontCache;
import engine.GameEngine;
import java.time.Duration;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import scene.RenderCommand;
import ui.CardSlot;
import view.GameViewport;
import widgets.WidgetManager;

/** Single-player matches from the app's start, played by tapping the hand cards where they are drawn. */
@RunWith(RobolectricTestRunner.class)
public class MatchJobsTest {
    private Briscola activity;
    private GameEngine engine;
    private BriscolaMenuScreen menu;

    /**
     * Advances the main looper's clock and runs everything posted within that span.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private FontCache current() {
        return engine.getScreenManager().getCurrentScreen();
    }

    private SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Only a press is sent, with no release. The assertions rely on the press alone triggering the
     * element once 100 ms have been idled.
     */
    private void touch(float px, float py) {
        long now = SystemClock.uptimeMillis();
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        idle(100);
    }

    /** A tap on the view where the current screen's camera shows the element's middle. */
    private void tap(CardSlot element) {
        // The camera comes from the first CardTable command in the current scene. If there is
        // none, camera stays null and the conversion below throws.
        GameViewport camera = null;
        for (RenderCommand command : current().scene.commands) {
            if (camera == null && command instanceof CardTable) camera = ((CardTable) command).getCamera();
        }
        // The element's middle in world units is shifted by the camera's left and bottom edges and
        // scaled to pixels. y is flipped because view rows grow downward. For example, with a
        // camera at x 45, width 90 and a 900-pixel view, world x 45 maps to (45 - 45 + 45) × 900 /
        // 90 = 450.
        float x = element.worldLeft() + element.size.x / WidgetManager.unitsPerWorldX / 2;
        float y = (element.worldTop() + element.worldBottom()) / 2;
        touch((x - camera.position.x + camera.width / 2) * engine.screenWidth() / camera.width,
                engine.screenHeight() - (y - camera.position.y + camera.height / 2) * engine.screenHeight() / camera.height);
        idle(1000);
    }

    /**
     * Starts the activity, waits two seconds for the menu screen, then opens the single-player
     * page with the second main item.
     */
    private void startOnSinglePlayerPage() {
        activity = Robolectric.buildActivity(Briscola.class).setup().get();
        engine = activity.glView.getEngine();
        idle(2000);
        menu = (BriscolaMenuScreen) current();
        tap(menu.mainMenuItems.get(1));
    }

    /**
     * Presses the start button and waits two seconds for the match screen to replace the menu.
     */
    private BriscolaMatchScreen startMatch() {
        tap(menu.mainButtons.get(2));
        idle(2000);
        return (BriscolaMatchScreen) current();
    }

    /** A plain player: takes a trick's points when it can, else throws its cheapest card. */
    private static Card pick(BriscolaMatchScreen m) {
        // On an empty table there is no lead, so no card takes and only the base value decides.
        Card lead = m.tableCards.isEmpty() ? null : m.tableCards.get(0), best = null;
        int bestValue = Integer.MIN_VALUE;
        for (Card c : m.players.get(0).hand) {
            // A card's base value is minus its points, and 5 lower again for a trump, so when
            // nothing takes, the cheapest plain card is chosen. A taking card gains 3 × lead
            // points + 2 × own points + 1. For example, on a plain lead worth 11, a trump worth 0
            // scores -5 + 33 + 1 = 29, while a plain card worth 0 that does not take scores 0. On
            // a tie the earlier hand card is kept.
            int value = -c.getPoints() - (c.getSuit() == m.trumpSuit ? 5 : 0);
            boolean takes = lead != null && (c.getSuit() == lead.getSuit() ? c.getOrder() > lead.getOrder() : c.getSuit() == m.trumpSuit);
            if (takes) value += 3 * lead.getPoints() + 2 * c.getPoints() + 1;
            if (value > bestValue) { best = c; bestValue = value; }
        }
        return best;
    }

    /** Taps a hand card where it is drawn whenever the human is to play, until the end-of-match panel shows. */
    private void playMatch(BriscolaMatchScreen m) {
        // Bounded at 6000 steps of 100 ms so a stuck match fails instead of hanging. A card is
        // tapped only when it is the human's turn in a two-player match.
        for (int frames = 0; frames < 6000 && !m.roundEnded; frames++) {
            if (m.state instanceof BriscolaMatchScreen.HumanTurnState && m.currentPlayer == 0 && m.players.size() == 2) {
                Card card = pick(m);
                // The tap goes to the card's current x, scaled by pixelToWorldX, on a fixed row
                // scaled by pixelToWorldY. The assertion that the card has left the hand shows
                // that the tap landed.
                touch(card.getMotion().getPosition().coords[0] * m.pixelToWorldX, (160 - 32) * m.pixelToWorldY);
                assertFalse(m.players.get(0).hand.contains(card));
            }
            idle(100);
        }
        assertTrue(m.roundEnded);
    }

    private static int stars(BriscolaMatchScreen m) {
        int shown = 0;
        // Counts the visible stars, which the second test expects to be one per hand decided.
        for (int i = 0; i < m.starGroup.size(); i++) if (m.starGroup.getItem(i).isVisible()) shown++;
        return shown;
    }

    private String text(CardSlot element) {
        return ((TCUIBaseText) element).getText();
    }

    @Test
    public void aMatchAtEachLevelIsPlayedToItsEndAndShownInTheStatistics() {
        // The AI class expected at each difficulty level, indexed 0 to 4.
        String[] players = {"BriscolaPlayer", "SimplePlayer", "SimpleBot", "ExpertBot", "HeuristicPlayer"};
        startOnSinglePlayerPage();
        tap(menu.mainButtons.get(5));   // one hand wins the match
        for (int level = 0; level <= 4; level++) {
            while (menu.difficulty != level) tap(menu.mainButtons.get(8));
            BriscolaMatchScreen m = startMatch();
            playMatch(m);
            assertEquals(players[level], m.aiPlayer.getClass().getSimpleName());
            int mine = m.players.get(0).points;
            // The deck's points total 120 and all 40 cards end up in the two won piles. Only more
            // than 60 counts as a win, so a 60-60 tie shows as lost with 0-1.
            assertEquals(120, mine + m.players.get(1).points);
            assertEquals(mine, m.players.get(0).wonCards.stream().mapToInt(Card::getPoints).sum());
            assertEquals(40, m.players.get(0).wonCards.size() + m.players.get(1).wonCards.size());
            assertEquals(activity.getString(mine > 60 ? R.string.menu_eg_won : R.string.menu_eg_lost), text(m.gameEndMenu.get(1)));
            assertEquals(mine > 60 ? "1-0" : "0-1", text(m.gameEndMenu.get(2)));
            // Leaving from the end panel returns to the same menu instance. It records one played
            // match for this level, plus a win when mine exceeds 60.
            tap(m.gameEndMenu.get(5));
            idle(2000);
            assertSame(menu, current());
            assertEquals(1, prefs("stats").getInt("matchesPlayed_" + level, 0));
            assertEquals(mine > 60 ? 1 : 0, prefs("stats").getInt("matchesWon_" + level, 0));
            // Leaving lands on the main page, so the single-player page is reopened for every
            // level except the last.
            if (level < 4) tap(menu.mainMenuItems.get(1));
        }
        tap(menu.mainMenuItems.get(5));
        tap(menu.profileItems.get(3));
        while (!text(menu.statsItems.get(3)).equals(activity.getString(R.string.menu_gl_nb))) tap(menu.statsItems.get(1));
        for (int level = 0; level <= 4; level++) {
            assertEquals(activity.getString(R.string.menu_st_tgames) + " 1", text(menu.statsItems.get(4)));
            tap(menu.statsItems.get(1));
        }
        assertEquals(activity.getString(R.string.menu_st_multi), text(menu.statsItems.get(2)));
    }

    @Test
    public void matchOptionsAndInMatchOptionsApply() {
        startOnSinglePlayerPage();
        tap(menu.mainButtons.get(9));   // Portuguese rule; three hands to win, level 1 by default
        BriscolaMatchScreen m = startMatch();
        assertEquals(3, m.winTarget);
        assertTrue(Card.isReversed());
        // The ads counter is read before the restart so that only the change the restart causes is
        // checked.
        int ads = prefs("game").getInt("briscolaads", 0);

        // Opens the in-match menu and switches music and sound effects off. It then checks the
        // stored flags and the audio label, and closes the menu with the same button.
        tap(m.menuButtons.get(2));
        tap(m.ingameMenu.get(0));
        tap(m.ingameMenu.get(2));
        assertFalse(prefs("game").getBoolean("music", true));
        assertFalse(prefs("game").getBoolean("sfx", true));
        assertTrue(m.scene.getVisibleTexts().contains(activity.getString(R.string.menu_s_audio) + " Off"));
        tap(m.menuButtons.get(2));

        playMatch(m);
        // With three hands to win, the match stops when one side reaches exactly three, and one
        // star shows for each hand played.
        assertEquals(3, Math.max(m.playerHandsWon, m.opponentHandsWon));
        assertEquals(m.playerHandsWon + m.opponentHandsWon, stars(m));
        boolean lost = m.opponentHandsWon == 3;
        // Restarting from the end panel resumes the match with hands and stars cleared.
        tap(m.gameEndMenu.get(3));
        assertFalse(m.roundEnded);
        assertEquals(0, stars(m) + m.playerHandsWon + m.opponentHandsWon);
        assertEquals(ads + 1, prefs("game").getInt("briscolaads", 0));   // no interstitial: the counter only moves

        tap(m.menuButtons.get(2));
        tap(m.ingameMenu.get(4));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2000);
        assertSame(menu, current());
        assertEquals(2, prefs("stats").getInt("matchesPlayed_1", 0));
        assertEquals(lost ? 2 : 1, prefs("stats").getInt("matchesLost_1", 0));
    }

    @Test
    public void anEarnedAchievementShowsAfterTheMatchAndInTheProfile() {
        // firstlaunch false skips the first-launch path, and one hand decides each match, so a won
        // hand is a won match.
        prefs("game").edit().putBoolean("firstlaunch", false).putInt("gamestowin", 1).commit();
        prefs("achi").edit().putInt("games_1008", 9).commit();   // one win short of "10 games won"
        startOnSinglePlayerPage();
        BriscolaMatchScreen m = startMatch();
        // Matches are replayed, restarting from the end panel, until the human wins a hand, for at
        // most 12 matches.
        for (int tries = 0; tries < 12 && m.playerHandsWon == 0; tries++) {
            if (m.roundEnded) tap(m.gameEndMenu.get(3));
            playMatch(m);
        }
        // The test pairs get(8) with the preference keys ending in 1008.
        String title = AchievementManager2.getInstance().get(8).englishTitle;
        boolean shown = false;
        // Several achievement dialogs may be stacked. Each one is checked for the expected title
        // and dismissed, until the latest dialog is no longer a showing AchievementDialog.
        for (Dialog d = ShadowDialog.getLatestDialog(); d instanceof AchievementDialog && d.isShowing(); d = ShadowDialog.getLatestDialog()) {
            shown |= title.equals(((TextView) d.findViewById(R.id.achiname_text)).getText().toString());
            d.dismiss();
            idle(100);
        }
        assertTrue(shown);
        assertTrue(prefs("achi").getBoolean("acdone_1008", false));

        tap(m.gameEndMenu.get(5));
        idle(2000);
        tap(menu.mainMenuItems.get(5));
        tap(menu.profileItems.get(5));
        // In the profile grid, the earned icon uses a texture named after the achievement's
        // internalName. Tapping the icon opens a detail dialog with the same title.
        String icon = ((TCUIImageRel) menu.achievementIcons.get(8)).getMaterial().spec.layers.get(0).texture.path;
        assertTrue(icon, icon.endsWith(AchievementManager2.getInstance().get(8).internalName + ".png"));
        tap(menu.achievementIcons.get(8));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof AchievementDialog && detail.isShowing());
        assertEquals(title, ((TextView) detail.findViewById(R.id.achiname_text)).getText().toString());
    }
}
