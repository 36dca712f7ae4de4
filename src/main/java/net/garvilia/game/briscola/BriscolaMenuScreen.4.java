package net.garvilia.game.briscola;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import app.account.AchievementManager2;
import app.account.BaseScreen;
import slots.CardBackSlot;
import ui.CardSlot;
import groups.ButtonGroup;
import cameras.Camera;
import materials.Material;
import stage.MenuStage;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Locale;
import net.garvilia.tyche.network.TCBaseNetworkMessage;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import net.garvilia.tyche.ui.elements.TCUIImageRel;

/**
 * Menu screen for Briscola. The camera pans between menu areas, and setState records the current
 * one. Back and touch handlers share tempPosition for the target.
 */
public class BriscolaMenuScreen extends BaseScreen {

    public MenuStage dialogHost = null;

    public int focusIndex = 0;
    public int gamesToWin = 3;

    public int difficulty = 0;
    public int connectionMode = -1;

    public int difficulty2 = 0;

    public boolean dialogOpen = false;

    public int avatarGender = 0;
    public int avatar = 0;

    public String countryCode2 = null;
    public String countryName = null;

    public String playerName = null;
    public String appliedCountryName = null;

    public boolean musicOn = true;
    public boolean sfxOn = true;

    public ArrayList<String> playerNames = null;

    public TCUIImageRel btButton = null;

    public CardBackSlot backgroundImage2 = null;

    public boolean connected = false;
    public boolean btVisible = false;

    public TCUIImageRel backButton = null;
    public TCUIBaseText playerNameLabel = null;
    public TCUIBaseText infoText = null;

    public String bluetoothAddress = "";

    public ArrayList<String> achievementNames = null;

    public boolean hasProfile = false;
    public boolean cardDragged = false;
    public int myChoice = -1;
    public boolean dealing = false;
    public boolean animating = false;

    public ArrayList<CardSlot> mainMenuItems = null;
    public ArrayList<CardSlot> settingsItems = null;
    public ArrayList<CardSlot> mainButtons = null;
    public ArrayList<CardSlot> bluetoothMenuButtons = null;
    public ArrayList<CardSlot> actionButtons = null;
    public ArrayList<CardSlot> profileItems = null;
    public ArrayList<CardSlot> aboutButtons = null;
    public ButtonGroup backgroundSprite = null;
    public ButtonGroup boardSprite = null;
    public ButtonGroup btGroup = null;
    public ButtonGroup cardSprite = null;
    public ButtonGroup deviceGroup = null;
    public ButtonGroup aboutTab = null;
    public ButtonGroup group = null;

    public ArrayList<CardSlot> avatarButtons = null;
    public ArrayList<CardSlot> achievementIcons = null;

    public ButtonGroup achievementLayer = null;

    public Material genderIconTexture = null;
    public Material backgroundTexture = null;
    public Material flagSprite = null;
    public Material arrowLeftMat = null;
    public Material cardPreviewMat = null;

    public Material deckPreviewSprite = null;

    public TCUIImageRel activeImage = null;

    public boolean fadingOut = false;

    public String clickLabel = "Click";

    public int avatarIndex = 0;
    public int colorIndex = 0;
    public int cardType = 0;

    public boolean hostMode = false;
    public boolean guestMode = false;

    public String connectionStatus = "";
    public String bluetoothLabel = "";
    public String bluetoothState = "";

    public String networkText = "";

    public boolean achievementDialogOpen = false;
    public boolean dialogOpen2 = false;

    public Camera camera = null;
    public float waitTimer = 0.0F;
    public float cameraHeight = 160.0F;
    public Vector2 tempPosition;

    /**
     * Handles touches on the main menu. Returns true when the touch was consumed.
     */
    public boolean handleTouchMain(int pointer, int button, int x, int y) {
        if (actionButtons.get(2).hitTest(0, x, y)) {
            // While the name dialog is open the touch is left unconsumed, so nothing on screen
            // reacts under it.
            if(dialogOpen2)
                return false;
            // Touches are swallowed during a pan, so a second move cannot start before the first
            // ends.
            if(camera.isMoving())
                return true;
            if(hostMode && connectionMode == -1) {
                tempPosition.x = 225.0F;
                // With cameraHeight 160 this is 160 - 80 = 80. The guest branch below adds 160 (y
                // = 240) and the connection-mode-0 branch subtracts 160 (y = -80).
                tempPosition.y = 160.0F - cameraHeight / 2;
                setState(1);
                camera.moveTo(tempPosition);
                runTurnAction();
                return true;
            }
            if(guestMode && connectionMode == -1) {
                tempPosition.x = 225.0F;
                tempPosition.y = 160.0F - cameraHeight / 2 + 160.0F;
                camera.moveTo(tempPosition);
                setState(10);
                runTurnAction();
                return true;
            }
            if(connectionMode == 0){
                tempPosition.x = 225.0F;
                tempPosition.y = 160.0F - cameraHeight / 2 - 160.0F;
                setState(5);
            }
            else
            if(connectionMode == 1){
                tempPosition.x = 405.0F;
                tempPosition.y = 160.0F - cameraHeight / 2;
                setState(6);
            }
            camera.moveTo(tempPosition);
            runTurnAction();
            return true;
        }
        if (actionButtons.get(3).hitTest(0, x, y)) {
            // READY^ goes out at most once. It needs a dragged card, and dealing blocks repeats
            // until something resets it.
            if(cardDragged && !dealing)
            {
                sendMessage("READY^");
                connectionStatus = engine.getContext().getString(R.string.pregame_wait);
                dealing = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Only the missing-adapter and disabled cases set the labels. With an enabled adapter,
     * whatever values they already hold stay.
     */
    public void refreshBluetoothLabels() {
        if (engine.getServices().getBluetoothAdapter() == null) {
            bluetoothLabel = engine.getContext().getString(R.string.menu_bt_enable);
            bluetoothState = engine.getContext().getString(R.string.menu_bt_state_disabled);
            return;
        }

        if (!engine.getServices().getBluetoothAdapter().isEnabled()) {
            bluetoothLabel = engine.getContext().getString(R.string.menu_bt_enable);
            bluetoothState = engine.getContext().getString(R.string.menu_bt_state_disabled);
        }
    }

    @Override
    public void onFocus() {
        networkText = engine.getContext().getString(R.string.network_wifinodev);
    }

    /**
     * Only one achievement popup at a time. While achievementDialogOpen is set, touches here are
     * not consumed. The icon index i is passed straight to showAchievement.
     */
    public boolean handleTouchDevices(int pointer, int button, int x, int y) {
        if(achievementDialogOpen)
            return false;
        for(int i=0; i<achievementIcons.size(); i++) {
            if (achievementIcons.get(i).hitTest(0, x, y)) {
                showAchievement(i);
                achievementDialogOpen = true;
                return true;
            }
        }
        return false;
    }

    /**
     * cardType 0 to 13 each pick a preview file. Any other value leaves fName as the bare
     * "previews/" prefix.
     */
    public final void showPreviewImage() {
        String fName = "previews/";
        if(cardType == 0)
            fName = "previews/" + "pokerprev.png";
        else
        if(cardType == 1)
            fName = "previews/" + "tuscanprev.png";
        else
        if(cardType == 2)
            fName = "previews/" + "naplesprev.png";
        else
        if(cardType == 3)
            fName = "previews/" + "salisprev.png";
        else
        if(cardType == 4)
            fName = "previews/" + "siciprev.png";
        else
        if(cardType == 5)
            fName = "previews/" + "romaprev.png";
        else
        if(cardType == 6)
            fName = "previews/" + "piaceprev.png";
        else
        if(cardType == 7)
            fName = "previews/" + "triesteprev.png";
        else
        if(cardType == 8)
            fName = "previews/" + "trentoprev.png";
        else
        if(cardType == 9)
            fName = "previews/" + "lombaprev.png";
        else
        if(cardType == 10)
            fName = "previews/" + "sardeprev.png";
        else
        if(cardType == 11)
            fName = "previews/" + "treviprev.png";
        else
        if(cardType == 12)
            fName = "previews/" + "genovaprev.png";
        else
        if(cardType == 13)
            fName = "previews/" + "piemonteprev.png";

        engine.getImageLoader().setTexture(cardPreviewMat.layer.frames.get(0).image, fName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // While ads, dialogs or the achievement popup are open, Back is not consumed, so the
            // system or the dialog handles it.
            if(BaseScreen.adsPending)
                return false;
            if(dialogOpen2)
                return false;
            if(achievementDialogOpen)
                return false;
            if(camera == null) return true;
            if(camera.isMoving()) return true;
            // On the first screen, returning false lets the system handle Back.
            if(focusIndex == 0) return false;

            // Clears the highlight left by handleTouchOptions. Not every screen sets activeImage,
            // hence the null check.
            if(activeImage != null)
                activeImage.setImage(backgroundTexture); // non tutti gli activeImage sono riempiti

            if(focusIndex==8) {
                tempPosition.x = 45.0F;
                tempPosition.y = 160.0F - cameraHeight / 2 - 160.0F;
                camera.moveTo(tempPosition);
                setState(2);
            }
            else
            if(focusIndex==10) {
                tempPosition.x = 225.0F;
                tempPosition.y = 160.0F - cameraHeight / 2;
                camera.moveTo(tempPosition);
                setState(1);
                connectionMode = -1;
            }
            else
            if(focusIndex==5) {
                tempPosition.x = 225.0F;
                tempPosition.y = 160.0F - cameraHeight / 2;
                camera.moveTo(tempPosition);
                setState(1);
                connectionMode = -1;
            }
            else
            if(focusIndex==6) {
                tempPosition.x = 225.0F;
                tempPosition.y = 160.0F - cameraHeight / 2;
                camera.moveTo(tempPosition);
                setState(1);
                connectionMode = -1;
            }
            else
            if (focusIndex == 9) {
                if (hostMode && connectionMode == -1) {
                    tempPosition.x = 225.0F;
                    tempPosition.y = 160.0F - cameraHeight / 2;
                    setState(1);
                    camera.moveTo(tempPosition);
                    runTurnAction();
                    return true;
                }
                if (guestMode && connectionMode == -1) {
                    tempPosition.x = 225.0F;
                    tempPosition.y = 160.0F - cameraHeight / 2 + 160.0F;
                    camera.moveTo(tempPosition);
                    setState(10);
                    runTurnAction();
                    return true;
                }
                if(connectionMode == 0){
                    tempPosition.x = 225.0F;
                    tempPosition.y = 160.0F - cameraHeight / 2 - 160.0F;
                    setState(5);
                }
                else
                if(connectionMode == 1){
                    tempPosition.x = 405.0F;
                    tempPosition.y = 160.0F - cameraHeight / 2;
                    setState(6);
                }
                camera.moveTo(tempPosition);
            }
            else {
                tempPosition.x = 45.0F;
                tempPosition.y = 160.0F - cameraHeight / 2;
                camera.moveTo(tempPosition);
                setState(0);
            }

            engine.getSound().playSound(clickLabel);

            return true;
        }

        return false;

    }

    @Override
    public void onNetworkMessage(TCBaseNetworkMessage msg) {

        // Matched with contains, so the "OK^1" reply also lands here. Each side answers "OK^1"
        // only while hasProfile is false, then sets it, so the handshake ends after one reply per
        // side instead of echoing back and forth. Once hasProfile is true, an OK only sets
        // fadingOut.
        if(msg.payload.contains("OK^")) {
            fadingOut = true;

            if(!hasProfile) {
                sendMessage("OK^1");
                waitTimer = 0; hasProfile = true;
                return;
            }
        }
        else
        if(msg.payload.equalsIgnoreCase("READY^")) {
            fadingOut = true;
            animating = true;
            return;
        }
        else
        if(msg.payload.contains("SERV^")) {
            fadingOut = true;
            // Everything after the "SERV^" tag must be a plain integer, such as "SERV^1" giving 1.
            // Any other text makes Integer.valueOf throw NumberFormatException.
            myChoice = Integer.valueOf(msg.payload.replace("SERV^", ""));
            return;
        }
        else
        if(msg.payload.contains("REMATCH^")) {
            // nothing to do
            return;
        }
        else if(msg.payload.contains("EXIT^") || msg.payload.contains("LEAVE^")) {
            // nothing to do
            return;
        }
        else
            parseOpponentInfo(msg.payload);
    }

    /**
     * Profile screen. Items 1, 3 and 5 are tabs, and each one highlights itself, clears the other
     * two, and selects exactly one of aboutTab, group and achievementLayer. Tab and back checks
     * come first so they work on every tab.
     */
    public boolean handleTouchProfile(int pointer, int button, int x, int y){

        if (profileItems.get(1).hitTest(0, x, y)) {
            ((TCUIImageRel) profileItems.get(1)).setImage(genderIconTexture);
            ((TCUIImageRel) profileItems.get(3)).setImage(backgroundTexture);
            ((TCUIImageRel) profileItems.get(5)).setImage(backgroundTexture);
            aboutTab.setSelected(true);
            group.setSelected(false);
            achievementLayer.setSelected(false);
            return true;
        }
        if (profileItems.get(3).hitTest(0, x, y)) {
            ((TCUIImageRel) profileItems.get(3)).setImage(genderIconTexture);
            ((TCUIImageRel) profileItems.get(1)).setImage(backgroundTexture);
            ((TCUIImageRel) profileItems.get(5)).setImage(backgroundTexture);
            aboutTab.setSelected(false);
            group.setSelected(true);
            achievementLayer.setSelected(false);
            return true;
        }
        if (profileItems.get(5).hitTest(0, x, y)) {
            ((TCUIImageRel) profileItems.get(5)).setImage(genderIconTexture);
            ((TCUIImageRel) profileItems.get(1)).setImage(backgroundTexture);
            ((TCUIImageRel) profileItems.get(3)).setImage(backgroundTexture);
            aboutTab.setSelected(false);
            group.setSelected(false);
            achievementLayer.setSelected(true);
            return true;
        }
        if (profileItems.get(7).hitTest(0, x, y)) {
            if(dialogOpen2)
                return false;
            if(camera.isMoving())
                return true;
            tempPosition.x = 45.0F;
            tempPosition.y = 160.0F - cameraHeight / 2;
            camera.moveTo(tempPosition);
            setState(0);
            return true;
        }

        // On the achievements tab every remaining touch goes to the icon grid, so the settings
        // below never see it.
        if(achievementLayer.isSelected())
            return handleTouchDevices(pointer, button, x, y);

        // cambio parametri
        if (avatarButtons.get(0).hitTest(0, x, y) && group.isSelected()) {
            difficulty2--;
            // difficulty2 wraps within 0 to 6 in both directions: 0 minus 1 gives 6, and 6 plus 1
            // gives 0.
            if (difficulty2 < 0) {
                difficulty2 = 6;
            }
            updateStatsLabels();
            return true;
        }
        else
        if (avatarButtons.get(1).hitTest(0, x, y) && group.isSelected()) {
            difficulty2++;
            if (difficulty2 > 6) {
                difficulty2 = 0;
            }
            updateStatsLabels();
            return true;
        }
        else
            // seleziona paese

        if (aboutTab.getItem(aboutTab.size()-1).isSelected() &&
                aboutTab.isSelected()) {
            int ind = touchToIndexAlt(aboutButtons.get(aboutButtons.size()-1).toLocal(x, y));
            // -1 means the touch missed every grid cell. colorIndex (0 to 3) selects which country
            // page the index refers to.
            if(ind != -1) {
                Locale loc = null;
                String language = "en";
                if(Briscola.isItalian)
                    language = "it";
                switch(colorIndex) {
                    case 0:
                        loc = new Locale(language, AchievementManager2.countryCodesPage0[ind]);
                        countryCode2 = AchievementManager2.countryCodesPage0[ind];
                        break;
                    case 1:
                        loc = new Locale(language,AchievementManager2.countryCodesPage1[ind]);
                        countryCode2 = AchievementManager2.countryCodesPage1[ind];
                        break;
                    case 2:
                        loc = new Locale(language,AchievementManager2.countryCodesPage2[ind]);
                        countryCode2 = AchievementManager2.countryCodesPage2[ind];
                        break;
                    case 3:
                        // Page 3 accepts only indices 0 to 48. A touch on a later grid cell is
                        // ignored and not consumed.
                        if(ind>48)
                            return false;
                        loc = new Locale(language,AchievementManager2.countryCodesPage3[ind]);
                        countryCode2 = AchievementManager2.countryCodesPage3[ind];
                        break;
                }

                // getDisplayCountry(loc) names the country in the locale's own language.
                // Locale("it", "DE") gives "Germania", while Locale("en", "DE") gives "Germany".
                countryName = loc.getDisplayCountry(loc);
                savePlayerPrefs();
                return true;
            }
        }

        // seleziona avatar

        if (aboutTab.getItem(aboutTab.size()-2).isSelected() &&
                aboutTab.isSelected()) {
            int ind = touchToIndex(aboutButtons.get(aboutButtons.size()-2).toLocal(x, y));
            // Avatar grid cells are limited to indices 0 to 30.
            if(ind!=-1 && ind <=30) {
                // The set being browsed becomes the saved gender only once an avatar is actually
                // picked, not when the arrows switch sets.
                avatarGender = avatarIndex;
                if(avatarIndex == 0)
                    avatar = Integer.valueOf(AchievementManager2.avatarNamesSet0[ind].substring(3));
                else
                if(avatarIndex == 1)
                    avatar = Integer.valueOf(AchievementManager2.avatarNamesSet1[ind].substring(3));
                savePlayerPrefs();
                return true;
            }
        }

        // about - change name
        if (aboutButtons.get(2).hitTest(0, x, y) &&
                aboutTab.isSelected()) {

            // Clears all four picker items so no grid stays visible under the name dialog.
            aboutTab.getItem(aboutTab.size()-4).setSelected(false);
            aboutTab.getItem(aboutTab.size()-3).setSelected(false);
            aboutTab.getItem(aboutTab.size()-2).setSelected(false);
            aboutTab.getItem(aboutTab.size()-1).setSelected(false);

            LayoutInflater li = LayoutInflater.from(engine.getContext());
            View promptsView = li.inflate(R.layout.briscola_prompt, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    engine.getContext());

            alertDialogBuilder.setView(promptsView);

            final EditText editText = (EditText) promptsView
                    .findViewById(R.id.editTextDialogUserInput);

            editText.setText(playerName); // presetta il nome
            // Set before show. The OK, Cancel and cancel-listener paths each clear it, so tapping
            // outside or pressing Back also releases the screen.
            dialogOpen2 = true;

            alertDialogBuilder
                    .setCancelable(true)
                    .setPositiveButton(engine.getContext().getString(R.string.generic_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // get user input
                                    if(!editText.getText().toString().isEmpty())
                                        playerName = editText.getText().toString();
                                    ((TCUIBaseText)aboutButtons.get(2)).
                                            setText(truncateName(playerName));
                                    ((TCUIBaseText)actionButtons.get(actionButtons.size()-4)).setText(
                                            truncateName(playerName));
                                    savePlayerPrefs();
                                    dialogOpen2 = false;
                                }
                            })
                    .setNegativeButton(engine.getContext().getString(R.string.generic_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    dialogOpen2 = false;
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialogOpen2 = false;
                                }});

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            ((TCUIBaseText)aboutButtons.get(3)).
                    setText(engine.getContext().getString(R.string.menu_pr_hint));
            // show it
            alertDialog.show();

            return true;
        }

        // select avatar

        if (aboutButtons.get(0).hitTest(0, x, y) &&
                aboutTab.isSelected()) {
            // Items size-4 and size-3 show the picker frame. size-2 is the avatar grid and size-1
            // the country grid, and only one grid is on at a time.
            aboutTab.getItem(aboutTab.size()-2).setSelected(true);
            aboutTab.getItem(aboutTab.size()-1).setSelected(false);
            aboutTab.getItem(aboutTab.size()-4).setSelected(true);
            aboutTab.getItem(aboutTab.size()-3).setSelected(true);

            if(avatarIndex == 0)
                ((TCUIBaseText)aboutButtons.get(3)).
                        setText(engine.getContext().getString(R.string.menu_pr_ava0));
            else
                ((TCUIBaseText)aboutButtons.get(3)).
                        setText(engine.getContext().getString(R.string.menu_pr_ava1));

            return true;
        }

        // select country
        if (aboutButtons.get(1).hitTest(0, x, y) &&
                aboutTab.isSelected()) {
            aboutTab.getItem(aboutTab.size()-2).setSelected(false);
            aboutTab.getItem(aboutTab.size()-1).setSelected(true);
            aboutTab.getItem(aboutTab.size()-4).setSelected(true);
            aboutTab.getItem(aboutTab.size()-3).setSelected(true);

            ((TCUIBaseText)aboutButtons.get(3)).
                    setText(Integer.toString(colorIndex + 1) + "/4");
            return true;
        }

        // Previous arrow. With two avatar sets both arrows just flip avatarIndex, while countries
        // step back through 4 pages.
        if (aboutButtons.get(5).hitTest(0, x, y) &&
                aboutTab.isSelected()) {

            // switch avatars

            if (aboutTab.getItem(aboutTab.size() - 4).isSelected()) {

                if (aboutTab.getItem(aboutTab.size() - 2).isSelected()) {
                    // avatarIndex only takes 0 or 1, and 1 - avatarIndex swaps between them.
                    avatarIndex = 1 - avatarIndex;
                    if(avatarIndex == 0)
                        ((TCUIBaseText)aboutButtons.get(3)).
                            setText(engine.getContext().getString(R.string.menu_pr_ava0));
                    else
                        ((TCUIBaseText)aboutButtons.get(3)).
                            setText(engine.getContext().getString(R.string.menu_pr_ava1));
                }

                // switch countries

                if (aboutTab.getItem(aboutTab.size() - 1).isSelected()) {
                    colorIndex--;
                    // Pages wrap within 0 to 3 and show as "1/4" to "4/4".
                    if (colorIndex < 0) {
                        colorIndex = 3;
                    }
                    ((TCUIBaseText) aboutButtons.get(3)).
                            setText(Integer.toString(colorIndex + 1) + "/4");
                }
                return true;
            }
        }
        // Next arrow, the same as the previous arrow except that countries step forward, so 3
        // wraps to 0.
        if (aboutButtons.get(6).hitTest(0, x, y) &&
                aboutTab.isSelected()) {

            // switch avatars

            if (aboutTab.getItem(aboutTab.size() - 4).isSelected()) {

                if (aboutTab.getItem(aboutTab.size() - 2).isSelected()) {
                    avatarIndex = 1 - avatarIndex;

                    if(avatarIndex == 0)
                        ((TCUIBaseText)aboutButtons.get(3)).
                            setText(engine.getContext().getString(R.string.menu_pr_ava0));
                    else
                        ((TCUIBaseText)aboutButtons.get(3)).
                            setText(engine.getContext().getString(R.string.menu_pr_ava1));
                }

                // switch countries

                if (aboutTab.getItem(aboutTab.size() - 1).isSelected()) {
                    colorIndex++;
                    if (colorIndex > 3) {
                        colorIndex = 0;
                    }
                    ((TCUIBaseText) aboutButtons.get(3)).
                            setText(Integer.toString(colorIndex + 1) + "/4");
                }
                return true;
            }
        }
        return false;
    }

    public void refreshLevelText() {
        TCUIBaseText temp = (TCUIBaseText)(mainButtons.get(15));
        // Every value other than 0 to 3 shows the last label.
        if(difficulty == 0)
            temp.setText(engine.getContext().getString(R.string.menu_gl_nb));
        else
        if(difficulty == 1)
            temp.setText(engine.getContext().getString(R.string.menu_gl_ea));
        else
        if(difficulty == 2)
            temp.setText(engine.getContext().getString(R.string.menu_gl_me));
        else
        if(difficulty == 3)
            temp.setText(engine.getContext().getString(R.string.menu_gl_hd));
        else
            temp.setText(engine.getContext().getString(R.string.menu_gl_ch));
    }

    @Override
    public void onConnect() {
        // Falls back to the account name when the profile has no display name.
        bluetoothAddress = engine.getServices().getProfile().getDisplayName();
        if (bluetoothAddress == null) {
            bluetoothAddress = engine.getServices().getProfile().getAccountName();
        }
    }

    public boolean handleTouchOptions(int pointer, int button, int x, int y){

        if (settingsItems.get(0).hitTest(0, x, y)) {
            tempPosition.x = -135.0F;
            tempPosition.y = 160.0F - cameraHeight/2 - 160.0F;
            camera.moveTo(tempPosition);
            setState(8);
            (activeImage = (TCUIImageRel) settingsItems.get(0)).setImage(genderIconTexture);
            return true;
        }
        if (settingsItems.get(2).hitTest(0, x, y)) {
            musicOn = !musicOn;
            refreshAudioLabels();
            saveSoundPrefs();
            // The sound engine is told the new state before music is started or stopped. Both
            // audio toggles save their prefs on every tap.
            engine.getSound().setMusicEnabled(musicOn);
            if(musicOn) {
                engine.getSound().playMusic(R.raw.fal, true);
                engine.getSound().startMusic();
            }
            else {
                engine.getSound().stopMusic();
            }
            return true;
        }
        if (settingsItems.get(4).hitTest(0, x, y)) {
            sfxOn = !sfxOn;
            refreshAudioLabels();
            saveSoundPrefs();
            engine.getSound().setSfxEnabled(sfxOn);
            return true;
        }
        if (settingsItems.get(6).hitTest(0, x, y)) {
            AboutDialog about = new AboutDialog(engine.getContext());
            about.setTitle("About");
             about.show();
            return true;
        }
        // While the name dialog is open the touch is not consumed, and during a pan it is
        // swallowed, as on the other screens.
        if (settingsItems.get(8).hitTest(0, x, y)) {
            if(dialogOpen2)
                return false;
            if(camera.isMoving())
                return true;
            tempPosition.x = 45.0F;
            tempPosition.y = 160.0F - cameraHeight / 2;
            camera.moveTo(tempPosition);
            setState(0);
            return true;
        }
        return false;
    }

    public void refreshRoundCount() {
        ((TCUIBaseText)(mainButtons.get(14))).setText("" + gamesToWin);
    }

}
