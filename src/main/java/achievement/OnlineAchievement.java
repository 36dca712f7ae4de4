/*
 * Unlocks the first time evaluate sees a screen for which isRemoteOrSpectator holds; the
 * constructor sets the id, texts and category.
 */
package achievement;

import net.garvilia.game.briscola.BriscolaMatchScreen;

public class OnlineAchievement extends BaseAchievement {

    public OnlineAchievement() {
        super();
        achievementId = 1014;
        internalName = "online";
        points = 200;
        italianTitle = "Online";
        englishTitle = "Online";
        italianDescription = "Gioca online con google play games!\n"+"Valore: +"+Integer.toString(points)+" punti!";
        englishDescription = "Play online with google play games!\n"+"Value: +"+Integer.toString(points)+" points!";
        category = 2;
        gamesId = "CgkI78v185QREAIQBg";
    }

    /**
     * Every such screen returns true, but unlocked and dirty change only on the first, so later
     * matches leave nothing new to save.
     */
    @Override
    public boolean evaluate(BriscolaMatchScreen matchScreen) {
        if (matchScreen.isRemoteOrSpectator()) {
            if (!unlocked) {
                unlocked = true;
                dirty = true;
            }
            return true;
        } else return false;
    }

}
