/*
 * Tracks wins with up to five distinct deck ids in slots firstDeck to fifthDeck, where -1 means
 * empty, and unlocks once all five are filled. evaluate fills the next empty slot after a win, and
 * getStepsRemaining compares the filled-slot count with the server's current steps. Slots persist
 * in SharedPreferences and in savedValues under "deckN_" keys. In savedValues they are also stored
 * under keys suffixed with PlayerStats.instanceId. restoreFromMap merges slot values found under
 * other suffixes, so decks recorded there count toward the five.
 */
package achievement;

import android.content.SharedPreferences;

import app.account.PlayerStats;
import save.SavedState;

import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.garvilia.game.briscola.BriscolaMatchScreen;

public class FiveDecksAchievement extends BaseAchievement {

    /**
     * Deck ids in the order they were first won with; -1 is an empty slot, and evaluate fills the
     * slots strictly from first to fifth.
     */
    public int firstDeck,secondDeck,thirdDeck,fourthDeck,fifthDeck;

    public FiveDecksAchievement() {
        super();
        achievementId = 1004;
        internalName = "deck5";
        points = 600;
        italianTitle = "Maestro di mazzi";
        englishTitle = "Deck master";
        italianDescription = "Vinci usando cinque diversi mazzi.\n"+"Valore: +"+Integer.toString(points)+" punti!";
        englishDescription = "Win using five different decks.\n"+"Value: +"+Integer.toString(points)+" points!";
        category = 2;
        firstDeck= -1;
        secondDeck= -1;
        thirdDeck= -1;
        fourthDeck= -1;
        fifthDeck= -1;
        gamesId = "CgkI78v185QREAIQCw";
    }

    /**
     * Returns how many steps the server is behind: filled slots minus getCurrentSteps. For
     * example, three filled slots and one server step give 2. When the server already shows
     * unlocked, or has at least as many steps as filled slots, it returns -1.
     */
    @Override
    public int getStepsRemaining(Achievement ach) {
        int ret = -1;
        if (ach.getState() == Achievement.STATE_UNLOCKED) return ret;
        else {
            int currentSteps = ach.getCurrentSteps();
            int count = 0;
            if (firstDeck!=-1) count++;
            if (secondDeck!=-1) count++;
            if (thirdDeck!=-1) count++;
            if (fourthDeck!=-1) count++;
            if (fifthDeck!=-1) count++;
            if (currentSteps<count) {
                ret = count - currentSteps;
            }
        }
        return ret;
    }

    /**
     * Only a win counts, meaning more hands won than the opponent, outside training and remote
     * matches; equal hands return false. The deck id from getPlayerTable is compared slot by slot.
     * A match with a filled slot returns false, and the first empty slot takes the id, sets dirty
     * and returns true. Because slots fill in order, slots 2,5 followed by deck 5 return false,
     * while deck 7 goes into the third slot.
     */
    @Override
    public boolean evaluate(BriscolaMatchScreen matchScreen) {
        if (matchScreen.isTrainingMatch()) return false;
        if (matchScreen.isRemoteMatch()) return false;
        if (matchScreen.getPlayerHandsWon()<=matchScreen.getOpponentHandsWon()) return false;
        int deck = matchScreen.getPlayerTable();
        if (firstDeck==-1) {
            firstDeck = deck;
            dirty = true;
            return true;
        } else if (firstDeck==deck) {
            return false;
        }
        if (secondDeck==-1) {
            secondDeck = deck;
            dirty = true;
            return true;
        } else if (secondDeck==deck) {
            return false;
        }
        if (thirdDeck==-1) {
            thirdDeck = deck;
            dirty = true;
            return true;
        } else if (thirdDeck==deck) {
            return false;
        }
        if (fourthDeck==-1) {
            fourthDeck = deck;
            dirty = true;
            return true;
        } else if (fourthDeck==deck) {
            return false;
        }
        // The fifth new deck unlocks. If already unlocked, this branch still returns true without
        // touching the slot. With all five slots full, any deck not among the first four falls
        // through to false.
        if (fifthDeck==-1) {
            if (!unlocked) {
                fifthDeck = deck;
                unlocked = true;
                dirty = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the flag and the five slots with -1 as default, then mirrors the slots into
     * savedValues twice: under plain keys and under keys ending in "_" plus
     * PlayerStats.instanceId, which restoreFromMap uses to tell this instance's values from
     * others.
     */
    @Override
    public void restoreFromPreferences(SharedPreferences prefs) {
        unlocked = prefs.getBoolean("acdone_"+Integer.toString(achievementId), false);
        if (unlocked) savedValues.put("acdone_" + Integer.toString(achievementId), 1);
        else savedValues.put("acdone_" + Integer.toString(achievementId), 0);
        firstDeck = prefs.getInt("deck1_"+Integer.toString(achievementId), -1);
        secondDeck = prefs.getInt("deck2_"+Integer.toString(achievementId), -1);
        thirdDeck = prefs.getInt("deck3_"+Integer.toString(achievementId), -1);
        fourthDeck = prefs.getInt("deck4_"+Integer.toString(achievementId), -1);
        fifthDeck = prefs.getInt("deck5_"+Integer.toString(achievementId), -1);
        savedValues.put("deck1_"+Integer.toString(achievementId), firstDeck);
        savedValues.put("deck2_"+Integer.toString(achievementId), secondDeck);
        savedValues.put("deck3_"+Integer.toString(achievementId), thirdDeck);
        savedValues.put("deck4_"+Integer.toString(achievementId), fourthDeck);
        savedValues.put("deck5_"+Integer.toString(achievementId), fifthDeck);
        savedValues.put("deck1_"+Integer.toString(achievementId)+"_"+PlayerStats.instanceId, firstDeck);
        savedValues.put("deck2_"+Integer.toString(achievementId)+"_"+PlayerStats.instanceId, secondDeck);
        savedValues.put("deck3_"+Integer.toString(achievementId)+"_"+PlayerStats.instanceId, thirdDeck);
        savedValues.put("deck4_"+Integer.toString(achievementId)+"_"+PlayerStats.instanceId, fourthDeck);
        savedValues.put("deck5_"+Integer.toString(achievementId)+"_"+PlayerStats.instanceId, fifthDeck);
    }

    /**
     * After the base class sets unlocked from the map, each slot is read from its plain key, and
     * this instance's suffixed key then overrides it when present.
     */
    @Override
    public void restoreFromMap(SavedState ss) {
        super.restoreFromMap(ss);
        // complete, just set deck and return
        if (unlocked) {
            firstDeck = 0;
            secondDeck = 1;
            thirdDeck = 2;
            fourthDeck = 3;
            fifthDeck = 4;
            return;
        }
        Map map = ss.getValues();
        if (map.containsKey("deck1_" + Integer.toString(achievementId)) == true) {
            firstDeck = ((Integer)map.get("deck1_" + Integer.toString(achievementId))).intValue();
        }
        // try to read with instanceId
        if (map.containsKey("deck1_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId) == true) {
            firstDeck = ((Integer)map.get("deck1_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId)).intValue();
        }
        if (map.containsKey("deck2_" + Integer.toString(achievementId)) == true) {
            secondDeck = ((Integer)map.get("deck2_" + Integer.toString(achievementId))).intValue();
        }
        if (map.containsKey("deck2_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId) == true) {
            secondDeck = ((Integer)map.get("deck2_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId)).intValue();
        }
        if (map.containsKey("deck3_" + Integer.toString(achievementId)) == true) {
            thirdDeck = ((Integer)map.get("deck3_" + Integer.toString(achievementId))).intValue();
        }
        if (map.containsKey("deck3_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId) == true) {
            thirdDeck = ((Integer)map.get("deck3_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId)).intValue();
        }
        if (map.containsKey("deck4_" + Integer.toString(achievementId)) == true) {
            fourthDeck = ((Integer)map.get("deck4_" + Integer.toString(achievementId))).intValue();
        }
        if (map.containsKey("deck4_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId) == true) {
            fourthDeck = ((Integer)map.get("deck4_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId)).intValue();
        }
        if (map.containsKey("deck5_" + Integer.toString(achievementId)) == true) {
            fifthDeck = ((Integer)map.get("deck5_" + Integer.toString(achievementId))).intValue();
        }
        if (map.containsKey("deck5_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId) == true) {
            fifthDeck = ((Integer)map.get("deck5_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId)).intValue();
        }

        // One list per slot number gathers values stored under other suffixes, in the order the
        // map's key set yields them.
        ArrayList<Integer> deck1 = new ArrayList<Integer>();
        ArrayList<Integer> deck2 = new ArrayList<Integer>();
        ArrayList<Integer> deck3 = new ArrayList<Integer>();
        ArrayList<Integer> deck4 = new ArrayList<Integer>();
        ArrayList<Integer> deck5 = new ArrayList<Integer>();

        // values saved by other instances
        Set<String> keySet = map.keySet();
        Iterator<String> iter = keySet.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            // A key qualifies when it contains "deckN_" plus the id and "_", and is not this
            // instance's own suffixed key, compared ignoring case. The plain key lacks the
            // trailing underscore and is skipped.
            if (key.contains("deck1_" + Integer.toString(achievementId) + "_")  && (!key.equalsIgnoreCase("deck1_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId)))
                deck1.add((Integer)map.get(key));
            if (key.contains("deck2_" + Integer.toString(achievementId) + "_")  && (!key.equalsIgnoreCase("deck2_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId)))
                deck2.add((Integer)map.get(key));
            if (key.contains("deck3_" + Integer.toString(achievementId) + "_")  && (!key.equalsIgnoreCase("deck3_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId)))
                deck3.add((Integer)map.get(key));
            if (key.contains("deck4_" + Integer.toString(achievementId) + "_")  && (!key.equalsIgnoreCase("deck4_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId)))
                deck4.add((Integer)map.get(key));
            if (key.contains("deck5_" + Integer.toString(achievementId) + "_")  && (!key.equalsIgnoreCase("deck5_" + Integer.toString(achievementId)+ "_" + PlayerStats.instanceId)))
                deck5.add((Integer)map.get(key));
        }
        // check if the known decks already complete the achievement
        ArrayList<Integer> max = new ArrayList<Integer>();
        if (firstDeck!=-1) max.add(new Integer(firstDeck));
        if (secondDeck!=-1) max.add(new Integer(secondDeck));
        if (thirdDeck!=-1) max.add(new Integer(thirdDeck));
        if (fourthDeck!=-1) max.add(new Integer(fourthDeck));
        if (fifthDeck!=-1) max.add(new Integer(fifthDeck));
        if ((max.size()>=5)) {
            firstDeck = max.get(0);
            secondDeck = max.get(1);
            thirdDeck = max.get(2);
            fourthDeck = max.get(3);
            fifthDeck = max.get(4);
            unlocked = true;
            savedValues.put("acdone_" + Integer.toString(achievementId), 1);
            return;
        }
        // merge in the distinct decks from other instances
        for (int i = 0; i < deck1.size(); i++) {
            int value = deck1.get(i).intValue();
            if (value != -1) {
                boolean exists = false;
                for (int k = 0; k < max.size(); k++) {
                    if (max.get(k).intValue() == value) {
                        exists = true;
                    }
                }
                if (exists == false) max.add(new Integer(value));
            }
        }
        for (int i = 0; i < deck2.size(); i++) {
            int value = deck2.get(i).intValue();
            if (value != -1) {
                boolean exists = false;
                for (int k = 0; k < max.size(); k++) {
                    if (max.get(k).intValue() == value) {
                        exists = true;
                    }
                }
                if (exists == false) max.add(new Integer(value));
            }
        }
        for (int i = 0; i < deck3.size(); i++) {
            int value = deck3.get(i).intValue();
            if (value != -1) {
                boolean exists = false;
                for (int k = 0; k < max.size(); k++) {
                    if (max.get(k).intValue() == value) {
                        exists = true;
                    }
                }
                if (exists == false) max.add(new Integer(value));
            }
        }
        for (int i = 0; i < deck4.size(); i++) {
            int value = deck4.get(i).intValue();
            if (value != -1) {
                boolean exists = false;
                for (int k = 0; k < max.size(); k++) {
                    if (max.get(k).intValue() == value) {
                        exists = true;
                    }
                }
                if (exists == false) max.add(new Integer(value));
            }
        }
        for (int i = 0; i < deck5.size(); i++) {
            int value = deck5.get(i).intValue();
            if (value != -1) {
                boolean exists = false;
                for (int k = 0; k < max.size(); k++) {
                    if (max.get(k).intValue() == value) {
                        exists = true;
                    }
                }
                if (exists == false) max.add(new Integer(value));
            }
        }
        // After merging, five or more distinct ids unlock, and only the first five in max are kept
        // in the slots.
        if ((max.size()>=5)) {
            firstDeck = max.get(0);
            secondDeck = max.get(1);
            thirdDeck = max.get(2);
            fourthDeck = max.get(3);
            fifthDeck = max.get(4);
            unlocked = true;
            savedValues.put("acdone_" + Integer.toString(achievementId), 1);
            return;
        }
        // With fewer than five, the slots are rewritten from max in order and the rest stay -1.
        // For example, local slots 3,7 plus other-instance values 7, 9 and 1, yielded in that
        // order, give 3,7,9,1,-1.
        firstDeck = -1;
        secondDeck =- 1;
        thirdDeck = -1;
        fourthDeck = -1;
        fifthDeck = -1;
        for (int i = 0; i < max.size(); i++) {
            if (i==0) firstDeck = max.get(i).intValue();
            if (i==1) secondDeck = max.get(i).intValue();
            if (i==2) thirdDeck = max.get(i).intValue();
            if (i==3) fourthDeck = max.get(i).intValue();
            if (i==4) fifthDeck = max.get(i).intValue();
        }
    }

    /**
     * Stages the flag and the five slots in the editor under plain keys only. It also mirrors them
     * into savedValues under both the plain and the instance-suffixed keys.
     */
    @Override
    public void writeToEditor(SharedPreferences.Editor edit) {
        edit.putBoolean("acdone_" + Integer.toString(achievementId), unlocked);
        if (unlocked) savedValues.put("acdone_" + Integer.toString(achievementId), 1);
        else savedValues.put("acdone_" + Integer.toString(achievementId), 0);
        edit.putInt("deck1_" + Integer.toString(achievementId), firstDeck);
        edit.putInt("deck2_" + Integer.toString(achievementId), secondDeck);
        edit.putInt("deck3_" + Integer.toString(achievementId), thirdDeck);
        edit.putInt("deck4_" + Integer.toString(achievementId), fourthDeck);
        edit.putInt("deck5_" + Integer.toString(achievementId), fifthDeck);
        savedValues.put("deck1_" + Integer.toString(achievementId), firstDeck);
        savedValues.put("deck2_" + Integer.toString(achievementId), secondDeck);
        savedValues.put("deck3_" + Integer.toString(achievementId), thirdDeck);
        savedValues.put("deck4_" + Integer.toString(achievementId), fourthDeck);
        savedValues.put("deck5_" + Integer.toString(achievementId), fifthDeck);
        savedValues.put("deck1_" + Integer.toString(achievementId)+"_"+PlayerStats.instanceId, firstDeck);
        savedValues.put("deck2_" + Integer.toString(achievementId)+"_"+PlayerStats.instanceId, secondDeck);
        savedValues.put("deck3_" + Integer.toString(achievementId)+"_"+PlayerStats.instanceId, thirdDeck);
        savedValues.put("deck4_" + Integer.toString(achievementId)+"_"+PlayerStats.instanceId, fourthDeck);
        savedValues.put("deck5_" + Integer.toString(achievementId)+"_"+PlayerStats.instanceId, fifthDeck);
    }
    /**
     * Resets the flag to false and every slot to -1, in the editor and in this instance's
     * savedValues keys, leaving keys with other suffixes untouched.
     */
    @Override
    public void clearInEditor(SharedPreferences.Editor edit) {
        edit.putBoolean("acdone_" + Integer.toString(achievementId), false);
        savedValues.put("acdone_" + Integer.toString(achievementId), 0);
        edit.putInt("deck1_" + Integer.toString(achievementId), -1);
        edit.putInt("deck2_" + Integer.toString(achievementId), -1);
        edit.putInt("deck3_" + Integer.toString(achievementId), -1);
        edit.putInt("deck4_" + Integer.toString(achievementId), -1);
        edit.putInt("deck5_" + Integer.toString(achievementId), -1);
        savedValues.put("deck1_" + Integer.toString(achievementId), -1);
        savedValues.put("deck2_" + Integer.toString(achievementId), -1);
        savedValues.put("deck3_" + Integer.toString(achievementId), -1);
        savedValues.put("deck4_" + Integer.toString(achievementId), -1);
        savedValues.put("deck5_" + Integer.toString(achievementId), -1);
        savedValues.put("deck1_" + Integer.toString(achievementId)+"_"+PlayerStats.instanceId, -1);
        savedValues.put("deck2_" + Integer.toString(achievementId)+"_"+PlayerStats.instanceId, -1);
        savedValues.put("deck3_" + Integer.toString(achievementId)+"_"+PlayerStats.instanceId, -1);
        savedValues.put("deck4_" + Integer.toString(achievementId)+"_"+PlayerStats.instanceId, -1);
        savedValues.put("deck5_" + Integer.toString(achievementId)+"_"+PlayerStats.instanceId, -1);
    }
}
