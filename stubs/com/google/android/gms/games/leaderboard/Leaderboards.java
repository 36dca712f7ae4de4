// Stand-in for Play Games v1 Leaderboards (play-services-games, not served here): keeps the best
// score submitted to each leaderboard in memory, per application (the client's context).
package com.google.android.gms.games.leaderboard;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class Leaderboards {
    private final Map<Context, Map<String, Long>> players = new WeakHashMap<>();

    public synchronized Map<String, Long> bestScores(GoogleApiClient client) {
        return players.computeIfAbsent(client.getContext(), k -> new HashMap<>());
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        Games.checkConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Games.checkConnected(client);
        Map<String, Long> bestScores = bestScores(client);
        Long best = bestScores.get(leaderboardId);
        // A higher score always wins here, whereas the library's leaderboards can be set to rank
        // smaller scores first.
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
    }
}
