/*
 * Holds one side's hand and score. chooseCard asks the strategy for a card and removes it from the
 * hand. setTrickPoints adds each trick's points to the total while remembering the last award.
 */
package app.account;

import java.util.ArrayList;
import java.util.Random;

import ai.player.BriscolaPlayer;
import cards.CardList;

/**
 * One side of a match: the hand, the cards taken and their points; the computer side plays
 * through its strategy.
 */
public class Player {
    public String name;
    public CardList hand = new CardList();
    public int points = 0;
    public ArrayList<Card> wonCards = new ArrayList<>();
    private BriscolaPlayer strategy = null;
    private int lastTrick = 0;

    public Player(String name) {
        this.name = name;
    }

    public CardList getHand() {
        return hand;
    }

    public void setStrategy(BriscolaPlayer strategy) {
        this.strategy = strategy;
    }

    public BriscolaPlayer getStrategy() {
        return strategy;
    }

    /** The strategy's card, taken out of the hand; null while the strategy has none yet. */
    public Card chooseCard() {
        // setStrategy must run first, or this throws NullPointerException.
        Card c = strategy.chooseCard(hand);
        if (c != null) hand.removeCard(c);
        return c;
    }

    public void addCard(Card c) {
        hand.addToSlotOf(c);
    }

    public void insertCard(int slot, Card c) {
        hand.insert(slot, c);
    }

    public int getFreeSlot() {
        return hand.freeSlot();
    }

    public boolean hasCards() {
        return !hand.isEmpty();
    }

    public void shuffleHand() {
        hand.shuffleSlots(new Random());
    }

    public void setTrickPoints(int p) {
        // Only the latest trick's points are kept here, so hasScoreChanged reports whether the
        // last trick scored, not whether the total ever changed.
        lastTrick = p;
        points += p;
    }

    public boolean hasScoreChanged() {
        return lastTrick != 0;
    }
}
