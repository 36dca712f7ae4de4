package net.garvilia.game.briscola;

import app.account.BaseScreen;
import app.account.PlayerStats;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import ce.CardSlot;
import id.Material;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import td.ButtonGroup;
import vd.MenuStage;

/**
 * Screen showing the single-player statistics for one difficulty level, with arrows for changing
 * the level.
 */
public class BriscolaMenuScreen extends BaseScreen
{

    public MenuStage achievementParent = null;
    public MenuStage gameParent = null;

    public int difficulty1 = 0;
    public int difficulty2 = 0;

    public ButtonGroup menuGroup = null;

    public ArrayList<CardSlot> buttons = null;

    public ButtonGroup group = null;

    public Material arrowRightMat = null;
    public Material arrowLeftMat = null;

    public PlayerStats gameStats = null;

    /**
     * Appends the level label, arrows and stat rows to buttons, so buttons, gameStats and group
     * must be set before calling. It snapshots difficulty1 into difficulty2, and every stats array
     * is indexed with it, so it must be a valid index into each one.
     */
    public void populate()
    {
// Label of the selected level
        difficulty2 = difficulty1;
        // Stays as the default for 0 and for any value outside 1 to 4.
        String from = (AppContext.getContext()).getString(R.string.menu_gl_nb);
        if (difficulty2 == 1) from = (AppContext.getContext()).getString(R.string.menu_gl_ea);
        if (difficulty2 == 2) from = (AppContext.getContext()).getString(R.string.menu_gl_me);
        if (difficulty2 == 3) from = (AppContext.getContext()).getString(R.string.menu_gl_hd);
        if (difficulty2 == 4) from = (AppContext.getContext()).getString(R.string.menu_gl_ch);

// Level arrows and statistics
        buttons.add(AppContext.getUiStage().newImage(
                "arrowsxst", arrowLeftMat,
                group,
                new Vector2(-1775f, +1150f),
                new Vector2(100f, 100f)
        ));
        buttons.add(AppContext.getUiStage().newImage(
                "arrowdxst", arrowRightMat,
                group,
                new Vector2(-1025f, +1150f),
                new Vector2(100f, 100f)
        ));

        // The cast after this add reads the last element, so nothing may be added between the two.
        // It also relies on newText returning a TCUIBaseText, otherwise it throws
        // ClassCastException.
        buttons.add(AppContext.getUiStage().newText(
                "testo",
                gameParent,
                group,
                new Vector2(-1350f, +175f),
                new Vector2(96f, 96f),
                "justify",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_single)
        ));
        ((TCUIBaseText)buttons.get(buttons.size() - 1)).setColor(1f, 0.5f, 0.5f);

        buttons.add(AppContext.getUiStage().newText(
                "testo1",
                achievementParent,
                group,
                new Vector2(-1350f, +290f),
                new Vector2(84f, 84f),
                "justify",
                "Shonar Bangla",
                from
        ));
        // The rows are spaced 90 to 110 apart. The won and lost labels are reused for both the
        // game and set rows, and only the number that follows differs.
        buttons.add(AppContext.getUiStage().newText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +500f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_tgames) + " " + Integer.toString(gameStats.singleGames[difficulty2])
        ));
        buttons.add(AppContext.getUiStage().newText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +590f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.singleGamesWon[difficulty2])
        ));
        buttons.add(AppContext.getUiStage().newText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +680f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.singleGamesLost[difficulty2])
        ));
        buttons.add(AppContext.getUiStage().newText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +790f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_tsets) + " " + Integer.toString(gameStats.singleSets[difficulty2])
        ));
        buttons.add(AppContext.getUiStage().newText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +880f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_won) + " " + Integer.toString(gameStats.singleSetsWon[difficulty2])
        ));
        buttons.add(AppContext.getUiStage().newText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +970f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_lost) + " " + Integer.toString(gameStats.singleSetsLost[difficulty2])
        ));
        buttons.add(AppContext.getUiStage().newText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +1060f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_tied) + " " + Integer.toString(gameStats.singleSetsTied[difficulty2])
        ));
        // Added last but placed at y=385, between the level label at 290 and the games row at 500.
        // The value is the level's points plus the achievement score, for example 120 + 30 shows
        // "150". The int sum wraps on overflow.
        buttons.add(AppContext.getUiStage().newText(
                "testo2",
                achievementParent,
                group,
                new Vector2(-1750f, +385f),
                new Vector2(84f, 84f),
                "default",
                "Shonar Bangla",
                (AppContext.getContext()).getString(R.string.menu_st_points) + " " + Integer.toString(gameStats.singlePoints[difficulty2] + gameStats.achiScore)
        ));
    }

    public void reset()
    {
    }
}
