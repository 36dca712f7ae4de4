/*
 * Unlocks when getPlayerCardValue(0) and getPlayerCardValue(1) both equal 60 outside training; the
 * constructor sets the id, texts and category.
 */
package achievement;

import net.garvilia.game.briscola.BriscolaMatchScreen;

public class TieAchievement extends BaseAchievement {

    public TieAchievement() {
        super();
        achievementId = 1001;
        internalName = "tie";
        points = 100;
        italianTitle = "Pareggia";
        englishTitle = "Tie";
        italianDescription = "Pareggia un set.\n"+"Valore: +"+Integer.toString(points)+" punti!";
        englishDescription = "Tie a set.\n"+"Value: +"+Integer.toString(points)+" points!";
        category = 1;
        gamesId= "CgkI78v185QREAIQCA";
    }

    /**
     * Both indexes must hold 60: 60 against 60 qualifies, 59 against 61 fails the equality, and 61
     * against 61 fails the value test. Remote matches are not excluded, and dirty is set only
     * once.
     */
    @Override
    public boolean evaluate(BriscolaMatchScreen matchScreen) {
        if (matchScreen.isTrainingMatch()) return false;
        if ((matchScreen.getPlayerCardValue(0)==matchScreen.getPlayerCardValue(1)) && (matchScreen.getPlayerCardValue(0)==60)) {
            if (!unlocked) {
                unlocked = true;
                dirty = true;
            }
            return true;
        }
        return false;
    }

}
