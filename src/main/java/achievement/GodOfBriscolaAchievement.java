/*
 * Counts the player's wins in matches that are neither training nor remote, and unlocks once the
 * count reaches 1000. Each win raises gamesWon, the total across instances, and onlineGamesWon,
 * this instance's own share. writeToEditor and restoreFromPreferences move both counters between
 * SharedPreferences and the savedValues map, where the own share sits under a key ending in
 * PlayerStats.instanceId. restoreFromMap rebuilds the total from every instance's share, and
 * getStepsRemaining compares that total with the server's step count.
 */
package achievement;

import android.content.SharedPreferences;

import app.account.PlayerStats;

import com.google.android.gms.games.achievement.Achievement;

import save.SavedState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.garvilia.game.briscola.BriscolaMatchScreen;

public class GodOfBriscolaAchievement extends BaseAchievement
{
	public int gamesWon;
	/**
	 * Wins recorded by this instance only, saved as gamesD_<id> in preferences and as
	 * games_<id>_<instanceId> in savedValues.
	 */
	public int onlineGamesWon;
	
	public GodOfBriscolaAchievement()
	{
		achievementId = 1013;
		internalName = "1st";
		points = 100000;
		italianTitle = "Dio della Briscola";
		englishTitle = "God of Briscola";
		italianDescription = "Vinci 1000 partite in giocatore singolo o online.\nValore: +100000 punti!";
		englishDescription = "Win 1000 games in single player or online.\nValue: +100000 points!";
		category = 2;
		gamesWon = 0;
		onlineGamesWon = 0;
		gamesId = "CgkI78v185QREAIQFA";
	}

	@Override
	public int getStepsRemaining(Achievement achievementObject)
	{
		if (achievementObject.getState() == Achievement.STATE_UNLOCKED)
			return -1;
		int totalSteps = achievementObject.getTotalSteps();
		int currentSteps = achievementObject.getCurrentSteps();
		// -1 means there is nothing to send: the achievement is already unlocked, or the server
		// count has caught up with the local total.
		if (currentSteps >= gamesWon)
			return -1;
		// The step count is capped at the server's total, e.g. totalSteps 1000 and currentSteps
		// 900: gamesWon 950 gives 50, gamesWon 1200 gives 100.
		if (gamesWon > totalSteps)
			return totalSteps - currentSteps;
		return gamesWon - currentSteps;
	}
	
	/**
	 * Only matches that are neither training nor remote count. Returns true for every win at or past
	 * 1000, but sets dirty only on the first unlock.
	 */
	@Override
	public boolean evaluate(BriscolaMatchScreen matchScreen)
	{
		if (matchScreen.isTrainingMatch())
			return false;
		if (matchScreen.isRemoteMatch())
			return false;
		// A win is judged by hands won, so equal hands won count as no win.
		if (matchScreen.getPlayerHandsWon() > matchScreen.getOpponentHandsWon())
		{
			// Both counters rise together, so gamesWon stays equal to this instance's share plus
			// the other shares summed in restoreFromMap.
			gamesWon++;
			onlineGamesWon++;
			if (gamesWon >= 1000)
			{
				if (!unlocked)
				{
					unlocked = true;
					dirty = true;
				}
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void restoreFromPreferences(SharedPreferences preferences)
	{
		unlocked = preferences.getBoolean("acdone_" + Integer.toString(achievementId), false);
		if (unlocked)
			savedValues.put("acdone_" + Integer.toString(achievementId), 1);
		else
			savedValues.put("acdone_" + Integer.toString(achievementId), 0);
		gamesWon = preferences.getInt("games_" + Integer.toString(achievementId), 0);
		// The own share is read from gamesD_ but copied into savedValues under the
		// instance-suffixed key that restoreFromMap reads.
		onlineGamesWon = preferences.getInt("gamesD_" + Integer.toString(achievementId), 0);
		savedValues.put("games_" + Integer.toString(achievementId), gamesWon);
		savedValues.put("games_" + Integer.toString(achievementId) + '_' + PlayerStats.instanceId, onlineGamesWon);
	}
	
	@Override
	public void restoreFromMap(SavedState savedState)
	{
		super.restoreFromMap(savedState);
		final Map<String, Integer> realValues = savedState.getValues();
		if (realValues.containsKey("games_" + Integer.toString(achievementId)))
			gamesWon = realValues.get("games_" + Integer.toString(achievementId));
		if (realValues.containsKey("games_" + Integer.toString(achievementId) + '_' + PlayerStats.instanceId))
			onlineGamesWon = realValues.get("games_" + Integer.toString(achievementId) + '_' + PlayerStats.instanceId);
		List<Integer> onlineValues = new ArrayList<Integer>();
		Set<String> keys = realValues.keySet();
		for (String key: keys)
		{
			// contains matches the text anywhere in a key, and this instance's own key is skipped
			// ignoring case, so every other suffixed entry counts as another instance's share.
			if (key.contains("games_" + Integer.toString(achievementId) + '_'))
				if (!key.equalsIgnoreCase("games_" + Integer.toString(achievementId) + '_' + PlayerStats.instanceId))
					onlineValues.add(realValues.get(key));
		}
		// Total wins are this instance's count plus the counts stored by the other instances
		int maxOnlineGames = onlineGamesWon;
		for (int index = 0; index < onlineValues.size(); index++)
			maxOnlineGames += onlineValues.get(index);
		// Example: own share 40 with other entries 25 and 10 gives gamesWon 75, replacing whatever
		// was read from the plain games_ key.
		gamesWon = maxOnlineGames;
	}
	
	@Override
	public void writeToEditor(SharedPreferences.Editor preferencesEditor)
	{
		// Values go into the editor, which this method does not commit, and the same values go
		// into savedValues.
		preferencesEditor.putBoolean("acdone_" + Integer.toString(achievementId), unlocked);
		if (unlocked)
			savedValues.put("acdone_" + Integer.toString(achievementId), 1);
		else
			savedValues.put("acdone_" + Integer.toString(achievementId), 0);
		preferencesEditor.putInt("games_" + Integer.toString(achievementId), gamesWon);
		preferencesEditor.putInt("gamesD_" + Integer.toString(achievementId), onlineGamesWon);
		savedValues.put("games_" + Integer.toString(achievementId), gamesWon);
		savedValues.put("games_" + Integer.toString(achievementId) + '_' + PlayerStats.instanceId, onlineGamesWon);
	}
	
	@Override
	public void clearInEditor(SharedPreferences.Editor preferencesEditor)
	{
		// Zeroes every stored key but leaves gamesWon, onlineGamesWon and unlocked in memory
		// unchanged.
		preferencesEditor.putBoolean("acdone_" + Integer.toString(achievementId), false);
		savedValues.put("acdone_" + Integer.toString(achievementId), 0);
		preferencesEditor.putInt("games_" + Integer.toString(achievementId), 0);
		preferencesEditor.putInt("gamesD_" + Integer.toString(achievementId), 0);
		savedValues.put("games_" + Integer.toString(achievementId), 0);
		savedValues.put("games_" + Integer.toString(achievementId) + '_' + PlayerStats.instanceId, 0);
	}
}
