/*
 * Chooses a Briscola card with fixed rules, tracking per suit whether the ace and the three have
 * been seen and which trumps have been seen. start resets the flags. chooseCard first records the
 * cards it is given through recordTable, and recordTrick records both cards of each trick.
 * Leading, trump leads and non-trump leads each take their own branch, built from index helpers
 * and a 60-point check.
 */
package ai.player;

import app.account.Card;
import cards.CardList;
import net.garvilia.game.briscola.BriscolaMatchScreen;

import java.util.Random;

/**
 * BriscolaPlayer class "SimpleBot"<br>
 * Uses heuristics to define card order<br>
 */
public class SimpleBot extends BriscolaPlayer {

	/**
	 * Indexed by trump rank. Both recordTable and recordTrick mark it.
	 */
	public boolean[] trumpSeen; // indexed by rank, true when that trump has been seen
	/**
	 * One flag per suit, set when rank 0 of that suit is seen.
	 */
	public boolean[] acesPlayed;
	/**
	 * One flag per suit, set on rank 2, or on rank 6 when altRanks is true.
	 */
	public boolean[] threesPlayed;
	public int trumpsPlayed;

	/**
	 * Recounted after every update. For example, four true entries give trumpsPlayed 4.
	 */
	public void countTrumpsPlayed() {
		trumpsPlayed = 0;
		for (int i = 0; i < 10; ++i) {
			if (trumpSeen[i] == true) trumpsPlayed += 1;
		}
	}
	/**
	 * Marks the hand cards too, so weakestCardIndex costs never count the player's own ace or
	 * three of a suit as unplayed.
	 */
	public void recordTable(CardList hand) {
		for (int i = 0; i < hand.size(); ++i) {
			Card card = hand.get(i);
			if (card.getRank() == 0) acesPlayed[card.getSuit()] = true;
			if (card.getRank() == 2) {
				if (altRanks == false) threesPlayed[card.getSuit()] = true;
			}
			if (card.getRank() == 6) {
				if (altRanks) threesPlayed[card.getSuit()] = true;
			}
			if (card.getSuit() == trumpSuit) {
				trumpSeen[card.getRank()] = true;
			}
		}
		countTrumpsPlayed();
	}

	/**
	 * Prepare AI, called before each new game starts
	 */
	@Override
	public void start(BriscolaMatchScreen match) {
		// New arrays each game keep flags from the previous game out. The loops only restate
		// Java's default false values.
		super.start(match);
		
		random = new Random();
		acesPlayed = new boolean[4];
		threesPlayed = new boolean[4];
		trumpSeen = new boolean[10];
		for (int i = 0; i < 4; ++i) {
			acesPlayed[i] = false;
			threesPlayed[i] = false;
		}
		for (int i = 0; i < 10; ++i) trumpSeen[i] = false;
		trumpsPlayed = 0;
	}

	/**
	 * Asks the AI for the card to play from the cards at hand
	 */
	@Override
	public Card chooseCard(CardList cards) {
		// Recorded before any choice, so the flags include the current hand.
		recordTable(cards);
		// Leading: a cardsOnTable count of 0 or 1 gives the weakest card by cost, and any other
		// count gives the strongest.
		if (leadCard == null) {
			int cardsInHand = cardsOnTable(cards);
			if (cardsInHand == 0) {
				return pick(cards, weakestCardIndex(cards));
			} else if (cardsInHand == 1) {
				return pick(cards, weakestCardIndex(cards));
			} else {
				return pick(cards, strongestCardIndex(cards));
			}
		}
		
		if (leadCard.getSuit() == trumpSuit) { //trump lead
			int cardsInHand = cardsOnTable(cards);
			if (cardsInHand == 0) return pick(cards, cheapestCardIndex(cards));
			// Takes the trick with the strongest card when it outranks the lead and brings
			// faceCards1 to at least 60.
			if (cardsInHand == 1) {
				// take the trick if it reaches 60 points
				int faceCards = match.getPlayerCardValue(1);
				if (faceCards < 60) {
					Card card1 = cards.get(strongestCardIndex(cards));
					if ((card1.getOrder() > leadCard.getOrder())
						&& (card1.getPoints()+leadCard.getPoints()+faceCards>=60))
						return pick(cards, strongestCardIndex(cards));
				}

				int weak = cheapestCardIndex(cards);
				Card cheapCard = cards.get(weak);
				// If even the cheapest card is worth more than 3 points, for example a 4-point
				// card, the strongest card is played instead.
				if (cheapCard.getPoints()>3) {
					return pick(cards, strongestCardIndex(cards));
				}
				return pick(cards, weak);
			} else {
				// The second strongest card is used if it outranks the trump lead, and the
				// strongest otherwise.
				int cards1 = secondStrongestIndex(cards);
				if (cards.get(cards1).getOrder() > leadCard.getOrder()) {
					return pick(cards, cards1);
				}
				else {
					return pick(cards, strongestCardIndex(cards));
				}
			}
		} else { // suit lead
			int suit = leadCard.getSuit();
			int sdInSuit = countOfSuit(cards, suit);
			int cards0 = cardsOnTable(cards);
			// No card of the led suit: try for 60 points, then apply the random threshold.
			if (sdInSuit == 0) {
				if (cards0 == 0) {
					return pick(cards, cheapestCardIndex(cards));
				}
				// take the trick if it reaches 60 points
				int faceCards = match.getPlayerCardValue(1);
				if (faceCards < 60) {
					if ((leadCard.getPoints()+faceCards + cards.get(strongestCardIndex(cards)).getPoints())>=60) {
						return pick(cards, strongestCardIndex(cards));
					} else if ((leadCard.getPoints()+faceCards + cards.get(secondStrongestIndex(cards)).getPoints())>=60) {
						return pick(cards, secondStrongestIndex(cards));
					}
				}

				// rot is 0, 1 or 2, so a lead worth more than 2 to 4 points, depending on the
				// draw, calls for the strongest card.
				int rot = random.nextInt(90) / 30;
				
				if (cards0 == 3) return pick(cards, strongestCardIndex(cards));
				if (leadCard.getPoints()>(2+rot)) {
					return pick(cards, strongestCardIndex(cards));
				} else {
					int weakCard = cheapestCardIndex(cards);
					if (cards.get(weakCard).getPoints()<4) {
						return pick(cards, weakCard);	
					}
				}
				return pick(cards, strongestCardIndex(cards));
			} else {
				// A card that follows suit and beats the lead's order is played; otherwise the
				// same point rules as above apply.
				int index = winningCardIndex(cards, suit);
				if (cards.get(index).getOrder() > leadCard.getOrder()) {
					return pick(cards, index);
				}
				else if (cards0>0) {
					int faceCards = match.getPlayerCardValue(1);
					if (faceCards < 60) {
						if ((leadCard.getPoints()+faceCards + cards.get(strongestCardIndex(cards)).getPoints())>=60) {
							return pick(cards, strongestCardIndex(cards));
						} else if ((leadCard.getPoints()+faceCards + cards.get(secondStrongestIndex(cards)).getPoints())>=60) {
							return pick(cards, secondStrongestIndex(cards));
						}
					}
					
					int rot = random.nextInt(90) / 30;
					
					if (cards0 == 3) {
						return pick(cards, strongestCardIndex(cards));
					}
					if (leadCard.getPoints()>(2+rot)) {
						return pick(cards, strongestCardIndex(cards));
					} 

					int weakCard = cheapestCardIndex(cards);
					if (cards.get(weakCard).getPoints()<4) {
						return pick(cards, weakCard);	
					}
					return pick(cards, strongestCardIndex(cards));
				}
				
				// Reached when cards0 is 0 and the hand cannot beat the lead in suit.
				return pick(cards, cheapestCardIndex(cards)); 
			}
		}
	}	

	/**
	 * Updates the AI knowledge with the two cards played in the last trick
	 */
	@Override
	public void recordTrick(Card card, Card ai) {
		// Updates only the flags; nothing else about the trick is stored.
		if (card.getSuit() == trumpSuit) trumpSeen[card.getRank()] = true;
		if (ai.getSuit() == trumpSuit) trumpSeen[ai.getRank()] = true;
		if (card.getRank() == 0) acesPlayed[card.getSuit()] = true;
		if (card.getRank() == 2) {
			if (altRanks == false) threesPlayed[card.getSuit()] = true;
		}
		if (card.getRank() == 6) {
			if (altRanks) threesPlayed[card.getSuit()] = true;
		}
		if (ai.getRank() == 0) acesPlayed[ai.getSuit()] = true;
		if (ai.getRank() == 2) {
			if (altRanks == false) threesPlayed[ai.getSuit()] = true;
		}
		if (ai.getRank() == 6) {
			if (altRanks) threesPlayed[ai.getSuit()] = true;
		}
		countTrumpsPlayed();
	}

	/**
	 * Heuristic
	 * @param hand
	 * @return index of the non-trump card with the lowest cost, where the cost grows with
	 * the card order and with the ace and the three of its suit still being unplayed
	 */
	public int weakestCardIndex(CardList hand) {
		// For example, a non-trump of order 2 whose suit still has its ace and three unplayed
		// costs 20 + 110 + 100 = 230. Trumps are skipped, and ties keep the earlier index.
		int weak = 50000;
		int idx = -1;
		for (int i = 0; i < hand.size(); ++i) {
			Card card = hand.get(i);
			if (card.getSuit() == trumpSuit) continue;
			int cost = card.getOrder() * 10;
			if (acesPlayed[card.getSuit()] == false) cost += 110;
			if (threesPlayed[card.getSuit()] == false) cost += 100;
			if (cost < weak) {
				idx = i;
				weak = cost;
			}
		}
		// When no non-trump card is found, idx is still -1 and cheapestCardIndex decides.
		if (idx == -1) return cheapestCardIndex(hand);
		return idx;
	}
}
