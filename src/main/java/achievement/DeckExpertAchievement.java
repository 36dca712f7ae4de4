/*
 * Unlocks an achievement once the player has won with three distinct decks, tracking the deck ids
 * in three slots where -1 marks an empty slot. evaluate fills the slots in order on wins with a
 * deck not already in an earlier slot, and unlocks on the third. Slots are saved to
 * SharedPreferences and mirrored in savedValues under a plain key and a per-instance key.
 * restoreFromMap merges this instance's slots with the slots other instances stored, dropping
 * duplicates and -1, and unlocks when three distinct decks are found. getStepsRemaining reports
 * how many filled slots the platform's step count has not yet reached.
 */
package achievement;

import android.content.SharedPreferences;

import app.account.PlayerStats;

import com.google.android.gms.games.achievement.Achievement;

import save.SavedState;

import net.garvilia.game.briscola.GameState;

import java.util.ArrayList;
import java.util.Map;

/**
 * Tipo di achievement relativo alla vittoria con tre mazzi diversi
 */
public class DeckExpertAchievement extends BaseAchievement {
	/**
	 * Slots are filled in order 1, 2, 3, so a -1 in one slot means every later slot is -1 as well
	 * after evaluate.
	 */
	public int deck1;
	public int deck2;
	public int deck3;
	
	/**
	 * Costruttore per l'achievement esperto di mazzi.
	 */
	public DeckExpertAchievement() {
		achievementId = 1003;
		internalName = "deck3";
		points = 400;
		italianTitle = "Esperto di mazzi";
		englishTitle = "Deck expert";
		italianDescription = "Vinci usando tre diversi mazzi.\nValore: +400 punti!";
		englishDescription = "Win using three different decks.\nValue: +400 points!";
		category = 2;
		deck1 = -1;
		deck2 = -1;
		deck3 = -1;
		gamesId = "CgkI78v185QREAIQCg";
	}
	
	/**
	 * Fornisce il numero di step mancanti per raggiungere l'achievement, in questo caso mazzi diversi usati per vincere
	 */
	@Override
	public int getStepsRemaining(Achievement a) {
		if(a.getState() == Achievement.STATE_UNLOCKED) return -1;
		else {
			int steps = a.getCurrentSteps();
			int totSteps = 0;
			// totSteps is the number of filled slots, 0 to 3; e.g. two filled slots with the
			// platform at 1 step gives 1 remaining, while a platform at 2 or more gives -1.
			if(deck1 != -1) totSteps++;
			if(deck2 != -1) totSteps++;
			if(deck3 != -1) totSteps++;
			if(steps < totSteps) {
				return totSteps - steps;
			} else return -1;
		}
	}
	/**
	 * Controlla l'achievement nella partita, restituisce vero se la vittoria conta per l'achievement
	 */
	@Override
	public boolean evaluate(GameState game) {
		if(game.isTrainingMode()) return false;
		if(game.isAbandoned()) return false;

		if(game.getPlayerPoints() > game.getOpponentPoints()) {
			// Each check below returns as soon as the deck lands in an empty slot or matches a
			// filled one. A deck already in slot 1 or 2 never reaches a later slot. E.g. slots 2,
			// -1, -1 and a win with deck 2 gives false, while deck 5 makes the slots 2, 5, -1 and
			// gives true.
			int userDeck = game.getDeckId();
			if(deck1 == -1) {
				deck1 = userDeck;
				dirty = true;
				return true;
			} else if(deck1 == userDeck) return false;
			if(deck2 == -1) {
				deck2 = userDeck;
				dirty = true;
				return true;
			} else if(deck2 == userDeck) return false;
			if(deck3 == -1) {
				// A new deck reaching an empty third slot returns true even when already unlocked,
				// but the slot is written and dirty raised only on the first unlock.
				if(!unlocked) {
					deck3 = userDeck;
					unlocked = true;
					dirty = true;
				}
				return true;
			} else return false;
		} else return false;
	}
	
	/**
	 * Ripristina i dati dalle preferenze salvate e aggiorna la mappa
	 */
	@Override
	public void restoreFromPreferences(SharedPreferences prefs) {
		unlocked = prefs.getBoolean("acdone_" + Integer.toString(achievementId), false);
		if(unlocked) savedValues.put("acdone_" + Integer.toString(achievementId), 1);
		else savedValues.put("acdone_" + Integer.toString(achievementId), 0);
		
		deck1 = prefs.getInt("deck1_" + Integer.toString(achievementId), -1);
		deck2 = prefs.getInt("deck2_" + Integer.toString(achievementId), -1);
		deck3 = prefs.getInt("deck3_" + Integer.toString(achievementId), -1);

		savedValues.put("deck1_" + Integer.toString(achievementId), deck1);
		savedValues.put("deck2_" + Integer.toString(achievementId), deck2);
		savedValues.put("deck3_" + Integer.toString(achievementId), deck3);

		// The per-instance copies are what other instances pick up in their restoreFromMap; the
		// plain keys are read back first and then overridden by these.
		savedValues.put("deck1_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId, deck1);
		savedValues.put("deck2_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId, deck2);
		savedValues.put("deck3_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId, deck3);
	}
	/**
	 * Ripristina i dati delle mappe dai valori salvati, unendo i mazzi registrati dalle altre istanze
	 */
	@Override
	public void restoreFromMap(SavedState state) {
		super.restoreFromMap(state);
		// Once unlocked, the slots are set to 0, 1 and 2 so that all three count as filled and the
		// stored deck ids are not merged.
		if(unlocked) {
			deck1 = 0;
			deck2 = 1;
			deck3 = 2;
		} else {
			Map<String, Integer> map = state.getValues();
			if(map.containsKey("deck1_" + Integer.toString(achievementId))) deck1 = map.get("deck1_" + Integer.toString(achievementId));
			// Each per-instance key takes precedence over the plain key read on the line before
			// it.
			if(map.containsKey("deck1_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId)) deck1 = map.get("deck1_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId);

			if(map.containsKey("deck2_" + Integer.toString(achievementId))) deck2 = map.get("deck2_" + Integer.toString(achievementId));
			if(map.containsKey("deck2_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId)) deck2 = map.get("deck2_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId);
			
			if(map.containsKey("deck3_" + Integer.toString(achievementId))) deck3 = map.get("deck3_" + Integer.toString(achievementId));
			if(map.containsKey("deck3_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId)) deck3 = map.get("deck3_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId);
						
			ArrayList<Integer> otherDecks1 = new ArrayList<Integer>();
			ArrayList<Integer> otherDecks2 = new ArrayList<Integer>();
			ArrayList<Integer> otherDecks3 = new ArrayList<Integer>();
			
			for(String k : map.keySet()) {
				// A key matches when it contains deck1_1003_ followed by a suffix and is not this
				// instance's own key, compared ignoring case; the same test repeats for slots 2
				// and 3.
				if(k.contains("deck1_" +  Integer.toString(achievementId) + "_") && !k.equalsIgnoreCase("deck1_"+  Integer.toString(achievementId) + "_" + PlayerStats.instanceId)) {
					otherDecks1.add(map.get(k));
				}
				
				if(k.contains("deck2_" +  Integer.toString(achievementId) + "_") && !k.equalsIgnoreCase("deck2_"+  Integer.toString(achievementId) + "_" + PlayerStats.instanceId)) {
					otherDecks2.add(map.get(k));
				}
				
				if(k.contains("deck3_" +  Integer.toString(achievementId) + "_") && !k.equalsIgnoreCase("deck3_"+  Integer.toString(achievementId) + "_" + PlayerStats.instanceId)) {
					otherDecks3.add(map.get(k));
				}
			}
			
			ArrayList<Integer> foundDecks = new ArrayList<Integer>();
			
			// This instance's own filled slots go first, so they keep their positions when the
			// slots are rebuilt.
			if(deck1 != -1) foundDecks.add(new Integer(deck1));
			if(deck2 != -1) foundDecks.add(new Integer(deck2));
			if(deck3 != -1) foundDecks.add(new Integer(deck3));
			
			// Three filled local slots unlock without looking at other instances, and only the
			// acdone entry of savedValues is updated here.
			if(foundDecks.size() >= 3) {
				deck1 = foundDecks.get(0);
				deck2 = foundDecks.get(1);
				deck3 = foundDecks.get(2);
				unlocked = true;
				savedValues.put("acdone_" + Integer.toString(achievementId), 1);
				return;
			}
			
			// Adds each other-instance deck that is not -1 and not already in the list, so
			// duplicates across instances count once; e.g. local 4 with other decks 4 and 7 gives
			// 4, 7.
			for(int a = 0; a < otherDecks1.size(); a++) {
				int decknum = otherDecks1.get(a);
				if(decknum != -1) {
					boolean ok = false;
					for(int b = 0; b < foundDecks.size(); b++) {
						if(foundDecks.get(b) == decknum) {
							ok = true;
						}
					}
					if(!ok) foundDecks.add(new Integer(decknum));
				}
			}

			for(int a = 0; a < otherDecks2.size(); a++) {
				int decknum = otherDecks2.get(a);
				if(decknum != -1) {
					boolean ok = false;
					for(int b = 0; b < foundDecks.size(); b++) {
						if(foundDecks.get(b) == decknum) {
							ok = true;
						}
					}
					if(!ok) foundDecks.add(new Integer(decknum));
				}
			}

			for(int a = 0; a < otherDecks3.size(); a++) {
				int decknum = otherDecks3.get(a);
				if(decknum != -1) {
					boolean ok = false;
					for(int b = 0; b < foundDecks.size(); b++) {
						if(foundDecks.get(b) == decknum) {
							ok = true;
						}
					}
					if(!ok) foundDecks.add(new Integer(decknum));
				}
			}
			
			// E.g. local 4, one instance holding 7 and another holding 9 gives 4, 7, 9, which
			// fills all slots and unlocks.
			if(foundDecks.size() >= 3) {
				deck1 = foundDecks.get(0);
				deck2 = foundDecks.get(1);
				deck3 = foundDecks.get(2);
				unlocked = true;
				savedValues.put("acdone_" + Integer.toString(achievementId), 1);
				return;
			}
			
			// At this point fewer than three decks were found, so the loop fills at most the first
			// two slots and leaves the rest at -1.
			deck1 = -1;
			deck2 = -1;
			deck3 = -1;
			for(int i = 0; i < foundDecks.size(); i++) {
				if(i == 0) this.deck1 = foundDecks.get(0);
				if(i == 1) this.deck2 = foundDecks.get(1);
				if(i == 2) this.deck3 = foundDecks.get(2);
			}
		}
	}
	/**
	 * Scrive i dati relativi all'achievement conservati nelle preferenze da riempire nell'editor
	 */
	@Override
	public void writeToEditor(SharedPreferences.Editor editor) {
		editor.putBoolean("acdone_" + Integer.toString(achievementId), unlocked);
		if(unlocked) savedValues.put("acdone_" + Integer.toString(achievementId), 1);
		else savedValues.put("acdone_" + Integer.toString(achievementId), 0);
		
		// Preferences get only the plain keys, while savedValues also gets this instance's
		// per-instance keys for other instances to merge.
		editor.putInt("deck1_" + Integer.toString(achievementId), deck1);
		editor.putInt("deck2_" + Integer.toString(achievementId), deck2);
		editor.putInt("deck3_" + Integer.toString(achievementId), deck3);

		savedValues.put("deck1_" + Integer.toString(achievementId), deck1);
		savedValues.put("deck2_" + Integer.toString(achievementId), deck2);
		savedValues.put("deck3_" + Integer.toString(achievementId), deck3);

		savedValues.put("deck1_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId, deck1);
		savedValues.put("deck2_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId, deck2);
		savedValues.put("deck3_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId, deck3);
	}
	/**
	 * Scrive i valori iniziali nell'editor
	 */
	@Override
	public void clearInEditor(SharedPreferences.Editor editor) {
		editor.putBoolean("acdone_" + Integer.toString(achievementId), false);
		savedValues.put("acdone_" + Integer.toString(achievementId), 0);
		
		// Stores -1 in every slot, the empty marker, in both preferences and savedValues; the deck
		// fields themselves are left unchanged.
		editor.putInt("deck1_" + Integer.toString(achievementId), -1);
		editor.putInt("deck2_" + Integer.toString(achievementId), -1);
		editor.putInt("deck3_" + Integer.toString(achievementId), -1);

		savedValues.put("deck1_" + Integer.toString(achievementId), -1);
		savedValues.put("deck2_" + Integer.toString(achievementId), -1);
		savedValues.put("deck3_" + Integer.toString(achievementId), -1);

		savedValues.put("deck1_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId, -1);
		savedValues.put("deck2_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId, -1);
		savedValues.put("deck3_" + Integer.toString(achievementId) + "_" + PlayerStats.instanceId, -1);
	}
}
