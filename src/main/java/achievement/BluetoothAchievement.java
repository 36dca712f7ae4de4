/*
 * Unlocks the first time evaluate sees a remote match; the constructor fixes its id, texts, points
 * and category.
 */
package achievement;

import net.garvilia.game.briscola.BriscolaMatchScreen;

public class BluetoothAchievement extends BaseAchievement {

    public BluetoothAchievement() {
        super();
        achievementId = 1000;
        internalName = "locmulti";
        points = 200;
        italianTitle = "Sociale";
        englishTitle = "Social";
        italianDescription = "Gioca usando Bluetooth o WiFi Direct con un amico!\n"+"Valore: +"+Integer.toString(points)+" punti!";
        englishDescription = "Play using Bluetooth or WiFi Direct with a friend!\n"+"Value: +"+Integer.toString(points)+" points!";
        category = 2;
        gamesId = "CgkI78v185QREAIQBw";
    }

    /**
     * Returns true for every remote match, but sets unlocked and dirty only on the first one, so
     * dirty marks a change that still needs saving.
     */
    @Override
    public boolean evaluate(BriscolaMatchScreen matchScreen) {
        if (matchScreen.isRemoteMatch()) {
            if (!unlocked) {
                unlocked = true;
                dirty = true;
            }
            return true;
        }
        return false;
    }

}
