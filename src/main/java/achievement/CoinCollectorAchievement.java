/*
 * Unlocks when getPlayerCardValue(0) reaches 100 outside training and remote matches; the
 * constructor sets the id, texts and category.
 */
package achievement;

import net.garvilia.game.briscola.BriscolaMatchScreen;

public class CoinCollectorAchievement extends BaseAchievement {

    public CoinCollectorAchievement() {
        super();
        achievementId = 1006;
        internalName = "100pts";
        points = 1000;
        italianTitle = "Collezionista";
        englishTitle = "Coin collector";
        italianDescription = "Vinci un set con almeno 100 punti.\n"+"Valore: +"+Integer.toString(points)+" punti!";
        englishDescription = "Win a set scoring 100 or more points.\n"+"Value: +"+Integer.toString(points)+" points!";
        category = 1;
        gamesId= "CgkI78v185QREAIQDQ";
    }

    /**
     * Checks run in order: training or remote returns false, then a remote-or-spectator screen
     * with an exit pending returns false, then a value of 100 or more returns true. For example,
     * 100 qualifies and 99 does not. Unlocking and dirty happen only once.
     */
    @Override
    public boolean evaluate(BriscolaMatchScreen matchScreen) {
        if (matchScreen.isTrainingMatch()) return false;
        if (matchScreen.isRemoteMatch()) return false;
        if (matchScreen.isRemoteOrSpectator()) {
            if (matchScreen.isExitPending()) return false;
        }
        if (matchScreen.getPlayerCardValue(0)>=100) {
            if (!unlocked) {
                unlocked = true;
                dirty = true;
            }
            return true;
        }
        return false;
    }

}
