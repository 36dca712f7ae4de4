/*
 * Plans the computer's end-game play with full information. init fixes both hands and the trump
 * suit, and setLeading says who leads the next trick. getState then builds the whole game tree at
 * once as PlanState nodes, with the computer's best achievable points at each. leadFor and
 * responseFor pick the card at the current node, and advance moves to the node after an actual
 * trick. Callers hold on to the current node and advance it trick by trick, because nothing is
 * rebuilt between tricks.
 */
package solver;

import java.util.ArrayList;

import app.account.Card;

/**
 * Once the deck is empty every card is known: the computer's hand, and the opponent's as the
 * cards not yet seen. The solver searches all remaining tricks (minimax on the computer's card
 * points) and gives the best lead or answer at each position.
 */
public class PlanSolver {
    private ArrayList<CardPosition> own = new ArrayList<>();
    private ArrayList<CardPosition> opponent = new ArrayList<>();
    private int trumpSuit = -1;
    private boolean leading = true;

    public void init(ArrayList<CardPosition> ownHand, ArrayList<CardPosition> unseen, int trump) {
        // The hand is copied, so later changes to the caller's list do not reach the solver.
        own = new ArrayList<>(ownHand);
        opponent = new ArrayList<>();
        // A card in our own hand is not the opponent's.
        for (CardPosition c : unseen) {
            // Drops duplicates and cards in our own hand: unseen {(1,3),(1,3),(2,5)} with own
            // holding (2,5) leaves the opponent {(1,3)}.
            if (find(opponent, c.suit, c.rank) == -1 && find(own, c.suit, c.rank) == -1) opponent.add(c);
        }
        trumpSuit = trump;
    }

    public void initialize(ArrayList<CardPosition> ownHand, ArrayList<CardPosition> unseen, int trump) {
        init(ownHand, unseen, trump);
    }

    public void setLeading(boolean aiLeads) {
        leading = aiLeads;
    }

    /** The solved root position, or null when the hands do not match. */
    public PlanState getState() {
        // Null when either hand does not match the other, for example 3 own cards against 2
        // unseen, or when no cards are left.
        if (own.isEmpty() || own.size() != opponent.size()) return null;
        // The tree has (n!)^2 leaves for n cards per hand, 36 for n = 3, so it is built only once
        // the deck is empty.
        return build(own, opponent, leading);
    }

    public PlanState solve() {
        return getState();
    }

    /** Best card to lead at a position where the computer leads. */
    public CardPosition leadFor(PlanState s) {
        if (s == null || !s.leading || s.children.isEmpty()) return null;
        // The opponent answers each lead with its best reply: keep the lead whose worst case is best.
        CardPosition best = null;
        // Starting at -1 lets the first lead win even when it scores 0; on ties the earlier lead
        // in the hand is kept.
        int bestValue = -1;
        for (CardPosition lead : s.own) {
            int worst = Integer.MAX_VALUE;
            for (int i = 0; i < s.children.size(); i++) {
                // Identity comparison works because build records the very card objects of s.own
                // as ownMove.
                if (s.ownMove.get(i) == lead) worst = Math.min(worst, s.children.get(i).value + trickValue(s, i));
            }
            if (worst > bestValue) {
                bestValue = worst;
                best = lead;
            }
        }
        return best;
    }

    public CardPosition nextLead(PlanState s) {
        return leadFor(s);
    }

    /** Best answer to the opponent's lead at a position where the opponent leads. */
    public CardPosition responseFor(PlanState s, Card lead) {
        // Only answers at a node where the opponent leads; a computer-led node gives null.
        if (s == null || s.leading || lead == null) return null;
        CardPosition best = null;
        int bestValue = -1;
        for (int i = 0; i < s.children.size(); i++) {
            CardPosition o = s.opponentMove.get(i);
            // Card and CardPosition are different types, so the lead is matched by suit and rank.
            if (o.suit != lead.getSuit() || o.rank != lead.getRank()) continue;
            int v = s.children.get(i).value + trickValue(s, i);
            // Strict comparison keeps the first of equally scoring answers.
            if (v > bestValue) {
                bestValue = v;
                best = s.ownMove.get(i);
            }
        }
        return best;
    }

    public CardPosition nextResponse(PlanState s, Card lead) {
        return responseFor(s, lead);
    }

    /** The position after a trick in which the computer played own and the opponent opp. */
    public PlanState advance(PlanState s, Card own, Card opp) {
        if (s == null) return null;
        for (int i = 0; i < s.children.size(); i++) {
            CardPosition a = s.ownMove.get(i), b = s.opponentMove.get(i);
            // Matches by suit and rank; a trick that is not in the tree, such as a card outside
            // the hands, gives null.
            if (a.suit == own.getSuit() && a.rank == own.getRank() && b.suit == opp.getSuit() && b.rank == opp.getRank()) {
                return s.children.get(i);
            }
        }
        return null;
    }

    private PlanState build(ArrayList<CardPosition> ownHand, ArrayList<CardPosition> oppHand, boolean aiLeads) {
        PlanState s = new PlanState();
        s.own = ownHand;
        s.opponent = oppHand;
        s.leading = aiLeads;
        // A leaf: no children, and value stays 0.
        if (ownHand.isEmpty()) return s;
        // The computer maximises from -1 and the opponent minimises from MAX_VALUE.
        int best = aiLeads ? -1 : Integer.MAX_VALUE;
        // The leader picks first, so the value is max over the computer's lead of min over the
        // answers, or min over the opponent's lead of max over the computer's answers.
        for (CardPosition first : aiLeads ? ownHand : oppHand) {
            int inner = aiLeads ? Integer.MAX_VALUE : -1;
            for (CardPosition second : aiLeads ? oppHand : ownHand) {
                // o is always the computer's card and p the opponent's, whoever led.
                CardPosition o = aiLeads ? first : second, p = aiLeads ? second : first;
                boolean leaderWins = beats(first, second);
                // The computer takes the trick when it led and the lead held, or when the opponent
                // led and the lead was beaten; the trick's winner leads the child.
                boolean aiWins = aiLeads == leaderWins;
                ArrayList<CardPosition> restOwn = new ArrayList<>(ownHand), restOpp = new ArrayList<>(oppHand);
                // CardPosition has no equals, so remove drops exactly the object played, even if
                // another object has the same suit and rank.
                restOwn.remove(o);
                restOpp.remove(p);
                PlanState child = build(restOwn, restOpp, aiWins);
                s.ownMove.add(o);
                s.opponentMove.add(p);
                s.children.add(child);
                // A child's value counts only later tricks, so this trick's points are added here.
                int v = child.value + trickValue(s, s.children.size() - 1);
                inner = aiLeads ? Math.min(inner, v) : Math.max(inner, v);
            }
            best = aiLeads ? Math.max(best, inner) : Math.min(best, inner);
        }
        s.value = best;
        return s;
    }

    /** Points the computer takes in the trick leading to child i. */
    private int trickValue(PlanState s, int i) {
        CardPosition o = s.ownMove.get(i), p = s.opponentMove.get(i);
        // Decides the trick the same way build does; when the opponent led, the computer wins
        // exactly when the lead fails.
        boolean aiWins = s.leading ? beats(o, p) : !beats(p, o);
        // The winner takes the points of both cards.
        return aiWins ? points(o) + points(p) : 0;
    }

    /** True when the card led wins against the answer. */
    private boolean beats(CardPosition lead, CardPosition answer) {
        // Within a suit the higher order wins; across suits the lead holds unless the answer is a
        // trump, so a trump lead always holds against another suit.
        if (answer.suit == lead.suit) return order(lead) > order(answer);
        return answer.suit != trumpSuit;
    }

    private static int order(CardPosition c) {
        // Ranks are ordered and scored by the Card table that Card.isReversed selects.
        return Card.isReversed() ? Card.orderForRankEven(c.rank) : Card.orderForRankOdd(c.rank);
    }

    private static int points(CardPosition c) {
        return Card.isReversed() ? Card.pointsForRankEven(c.rank) : Card.pointsForRankOdd(c.rank);
    }

    /**
     * Returns the index of the first card with this suit and rank, or -1.
     */
    private static int find(ArrayList<CardPosition> list, int suit, int rank) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).suit == suit && list.get(i).rank == rank) return i;
        }
        return -1;
    }
}
