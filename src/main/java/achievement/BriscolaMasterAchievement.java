/*
 * Tracks won games toward a 500-win achievement, saving the counts to SharedPreferences and
 * mirroring them in savedValues. evaluate ignores training and abandoned games and counts a game
 * only when the player ends with strictly more points than the opponent. deviceWins holds what
 * this instance won, and wins holds the combined total. restoreFromMap sums this instance's count
 * with the per-instance entries left by other instances. restoreFromPreferences, writeToEditor and
 * clearInEditor keep the savedValues keys in step with local storage.
 */
package achievement;

import android.content.SharedPreferences;

import app.account.PlayerStats;

import com.google.android.gms.games.achievement.Achievement;

import save.SavedState;

import net.garvilia.game.briscola.GameState;

import java.util.ArrayList;
import java.util.Map;

public class BriscolaMasterAchievement extends BaseAchievement {
	/**
	 * Combined total checked against 500; restoreFromMap sets it to deviceWins plus the other
	 * instances' stored counts.
	 */
	public int wins;
	/**
	 * This instance's own wins, exposed in savedValues under games_1012_ plus
	 * PlayerStats.instanceId for other instances to read.
	 */
	public int deviceWins;
	
	public BriscolaMasterAchievement() {
		achievementId = 1012;
		internalName = "2nd";
		points = 25000;
		italianTitle = "Maestro di Briscola";
		englishTitle = "Briscola master";
		italianDescription = "Vinci 500 partite in giocatore singolo o online.\nValore: +25000 punti!";
		englishDescription = "Win 500 games in single player or online.\nValue: +25000 points!";
		category = 2;
		wins = 0;
		deviceWins = 0;
		gamesId = "CgkI78v185QREAIQEw";
	}
	
	@Override
	public int getStepsRemaining(Achievement a) {
		if(a.getState() == Achievement.STATE_UNLOCKED) return -1;
		else {
			int totSteps = a.getTotalSteps();
			int steps = a.getCurrentSteps();
			// Gives the steps the platform achievement still needs to match the local total, never
			// beyond its total steps; e.g. wins 120, current 100, total 500 gives 20. Returns -1
			// once unlocked or when the platform is not behind.
			int target = wins;
			if(steps < target) {
				if(target <= totSteps) return target - steps;
				else return totSteps - steps;
			} else return -1;
		}
	}
	@Override
	public boolean evaluate(GameState game) {
		if(game.isTrainingMode()) return false;
		if(game.isAbandoned()) return false;

		if(game.getPlayerPoints() > game.getOpponentPoints()) {
			// Returns false for wins below 500, then true on the win that reaches 500 and on each
			// later win; dirty is raised only when the achievement first unlocks.
			wins++;
			deviceWins++;
			if(wins >= 500) {
				if(!unlocked) {
					unlocked = true;
					dirty = true;
				}
			} else return false;
			return true;
		} else return false;
	}
	
	@Override
	public void restoreFromPreferences(SharedPreferences prefs) {
		unlocked = prefs.getBoolean("acdone_" + Integer.toString(achievementId), false);
		if(unlocked) savedValues.put("acdone_" + Integer.toString(achievementId), 1);
		else savedValues.put("acdone_" + Integer.toString(achievementId), 0);
		
		wins = prefs.getInt("games_" + Integer.toString(achievementId), 0);
		// The device count lives under gamesD_ in preferences but is copied into savedValues under
		// the per-instance key used by restoreFromMap.
		deviceWins = prefs.getInt("gamesD_" + Integer.toString(achievementId), 0);
		savedValues.put("games_" + Integer.toString(achievementId), wins);
		savedValues.put("games_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId, deviceWins);
	}
	@Override
	public void restoreFromMap(SavedState state) {
		super.restoreFromMap(state);
		Map<String, Integer> map = state.getValues();
		if(map.containsKey("games_" + Integer.toString(achievementId))) wins = map.get("games_" + Integer.toString(achievementId));
		if(map.containsKey("games_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId)) deviceWins = map.get("games_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId);
		
		ArrayList<Integer> otherWins = new ArrayList<Integer>();
		
		for(String keys : map.keySet()) {
			// Collects every key containing games_1012_ with a suffix, skipping this instance's
			// own key (compared ignoring case), as wins from other instances.
			if(keys.contains("games_" + Integer.toString(achievementId) + "_") && !keys.equalsIgnoreCase("games_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId)) {
				otherWins.add(map.get(keys));
			}
		}
		
		// il totale somma le vittorie di questa istanza e quelle delle altre
		int tot = deviceWins;
		// For example, deviceWins 200 plus other instances holding 150 and 90 gives wins 440; the
		// plain games_ value read earlier does not survive.
		for(int a = 0; a < otherWins.size(); a++) tot += otherWins.get(a);
		
		wins = tot;
	}

	@Override
	public void writeToEditor(SharedPreferences.Editor editor) {
		editor.putBoolean("acdone_" + Integer.toString(achievementId), unlocked);
		if(unlocked) savedValues.put("acdone_" + Integer.toString(achievementId), 1);
		else savedValues.put("acdone_" + Integer.toString(achievementId), 0);
		
		editor.putInt("games_" + Integer.toString(achievementId), wins);
		editor.putInt("gamesD_" + Integer.toString(achievementId), deviceWins);
		
		savedValues.put("games_" + Integer.toString(achievementId), wins);
		savedValues.put("games_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId, deviceWins);
	}
	@Override
	public void clearInEditor(SharedPreferences.Editor editor) {
		editor.putBoolean("acdone_" + Integer.toString(achievementId), false);
		savedValues.put("acdone_" + Integer.toString(achievementId), 0);
		
		editor.putInt("games_" + Integer.toString(achievementId), 0);
		// Resets the stored values and savedValues to zero without changing the wins or deviceWins
		// fields.
		editor.putInt("gamesD_" + Integer.toString(achievementId), 0);
		
		savedValues.put("games_" + Integer.toString(achievementId), 0);
		savedValues.put("games_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId, 0);
	}
}
