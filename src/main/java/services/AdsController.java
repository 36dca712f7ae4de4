package services;

import achievement.BaseAchievement;

import app.account.AchievementManager2;
import app.account.PlayerStats;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import engine.GameEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import save.SavedState;

/**
 * Play Games sync of the menu: pushes the unlocked achievements and the leaderboard scores of the
 * signed-in player, and keeps the saved game (the achievements' saved values) that is merged into
 * the local state when one has been loaded. This build has no Saved Games service, so a saved game
 * is only ever the one this device wrote (saveFrom).
 */
public class AdsController {

    private final GameHelper gamesHelper;
    private final GameEngine engine;
    private final ArrayList<String> pendingUnlocks = new ArrayList<String>();
    private final Map<String, Long> pendingScores = new LinkedHashMap<String, Long>();
    private SavedState loaded = null;
    private SavedState saved = null;
    private boolean connected = false;

    public AdsController(GameHelper gamesHelper, GameEngine engine) {
        this.gamesHelper = gamesHelper;
        this.engine = engine;
    }

    /** Queues the Play Games ids of the achievements unlocked on this device. */
    public void updateAchievements(PlayerStats stats, AchievementManager2 achievements) {
        pendingUnlocks.clear();
        for (int i = 0; i < achievements.size(); i++) {
            BaseAchievement a = achievements.get(i);
            if (a.unlocked && a.gamesId != null) pendingUnlocks.add(a.gamesId);
        }
    }

    /** Queues the scores: the remote games' board, then one board per level 1-4. */
    public void updateScores(PlayerStats stats, AchievementManager2 achievements) {
        pendingScores.clear();
        pendingScores.put(PlayerStats.onlineLeaderboardId, (long) stats.onlinePoints + stats.achievementPoints);
        for (int d = 0; d < PlayerStats.achievementIds.length; d++) {
            pendingScores.put(PlayerStats.achievementIds[d], (long) stats.points[d + 1] + stats.achievementPoints);
        }
    }

    /** Sends what is queued; only while signed in. */
    public void pushAll() {
        if (!gamesHelper.isSignedIn()) return;
        for (String id : pendingUnlocks) Games.Achievements.unlock(gamesHelper.getApiClient(), id);
        for (Map.Entry<String, Long> e : pendingScores.entrySet()) {
            Games.Leaderboards.submitScore(gamesHelper.getApiClient(), e.getKey(), e.getValue());
        }
        pendingUnlocks.clear();
        pendingScores.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Opens the saved game of the signed-in player. */
    public void connect() {
        connected = gamesHelper.isSignedIn();
        if (connected && saved != null) loaded = saved;
    }

    public boolean isDataReady() {
        return loaded != null;
    }

    /** Merges the loaded saved game into the local achievements. */
    public void applyTo(PlayerStats stats, AchievementManager2 achievements) {
        if (loaded == null) return;
        for (int i = 0; i < achievements.size(); i++) achievements.get(i).restoreFromMap(loaded);
        loaded = null;
    }

    public boolean isSaved() {
        return saved != null;
    }

    /** Takes the achievements' saved values as this device's saved game. */
    public void saveFrom(PlayerStats stats, AchievementManager2 achievements) {
        SavedState state = new SavedState();
        for (int i = 0; i < achievements.size(); i++) {
            BaseAchievement a = achievements.get(i);
            if (a.savedValues != null) state.getValues().putAll(a.savedValues);
        }
        saved = state;
    }
}
