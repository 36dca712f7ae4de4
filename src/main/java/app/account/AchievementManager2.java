/*
 * Keeps one shared list of the 15 achievement objects and runs them. The match screen calls
 * checkAchievements with an event number, and only achievements of that category evaluate the
 * screen. save, load and initDefaults pass every achievement the same preferences editor or store,
 * and the list order is the index that get(i) returns. The static tables are built once at class
 * load: four pages of lowercase ISO country codes, two sets of 31 avatar names, and the layout
 * arrays the screens fill or read.
 */
package app.account;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import achievement.*;
import net.garvilia.game.briscola.BriscolaMatchScreen;

/**
 * The 15 achievements, in id order 1000-1014: checked at their events, saved in the preferences
 * "achi". Also holds the shared layout tables of the match and the menu.
 */
public class AchievementManager2 {
    /** x centres of the three hand slots, set by the match screen's layout. */
    public static final float[] positions = new float[3];
    /**
     * A second name for the same array object, so writes through either name are seen by both.
     */
    public static final float[] slotX = positions;
    /** x centres of the card led and of the answer on the table. */
    public static final float[] tableSlots = {50.0f, 70.0f};
    /** Card width scale per deck type (half width = 15 / scale). */
    public static final float[] cardScales = {1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f, 1.5f};
    /** Territories that fly another country's flag have no page cell: 241 codes, 64/64/64/49. */
    private static final List<String> SHARED_FLAGS = Arrays.asList("bv", "sj", "um", "hm", "gp", "mq", "re", "yt");

    /** Country codes of the four flag pages, 64 a page (49 on the last). */
    public static final String[] countryCodesPage0 = countryPage(0);
    public static final String[] countryCodesPage1 = countryPage(1);
    public static final String[] countryCodesPage2 = countryPage(2);
    public static final String[] countryCodesPage3 = countryPage(3);
    public static final String[] avatarNamesSet0 = avatarNames("mal");
    public static final String[] avatarNamesSet1 = avatarNames("fem");

    /**
     * Created lazily by init; every accessor goes through init, so callers never see null.
     */
    private static AchievementManager2 instance = null;

    private final ArrayList<BaseAchievement> achievements = new ArrayList<>();

    public AchievementManager2() {
        achievements.addAll(Arrays.asList(new BluetoothAchievement(), new TieAchievement(), new SavedByBellAchievement(),
                new DeckExpertAchievement(), new FiveDecksAchievement(), new FiveSetGameAchievement(), new CoinCollectorAchievement(),
                new DominatorAchievement(), new CasualGamerAchievement(), new AverageGamerAchievement(), new SeriousGamerAchievement(),
                new BriscolaExpertAchievement(), new BriscolaMasterAchievement(), new GodOfBriscolaAchievement(), new OnlineAchievement()));
    }

    public static void init() {
        if (instance == null) instance = new AchievementManager2();
    }

    public static AchievementManager2 getInstance() {
        init();
        return instance;
    }

    public static AchievementManager2 get() {
        return getInstance();
    }

    public int getCount() {
        return achievements.size();
    }

    public int size() {
        return getCount();
    }

    public BaseAchievement get(int i) {
        return achievements.get(i);
    }

    /** Event 0 after each draw, 1 after each hand, 2 at the end of the match. */
    public void checkAchievements(BriscolaMatchScreen screen, int event) {
        for (BaseAchievement a : achievements) {
            // An achievement whose category matches no event number is never evaluated here.
            if (a.category == event) a.evaluate(screen);
        }
    }

    public void reset() {
        for (BaseAchievement a : achievements) a.resetDirty();
    }

    public void save(SharedPreferences prefs) {
        SharedPreferences.Editor e = prefs.edit();
        for (BaseAchievement a : achievements) a.writeToEditor(e);
        // commit writes synchronously, and its success result is ignored.
        e.commit();
    }

    public void load(SharedPreferences prefs) {
        for (BaseAchievement a : achievements) a.loadState(prefs);
    }

    public void initDefaults(SharedPreferences prefs) {
        SharedPreferences.Editor e = prefs.edit();
        for (BaseAchievement a : achievements) a.clearInEditor(e);
        e.commit();
    }

    /** Unlocks the win-count achievements whose count (merged from other devices) reached the goal. */
    public void refresh() {
        for (BaseAchievement a : achievements) {
            // The defaults of wins -1 and goal 0 leave every other achievement untouched.
            int wins = -1, goal = 0;
            if (a instanceof CasualGamerAchievement) { wins = ((CasualGamerAchievement) a).gamesWon; goal = 10; }
            if (a instanceof AverageGamerAchievement) { wins = ((AverageGamerAchievement) a).wins; goal = 50; }
            if (a instanceof SeriousGamerAchievement) { wins = ((SeriousGamerAchievement) a).gamesWon; goal = 100; }
            if (a instanceof BriscolaExpertAchievement) { wins = ((BriscolaExpertAchievement) a).gamesWon; goal = 250; }
            if (a instanceof BriscolaMasterAchievement) { wins = ((BriscolaMasterAchievement) a).wins; goal = 500; }
            if (a instanceof GodOfBriscolaAchievement) { wins = ((GodOfBriscolaAchievement) a).gamesWon; goal = 1000; }
            // This only ever sets unlocked and never clears it. Example: gamesWon 120 on
            // SeriousGamerAchievement meets goal 100 and unlocks it.
            if (wins >= goal && goal > 0) a.unlocked = true;
        }
    }

    private static String[] countryPage(int page) {
        List<String> own = new ArrayList<>();
        // Each page rebuilds the full filtered list, so the four pages always split the same
        // ordering; the exclusion test uses the lowercase code.
        for (String code : Locale.getISOCountries()) if (!SHARED_FLAGS.contains(code.toLowerCase(Locale.ROOT))) own.add(code);
        String[] all = own.toArray(new String[0]);
        // Example: page 1 covers indexes 64 to 127, and page 3 runs from 192 to the end whatever
        // its length. min clamps both ends when fewer codes exist.
        int from = Math.min(page * 64, all.length), to = page == 3 ? all.length : Math.min(from + 64, all.length);
        String[] codes = new String[to - from];
        for (int i = from; i < to; i++) codes[i - from] = all[i].toLowerCase(Locale.ROOT);
        return codes;
    }

    private static String[] avatarNames(String prefix) {
        String[] names = new String[31];
        // Names are 1-based: the prefix mal gives mal1 to mal31.
        for (int i = 0; i < 31; i++) names[i] = prefix + (i + 1);
        return names;
    }
}
