/*
 * Exercises BriscolaMatchScreen's persistence without the game view. Each test builds a bare match
 * screen with an engine on an activity that is not set up, then reads and writes the "stats",
 * "game" and "achi" preferences directly. It covers the stats round trip, applying a TurnState
 * filled from the menu's settings, resetting achievement counters to their defaults, and scoring a
 * tie.
 */
package net.garvilia.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.account.AchievementManager2;
import app.account.Player;
import app.account.PlayerStats;
import app.account.TurnState;
import engine.GameEngine;
import java.util.Arrays;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the match screen reads from the menu's "game" settings and keeps in "stats" and "achi". */
@RunWith(RobolectricTestRunner.class)
public class MatchRecordTest {
    private Activity activity;
    private BriscolaMatchScreen m;

    @Before
    public void setUp() {
        // The activity is built but not set up, so only its context and preferences are used.
        activity = Robolectric.buildActivity(Activity.class).get();
        m = new BriscolaMatchScreen();
        m.engine = new GameEngine(activity);
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void statsAreSavedAndLoadedInStats() {
        // Loading first gives saveStats a full record. After a fresh PlayerStats replaces it,
        // loading must bring back the changed fields.
        m.loadStats();
        String id = PlayerStats.instanceId;
        m.stats.handsWon[3] = 2;
        m.stats.onlineMatchesWon = 1;
        m.stats.lanLifetimePoints = 75;
        m.saveStats();
        m.stats = new PlayerStats();
        m.loadStats();
        assertEquals(2, m.stats.handsWon[3]);
        assertEquals(1, m.stats.onlineMatchesWon);
        assertEquals(75, m.stats.lanLifetimePoints);
        // Each array entry is stored under its own key, so handsWon[3] becomes handsWon_3.
        assertEquals(2, prefs("stats").getInt("handsWon_3", 0));
        // Loading leaves the static instanceId unchanged.
        assertEquals(id, PlayerStats.instanceId);
    }

    @Test
    public void readAllFillsTheRecordFromTheMenusSettings() {
        prefs("game").edit().putInt("gamestowin", 5).putInt("difficulty", 4).putBoolean("portuguese", true)
                .putInt("cardtype", 2).putInt("cardback", 0).putInt("loc_multi", 1).putBoolean("onlgame", true)
                .putString("mul_name", "Rita").putInt("server_multi", 1).putInt("mul_rules", 1).commit();
        TurnState record = new TurnState();
        record.readAll(prefs("game"));
        // applySettings copies the filled record into the screen, where getRecord reads it back
        // for the checks below.
        m.applySettings(record);
        assertEquals(5, m.getRecord().winTarget);
        assertEquals(4, m.getRecord().aiLevel);
        assertTrue(m.getRecord().masterRule);
        assertEquals("napoletane", m.getRecord().deckName);
        assertEquals(2, m.getPlayerTable());
        assertEquals(0, m.getRecord().backColor);
        assertEquals(1, m.getRecord().remoteChannel);
        assertTrue(m.getRecord().remoteHost);
        assertEquals("Rita", m.getRecord().opponentName);
        assertEquals(1, m.getRecord().dealer);
        assertEquals(1, m.getRecord().remoteOptions);
    }

    @Test
    public void clearedAchievementsKeepNoWinsFromBefore() {
        SharedPreferences.Editor old = prefs("achi").edit();
        // Counters for ids 1000 to 1019 are given nonzero values before the defaults are laid
        // down.
        for (int id = 1000; id < 1020; id++) old.putInt("games_" + id, 9).putInt("gamesD_" + id, 7);
        old.commit();
        AchievementManager2 achievements = AchievementManager2.getInstance();
        // initDefaults runs before load. Afterwards every saved value whose key starts with
        // "games" is 0, so the earlier counts do not carry over.
        achievements.initDefaults(prefs("achi"));
        achievements.load(prefs("achi"));
        for (int i = 0; i < achievements.size(); i++) {
            for (Map.Entry<String, Integer> value : achievements.get(i).savedValues.entrySet()) {
                if (value.getKey().startsWith("games")) assertEquals(value.getKey(), 0, (int) value.getValue());
            }
        }
    }

    @Test
    public void aTieEarnsItsAchievementAfterTheHand() {
        AchievementManager2 achievements = AchievementManager2.getInstance();
        achievements.load(prefs("achi"));
        // reset runs after load so that achievements earned earlier cannot affect this hand.
        achievements.reset();
        TurnState record = new TurnState();
        record.readAll(prefs("game"));
        m.applySettings(record);
        m.players.addAll(Arrays.asList(new Player("Human"), new Player("Droid")));
        m.players.get(0).points = 60;
        m.players.get(1).points = 60;
        // At 60 points each the hand is a tie. It earns achievement 1, sets roundPoints to 100,
        // and once saved is stored as acdone_1001.
        achievements.checkAchievements(m, 1);
        m.collectAchievements();
        assertEquals(Arrays.asList(1), m.earnedAchievements);
        assertEquals(100, m.roundPoints);
        achievements.save(prefs("achi"));
        assertTrue(prefs("achi").getBoolean("acdone_1001", false));
    }
}
