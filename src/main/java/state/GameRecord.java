/*
 * A plain holder of match and remote-session settings; fields not given defaults here start as 0,
 * false or null.
 */
package state;

/**
 * The match settings a screen receives through applySettings. TurnState fills these from the
 * "game" preferences in readAll.
 */
public class GameRecord {
    public int winTarget = 3;
    public int aiLevel = 1;
    public int cardSize;
    public String deckName = "poker";
    public int backColor = 1;
    public boolean masterRule;
    /**
     * Starts at -1 rather than 0, as does dealer below, so a default-filled record never carries 0
     * for these two.
     */
    public int remoteChannel = -1;
    public boolean remoteHost;
    public boolean remoteGuest;
    public int dealer = -1;
    public int remoteOptions;
    public int remoteGender;
    public int remoteAvatar;
    public String remoteFlag;
    public String opponentName;
    public int opponentGender;
    public int opponentAvatar;
    public String opponentFlag;
    public int gamesSinceAd;
}
