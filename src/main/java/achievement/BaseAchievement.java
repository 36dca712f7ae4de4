/*
 * Holds one achievement's shared state: an id and display texts filled in by subclass
 * constructors, an unlocked flag, a dirty flag that evaluate sets when something changed, and
 * savedValues, which mirrors persisted values under the same keys. Subclasses override evaluate to
 * test a match screen, and override the restore and write methods to persist extra fields.
 * loadState and saveToPreferences go through those overrides. getStepsRemaining compares the local
 * flag with the server-side Achievement.
 */
package achievement;

import android.content.SharedPreferences;

import save.SavedState;

import com.google.android.gms.games.achievement.Achievement;

import java.util.HashMap;
import java.util.Map;

import net.garvilia.game.briscola.BriscolaMatchScreen;
import net.garvilia.game.briscola.GameState;

public class BaseAchievement {

    public int achievementId;
    public String internalName;
    public boolean unlocked;
    public int points;
    public String italianTitle, englishTitle;
    public String italianDescription, englishDescription;
    public String gamesId;

    /**
     * Mirror of persisted values keyed like the preferences; the unlock flag is stored as 1 or 0
     * under "acdone_" plus the id.
     */
    public Map<String,Integer> savedValues;

    public int category;

    public boolean dirty;

    public BaseAchievement() {
        savedValues = new HashMap<String,Integer>();
        savedValues.clear();
        unlocked = false;
        category=-1;
        dirty = false;
    }

    /**
     * Returns 1 only when the server still reports the achievement locked while it is unlocked
     * here; every other case gives -1.
     */
    public int getStepsRemaining(Achievement ach) {
        int ret = 1;
        if (ach.getState()== Achievement.STATE_UNLOCKED) return -1;
        else {
            if (!unlocked) {
                return -1;
            }
        }
        // unlocked locally but not yet on the server
        return ret;
    }

    /**
     * Position i follows the HashMap's iteration order, not insertion order, so it pairs with
     * getValueAt only while the map is unchanged; past the end it returns an empty string.
     */
    public String getKeyAt(int i) {
        int point = 0;
        for (Map.Entry<String, Integer> entry : savedValues.entrySet()) {
            String key = entry.getKey();
            if (point==i) return key;
            point++;
        }
        return "";
    }
    /**
     * Returns the first key when i is 0, and an empty string for any other i or an empty map.
     */
    public String getFirstKeyAt(int i) {
        for (Map.Entry<String, Integer> entry : savedValues.entrySet()) {
            String key = entry.getKey();
            if (i==0) return key;
        }
        return "";
    }
    public int getValueAt(int i) {
        int point = 0;
        for (Map.Entry<String, Integer> entry : savedValues.entrySet()) {
            int value = entry.getValue();
            if (point==i) return value;
            point++;
        }
        return -1;
    }
    /**
     * Returns the first value when i is 0; any other i, or an empty map, gives -1.
     */
    public int getFirstValueAt(int i) {
        for (Map.Entry<String, Integer> entry : savedValues.entrySet()) {
            int value = entry.getValue();
            if (i==0) return value;
        }
        return -1;
    }
    public int getSavedCount() {
        return savedValues.entrySet().size();
    }

    /**
     * Casting hands the screen to the GameState overload, which here always reports false.
     */
    public boolean evaluate(BriscolaMatchScreen matchScreen) {
        return evaluate((GameState) matchScreen);
    }

    public boolean evaluate(GameState game) {
        return false;
    }

    public void loadState(SharedPreferences prefs) {
        restoreFromPreferences(prefs);
    }

    /**
     * A missing key reads as locked, and the flag is also written into savedValues as 1 or 0.
     */
    public void restoreFromPreferences(SharedPreferences prefs) {
        unlocked = prefs.getBoolean("acdone_"+Integer.toString(achievementId), false);
        if (unlocked) savedValues.put("acdone_" + Integer.toString(achievementId), 1);
        else savedValues.put("acdone_" + Integer.toString(achievementId), 0);
    }

    /**
     * Leaves unlocked untouched when the map lacks this id's key; a stored 1 sets it, and any
     * other Integer clears it.
     */
    public void restoreFromMap(SavedState ss) {
        Map map = ss.getValues();
        if (map.containsKey("acdone_" + Integer.toString(achievementId)) == true) {
            unlocked = false;
            if (((Integer)map.get("acdone_" + Integer.toString(achievementId))).intValue()==1) unlocked = true;
        }
    }

    public void resetDirty() {
        dirty = false;
    }

    /**
     * writeToEditor is dispatched to the subclass, so its extra fields are committed in the same
     * edit.
     */
    public void saveToPreferences(SharedPreferences prefs) {
        SharedPreferences.Editor edit = prefs.edit();
        writeToEditor(edit);
        edit.commit();
    }
    /**
     * Only stages values; the caller must commit the editor, as saveToPreferences does.
     */
    public void writeToEditor(SharedPreferences.Editor edit) {
        edit.putBoolean("acdone_" + Integer.toString(achievementId), unlocked);
        if (unlocked) savedValues.put("acdone_" + Integer.toString(achievementId), 1);
        else savedValues.put("acdone_" + Integer.toString(achievementId), 0);
    }
    public void clearInEditor(SharedPreferences.Editor edit) {
        edit.putBoolean("acdone_" + Integer.toString(achievementId), false);
        savedValues.put("acdone_" + Integer.toString(achievementId), 0);
    }
}
