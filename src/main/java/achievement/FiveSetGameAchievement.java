/*
 * Unlocks after winning at least five hands in a long match outside training and remote matches;
 * the constructor sets the id, texts and category.
 */
package achievement;

import net.garvilia.game.briscola.BriscolaMatchScreen;

public class FiveSetGameAchievement extends BaseAchievement {

    public FiveSetGameAchievement() {
        super();
        achievementId = 1005;
        internalName = "5games";
        points = 500;
        italianTitle = "Impegnato";
        englishTitle = "Engaged";
        italianDescription = "Vinci una partita da cinque set.\n"+"Valore: +"+Integer.toString(points)+" punti!";
        englishDescription = "Win a five set game.\n"+"Value: +"+Integer.toString(points)+" points!";
        category = 2;
        gamesId = "CgkI78v185QREAIQDA";
    }

    /**
     * Any long match returns true even with fewer than five hands won. For example, 4 hands
     * returns true and stays locked, while 5 or more unlocks and sets dirty once.
     */
    @Override
    public boolean evaluate(BriscolaMatchScreen matchScreen) {
        if (matchScreen.isTrainingMatch()) return false;
        if (matchScreen.isRemoteMatch()) return false;
        if (matchScreen.isLongMatch()) {
            if (matchScreen.getPlayerHandsWon()>=5 && !unlocked) {
                unlocked = true;
                dirty = true;
            }
            return true;
        }
        return false;
    }

}
