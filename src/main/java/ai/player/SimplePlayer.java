/*
 * Chooses a card by fixed rules and keeps no memory between calls. When leading, remainingPlayers
 * selects strongestCardIndex at 0, weakestCardIndex at 1 and highestCardIndex otherwise. When
 * replying, it branches on whether the table card is trump, then on whether the hand can follow
 * suit.
 */
package ai.player;

import app.account.Card;
import cards.CardList;
import net.garvilia.game.briscola.BriscolaMatchScreen;

// plays by a few fixed rules
public class SimplePlayer extends BriscolaPlayer 
{
	
	@Override
	public void begin(BriscolaMatchScreen screen)
	{
		super.begin(screen);
	}
	
	@Override
	public Card chooseCard(CardList c)
	{
		Card option = null;
		
		if (topCard == null)
		{
			int remaining = remainingPlayers(c);
			if (remaining == 0)
				option = choose(c, strongestCardIndex(c));
			else if (remaining == 1)
				option = choose(c, weakestCardIndex(c));
			else
				option = choose(c, highestCardIndex(c));
		}
		else
		{
			if (topCard.getSuit() == trumpSuit)
			{
				int remaining = remainingPlayers(c);
				if (remaining == 0)
					option = choose(c, weakestCardIndex(c));
				else if(remaining == 1)
				{
					int index = weakestCardIndex(c);
					// On a trump with one remaining, a weakest card worth more than 2 points gives
					// way to the highest card.
					if (c.get(index).getPoints() > 2)
						option = choose(c, highestCardIndex(c));
					else option = choose(c, index);
				}
				else
				{
					int x = smallestTrumpIndex(c);
					// Plays the smallest trump only if its order beats the table trump; otherwise
					// the highest card is played.
					if (c.get(x).getOrder() > topCard.getOrder())
						option = choose(c, x);
					else
						option = choose(c, highestCardIndex(c));
				}
			}
			else
			{
				int c1index = countOfSuit(c, topCard.getSuit());
				int remaining = remainingPlayers(c);
				
				if (c1index == 0)
				{
					if (remaining == 0)
						option = choose(c, weakestCardIndex(c));
					else
					{
						// Without the led suit, the highest card goes when the table card is worth
						// more than 2 or three remain. Otherwise a weakest card under 4 points is
						// thrown.
						if(topCard.getPoints() > 2 || remaining == 3)
							option = choose(c, highestCardIndex(c));
						// else throw weak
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
				else
				{
					int x = highestOfSuitIndex(c, topCard.getSuit());
					// Follows suit with our highest card of that suit when its order beats the
					// table card.
					if (c.get(x).getOrder() > topCard.getOrder())
						option = choose(c, x);
					else
					{
						if (remaining > 0)
						{
							if (topCard.getPoints() > 2 || remaining == 3)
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
						else
							option = choose(c, weakestCardIndex(c));
					}
				}
			}
		}
		return option;
	}

}
