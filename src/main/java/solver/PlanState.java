/*
 * One node of the end-game tree that PlanSolver builds, with the three move lists kept
 * index-aligned.
 */
package solver;

import java.util.ArrayList;

/**
 * A position of the end game: both hands and who leads. value is the computer's card points from
 * here on with best play by both sides; children holds the position after each possible trick.
 */
public class PlanState {
    public ArrayList<CardPosition> own = new ArrayList<>();
    public ArrayList<CardPosition> opponent = new ArrayList<>();
    /**
     * True when the computer leads the next trick.
     */
    public boolean leading;
    /**
     * Stays 0 at a leaf, where no cards are left.
     */
    public int value;
    /** Trick cards leading to each child: ownMove[i] and opponentMove[i] give children[i]. */
    public ArrayList<CardPosition> ownMove = new ArrayList<>();
    public ArrayList<CardPosition> opponentMove = new ArrayList<>();
    /**
     * Empty exactly when no cards are left.
     */
    public ArrayList<PlanState> children = new ArrayList<>();
}
