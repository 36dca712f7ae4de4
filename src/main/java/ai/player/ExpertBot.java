/*
 * Chooses which Briscola card a computer player plays, using what it has learned about played
 * cards plus rules for each game situation. The knowledge arrays are reset in start. recordTable
 * updates them from the cards passed to chooseCard, and recordTrick updates them from both cards
 * of each finished trick. chooseCard first tries planMove when the deck is empty and
 * playSecondHand when two cards remain in it, and falls back to its own lead and follow rules
 * whenever either returns null. planMove starts a PlanSolver state when the hand holds three
 * cards, and recordTrick advances that state after each trick, so start must run before the first
 * chooseCard.
 */
package ai.player;

import app.account.Card;
import cards.CardList;
import net.garvilia.game.briscola.BriscolaMatchScreen;
import solver.CardPosition;
import solver.PlanSolver;
import solver.PlanState;

import java.util.ArrayList;
import java.util.Random;

/**
 * BriscolaPlayer class "ExpertBot"<br>
 * Uses all available knowledge about running game to minimize the probability of trick lose<br>
 *
 */
public class ExpertBot extends BriscolaPlayer {
	/**
	 * Created in start and initialised by planMove once the deck is empty and the hand holds three
	 * cards.
	 */
	public PlanSolver planner = null;
	/**
	 * Solver state for the current endgame. A null value makes planMove return null, and
	 * recordTrick replaces it with the result of planner.advance.
	 */
	public PlanState plan = null;
	/**
	 * Stays -1 until planMove plays a card, then becomes 1 after leading and 0 after responding.
	 * recordTrick uses it to pick the order of the two cards passed to planner.advance.
	 */
	public int planSide = -1;	

	/**
	 * Threshold for the chanceOfTrumps result in chooseCard.
	 */
	public static final float HALF = 0.5f;
	/**
	 * Threshold for the chanceNoGuard, chanceOneGuard and chanceOfTrumps results in chooseCard.
	 */
	public static final float LOW_CONFIDENCE = 0.33f;
	public boolean[] trumpSeen; // indexed by rank, true when that trump has been seen
	/**
	 * 40 flags indexed by suit*10 + rank, so suit 2 rank 3 is index 23. Both recordTable and
	 * recordTrick set them.
	 */
	public boolean[] playedCards;
	/**
	 * One flag per suit, set when a rank-0 card of that suit is seen.
	 */
	public boolean[] acesPlayed;
	/**
	 * One flag per suit, set when rank 2 is seen, or rank 6 instead when altRanks is true.
	 */
	public boolean[] threesPlayed;
	/**
	 * Number of true entries in trumpSeen, recomputed by countTrumpsPlayed after every update.
	 */
	public int trumpsPlayed;
	
	/**
	 * Get list of all cards having unknown position
	 * The cards in the hand of the player will not be on the list returned.
	 */
	public ArrayList<CardPosition> unseenCards() {
		ArrayList<CardPosition> unseen = new ArrayList<CardPosition>();
		// Index i maps back to suit i/10 and rank i%10, so i = 27 is suit 2 rank 7. Cards in hand
		// are never listed, because recordTable marks them as played on each chooseCard.
		for (int i = 0; i < 40; ++i) {
			if (playedCards[i] == false)	{
				CardPosition pos = new CardPosition();
				pos.suit = i / 10;
				pos.rank = (i % 10);
				unseen.add(pos);
			}
		}
		// the card led by the opponent is added as well, unless the loop above already listed it
		if (leadCard != null && playedCards[(leadCard.getSuit()*10)+leadCard.getRank()]) {
			CardPosition pos = new CardPosition();
			pos.suit = leadCard.getSuit();
			pos.rank = (leadCard.getRank());
			unseen.add(pos);
		}
		return unseen;
	}

	/**
	 * Picks the non-trump card with the lowest cost, where the cost grows with the
	 *   card order and with the ace and the three of its suit still being unplayed.
	 * @param hand - Cards in the player's hand immediately prior to play
	 * @return index of the weakest card in the player's hand
	 */
	public int weakestCardIndex(CardList hand) {
		// Trumps are skipped. For example, a card of order 3 whose suit's ace is played but whose
		// three is not costs 30 + 100 = 130, so it is chosen over a card of order 1 with both
		// unplayed, which costs 10 + 110 + 100 = 220. Ties keep the earlier card because the
		// comparison is strict.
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
		// idx is still -1 only when no non-trump card was found, for example a hand of only
		// trumps, and then the choice is left to cheapestCardIndex.
		if (idx == -1) return cheapestCardIndex(hand);
		return idx;
	}
	
	/**
	 * Counts the trumps of higher order than the given one that are still unseen or held in the hand.
	 * @param hand - Cards in the player's hand immediately prior to play
	 * @param cardOrder - card to match against the list of trumps
	 * @return True if more than 2 higher trumps remain
	 */
	public boolean isTrumpDominant(CardList hand, int cardOrder) {
		int dominance = 0;
		// Own trumps are already true in trumpSeen through recordTable, so this loop skips them
		// and the hand loop below counts them instead.
		for (int i = 0; i < 10; ++i) {
			if(trumpSeen[i] == false) {
				if ( cardOrder < Card.orderForRankOdd(i)) dominance += 1;
			}
		}
		// these are trumps being held
		for (int i = 0; i < hand.size(); ++i) {
			if (hand.get(i).getSuit() != trumpSuit) continue;
			if (cardOrder < hand.get(i).getOrder()) dominance += 1;
		}
		// Three higher trumps give true; two give false.
		if (dominance > 2) return true;
		return false;
	}
	
	/**
	 * Special rules used when two cards are left in the deck.
	 * Tries to reach 60 points with the cards at hand and otherwise avoids
	 *   giving away the points needed by the opponent.
	 * @param hand - Cards in the player's hand immediately prior to play
	 * @return the card to play, or null to use the standard rules
	 */
	public Card playSecondHand(CardList hand) {
		// When getTopCard returns null, the choice depends only on the cardsOnTable count.
		Card winningCard = match.getTopCard();
		int cardsInHand = cardsOnTable(hand);
		
		if (winningCard == null) {
			if(cardsInHand != 0) return pick(hand, strongestCardIndex(hand));
			return pick(hand, cheapestCardIndex(hand));
		}
		
		// The point values of players 1 and 0 come from the match. The checks below run only while
		// neither total exceeds 60; otherwise the method falls through to return null.
		int faceCards1 = match.getPlayerCardValue(1);
		int faceCards0 = match.getPlayerCardValue(0);
		if ((faceCards1 <= 60) && (faceCards0 <= 60)) {
			if (leadCard != null) {
				if (leadCard.getSuit() != trumpSuit) {
					
				// A card that follows suit is played only if it outranks the lead and the trick
				// reaches 60. For example, faceCards1 50, a 10-point lead and a 0-point card give
				// exactly 60, which qualifies.
				int faceCards = leadCard.getPoints();
				if (countOfSuit(hand, leadCard.getSuit()) > 0) {
					int index = winningCardIndex(hand, leadCard.getSuit());
					if ((hand.get(index).getOrder() > leadCard.getOrder())
						&& (hand.get(index).getPoints()+faceCards+faceCards1 >= 60)) 
							return pick(hand, index);
				}
				
				// This check does not look at order; it only asks whether the points would reach
				// 60.
				if (cardsInHand > 0) {
					int index = secondStrongestIndex(hand);
					if (hand.get(index).getPoints()+faceCards+faceCards1 >= 60)
						return pick(hand, index);
				}
				} else {
					// On a trump lead the second strongest card must both outrank the lead and
					// bring the total to 60.
					if (cardsInHand > 0) {
						int index = secondStrongestIndex(hand);
						if ((hand.get(index).getOrder() > leadCard.getOrder())
								&& (hand.get(index).getPoints()+leadCard.getPoints()+faceCards1 >= 60)) 
									return pick(hand, index);					
					}
				}
			}
		
			// Requires a lead card and a cardsOnTable count above 1. A lead of rank 0 or 2 also
			// needs isTrumpDominant to hold.
			boolean ledOnGoodCard = false;
			if ((cardsInHand > 1) && (leadCard != null)) {
				if ((leadCard.getRank() == 0) || (leadCard.getRank() == 2)) {
					if (isTrumpDominant(hand, leadCard.getOrder()))	ledOnGoodCard = true;
				} else {
					ledOnGoodCard = true;
				}
			}
			
			if (leadCard == null) {
				if (ledOnGoodCard) {
					if (cardsInHand == 3) return pick(hand, strongestCardIndex(hand));
					if (cardsInHand > 1) {
						return pick(hand, strongestCardIndex(hand));
					}
					int bestCard = highestPointsIndex(hand);
					if ((hand.get(bestCard).getPoints() + faceCards0) > 60)	{
						return null;
					}
					
					int worstCard = 0;
					if (threesPlayed[hand.get(bestCard).getSuit()] == false) {
						if (hand.get(bestCard).getRank() != 0)
							worstCard += 10;
					}
					if ((hand.get(bestCard).getPoints() + faceCards0 + worstCard) > 60)	{
						return null;
					}
					
					worstCard = 0;
					if (acesPlayed[hand.get(bestCard).getSuit()] == false) 
						worstCard += 11;
					if ((hand.get(bestCard).getPoints() + faceCards0 + worstCard) > 60)	{
						return null;
					}
					
					int topTrump = match.getTopCardValue();
					int trumpLead = 0;
					for (int i = 0; i < 10; ++i) {
						if (trumpSeen[i] == true) continue;
						if (i == topTrump) continue;
						if (Card.pointsForRankOdd(i) > trumpLead) {
							trumpLead = Card.pointsForRankOdd(i);
						}
					}
					if ((faceCards0 + hand.get(bestCard).getPoints() + trumpLead) > 60)	{
						return null;
					}
					
					return pick(hand, highestPointsIndex(hand));
				} else {
					// With a cardsOnTable count of 3 the strongest card is played, and the
					// cheapest otherwise.
					if (cardsInHand == 3) return pick(hand, strongestCardIndex(hand));
					return pick(hand, cheapestCardIndex(hand));
				}
			}
			
			// On a trump lead, the strongest and then the second strongest card are tried, each
			// only if it outranks the lead. A null result hands control back to the rules in
			// chooseCard.
			if (ledOnGoodCard)	{
				if (leadCard.getSuit() == trumpSuit) {
					if (cardsInHand > 1) {
						Card bestTrump = hand.get(strongestCardIndex(hand));
						if (bestTrump.getOrder() > leadCard.getOrder())
							return pick(hand, strongestCardIndex(hand));
						bestTrump = hand.get(secondStrongestIndex(hand));
						if (bestTrump.getOrder() > leadCard.getOrder())
							return pick(hand, secondStrongestIndex(hand));
					}
				} else {
					if (cardsInHand > 1)
						return pick(hand, strongestCardIndex(hand));
				}
				return null;
			}
		
			
			// From here on leadCard is not null, because a null lead always returns inside the
			// block above.
			if (cardsInHand == 3)	return pick(hand, strongestCardIndex(hand));
			Card cheapCard = hand.get(cheapestCardIndex(hand));

			// the cheapest card has the lowest order
			if (cheapCard.getOrder() == 0) {
				if (leadCard.getSuit() == trumpSuit) {
					return pick(hand, cheapestCardIndex(hand));
				}
			} else {
				// For example, faceCards0 48 plus an 11-point lead plus a 2-point cheapest card is
				// 61, which exceeds 60.
				if ((faceCards0 + leadCard.getPoints() + cheapCard.getPoints()) > 60 ) {
					if (cardsInHand != 0)
						return pick(hand, strongestCardIndex(hand));
					return null;
				}
				
				if (leadCard.getSuit() == trumpSuit) {
					return pick(hand, cheapestCardIndex(hand));
				} else {
					if (cheapCard.getSuit() != leadCard.getSuit()) {
						return pick(hand, cheapestCardIndex(hand));
					}
				}
				
				// Reached only when the cheapest card follows the lead's non-trump suit; it is
				// played only if it ranks below the lead.
				if (cheapCard.getOrder() < leadCard.getOrder()) {
					return pick(hand, cheapestCardIndex(hand));
				}
			}

		}
		return null;
	}
	
	/**
	 * This is invoked when the deck is empty.
	 * All remaining cards are known, so the move is taken from the plan computed by the solver.
	 * @return the card to play, or null when the plan gives no move
	 */
	public Card planMove(CardList hand) {
			// A single card leaves nothing to choose, so null sends chooseCard on to its
			// heuristics.
			if (hand.size() == 1) return null;
			if (hand.size() == 3) { // start of new plan
				// Own cards plus every card not marked played (and the lead card) are handed to
				// the solver with the trump suit, and it is told whether this player leads.
				ArrayList<CardPosition> positions = tableCards(hand);
				ArrayList<CardPosition> unseenCards = unseenCards();
				planner.init(positions, unseenCards, trumpSuit);
				if (leadCard == null) planner.setLeading(true);
				else planner.setLeading(false);
				plan = planner.getState();
			}
			if (null == plan) {
				// no plan available
				return null;
			}
		
			// Leading: the solver's card is looked up in the hand, and a card not found there,
			// with index -1, yields null.
			if (leadCard == null) {
				CardPosition card = planner.leadFor(plan);
				if (null == card) {
					return null;
				}
				int index = hand.indexOf(card.rank, card.suit);
				if (index == -1) {
					return null;
				}
				// Marks that this player led, so recordTrick passes this player's card first to
				// advance.
				planSide = 1;
				return pick(hand, index);
			}
			
			
			// Responding: the solver's reply to the lead card is looked up in the same way.
			CardPosition card = planner.responseFor(plan, leadCard);
			if (null == card) {
				return null;
			}
			int index = hand.indexOf(card.rank, card.suit);
			if (index == -1) {
				return null;
			}
			planSide = 0;
			return pick(hand, index);
	}
	
	// input for heuristics
	public void countTrumpsPlayed() {
		// For example, three trumps seen gives 3, and chooseCard then passes 9 - 3 = 6 to
		// chanceOfTrumps.
		trumpsPlayed = 0;
		for (int i = 0; i < 10; ++i) {
			if (trumpSeen[i] == true) trumpsPlayed += 1;
		}
	}
	// input for heuristics
	public void recordTable(CardList hand) {
		// Every card in the list is marked, including the player's own hand, which keeps those
		// cards out of unseenCards.
		for (int i = 0; i < hand.size(); ++i) {
			Card card = hand.get(i);
			playedCards[(card.getSuit()*10)+card.getRank()] = true;
			// The three is tracked as rank 2 normally and as rank 6 when altRanks is set, matching
			// recordTrick.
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
		// Each game gets a new Random and a new PlanSolver.
		super.start(match);
		
		random = new Random();
		
		planner = new PlanSolver();

		// New arrays per game keep knowledge from the previous game out. The loops below only
		// restate Java's default false values.
		acesPlayed = new boolean[4];
		threesPlayed = new boolean[4];
		trumpSeen = new boolean[10];
		playedCards = new boolean[40];
		for (int i = 0; i < 4; ++i) {
			acesPlayed[i] = false;
			threesPlayed[i] = false;
		}
		for (int i = 0; i < 10; ++i) trumpSeen[i] = false;
		for (int i = 0; i < 40; ++i) playedCards[i] = false;
		trumpsPlayed = 0;

		// Resetting to -1 stops recordTrick from advancing a plan left over from the previous
		// game.
		planSide = -1;
	}
	
	/**
	 * Asks the AI for the card to play from the cards at hand
	 */
	@Override
	public Card chooseCard(CardList cards) {
		// Must run first so that every rule below sees this hand among the known cards.
		recordTable(cards);
		// deck empty: follow the solver's plan
		if (match.getDeckSize() == 0) {
			Card card = planMove(cards);
			if (card != null) return card;
		}
		// last two cards in the deck
		if (match.getDeckSize() == 2) {
			Card card = playSecondHand(cards);
			if (card != null) return card;
		}
	
		// leading
		if (leadCard == null) {
			boolean hasDeck = (match.getDeckSize() > 0);
			int cards0 = cardsOnTable(cards);
			float p = 0;
			if (cards0 < 2) {
				if (hasDeck) {
					// The deck size plus 2 and the count of unseen trumps, 9 - trumpsPlayed, feed
					// the trump probability.
					float pTrump = chanceOfTrumps(match.getDeckSize()+2,9-trumpsPlayed);
					int weakIndex = weakestCardIndex(cards);
					Card weak1 = cards.get(weakIndex);
					int cheapIndex = cheapestCardIndex(cards);
					Card weak2 = cards.get(cheapIndex);
					
					// When a trump is likely, the strongest card is led only under the cards0 == 1
					// condition, and otherwise a weak card is led.
					if (pTrump > HALF) {
						if ((cards0 == 1)
							&& (weak1.getPoints()>4)
							&& (weak2.getPoints() > 4)
							&& ((cards.get(strongestCardIndex(cards)).getPoints() != 10)
									||(acesPlayed[cards.get(strongestCardIndex(cards)).getSuit()]))) {
							return pick(cards, strongestCardIndex(cards));
						} 
						if (( weak1.getPoints() > 4)) {
							if(weak2.getPoints() <= 4) return pick(cards, cheapIndex);
						}
						return pick(cards,weakIndex);
					}
					
					// If the highest-points card is also the weakest by cost, it is led at once.
					int bestIndex = highestPointsIndex(cards);
					if (bestIndex == weakIndex) {
						return pick(cards, weakIndex);
					}
					
					weak1 = cards.get(bestIndex);
					// An 11-point card is led directly. A 10-point card is led directly once its
					// suit's ace is played, and otherwise chanceOneGuard decides.
					if (weak1.getPoints() == 11) return pick(cards, bestIndex);
					if (weak1.getPoints() == 10) {
						if (acesPlayed[weak1.getSuit()] == true)
							return pick(cards, bestIndex);
						p = chanceOneGuard(match.getDeckSize()+2);
						if (p > LOW_CONFIDENCE)
							return pick(cards, weakIndex);
						return pick(cards, bestIndex);
					}
					
					// count the ace and three of the suit already played
					int leastThreat = 0;
					if (acesPlayed[weak1.getSuit()] == true) leastThreat++;
					if (threesPlayed[weak1.getSuit()] == true) leastThreat++;
					
					// With both the ace and the three of the suit played, p stays 0, which is
					// never above LOW_CONFIDENCE, so bestIndex is led.
					if (leastThreat == 0) {
						p = chanceNoGuard(match.getDeckSize()+2);
					} else {
						if (leastThreat == 1) {
							p = chanceOneGuard(match.getDeckSize()+2);
						}
					}
					if (p > LOW_CONFIDENCE) return pick(cards, weakIndex);
					return pick(cards, bestIndex);
				} else { // deck empty
					return pick(cards, weakestCardIndex(cards));
				}
			}
				
			// Here the same guard probability decides between the highest-points card and the
			// strongest card, with separate branches for a likely or unlikely trump.
			if (cards0 == 2) {
				if (hasDeck) {
					int weak1 = highestPointsIndex(cards);
					Card weak0 = cards.get(weak1);
					float pTrump = chanceOfTrumps(match.getDeckSize()+2,9-trumpsPlayed);
					if (pTrump > HALF) {
						int leastThreat = 0;
						if (acesPlayed[weak0.getSuit()]) leastThreat++;
						if (threesPlayed[weak0.getSuit()]) leastThreat++;
						
						if (leastThreat == 0) {
							p = chanceNoGuard(match.getDeckSize()+2);
						} else {
							if (leastThreat == 1) {
								p = chanceOneGuard(match.getDeckSize()+2);
							}
						}
						if (p < LOW_CONFIDENCE) {
							if (weak0.getPoints() > 4) {
								int strong = strongestCardIndex(cards);
								return pick(cards, strong);
							}
							return pick(cards, weak1);
						}
						return pick(cards, strongestCardIndex(cards));
					} else {
						
						int leastThreat = 0;
						if (acesPlayed[weak0.getSuit()]) leastThreat++;
						if (threesPlayed[weak0.getSuit()]) leastThreat++;
						
						if (leastThreat == 0) {
							p = chanceNoGuard(match.getDeckSize()+2);
						} else {
							if (leastThreat == 1) {
								p = chanceOneGuard(match.getDeckSize()+2);
							}
						}
						
						if (p < LOW_CONFIDENCE) {
							if (weak0.getPoints() >= 4) {
								if (weak0.getPoints() == 10) {
									if (acesPlayed[weak0.getSuit()] == false) {
										return pick(cards, strongestCardIndex(cards));
									}
								}
								
								if (weak0.getPoints() > 4) {
									if (pTrump > (float)LOW_CONFIDENCE)	{
										return pick(cards, weak1);
									} else { 
										return pick(cards, strongestCardIndex(cards));
									}
								}
								
								// Scales p up before comparing. For example, p 0.3 gives 0.375,
								// which is not below 0.33, so the strongest card is led.
								double p2 = p / 0.8;
								if (p2 < (float)(LOW_CONFIDENCE)) return pick(cards, weak1);
								return pick(cards, strongestCardIndex(cards));
							}
							return pick(cards, weak1);
						}
						return pick(cards, strongestCardIndex(cards));
					}
				} else { // deck empty
					return pick(cards, strongestCardIndex(cards));
				}
			} else {
					return pick(cards, strongestCardIndex(cards));
			}
		}
		
		// trump lead
		if ((leadCard.getSuit() == trumpSuit)) {
			int cards0 = cardsOnTable(cards);
			// With a cardsOnTable count of 0 the cheapest card is given.
			if (cards0 == 0) {
				return pick(cards, cheapestCardIndex(cards));
			}

			if (cards0 == 1) { 
				// Takes the trick with the strongest card when it outranks the lead and lifts
				// faceCards1 to at least 60.
				int faceCards = match.getPlayerCardValue(1);
				if (faceCards < 60) {
					Card card1 = cards.get(strongestCardIndex(cards));
					if ((card1.getOrder() > leadCard.getOrder())
						&& (card1.getPoints()+leadCard.getPoints()+faceCards>=60))
						return pick(cards, strongestCardIndex(cards));
				}

				int weak = cheapestCardIndex(cards);
				Card weakCard = cards.get(weak);
				if (weakCard.getPoints()>3) {
					if (weakCard.getPoints()>4) {
						return pick(cards, strongestCardIndex(cards));
					} else if (cards.get(strongestCardIndex(cards)).getPoints() > 4) {
						return pick(cards, weak);					
					}
				}
				return pick(cards, weak);
			} else {
				// mate stays -1 when cards0 is 3. Each place that reads mate is reached only after
				// a cards0 == 3 check has already returned.
				int cards1 = secondStrongestIndex(cards);
				int weakerCards = strongestCardIndex(cards);
				int mate = -1;
				if (cards0 != 3) mate = cheapestCardIndex(cards);
				// The second strongest card is used only when it outranks the lead, and the points
				// on both cards then choose among the candidates.
				if (cards.get(cards1).getOrder() > leadCard.getOrder()) {
					if (cards.get(cards1).getPoints() > 0) {
						if (cards.get(cards1).getPoints() <= 4) {
							if (leadCard.getPoints() == 0) {
								return pick(cards, weakerCards);
							}
							return pick(cards, cards1);
						} else {
							if (leadCard.getPoints() == 10) {
								return pick(cards, cards1);
							}
							
							if (leadCard.getPoints() < 4) {
								if (cards0 == 3) return pick(cards, weakerCards);
								if (cards.get(mate).getPoints() < 4) {
									return pick(cards, mate);
								}
								return pick(cards, weakerCards);
							}
							
							return pick(cards, cards1);
						}
					} else {
						return pick(cards, weakerCards);	
					}
				}
				
				// When the second strongest card cannot outrank the lead, the choice is between
				// the strongest card and mate, based on their points.
				if (cards0 == 3) return pick(cards, weakerCards);	
				
				if ( (cards.get(mate).getPoints() > cards.get(weakerCards).getPoints()) 
						&& (cards.get(mate).getPoints() >= 4)) {
					return pick(cards, weakerCards);
				}
				return pick(cards, mate);
			}
		} else {
			// Non-trump lead: the branches below are for having no card of the led suit and for
			// being able to follow suit.
			int suit = leadCard.getSuit();
			int sdInSuit = countOfSuit(cards, suit);
			int cards0 = cardsOnTable(cards);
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

				// rot is 0, 1 or 2 because nextInt(90) gives 0..89. The point threshold is
				// therefore 2 to 4, so a 3-point lead triggers the strongest card only when rot is
				// 0.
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
			} else {
				// A card that follows suit and outranks the lead is played straight away.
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
		// Both trick cards update every flag. The player's own card was already marked in
		// recordTable, so setting it again changes nothing.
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
		playedCards[(card.getSuit()*10)+card.getRank()] = true;
		playedCards[(ai.getSuit()*10)+ai.getRank()] = true;
		// handle solver module
		if (planSide != -1) {
			// planSide 0 means the opponent led, so the opponent's card ai goes first; planSide 1
			// passes card first.
			if (planSide == 0) {
				plan = planner.advance(plan, ai, card);
			} else {
				plan = planner.advance(plan, card, ai);
			}
		}
		countTrumpsPlayed();
	}
	
	/**
	 * Converts the cards of the given list to suit and rank positions
	 */
	public ArrayList<CardPosition> tableCards(CardList array) {
		// Copies only suit and rank, in list order, for the solver.
		ArrayList<CardPosition> list = new ArrayList<CardPosition>();
		for (int i = 0; i < array.size(); ++i) {
			CardPosition pos = new CardPosition();
			pos.suit = array.get(i).getSuit();
			pos.rank = array.get(i).getRank();
			list.add(pos);
		}
		return list;
	}

}
