/*
 * A mutable suit/rank pair; the solver compares these by value in its lookups but by identity in
 * list removal.
 */
package solver;

/** A card by suit and rank, as the end-game planner sees it. */
public class CardPosition {
    public int suit;
    public int rank;
}
