/*
 * Keeps the draw pile in a CardList whose last element is the top card. serialize and load carry
 * the pile order as card codes so one side can reproduce another's order. load rebuilds from cards
 * this deck already holds, so fill must have supplied the same card set first.
 */
package deck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.account.Card;
import cards.CardList;

/**
 * The pile: cards are drawn from the end of the list; after the deal the face-up trump lies at
 * index 0, so it is the last card drawn.
 */
public class Deck {
    private final CardList cards = new CardList();

    public void fill(ArrayList<Card> all) {
        cards.clear();
        cards.addAll(all);
    }

    public void shuffle() {
        // Uses the default random source; to share a deal, the order must travel through
        // serialize.
        Collections.shuffle(cards);
    }

    public CardList getCards() {
        return cards;
    }

    public Card draw() {
        // An empty pile gives null rather than throwing.
        if (cards.isEmpty()) return null;
        return cards.remove(cards.size() - 1);
    }

    public int remaining() {
        return cards.size();
    }

    /** The card codes in list order, comma separated. */
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cards.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(cards.get(i).getCardCode());
        }
        return sb.toString();
    }

    /** Puts the cards in the order of the codes sent by serialize. */
    public void load(String data) {
        HashMap<String, Card> byCode = new HashMap<>();
        for (Card c : cards) byCode.put(c.getCardCode(), c);
        cards.clear();
        for (String code : data.trim().split(",")) {
            // Unknown codes are skipped, and held cards missing from the data leave the pile; for
            // example, "a,b" on a three-card deck leaves two cards.
            Card c = byCode.get(code.trim());
            if (c != null) cards.add(c);
        }
    }
}
