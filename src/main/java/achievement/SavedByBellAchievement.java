/*
 * Unlocks when getPlayerCardValue(0) is exactly 61 outside training; the constructor sets the id,
 * texts and category.
 */
package achievement;

import net.garvilia.game.briscola.BriscolaMatchScreen;

public class SavedByBellAchievement extends BaseAchievement {

    public SavedByBellAchievement() {
        super();
        achievementId = 1002;
        internalName = "bell";
        points = 250;
        italianTitle = "Salvato dal gong!";
        englishTitle = "Saved by the bell!";
        italianDescription = "Vinci un set con solo 61 punti.\n"+"Valore: +"+Integer.toString(points)+" punti!";
        englishDescription = "Win a set with just 61 points.\n"+"Value: +"+Integer.toString(points)+" points!";
        category = 1;
        gamesId= "CgkI78v185QREAIQCQ";
    }

    /**
     * Unlike the coin check, remote matches are not excluded here. The test is equality, so 61
     * qualifies while 62 does not, and dirty is set only on the first unlock.
     */
    @Override
    public boolean evaluate(BriscolaMatchScreen matchScreen) {
        if (matchScreen.isTrainingMatch()) return false;
        if (matchScreen.getPlayerCardValue(0)==61) {
            if (!unlocked) {
                unlocked = true;
                dirty = true;
            }
            return true;
        }
        return false;
    }

}
