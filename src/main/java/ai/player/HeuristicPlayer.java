/*
 * Chooses which card to play in Briscola from rule-based heuristics, and keeps a per-match record
 * of which cards are already known. begin clears the record and creates the solver. Each
 * chooseCard call first marks the hand through recordHand. With an empty deck it then tries a move
 * from the PlanSolver plan, and with two cards left in the deck it tries chooseReplyCard. If
 * neither applies, it branches on whether a card is on the table, that card's suit and
 * remainingPlayers. recordTrick marks both trick cards, and once chooseFromPlan has set turnOrder
 * it also advances the plan.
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

public class HeuristicPlayer extends BriscolaPlayer
{
	
	/**
	 * Indexed by suit * 10 + rank, 40 entries. An entry is set for any card seen in our hand or in
	 * a finished trick, so it marks known cards, not only played ones.
	 */
	public boolean cardsPlayed[];
	/**
	 * Indexed by suit; set once rank 0 of that suit has been seen.
	 */
	public boolean acesPlayed[];
	/**
	 * Indexed by suit; set on rank 2, or on rank 6 while reversed is true.
	 */
	public boolean threesPlayed[];
	/**
	 * Indexed by rank and filled only for the trump suit.
	 */
	public boolean trumpRanksPlayed[];
	/**
	 * Number of set entries in trumpRanksPlayed, recounted by countTrumpsPlayed after every
	 * update.
	 */
	public int trumpsPlayed;
	public PlanSolver solver = null;
	/**
	 * Rebuilt by chooseFromPlan whenever the deck is empty and the hand holds three cards, then
	 * stepped forward trick by trick in recordTrick.
	 */
	public PlanState plan = null;
	/**
	 * Stays -1 until chooseFromPlan returns a move: 1 when we led from the plan, 0 when we
	 * replied. recordTrick reads it to order the two cards for solver.advance.
	 */
	public int turnOrder = -1;
	/**
	 * Compared against the float results of tailProbability, probabilityNone and probabilityOne in
	 * chooseCard.
	 */
	public static final float highOddsThreshold = 0.4f;
	public static final float lowOddsThreshold = 0.25f;
	
	/**
	 * Decodes every unmarked index back into suit i / 10 and rank i % 10; for example, index 27
	 * gives suit 2, rank 7.
	 */
	public ArrayList<CardPosition> unseenCards()
	{
		ArrayList<CardPosition> list = new ArrayList<CardPosition>();
		for (int i = 0; i < 40; i++)
		{
			if (!cardsPlayed[i])
			{
				CardPosition pos = new CardPosition();
				pos.suit = i / 10;
				pos.rank = i % 10;
				list.add(pos);
			}
		}
		// A marked table card is added on its own. An unmarked one was already added by the loop,
		// so it never appears twice.
		if (topCard != null && cardsPlayed[(topCard.getSuit() * 10) + topCard.getRank()]) // the card on the table also counts as not yet played, unless listed above
		{
			CardPosition pos = new CardPosition();
			pos.suit = topCard.getSuit();
			pos.rank = topCard.getRank();
			list.add(pos);
		}
		return list;
	}
	
	/**
	 * Scores each non-trump card as order * 10, plus 110 while its suit's ace is unseen and 100
	 * while its three is unseen. For example, order 3 with the ace out and the three seen costs 30
	 * + 110 = 140. The strict less-than keeps the first card on ties, and a hand of only trumps
	 * falls back to weakestCardIndex.
	 */
	public int cheapestCardIndex(CardList c)
	{
		int cheapest = 50000;
		int cheapestIndex = -1;
		for (int i = 0; i < c.size(); i++)
		{
			Card check = c.get(i);
			if (check.getSuit() == trumpSuit)
				continue;
			// cost = order*10
			// add 110 if the ace of the suit is still out
			// add 100 if the three of the suit is still out
			int ccost = check.getOrder() * 10;
			if (!acesPlayed[check.getSuit()])
				ccost += 110;
			if (!threesPlayed[check.getSuit()])
				ccost += 100;
			if (ccost < cheapest)
			{
				cheapest = ccost;
				cheapestIndex = i;
			}
		}
		if (cheapestIndex == -1) // must only have trumps
			cheapestIndex = weakestCardIndex(c);
		return cheapestIndex;
	}
	
	/**
	 * The parameter is compared against order values; callers pass getOrder(). recordHand marks
	 * trumps in hand in trumpRanksPlayed, so the first loop skips them and the second counts them,
	 * and the result is true from three higher trumps upward.
	 */
	public boolean hasEnoughHigherCards(CardList c, int rank)
	{
		int counter = 0;
		for (int i = 0; i < 10; i++) // unplayed trumps that beat the given order
		{
			if (!trumpRanksPlayed[i] && rank < Card.orderForRankOdd(i))
				counter++;
		}
		for (int i = 0; i < c.size(); i++) // trumps in our own hand that beat it
		{
			if (c.get(i).getSuit() == trumpSuit && rank < c.get(i).getOrder())
				counter++;
		}
		if (counter > 2)
			return true;
		return false;
	}
	
	/**
	 * Called only when two cards remain in the deck. Returning null lets chooseCard fall through
	 * to its general rules.
	 */
	public Card chooseReplyCard(CardList c)
	{
		Card option = null;
		// Read from the match screen, separate from the inherited topCard field. When it is null
		// the method leads at once, without the score checks.
		Card screenTopCard = matchScreen.getTopCard();
		int remaining = remainingPlayers(c);
		
		if (screenTopCard == null)
		{
			if (remaining != 0) // lead with something big
				option = choose(c, highestCardIndex(c));
			else
				option = choose(c, weakestCardIndex(c)); // lead with something weak
			return option;
		}
		
		// Player value 0 is treated as ours and player value 1 as the opponent's.
		int enemy1points = matchScreen.getPlayerCardValue(1);
		int ourpoints = matchScreen.getPlayerCardValue(0);
		
		// only while neither score is above 60
		if (enemy1points <= 60 && ourpoints <= 60)
		{
			if (topCard != null)
			{
				if (topCard.getSuit() != trumpSuit)
				{
					int topcardpts = topCard.getPoints();
					
					if (countOfSuit(c, topCard.getSuit()) > 0) // take with the same suit
					{
						int index = highestOfSuitIndex(c, topCard.getSuit());
						// For example, with our card at 10 points, the table card at 4 and player
						// 1 at 46, the sum is 60 >= 60, so the higher same-suit card is played.
						if (c.get(index).getOrder() > topCard.getOrder() && c.get(index).getPoints() + topcardpts + enemy1points >= 60)
							return choose(c, index);
					}
					if (remaining > 0) // take with a trump
					{
						int index = smallestTrumpIndex(c);
						if (c.get(index).getPoints() + topcardpts + enemy1points >= 60)
							return choose(c, index);
					}
				}
				else // trump on the table
				{
					if (remaining > 0)
					{
						int index = smallestTrumpIndex(c);
						if (c.get(index).getOrder() > topCard.getOrder() && c.get(index).getPoints() + topCard.getPoints() + enemy1points >= 60)
							return choose(c, index);
					}
				}
			}
			
			// whether the card on the table can still be beaten by others
			boolean threatenable = (remaining > 1 && topCard != null && (topCard.getRank() != 0 && topCard.getRank() != 2 || hasEnoughHigherCards(c, topCard.getOrder())));
			
			if (topCard == null) // we are leading
			{
				if (threatenable)
				{	
					if (remaining == 3)
						return choose(c, highestCardIndex(c));
					if (remaining > 1)
						return choose(c, highestCardIndex(c));
					
					int safeCardIndex = safestCardIndex(c);
					
					if (c.get(safeCardIndex).getPoints() + ourpoints > 60)
						return null;
					
					int threesthreat = 0;
					if (!threesPlayed[c.get(safeCardIndex).getSuit()] && c.get(safeCardIndex).getRank() != 0)
						threesthreat = 10;
					
					if (c.get(safeCardIndex).getPoints() + ourpoints + threesthreat > 60)
						return null;
					
					int acescapethreat = 0;
					if (!acesPlayed[c.get(safeCardIndex).getSuit()])
						acescapethreat += 11;
					
					if (c.get(safeCardIndex).getPoints() + ourpoints + acescapethreat > 60)
						return null;
					
					// Finds the highest pointsForRankOdd among unseen trump ranks, skipping the
					// index equal to the screen's top card value.
					int mostdangeroustrump = 0;
					int tsp = matchScreen.getTopCardValue();
					for (int i = 0; i < 10; i++)
					{
						if (!trumpRanksPlayed[i] && i != tsp)
						{
							if (Card.pointsForRankOdd(i) > mostdangeroustrump)
								mostdangeroustrump = Card.pointsForRankOdd(i);
						}
					}
					
					if (ourpoints + c.get(safeCardIndex).getPoints() + mostdangeroustrump > 60)
						return null;
					
					return choose(c, safestCardIndex(c));
				}
				if (remaining == 3)
					return choose(c, highestCardIndex(c));
				else
					return choose(c, weakestCardIndex(c));
			}
			
			if (threatenable)
			{
				if (topCard.getSuit() == trumpSuit)
				{
					if (remaining > 1)
					{
						if (c.get(highestCardIndex(c)).getOrder() > topCard.getOrder())
							return choose(c, highestCardIndex(c));
						else if (c.get(smallestTrumpIndex(c)).getOrder() > topCard.getOrder())
							return choose(c, smallestTrumpIndex(c));
					}
					
					return null;
				}
				else
				{
					if (remaining > 1)
						return choose(c, highestCardIndex(c));
					else
						return null;
				}
			}
			else
			{
				if (remaining == 3)
					return choose(c, highestCardIndex(c));
				else
				{
					int weakCardIndex = weakestCardIndex(c);
					Card card = c.get(weakCardIndex);
					// An order-0 weakest card is thrown only onto a trump. Otherwise control
					// reaches the final return, whose option is still null.
					if (card.getOrder() == 0)
					{
						if (topCard.getSuit() == trumpSuit)
							return choose(c, weakestCardIndex(c));
					}
					else // throw off something weak
					{
						// For example, 50 of our points plus a 4-point table card plus a 10-point
						// weakest card gives 64 > 60, so the highest card goes instead while
						// anyone remains.
						if (ourpoints + topCard.getPoints() + card.getPoints() > 60)
						{
							if (remaining != 0)
								return choose(c, highestCardIndex(c));
							return null;
						}
						else // don't go over 60
						{
							if (topCard.getSuit() == trumpSuit)
								return choose(c, weakestCardIndex(c));
							else
							{
								// A weak card of another suit, or a lower one of the same suit, is
								// thrown. The same suit at a higher order returns null.
								if (card.getSuit() != topCard.getSuit()) // off-suit
									return choose(c, weakestCardIndex(c));
								else if (card.getOrder() < topCard.getOrder())
									return choose(c, weakestCardIndex(c));
								else
									return null;
							}
						}
					}
				}
			}
		}
		return option;
	}
	
	/**
	 * A one-card hand returns null before any plan work. The plan is built only at three cards; at
	 * two cards it reuses the plan that recordTrick advanced.
	 */
	public Card chooseFromPlan(CardList c)
	{
		if (c.size() == 1)
			return null;
		if (c.size() == 3)
		{
			// build the plan from our hand and the cards not yet seen
			ArrayList<CardPosition> positions = cardPositions(c);
			ArrayList<CardPosition> unseenCards = unseenCards();
			solver.initialize(positions, unseenCards, trumpSuit);
			// The solver is told whether we lead before solving, since a null topCard means no
			// card is on the table.
			if (topCard == null)
				solver.setLeading(true);
			else
				solver.setLeading(false);
			plan = solver.solve();
		}
		if (plan == null) // no plan available
			return null;
		
		if (topCard == null)
		{
			CardPosition result = solver.nextLead(plan);
			if (result == null) // plan has no move for this round
				return null;
			// indexOf takes rank before suit. A planned card that is not in the hand yields null,
			// and chooseCard then falls back to its heuristics.
			int index = c.indexOf(result.rank, result.suit);
			if (index == -1)
				return null; // card not in our hand
			turnOrder = 1; // we lead this trick
			return choose(c, index);
		}
		else
		{
			CardPosition result = solver.nextResponse(plan, topCard);
			if (result == null) // plan has no move for this round
				return null;
			int index = c.indexOf(result.rank, result.suit);
			if (index == -1)
				return null;
			turnOrder = 0; // we respond to the lead
			return choose(c, index);
		}
	}
	
	public void countTrumpsPlayed()
	{
		trumpsPlayed = 0;
		for (int i = 0; i < 10; i++)
			if (trumpRanksPlayed[i])
				trumpsPlayed++;
	}
	
	/**
	 * Runs on every chooseCard call, so cards already marked are simply set true again. The
	 * reversed flag moves the "three" marker from rank 2 to rank 6.
	 */
	public void recordHand(CardList c)
	{
		for (int i = 0; i < c.size(); i++)
		{
			Card card = c.get(i);
			cardsPlayed[(card.getSuit() * 10) + card.getRank()] = true;
			if (card.getRank() == 0)
				acesPlayed[card.getSuit()] = true;
			if (card.getRank() == 2 && !reversed)
				threesPlayed[card.getSuit()] = true;
			if (card.getRank() == 6 && reversed)
				threesPlayed[card.getSuit()] = true;
			if (card.getSuit() == trumpSuit)
				trumpRanksPlayed[card.getRank()] = true;
		}
		countTrumpsPlayed();
	}
	
	@Override
	public void begin(BriscolaMatchScreen screen)
	{
		super.begin(screen);
		
		// A fresh Random and solver are made per match, alongside the cleared memory arrays.
		random = new Random();
		solver = new PlanSolver();
		acesPlayed = new boolean[4];
		threesPlayed = new boolean[4];
		trumpRanksPlayed = new boolean[10];
		cardsPlayed = new boolean[40];
		
		for (int i = 0; i < 4; i++)
		{
			acesPlayed[i] = false;
			threesPlayed[i] = false;
		}
		for (int i = 0; i < 10; i++)
			trumpRanksPlayed[i] = false;
		for (int i = 0; i < 40; i++)
			cardsPlayed[i] = false;
		trumpsPlayed = 0;
		turnOrder = -1;
	}
	
	@Override
	public Card chooseCard(CardList c)
	{
		Card option = null;
		
		recordHand(c);
		
		// A null from chooseFromPlan falls through to the checks below rather than ending the
		// turn.
		if (matchScreen.getDeckSize() == 0) // deck is empty, follow the plan if there is one
		{
			option = chooseFromPlan(c);
			if (option != null)
				return option;
		}
		
		if (matchScreen.getDeckSize() == 2)
		{
			option = chooseReplyCard(c);
			if (option != null)
				return option;
		}
		
		if (topCard == null)
		{
			boolean somethingInTheDeck = (matchScreen.getDeckSize() > 0);
			int remaining = remainingPlayers(c);
			
			if (remaining < 2)
			{
				if (somethingInTheDeck)
				{
					// The arguments are the deck size plus two and the count of trump ranks not
					// yet marked out of nine. For example, with 10 cards in the deck and 3 trumps
					// marked, the call is tailProbability(12, 6).
					float probTrumpControl = tailProbability(matchScreen.getDeckSize() + 2, 9 - trumpsPlayed);
					int cheapestIndex = cheapestCardIndex(c);
					Card cheapest = c.get(cheapestIndex);
					int weakest = weakestCardIndex(c);
					if (probTrumpControl > highOddsThreshold) // good control over trumps
					{
						// Leads the highest card only when remaining is 1, both the cheapest and
						// weakest cards are worth more than 4, and the highest card is not a 10,
						// or its suit's ace is already gone.
						if (remaining == 1 && c.get(cheapestIndex).getPoints() > 4 && c.get(weakest).getPoints() > 4
								&& (c.get(highestCardIndex(c)).getPoints() != 10 || acesPlayed[c.get(highestCardIndex(c)).getSuit()])) // lead a ten-point card only once the ace of its suit is gone
							option = choose(c, highestCardIndex(c));
						else if (c.get(cheapestIndex).getPoints() > 4 && c.get(weakest).getPoints() <= 4)
							option = choose(c, weakest);
						else
							option = choose(c, cheapestIndex);
					}
					else
					{
						int safestIndex = safestCardIndex(c);
						if (safestIndex == cheapestIndex)
							option = choose(c, cheapestIndex);
						else
						{
							Card thesafestcard = c.get(safestIndex);
							// An 11-point safest card is led outright. A 10-point one is led once
							// its ace is marked, or else only when probabilityOne stays at or
							// below 0.25.
							if (thesafestcard.getPoints() == 11)
								option = choose(c, safestIndex);
							else if (thesafestcard.getPoints() == 10)
							{
								if (acesPlayed[thesafestcard.getSuit()])
									option = choose(c, safestIndex);
								else
								{
									if (probabilityOne(matchScreen.getDeckSize() + 2) > lowOddsThreshold)
										option = choose(c, cheapestIndex);
									else option = choose(c, safestIndex);
								}
							}
							else
							{
								// Counts how many of the suit's ace and three are marked. At 2,
								// threatResid stays 0, so the safest card is always led.
								int leastThreat = 0;
								if (acesPlayed[thesafestcard.getSuit()])
									leastThreat++;
								if (threesPlayed[thesafestcard.getSuit()])
									leastThreat++;
								
								float threatResid = 0.0f;
								if (leastThreat == 0)
									threatResid = probabilityNone(matchScreen.getDeckSize() + 2);
								else if (leastThreat == 1)
									threatResid = probabilityOne(matchScreen.getDeckSize() + 2);
								
								if (threatResid > lowOddsThreshold)
									option = choose(c, cheapestIndex);
								else
									option = choose(c, safestIndex);
							}
						}
					}
				}
				else
					option = choose(c, cheapestCardIndex(c));
			}
			else if (remaining == 2)
			{
				if (somethingInTheDeck)
				{
					int safestIndex = safestCardIndex(c);
					Card safest = c.get(safestIndex);
					float probTrumpControl = tailProbability(matchScreen.getDeckSize() + 2, 9 - trumpsPlayed);
					
					if (probTrumpControl > highOddsThreshold) // good control over trumps
					{
						int leastThreat = 0;
						if (acesPlayed[safest.getSuit()])
							leastThreat++;
						if (threesPlayed[safest.getSuit()])
							leastThreat++;
						
						float threatResid = 0.0f;
						if (leastThreat == 0)
							threatResid = probabilityNone(matchScreen.getDeckSize() + 2);
						else if (leastThreat == 1)
							threatResid = probabilityOne(matchScreen.getDeckSize() + 2);
						
						// Below 0.25, a safest card worth more than 4 gives way to the highest
						// card; otherwise the safest card is led.
						if (threatResid < lowOddsThreshold)
						{
							if (safest.getPoints() > 4)
								option = choose(c, highestCardIndex(c));
							else option = choose(c, safestIndex);
						}
						else
							option = choose(c, highestCardIndex(c));
					}
					else
					{
						int leastThreat = 0;
						if (acesPlayed[safest.getSuit()])
							leastThreat++;
						if (threesPlayed[safest.getSuit()])
							leastThreat++;
						
						float threatResid = 0.0f;
						if (leastThreat == 0)
							threatResid = probabilityNone(matchScreen.getDeckSize() + 2);
						else if (leastThreat == 1)
							threatResid = probabilityOne(matchScreen.getDeckSize() + 2);
						
						if (threatResid < lowOddsThreshold)
						{
							if (safest.getPoints() >= 4)
							{
								if (safest.getPoints() == 10 && !acesPlayed[safest.getSuit()]) // ten-point card whose ace is still out
									option = choose(c, highestCardIndex(c));
								else if (safest.getPoints() > 4)
								{
									if (probTrumpControl > 0.26400003f) {
										option = choose(c, safestIndex);
									} else option = choose(c, highestCardIndex(c));
								}
								else if (threatResid / 0.8 < lowOddsThreshold)
									option = choose(c, safestIndex);
								else option = choose(c, highestCardIndex(c));
							}
							else option = choose(c, safestIndex);
						}
						else option = choose(c, highestCardIndex(c));
					}
				}
				else
					option = choose(c, highestCardIndex(c));
			}
			else
			{
				option = choose(c, highestCardIndex(c));
			}
		}
		else // responding to a card on the table
		{
			
			if (topCard.getSuit() == trumpSuit) // trump on the table
			{
				int remaining = remainingPlayers(c);
				if (remaining == 0)
					option = choose(c, weakestCardIndex(c));
				else if (remaining == 1)
				{
					// take the trick if it brings the opponent's score to 60
					if (
							matchScreen.getPlayerCardValue(1) < 60
							&&
							(c.get(highestCardIndex(c)).getOrder() > topCard.getOrder())
							&&
							(c.get(highestCardIndex(c)).getPoints() + topCard.getPoints() + matchScreen.getPlayerCardValue(1) >= 60)
					) option = choose(c, highestCardIndex(c));
					else
					{
						int index = weakestCardIndex(c);
						// A weakest card worth up to 4 points is thrown; above 4, the highest card
						// is played instead.
						if (c.get(index).getPoints() <= 3)
							option = choose(c, index);
						else if (c.get(index).getPoints() <= 4)
						{
							if (c.get(highestCardIndex(c)).getPoints() > 4)
								option = choose(c, index);
							else option = choose(c, index);
						}
						else option = choose(c, highestCardIndex(c));
					}
				}
				else
				{
					int smallestTrumpIndex = smallestTrumpIndex(c);
					int index = highestCardIndex(c);
					
					// Stays -1 when remaining is 3. Every later read of it sits behind a remaining
					// != 3 check.
					int weakestIndex = -1;
					if (remaining != 3)
						weakestIndex = weakestCardIndex(c);
					
					// When our smallest trump beats the table trump, the branches below choose by
					// that trump's points and the table card's points.
					if (c.get(smallestTrumpIndex).getOrder() > topCard.getOrder())
					{
						if (c.get(smallestTrumpIndex).getPoints() <= 0)
							option = choose(c, index);
						else if (c.get(smallestTrumpIndex).getPoints() <= 4)
						{
							if (topCard.getPoints() == 0)
								option = choose(c, index);
							else option = choose(c, smallestTrumpIndex);
						}
						else if (topCard.getPoints() == 10)
							option = choose(c, smallestTrumpIndex);
						else if (topCard.getPoints() >= 4)
							option = choose(c, smallestTrumpIndex);
						else
						{
							if (remaining == 3)
								option = choose(c, index);
							else if (c.get(weakestIndex).getPoints() < 4) // dump something weak
								option = choose(c, weakestIndex);
							else option = choose(c, index);
						}
					}
					else
					{
						if (remaining == 3)
							option = choose(c, highestCardIndex(c));
						else
						{
							// Plays the highest card only when the weakest card is worth more than
							// it and is worth at least 4 points.
							if (c.get(weakestIndex).getPoints() > c.get(index).getPoints() && c.get(weakestIndex).getPoints() >= 4)
								option = choose(c, highestCardIndex(c));
							else
							{
								option = choose(c, weakestIndex);
							}
						}
					}
				}
			}
			else // non-trump on the table
			{
				int c1index = countOfSuit(c, topCard.getSuit());
				int remaining = remainingPlayers(c);
				
				if (c1index == 0)
				{
					if (remaining == 0)
						option = choose(c, weakestCardIndex(c));
					else
					{
						// take the trick if it brings the opponent's score to 60
						if (matchScreen.getPlayerCardValue(1) < 60 && c.get(highestCardIndex(c)).getPoints() + topCard.getPoints() + matchScreen.getPlayerCardValue(1) >= 60)
							option = choose(c, highestCardIndex(c));
						else if (matchScreen.getPlayerCardValue(1) < 60 && c.get(smallestTrumpIndex(c)).getPoints() + topCard.getPoints() + matchScreen.getPlayerCardValue(1) >= 60)
							option = choose(c, smallestTrumpIndex(c));
						else
						{
							// nextInt(90) / 30 yields 0, 1 or 2 with equal odds, so the table card
							// must be worth more than 2, 3 or 4 points to draw the highest card.
							int pointsMargin = random.nextInt(90) / 30;
							if (remaining == 3)
								option = choose(c, highestCardIndex(c));
							else if (topCard.getPoints() > pointsMargin + 2)
								option = choose(c, highestCardIndex(c));
							else
							{
								int index = weakestCardIndex(c);
								if (c.get(index).getPoints() < 4)
									option = choose(c, index);
								else
									option = choose(c, highestCardIndex(c));
							}
						}
					}
				}
				else
				{
					// Plays our highest card of the led suit when its order beats the table card.
					int index = highestOfSuitIndex(c, topCard.getSuit());
					if (c.get(index).getOrder() > topCard.getOrder())
						option = choose(c, index);
					else
					{
						if (remaining > 0)
						{
							// take the trick if it brings the opponent's score to 60
							if (matchScreen.getPlayerCardValue(1) < 60 && c.get(highestCardIndex(c)).getPoints() + topCard.getPoints() + matchScreen.getPlayerCardValue(1) >= 60)
								option = choose(c, highestCardIndex(c));
							else if (matchScreen.getPlayerCardValue(1) < 60 && c.get(smallestTrumpIndex(c)).getPoints() + topCard.getPoints() + matchScreen.getPlayerCardValue(1) >= 60)
								option = choose(c, smallestTrumpIndex(c));
							else
							{
								int pointsMargin = random.nextInt(90) / 30;
								if (remaining == 3)
									option = choose(c, highestCardIndex(c));
								else if (topCard.getPoints() > pointsMargin + 2)
									option = choose(c, highestCardIndex(c));
								else
								{
									int weakIndex = weakestCardIndex(c);
									if (c.get(weakIndex).getPoints() < 4)
										option = choose(c, weakIndex);
									else
										option = choose(c, highestCardIndex(c));
								}
							}
						}
						else
							option = choose(c, weakestCardIndex(c));
					}
				}
			}
		}
		return option;
	}
	
	@Override
	public void recordTrick(Card c0, Card c1)
	{
		// Both trick cards update the trump, ace and three markers under the same rules as
		// recordHand, with reversed again choosing rank 6 over rank 2.
		if (c0.getSuit() == trumpSuit)
			trumpRanksPlayed[c0.getRank()] = true;
		if (c1.getSuit() == trumpSuit)
			trumpRanksPlayed[c1.getRank()] = true;
		if (c0.getRank() == 0)
			acesPlayed[c0.getSuit()] = true;
		if (c0.getRank() == 2 && !reversed)
			threesPlayed[c0.getSuit()] = true;
		if (c0.getRank() == 6 && reversed)
			threesPlayed[c0.getSuit()] = true;
		if (c1.getRank() == 0)
			acesPlayed[c1.getSuit()] = true;
		if (c1.getRank() == 2 && !reversed)
			threesPlayed[c1.getSuit()] = true;
		if (c1.getRank() == 6 && reversed)
			threesPlayed[c1.getSuit()] = true;
		
		cardsPlayed[(c0.getSuit() * 10) + c0.getRank()] = true;
		cardsPlayed[(c1.getSuit() * 10) + c1.getRank()] = true;
		
		// c0 goes first when turnOrder is 1 and c1 goes first when it is 0. The plan is left
		// untouched while turnOrder is -1.
		if (turnOrder != -1)
		{
			if (turnOrder == 0) // we have responded to the lead
				plan = solver.advance(plan, c1, c0);
			else // we have led
				plan = solver.advance(plan, c0, c1);
		}
		
		countTrumpsPlayed();
	}
	
	/**
	 * Keeps hand order, so the positions handed to the solver line up with the hand's indices.
	 */
	public ArrayList<CardPosition> cardPositions(CardList c)
	{
		ArrayList<CardPosition> positions = new ArrayList<CardPosition>();
		for (int i = 0; i < c.size(); i++)
		{
			CardPosition cpentry = new CardPosition();
			cpentry.suit = c.get(i).getSuit();
			cpentry.rank = c.get(i).getRank();
			positions.add(cpentry);
		}
		return positions;
	}
	
}
