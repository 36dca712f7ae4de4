/*
 * A settings record persisted in SharedPreferences. writeDefaults commits first-run values,
 * including random avatars and genders and the device's country as the player flag. readAll loads
 * each key back with a fallback, turns the card-type index into a deck name, and copies the
 * results into the inherited GameRecord fields. Both methods must use the same key strings, since
 * a mismatched key silently falls back to its default.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import state.GameRecord;
import net.garvilia.game.briscola.Briscola;

public class TurnState extends GameRecord {
    /**
     * Stored under "briscolaver" by writeDefaults; readBriscolaVersion and readAll fall back to 0
     * when the key is absent.
     */
    public static final int MAX_BRISCOLA_VALUE = 1000;

    public int cardBack;
    public String cardTypeName;
    public int cardTypeCode;
    public int tableIndex;
    public int briscolaVersion;
    public int spareSetting;


    public String playerName;
    public String playerFlag;
    public int playerAvatar;
    public int playerGender;

    public String oppName;
    public String oppFlag;
    public int oppAvatar;
    public int oppGender;

    public String mulName;
    public String mulFlag;
    public int mulAvatar;
    public int mulRules;

    public int mulRulesFlag;

    public int locMulti;

    public int briscolaAds;



    public int gamesToWin;
    public int difficulty;

    public boolean musicOn;
    public boolean sfxOn;



    public boolean kolyGame;
    public boolean onlineGame;
    public int serverMulti;

    public boolean portuguese;



    public void writeDefaults(SharedPreferences p, Context m) {
        SharedPreferences.Editor e = p.edit();

        e.putInt("briscolaver", MAX_BRISCOLA_VALUE);
        e.putInt("gamestowin", 3);
        e.putInt("difficulty", 1);
        e.putInt("cardtype", 0);
        e.putInt("cardback", 1);
        e.putInt("table", 0);

        e.putInt("briscolaads", 0);

        e.putBoolean("portuguese", false);

        Random r = new Random();

        e.putInt("pl_gender", r.nextInt(2));

        // nextInt(31) returns 0 to 30, so avatars fall in 1 to 31.
        e.putInt("pl_avatar", r.nextInt(31) +1);
        // Lowercases the locale's country, for example "IT" to "it"; an empty country is stored as
        // an empty string, which readAll replaces with "us".
        String cnt = m.getResources().getConfiguration().locale.getCountry().toLowerCase();
        e.putString("pl_flag", cnt);

        int n = r.nextInt(10000);

        if (Briscola.isItalian) e.putString("pl_name", "Anonimo");
        else e.putString("pl_name", "Anonymous");

        e.putInt("opp_gender", r.nextInt(2));
        e.putInt("mul_gender", r.nextInt(2));

        int avt = r.nextInt(31) +1;

        e.putString("opp_name", "Droid");
        e.putString("mul_name", "Unknown");

        e.putInt("opp_avatar", avt);
        e.putInt("mul_avatar", r.nextInt(31) + 1);

        e.putString("opp_flag", "flag_cpu");
        e.putString("mul_flag", "flag_unk");

        e.putInt("loc_multi", -1);

        e.putBoolean("kolygame", false);
        e.putBoolean("onlgame", false);

        e.putInt("server_multi", -1);

        e.putBoolean("music", true);
        e.putBoolean("sfx", true);


        e.putBoolean("firstlaunch", false);

        // commit writes synchronously; its success result is not checked.
        e.commit();
    }

    public void readBriscolaVersion(SharedPreferences p) {
        // Reads only the version; 0 means the key was never written.
        briscolaVersion = p.getInt("briscolaver", 0);
    }

    public void readAll(SharedPreferences p) {
        portuguese = p.getBoolean("portuguese", false);
        briscolaVersion = p.getInt("briscolaver", 0);
        briscolaAds = p.getInt("briscolaads", 0);

        gamesToWin = p.getInt("gamestowin", 3);


        tableIndex = p.getInt("table", 0);
        cardBack = p.getInt("cardback", 1);

        difficulty = p.getInt("difficulty", 1);
        oppAvatar = p.getInt("opp_avatar", 0);
        oppGender = p.getInt("opp_gender", 0);

        mulAvatar = p.getInt("mul_avatar", 0);
        // mulRules comes from the "mul_gender" key and later becomes remoteGender. "mul_rules" is
        // never written by writeDefaults, so mulRulesFlag falls back to 0 unless stored elsewhere.
        mulRules = p.getInt("mul_gender", 0);
        mulRulesFlag = p.getInt("mul_rules", 0);

        playerAvatar = p.getInt("pl_avatar", 0);
        playerGender = p.getInt("pl_gender", 0);

        locMulti = p.getInt("loc_multi", -1);

        kolyGame = p.getBoolean("kolygame", false);
        onlineGame = p.getBoolean("onlgame", false);

        serverMulti = p.getInt("server_multi", -1);

        int cardTypeIndex = p.getInt("cardtype", 0);

        // An index outside 0 to 13 leaves cardTypeName unchanged (null on a fresh object), while
        // cardTypeCode still receives the raw index.
        if (cardTypeIndex == 0) cardTypeName = "poker";
        else if (cardTypeIndex == 1) cardTypeName = "toscane";
        else if (cardTypeIndex == 2) cardTypeName = "napoletane";
        else if (cardTypeIndex == 3) cardTypeName = "salis";
        else if (cardTypeIndex == 4) cardTypeName = "sici";
        else if (cardTypeIndex == 5) cardTypeName = "roma";
        else if (cardTypeIndex == 6) cardTypeName = "piace";
        else if (cardTypeIndex == 7) cardTypeName = "trieste";
        else if (cardTypeIndex == 8) cardTypeName = "trento";
        else if (cardTypeIndex == 9) cardTypeName = "lomba";
        else if (cardTypeIndex == 10) cardTypeName = "sarde";
        else if (cardTypeIndex == 11) cardTypeName = "trevi";
        else if (cardTypeIndex == 12) cardTypeName = "genova";
        else if (cardTypeIndex == 13) cardTypeName = "piemonte";

        cardTypeCode = cardTypeIndex;

        playerFlag = p.getString("pl_flag", "us");

        // The getString fallback covers only a missing key; this also replaces a stored empty
        // string.
        if (playerFlag.isEmpty()) playerFlag = "us";

        oppFlag = p.getString("opp_flag", "flag_cpu");
        mulFlag = p.getString("mul_flag", "flag_unk");

        Random r = new Random();

        int n = r.nextInt(10000);

        // The fallback name follows Briscola.isItalian at read time and applies only when no name is
        // stored.
        if (Briscola.isItalian) playerName = p.getString("pl_name", "Anonimo");
        else playerName = p.getString("pl_name", "Anonymous");


        oppName = p.getString("opp_name", "Droid");
        mulName = p.getString("mul_name", "Unknown");

        musicOn = p.getBoolean("music", true);
        sfxOn = p.getBoolean("sfx", true);

        // The record fields the match screen reads.
        winTarget = gamesToWin;
        aiLevel = difficulty;
        cardSize = cardTypeCode;
        // The null check keeps the inherited deckName when the card-type index matched no name.
        if (cardTypeName != null) deckName = cardTypeName;
        backColor = cardBack;
        masterRule = portuguese;
        remoteChannel = locMulti;
        remoteHost = onlineGame;
        remoteGuest = kolyGame;
        dealer = serverMulti;
        remoteOptions = mulRulesFlag;
        remoteGender = mulRules;
        remoteAvatar = mulAvatar;
        remoteFlag = mulFlag;
        opponentName = mulName;
        opponentGender = oppGender;
        opponentAvatar = oppAvatar;
        opponentFlag = oppFlag;
        gamesSinceAd = briscolaAds;
    }
}
