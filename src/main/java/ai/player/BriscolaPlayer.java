/*
 * Picks the card a computer player lays, and gives subclasses the hand queries their strategies
 * build on. The match screen passes its screen through start, then the trump suit, the rule set
 * and each lead card through setters, before calling chooseCard; this base choice is a uniform
 * random card. Queries return hand indexes judged by strength (order plus 1000 for a trump), by
 * points, or by order inside one suit, and a few estimate the odds that the opponent holds given
 * cards. Many methods are plain aliases that forward to one implementation.
 */
package ai.player;

import java.util.Random;

import app.account.Card;
import cards.CardList;
import net.garvilia.game.briscola.BriscolaMatchScreen;

/**
 * Base of the computer players and the novice player itself, which plays any card of its hand.
 * A card's strength is its order, raised above every plain card when it is a trump.
 */
public class BriscolaPlayer {
	/** The subclasses read these under two names each: match/matchScreen, leadCard/topCard, altRanks/reversed. */
	public BriscolaMatchScreen match = null;
	public BriscolaMatchScreen matchScreen = null;
	/**
	 * Stays -1 until setTrumpSuit runs, so before then no card counts as a trump.
	 */
	public int trumpSuit = -1;
	public Random random = new Random();
	/** The card the opponent led in this trick, or null when leading. */
	public Card leadCard = null;
	public Card topCard = null;
	/** The Portuguese rule is in force. */
	public boolean altRanks = false;
	public boolean reversed = false;

	public void begin(BriscolaMatchScreen screen) {
		start(screen);
	}

	public void start(BriscolaMatchScreen screen) {
		// Both names point at the same screen, and each start gets a fresh Random.
		match = matchScreen = screen;
		random = new Random();
	}

	/** Shows the strategy a finished trick: the card led, then the answer. */
	public void recordTrick(Card lead, Card reply) {
	}

	public void setEnabled(boolean portuguese) {
		altRanks = reversed = portuguese;
	}

	public void setTrumpSuit(int suit) {
		trumpSuit = suit;
	}

	public void setLeadCard(Card card) {
		leadCard = topCard = card;
	}

	public Card chooseCard(CardList hand) {
		// A uniform pick over the whole hand; an empty hand makes nextInt(0) throw
		// IllegalArgumentException.
		return pick(hand, random.nextInt(hand.size()));
	}

	public Card pick(CardList hand, int index) {
		return hand.get(index);
	}

	public Card choose(CardList hand, int index) {
		return pick(hand, index);
	}

	public int strength(Card c) {
		// Example: order 5 of the trump suit gives 1005, above any plain card as long as orders
		// stay under 1000.
		return c.getOrder() + (c.getSuit() == trumpSuit ? 1000 : 0);
	}

	/** Number of trumps in the hand. */
	public int cardsOnTable(CardList hand) {
		int n = 0;
		for (int i = 0; i < hand.size(); i++) {
			if (hand.get(i).getSuit() == trumpSuit) n++;
		}
		return n;
	}

	public int remainingPlayers(CardList hand) {
		return cardsOnTable(hand);
	}

	public int strongestCardIndex(CardList hand) {
		int best = 0;
		for (int i = 1; i < hand.size(); i++) {
			// The strict comparison keeps the earliest of equal cards; an empty hand still returns
			// 0.
			if (strength(hand.get(i)) > strength(hand.get(best))) best = i;
		}
		return best;
	}

	public int highestCardIndex(CardList hand) {
		return strongestCardIndex(hand);
	}

	/** The lowest trump, or the strongest card when there is no trump. */
	public int smallestTrumpIndex(CardList hand) {
		int best = -1;
		for (int i = 0; i < hand.size(); i++) {
			if (hand.get(i).getSuit() != trumpSuit) continue;
			if (best == -1 || hand.get(i).getOrder() < hand.get(best).getOrder()) best = i;
		}
		return best == -1 ? strongestCardIndex(hand) : best;
	}

	public int secondStrongestIndex(CardList hand) {
		return smallestTrumpIndex(hand);
	}

	/** The weakest card: the lowest plain card, a trump only when all are trumps. */
	public int cheapestCardIndex(CardList hand) {
		return lowestStrengthIndex(hand);
	}

	// The same pick under both names: subclasses override each one and fall back on the other.
	public int weakestCardIndex(CardList hand) {
		return lowestStrengthIndex(hand);
	}

	private int lowestStrengthIndex(CardList hand) {
		int best = 0;
		for (int i = 1; i < hand.size(); i++) {
			// Ties keep the earliest index; an empty or one-card hand returns 0.
			if (strength(hand.get(i)) < strength(hand.get(best))) best = i;
		}
		return best;
	}

	/** The plain card worth most points; among trumps only when all are trumps. */
	public int highestPointsIndex(CardList hand) {
		int best = -1;
		for (int i = 0; i < hand.size(); i++) {
			Card c = hand.get(i);
			if (best == -1) {
				best = i;
				continue;
			}
			Card b = hand.get(best);
			// A plain card always displaces a trump, and a trump never displaces a plain card.
			// Inside the same kind, more points win and equal points fall to the higher order.
			// Example: a plain card worth 10 points against a trump worth 11 keeps the plain card.
			boolean cPlain = c.getSuit() != trumpSuit, bPlain = b.getSuit() != trumpSuit;
			if (cPlain != bPlain) {
				if (cPlain) best = i;
			} else if (c.getPoints() > b.getPoints() || (c.getPoints() == b.getPoints() && c.getOrder() > b.getOrder())) {
				best = i;
			}
		}
		return best;
	}

	public int safestCardIndex(CardList hand) {
		return highestPointsIndex(hand);
	}

	public int countOfSuit(CardList hand, int suit) {
		int n = 0;
		for (int i = 0; i < hand.size(); i++) {
			if (hand.get(i).getSuit() == suit) n++;
		}
		return n;
	}

	/** The highest card of the suit, or -1. */
	public int winningCardIndex(CardList hand, int suit) {
		int best = -1;
		for (int i = 0; i < hand.size(); i++) {
			if (hand.get(i).getSuit() != suit) continue;
			if (best == -1 || hand.get(i).getOrder() > hand.get(best).getOrder()) best = i;
		}
		return best;
	}

	public int highestOfSuitIndex(CardList hand, int suit) {
		return winningCardIndex(hand, suit);
	}

	public int indexOfSignal(String code, CardList hand) {
		for (int i = 0; i < hand.size(); i++) {
			if (hand.get(i).getCardCode().equalsIgnoreCase(code)) return i;
		}
		return -1;
	}

	/** Chance that the opponent's 3 cards, out of unknown unseen cards, hold one of targets. */
	public float tailProbability(int unknown, int targets) {
		if (targets <= 0) return 0;
		// With three or fewer unseen cards the opponent is taken to hold them all, which also
		// keeps noneOf away from zero or negative divisors.
		if (unknown <= 3) return 1;
		// Example: unknown 10 and targets 2 give noneOf = 8/10 × 7/9 × 6/8 ≈ 0.467, so the result
		// is about 0.533. The clamp holds the value between 0 and 1.
		return Math.max(0, Math.min(1, 1 - noneOf(unknown, targets)));
	}

	public float chanceOfTrumps(int unknown, int targets) {
		return tailProbability(unknown, targets);
	}

	/** Chance that the opponent holds one given card. */
	public float probabilityOne(int unknown) {
		// Example: 10 unseen cards give 3/10 = 0.3.
		return unknown <= 3 ? 1 : 3f / unknown;
	}

	public float chanceOneGuard(int unknown) {
		return probabilityOne(unknown);
	}

	/** Chance that the opponent holds at least one of two given cards. */
	public float probabilityNone(int unknown) {
		return tailProbability(unknown, 2);
	}

	public float chanceNoGuard(int unknown) {
		return probabilityNone(unknown);
	}

	/** C(unknown - targets, 3) / C(unknown, 3). */
	private static float noneOf(int unknown, int targets) {
		float p = 1;
		// Each factor removes one card from both pools. Once the targets leave fewer than three
		// other cards, a factor clamps to 0 and so does the product.
		for (int i = 0; i < 3; i++) p *= Math.max(0, unknown - targets - i) / (float) (unknown - i);
		return p;
	}
}
