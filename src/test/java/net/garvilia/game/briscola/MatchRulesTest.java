/*
 * Checks trick-taking, the card counting of two bots and a solver's opening lead. It uses a bare
 * match screen whose trick-resolution state is driven directly. setUp prepares the screen far
 * enough for TrickResolveState to run. Each trick call leaves the winner in currentPlayer and adds
 * the trick's points to that player.
 */
package net.garvilia.game.briscola;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import ai.player.ExpertBot;
import ai.player.HeuristicPlayer;
import app.account.Card;
import app.account.Player;
import com.badlogic.gdx.math.Vector2;
import engine.GameEngine;
import java.util.ArrayList;
import java.util.Arrays;
import net.garvilia.tyche.ui.elements.TCUIButton;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import solver.CardPosition;
import solver.PlanSolver;

/** The rules a match rests on, run through the match screen's own trick resolution. */
@RunWith(RobolectricTestRunner.class)
public class MatchRulesTest {
    private BriscolaMatchScreen m;
    private BriscolaMatchScreen.TrickResolveState resolve;

    @Before
    public void setUp() {
        // The reversed rank order is static and one test turns it on, so it is reset before each
        // test.
        Card.setReversed(false);
        m = new BriscolaMatchScreen();
        m.engine = new GameEngine(Robolectric.buildActivity(Activity.class).get());
        m.menuButtons = new ArrayList<>(Arrays.asList(new TCUIButton("a", new Vector2(), new Vector2()), new TCUIButton("b", new Vector2(), new Vector2())));
        m.layoutCards(10.0F);
        // TrickResolveState is an inner class, so it is created on this screen instance.
        resolve = m.new TrickResolveState();
        m.players.add(new Player("Human"));
        m.players.add(new Player("Droid"));
    }

    private static Card card(int suit, int rank) {
        Card c = new Card();
        c.setCard(suit, rank);
        return c;
    }

    /** Plays lead (by player 0) and reply; returns the trick winner, 0 or 1. */
    private int trick(Card lead, Card reply) {
        m.currentPlayer = 0;
        m.tableCards.add(lead);
        m.tableCards.add(reply);
        // One update of 1.0 resolves the two table cards, after which currentPlayer holds the
        // trick winner.
        resolve.update(1.0F);
        return m.currentPlayer;
    }

    @Test
    public void trickGoesToTheRightPlayer() {
        m.trumpSuit = 0;
        assertEquals(1, trick(card(1, 3), card(1, 0)));   // higher card of the suit led
        assertEquals(0, trick(card(1, 3), card(2, 0)));   // another plain suit never wins
        assertEquals(1, trick(card(1, 0), card(0, 1)));   // a trump takes a plain lead
        assertEquals(0, trick(card(0, 1), card(1, 0)));   // a plain card never takes a trump
        assertEquals(1, trick(card(0, 3), card(0, 2)));   // the three beats the four
        assertEquals(0, trick(card(1, 2), card(1, 6)));   // Italian: three over seven
        // Player 0 took tricks two, four and six and player 1 took the rest, so each holds 32.
        assertEquals(11 + 11 + 10, m.players.get(0).points);   // ace, ace, three
        assertEquals(11 + 11 + 10, m.players.get(1).points);
        Card.setReversed(true);
        assertEquals(1, trick(card(1, 2), card(1, 6)));   // Portuguese: the seven over the three
    }

    /**
     * Reads the ints as suit and rank pairs. An odd count would index past the end.
     */
    private static ArrayList<CardPosition> cards(int... suitRank) {
        ArrayList<CardPosition> list = new ArrayList<>();
        for (int i = 0; i < suitRank.length; i += 2) {
            CardPosition c = new CardPosition();
            c.suit = suitRank[i];
            c.rank = suitRank[i + 1];
            list.add(c);
        }
        return list;
    }

    @Test
    public void botsAnsweringOnAnEmptyDeckListTheCardLedOnce() {
        cards.CardList seen = new cards.CardList();
        // i / 10 gives the suit and i % 10 the rank. Cards 3 to 39 therefore mark 37 of the 40 as
        // seen, leaving suit 0 ranks 0, 1 and 2 unseen.
        for (int i = 3; i < 40; i++) seen.add(card(i / 10, i % 10));
        ExpertBot expert = new ExpertBot();
        expert.begin(m);
        expert.recordTable(seen);
        // The lead card(0,0) is one of those three. A count of 3 shows it is neither removed nor
        // added a second time.
        expert.setLeadCard(card(0, 0));
        assertEquals(3, expert.unseenCards().size());
        HeuristicPlayer heuristic = new HeuristicPlayer();
        heuristic.begin(m);
        // HeuristicPlayer takes the seen cards through recordHand, where ExpertBot uses
        // recordTable.
        heuristic.recordHand(seen);
        heuristic.setLeadCard(card(0, 0));
        assertEquals(3, heuristic.unseenCards().size());
    }

    @Test
    public void planSolverLeadsTheOnlyCardThatScores() {
        // Trump clubs; leading the three of cups is the only line that brings in points.
        PlanSolver solver = new PlanSolver();
        // Each hand is three suit and rank pairs. The expected lead is the suit 1, rank 2 card
        // from the first hand, with a state value of 10.
        solver.init(cards(2, 2, 1, 2, 3, 1), cards(0, 4, 3, 5, 2, 3), 0);
        solver.setLeading(true);
        CardPosition lead = solver.leadFor(solver.getState());
        assertEquals(1, lead.suit);
        assertEquals(2, lead.rank);
        assertEquals(10, solver.getState().value);
    }
}
