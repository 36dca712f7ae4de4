package ai.player;

import app.account.Card;
import cards.CardList;
import net.garvilia.game.briscola.BriscolaMatchScreen;

/**
 * BriscolaPlayer class "SignalBot"<br>
 * Plays the cards selected by queued signal strings<br>
 */
public class SignalBot extends BriscolaPlayer {

	/**
	 * A two-slot queue: signal is used next, nextSignal after it.
	 */
	public String signal = "";
	public String nextSignal = "";

	@Override
	public void start(BriscolaMatchScreen match) {
		super.start(match);
	}
	
	@Override
	public Card chooseCard(CardList cards) {
		// take the next queued signal when the current one is empty
		if (signal.length() == 0) {
			if(nextSignal.length() == 0) return null;
			signal = nextSignal;
			nextSignal = "";
		}
		int index = indexOfSignal(signal, cards);
		// An unmatched signal stays queued for the next call.
		if (index == -1) return null;
		// Once a card is picked, the waiting signal moves up.
		if (nextSignal.length()!=0) {
			signal = nextSignal;
			nextSignal = "";
		} else signal = "";
		return pick(cards, index);
	}

	/**
	 * Queues a signal string used to select a card to play
	 * @param next is the signal string
	 */
	public void queueSignal(String next) {
		if (signal.length()==0) {
			signal = next;
		} else {
			// A third signal queued before a play replaces the second.
			nextSignal = next;
		}
	}
}
