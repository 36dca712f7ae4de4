/*
 * Loads, saves and resets the player's counters by reflection: counters lists every non-static
 * field. Each int is stored under its field name and each int[] entry as name_index. load must run
 * before the counters are read, and it also creates the installation id once. Adding a field adds
 * a key with no other change, while renaming one leaves its saved value behind under the old key.
 */
package app.account;

import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * The player's statistics, saved in the preferences "stats" under each field's name (array entries
 * as name_level). The arrays are per computer level 0-4; the online* fields count Wi-Fi Direct and
 * Bluetooth games, the lan* fields Play Games and Kolyshare games.
 */
public class PlayerStats {
    /** Leaderboard ids: the remote games, then levels 1 to 4. */
    public static String onlineLeaderboardId = "leaderboard_online";
    public static String[] achievementIds = {"leaderboard_level1", "leaderboard_level2", "leaderboard_level3", "leaderboard_level4"};
    /** Stable id of this installation, used in the keys of merged achievement progress. */
    public static String instanceId = "";

    public int[] handsPlayed = new int[5];
    public int[] handsWon = new int[5];
    public int[] handsLost = new int[5];
    public int[] handsDrawn = new int[5];
    public int[] matchesPlayed = new int[5];
    public int[] matchesWon = new int[5];
    public int[] matchesLost = new int[5];
    public int[] points = new int[5];
    public int[] lifetimePoints = new int[5];

    public int onlineHands, onlineHandsWon, onlineHandsLost, onlineHandsDrawn;
    public int onlineMatches, onlineMatchesWon, onlineMatchesLost, onlinePoints;

    public int lanHands, lanHandsWon, lanHandsLost, lanHandsDrawn;
    public int lanMatches, lanMatchesWon, lanMatchesLost, lanPoints, lanLifetimePoints;

    public int achievementPoints;
    public int lifetimeAchievementPoints;

    public void load(SharedPreferences prefs) {
        // The id is made and committed on the first load only; later loads reuse the stored one.
        instanceId = prefs.getString("instanceId", "");
        if (instanceId.isEmpty()) {
            instanceId = UUID.randomUUID().toString();
            prefs.edit().putString("instanceId", instanceId).commit();
        }
        try {
            for (Field f : counters()) {
                if (f.getType() == int[].class) {
                    int[] a = (int[]) f.get(this);
                    // Arrays are filled in place, so their length of 5 decides how many keys are
                    // read; a missing key reads as 0.
                    for (int i = 0; i < a.length; i++) a[i] = prefs.getInt(f.getName() + "_" + i, 0);
                } else {
                    // setInt requires an int field, so every instance field must be int or int[].
                    f.setInt(this, prefs.getInt(f.getName(), 0));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void save(SharedPreferences prefs) {
        SharedPreferences.Editor e = prefs.edit();
        try {
            for (Field f : counters()) {
                if (f.getType() == int[].class) {
                    int[] a = (int[]) f.get(this);
                    // Example: handsWon at level 2 is stored under handsWon_2.
                    for (int i = 0; i < a.length; i++) e.putInt(f.getName() + "_" + i, a[i]);
                } else {
                    e.putInt(f.getName(), f.getInt(this));
                }
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        e.commit();
    }

    /** Sets every counter to zero and saves them; the instance id stays. */
    public void resetStats(SharedPreferences prefs) {
        try {
            for (Field f : counters()) {
                if (f.getType() == int[].class) Arrays.fill((int[]) f.get(this), 0);
                else f.setInt(this, 0);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Saving right away makes the zeros persist, not only the values in memory.
        save(prefs);
    }

    private Field[] counters() {
        ArrayList<Field> list = new ArrayList<>();
        for (Field f : PlayerStats.class.getDeclaredFields()) {
            // Static fields such as instanceId and the leaderboard ids are left out, so this
            // scheme never stores them.
            if (!Modifier.isStatic(f.getModifiers())) list.add(f);
        }
        return list.toArray(new Field[0]);
    }
}
