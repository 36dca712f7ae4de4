/*
 * Syncs the local achievements and scores with Play Games. updateAchievements and updateScores
 * fill queues, and pushAll sends them only while the player is signed in. connect opens the cloud
 * snapshot, merges the values from the last saveFrom into it key by key with max, and writes it
 * back; the merged result is kept in loaded. applyTo later folds it into the local achievements.
 * The snapshot callback and the other methods share loaded and saved without locking, so they are
 * expected to run on one thread.
 */
package services;

import achievement.BaseAchievement;

import app.account.AchievementManager2;
import app.account.PlayerStats;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import engine.GameEngine;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import save.SavedState;

/**
 * Play Games sync of the menu: pushes the unlocked achievements and the leaderboard scores of the
 * signed-in player, and merges the player's saved game (the achievements' saved values, other
 * devices' counts under their instance keys) with this device's: each key keeps its highest value.
 */
public class AdsController {

    public static final String SAVE_NAME = "briscola";

    private final GameHelper gamesHelper;
    private final GameEngine engine;
    private final ArrayList<String> pendingUnlocks = new ArrayList<String>();
    /**
     * Insertion-ordered, so scores are submitted in the order updateScores put them.
     */
    private final Map<String, Long> pendingScores = new LinkedHashMap<String, Long>();
    /**
     * The merged snapshot waiting for applyTo; set by the connect callback and cleared once it has
     * been applied.
     */
    private SavedState loaded = null;
    /**
     * This device's values as of the last saveFrom; merged into the snapshot on each connect.
     */
    private SavedState saved = null;
    private boolean connected = false;

    public AdsController(GameHelper gamesHelper, GameEngine engine) {
        this.gamesHelper = gamesHelper;
        this.engine = engine;
    }

    /** Queues the Play Games ids of the achievements unlocked on this device. */
    public void updateAchievements(PlayerStats stats, AchievementManager2 achievements) {
        // The queue is rebuilt on every call, so an achievement locked again since the last call
        // is not re-sent.
        pendingUnlocks.clear();
        for (int i = 0; i < achievements.size(); i++) {
            BaseAchievement a = achievements.get(i);
            if (a.unlocked && a.gamesId != null) pendingUnlocks.add(a.gamesId);
        }
    }

    /** Queues the scores: the remote games' board, then one board per level 1-4. */
    public void updateScores(PlayerStats stats, AchievementManager2 achievements) {
        pendingScores.clear();
        // The cast makes the sum long; for example, 120 online points and 30 achievement points
        // submit 150.
        pendingScores.put(PlayerStats.onlineLeaderboardId, (long) stats.onlinePoints + stats.achievementPoints);
        for (int d = 0; d < PlayerStats.achievementIds.length; d++) {
            // Board d takes points[d + 1], so points[0] never reaches a board; achievementPoints
            // is added to every board.
            pendingScores.put(PlayerStats.achievementIds[d], (long) stats.points[d + 1] + stats.achievementPoints);
        }
    }

    /** Sends what is queued; only while signed in. */
    public void pushAll() {
        // When signed out nothing is cleared, so the queues wait for a later call while signed in.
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

    /** Opens the saved game of the signed-in player, merges this device's into it and commits it. */
    public void connect() {
        connected = gamesHelper.isSignedIn();
        if (!connected) return;
        // The true argument asks Play Games to create the snapshot when none exists yet.
        Games.Snapshots.open(gamesHelper.getApiClient(), SAVE_NAME, true).setResultCallback(result -> {
            // On failure loaded keeps its previous value, and isDataReady answers as before.
            if (!result.getStatus().isSuccess()) return;
            Snapshot snapshot = result.getSnapshot();
            SavedState merged = new SavedState();
            try {
                String text = new String(snapshot.getSnapshotContents().readFully(), StandardCharsets.UTF_8);
                // A newly created snapshot has empty contents, which is read as an empty object.
                JSONObject json = new JSONObject(text.isEmpty() ? "{}" : text);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.getValues().put(key, json.getInt(key));
                }
            } catch (JSONException e) {
                // A malformed snapshot is neither overwritten nor loaded.
                return;
            }
            // Key-wise max: snapshot {"a":5} with saved {"a":3,"b":2} becomes {"a":5,"b":2}.
            if (saved != null) mergeInto(merged.getValues(), saved.getValues());
            snapshot.getSnapshotContents().writeBytes(new JSONObject(merged.getValues()).toString().getBytes(StandardCharsets.UTF_8));
            Games.Snapshots.commitAndClose(gamesHelper.getApiClient(), snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
            loaded = merged;
        });
    }

    private static void mergeInto(Map<String, Integer> into, Map<String, Integer> values) {
        // Keys missing from into are added as they are; keys present keep the larger of the two
        // values.
        for (Map.Entry<String, Integer> e : values.entrySet()) into.merge(e.getKey(), e.getValue(), Math::max);
    }

    public boolean isDataReady() {
        return loaded != null;
    }

    /** Merges the loaded saved game into the local achievements. */
    public void applyTo(PlayerStats stats, AchievementManager2 achievements) {
        // A no-op until a connect callback has loaded a snapshot.
        if (loaded == null) return;
        // Progress made here since the saved game was opened is kept.
        for (int i = 0; i < achievements.size(); i++) mergeInto(loaded.getValues(), achievements.get(i).savedValues);
        // Every achievement restores from the same merged map, after all local values have been
        // folded in.
        for (int i = 0; i < achievements.size(); i++) achievements.get(i).restoreFromMap(loaded);
        // The snapshot is applied once; a later call does nothing until the next connect.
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
            // Achievements without saved values are skipped; when two share a key, the later one
            // in the manager wins.
            if (a.savedValues != null) state.getValues().putAll(a.savedValues);
        }
        saved = state;
    }
}
