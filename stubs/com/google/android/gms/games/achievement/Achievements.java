// Stand-in for Play Games v1 Achievements (play-services-games, not served here): the player's
// achievements live in memory, per application (the client's context). An id is known once a test
// defines it or the game unlocks or increments it; incremental steps are capped at the total and
// unlock it when reached.
package com.google.android.gms.games.achievement;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class Achievements {

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    private final Map<Context, Map<String, Entry>> players = new WeakHashMap<>();

    private Map<String, Entry> entries(GoogleApiClient client) {
        Games.checkConnected(client);
        return players.computeIfAbsent(client.getContext(), k -> new LinkedHashMap<>());
    }

    /** Test hook: declares an achievement as the game's console would (revealed, no steps), signed in or not. */
    public synchronized void define(GoogleApiClient client, String id, int type, int totalSteps) {
        players.computeIfAbsent(client.getContext(), k -> new LinkedHashMap<>()).put(id, new Entry(id, type, totalSteps));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        Games.checkConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    /**
     * forceReload is ignored, and the buffer is always built from the in-memory entries with the
     * result already complete, whereas the library can fetch fresh data from the Play Games
     * service when asked to reload.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final AchievementBuffer buffer;
        synchronized (this) {
            buffer = new AchievementBuffer(new ArrayList<Achievement>(entries(client).values()));
        }
        final Status status = new Status(GamesStatusCodes.STATUS_OK);
        return PendingResults.immediatePendingResult(new LoadAchievementsResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public AchievementBuffer getAchievements() {
                return buffer;
            }
        });
    }

    public synchronized void unlock(GoogleApiClient client, String id) {
        Map<String, Entry> entries = entries(client);
        Entry e = entries.get(id);
        if (e == null) {
            e = new Entry(id, Achievement.TYPE_STANDARD, 0);
            entries.put(id, e);
        }
        e.state = Achievement.STATE_UNLOCKED;
    }

    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        Map<String, Entry> entries = entries(client);
        Entry e = entries.get(id);
        if (e == null) {
            e = new Entry(id, Achievement.TYPE_INCREMENTAL, Integer.MAX_VALUE);
            entries.put(id, e);
        }
        e.currentSteps = (int) Math.min((long) e.currentSteps + numSteps, e.totalSteps);
        if (e.currentSteps >= e.totalSteps) {
            e.state = Achievement.STATE_UNLOCKED;
        }
    }

    private static final class Entry implements Achievement {
        final String id;
        final int type;
        final int totalSteps;
        int currentSteps;
        int state = STATE_REVEALED;

        Entry(String id, int type, int totalSteps) {
            this.id = id;
            this.type = type;
            this.totalSteps = totalSteps;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public int getCurrentSteps() {
            return currentSteps;
        }

        @Override
        public int getTotalSteps() {
            return totalSteps;
        }
    }
}
