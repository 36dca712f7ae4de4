/*
 * Keeps cards both as an ordered list and as up to three hand slots. A card's slot lives on the
 * card itself, not in this list. Slot lookups scan the list, so a slot counts as free when no card
 * reports it. insert stamps the slot before adding. addToSlotOf picks the free slot whose x
 * position is closest to where the card was dropped.
 */
package cards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.account.AchievementManager2;
import app.account.Card;

/**
 * Cards in play order (get/size), each hand card also standing in one of the three hand slots. A
 * card's slot is its x position (Card.getSlot/setSlot), so a tap on a slot finds the card drawn
 * there.
 */
public class CardList extends ArrayList<Card> {

    public int getCount() {
        return size();
    }

    public Card getCard(int i) {
        return get(i);
    }

    /** Index of the card of that rank and suit, or -1. */
    public int indexOf(int rank, int suit) {
        for (int i = 0; i < size(); i++) {
            if (get(i).getRank() == rank && get(i).getSuit() == suit) return i;
        }
        return -1;
    }

    /** The card standing in hand slot 0..2, or null. */
    public Card getSlot(int slot) {
        for (Card c : this) {
            // The first match wins if two cards report the same slot.
            if (c.getSlot() == slot) return c;
        }
        return null;
    }

    public void removeCard(Card c) {
        // Removes by equals, and only the first occurrence.
        remove(c);
    }

    /** Lowest slot with no card, or -1. */
    public int freeSlot() {
        for (int s = 0; s < 3; s++) {
            if (getSlot(s) == null) return s;
        }
        return -1;
    }

    public void insert(int slot, Card c) {
        c.setSlot(slot);
        add(c);
    }

    /** Adds a card that has been moved to a slot, in the free slot nearest to it. */
    public void addToSlotOf(Card c) {
        float x = c.getMotion().getPosition().coords[0];
        int best = -1;
        // Scanning from slot 2 down with a strict less-than gives ties to the higher slot. For
        // example, with slot 2 taken and x exactly midway between slotX[0] and slotX[1], slot 1 is
        // chosen.
        for (int s = 2; s >= 0; s--) {
            if (getSlot(s) != null) continue;
            if (best == -1 || Math.abs(AchievementManager2.slotX[s] - x) < Math.abs(AchievementManager2.slotX[best] - x)) best = s;
        }
        // When all three slots are taken, best stays -1 and the card is added with slot -1.
        insert(best, c);
    }

    /** Deals the cards' slots out again at random. */
    public void shuffleSlots(Random random) {
        ArrayList<Integer> slots = new ArrayList<>();
        for (Card c : this) slots.add(c.getSlot());
        Collections.shuffle(slots, random);
        for (int i = 0; i < size(); i++) {
            if (slots.get(i) != -1) get(i).setSlot(slots.get(i));
        }
    }
}
