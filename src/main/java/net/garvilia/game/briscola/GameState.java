/*
 * Read-only summary of a finished match: mode, whether it was abandoned, both scores and the deck
 * used.
 */
package net.garvilia.game.briscola;

/**
 * A finished match as some achievements read it; BriscolaMatchScreen implements it.
 */
public interface GameState {
    boolean isTrainingMode();

    boolean isAbandoned();

    int getPlayerPoints();

    int getOpponentPoints();

    int getDeckId();
}
