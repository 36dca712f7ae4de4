/*
 * Awards the achievement when, outside training matches, the player's hand holds exactly three
 * cards: the ace, the king, and either the three or, when Card.isReversed() is set, the seven of
 * the trump suit.
 */
package achievement;

import app.account.Card;

import cards.CardList;

import net.garvilia.game.briscola.BriscolaMatchScreen;

public class DominatorAchievement extends BaseAchievement
{
	public DominatorAchievement()
	{
		achievementId = 1007;
		internalName = "3cards";
		points = 200;
		italianTitle = "Dominatore";
		englishTitle = "Dominator";
		italianDescription = "Asso, tre (sette per regole portoghesi) e re di briscola insieme nella stessa mano.\nValore: +200 punti!";
		englishDescription = "Have ace, three (seven for portuguese )and king of the trump suit in your hand at the same time.\nValue: +200 points!";
		category = 0;
		gamesId = "CgkI78v185QREAIQDg";
	}
	
	@Override
	public boolean evaluate(final BriscolaMatchScreen matchScreen)
	{
		final CardList playerDeck = matchScreen.getPlayerDeck();
		if (playerDeck == null)
			return false;
		if (matchScreen.isTrainingMatch())
			return false;
		// With three cards and three required ranks, all three cards must be trumps for the check
		// to pass.
		if (playerDeck.size() != 3)
			return false;
		boolean alreadyHasAce = false;
		boolean alreadyHasThree = false;
		boolean alreadyHasKing = false;
		boolean dominationOpportunity = false;
		int trumpSuit = matchScreen.getTrumpSuit();
		// Ranks: 0 ace, 2 three, 6 seven (counts as the three under the alternate rules), 9 king
		for (int index = 0; index < playerDeck.size(); index++)
		{
			if (playerDeck.get(index).getSuit() == trumpSuit)
			{
				if (playerDeck.get(index).getRank() == 0)
					alreadyHasAce = true;
				// Card.isReversed() picks which rank fills the three's role, so only one of these
				// two checks can match.
				if (playerDeck.get(index).getRank() == 2 && !Card.isReversed())
					alreadyHasThree = true;
				if (playerDeck.get(index).getRank() == 6 && Card.isReversed())
					alreadyHasThree = true;
				if (playerDeck.get(index).getRank() == 9)
					alreadyHasKing = true;
			}
		}
		if (alreadyHasAce && alreadyHasThree && alreadyHasKing)
			dominationOpportunity = true;
		// Returns true every time the hand qualifies, but sets dirty only the first time it
		// unlocks.
		if (dominationOpportunity)
		{
			if (!unlocked)
			{
				unlocked = true;
				dirty = true;
			}
			return true;
		}
		return false;
	}
}
