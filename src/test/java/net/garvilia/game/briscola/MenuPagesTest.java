/*
 * Drives the menu screen through the real activity. World positions become taps on the game view,
 * and the main looper is idled so each tap's transition finishes. Tests move between pages and
 * check the focused page through focusIndex. They read the values stored in "game" and follow
 * dialogs and started intents. They also check that menu choices show up in the match screen the
 * menu starts.
 */
package net.garvilia.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.account.AchievementManager2;
import engine.ScreenManager;
import material.Material;
import net.garvilia.tyche.ui.elements.TCUIBaseText;
import ui.CardSlot;
import view.GameViewport;

/** The menu from the app's start: taps sent to the game view where the elements are drawn. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {
    private Briscola activity;
    private BriscolaMenuScreen menu;
    private SharedPreferences game;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Briscola.class).setup().get();
        // Three seconds of looper time let the menu screen become current before it is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        menu = (BriscolaMenuScreen) activity.glView.getEngine().getScreenManager().getCurrentScreen();
        game = activity.getSharedPreferences("game", Context.MODE_PRIVATE);
    }

    private void tapAt(float worldX, float worldY) {
        GameViewport view = menu.camera.getCamera();
        // x is measured from 45 world units left of the camera position, and y from half the
        // camera height below it. Each is scaled by offsetX or offsetY, and y is subtracted from
        // currentScreen because view rows grow downward.
        float x = (worldX - (view.position.x - 45)) * menu.offsetX;
        float y = menu.currentScreen - (worldY - (view.position.y - menu.cameraHeight / 2)) * menu.offsetY;
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling 1.2 s after each tap lets the page change finish before the next tap or
        // assertion.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
    }

    private void tap(CardSlot element) {
        // Aims at the element's vertical middle, a little right of its left edge.
        tapAt(element.worldLeft() + element.size.x / 20f, (element.worldTop() + element.worldBottom()) / 2);
    }

    private String text(CardSlot element) {
        return ((TCUIBaseText) element).getText();
    }

    @Test
    public void singlePlayerOptionsReachTheMatchAndTheMenuStaysAfterIt() {
        tap(menu.mainMenuItems.get(1));
        // Focus index 3 marks the single-player page, and its summary labels show the stored
        // defaults.
        assertEquals(3, menu.focusIndex);
        assertEquals("3 Easy Italian", text(menu.mainButtons.get(14)) + " " + text(menu.mainButtons.get(15)) + " " + text(menu.mainButtons.get(16)));
        tap(menu.mainButtons.get(6));
        tap(menu.mainButtons.get(8));
        tap(menu.mainButtons.get(9));
        // Each option button stores its new value in "game" at once, before any match starts.
        assertEquals(5, game.getInt("gamestowin", 0));
        assertEquals(2, game.getInt("difficulty", 0));
        assertEquals(true, game.getBoolean("portuguese", false));
        tap(menu.mainButtons.get(2));
        ScreenManager screens = activity.glView.getEngine().getScreenManager();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(BriscolaMatchScreen.class, screens.getCurrentScreen().getClass());
        // The menu's turnState carries the chosen options into the match.
        assertEquals(5, menu.turnState.gamesToWin);
        assertEquals(2, menu.turnState.difficulty);
        // Once the menu is made current again it shows its main page, focus 0. Reopening the
        // single-player page shows the new choices.
        screens.current = menu;
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertSame(menu, screens.getCurrentScreen());
        assertEquals(0, menu.focusIndex);
        tap(menu.mainMenuItems.get(1));
        assertEquals("5 Medium Portuguese", text(menu.mainButtons.get(14)) + " " + text(menu.mainButtons.get(15)) + " " + text(menu.mainButtons.get(16)));
    }

    @Test
    public void settingsAndProfileChangeAndStoreTheirValues() {
        // Focus 2 is the settings page, where item 2 toggles music and stores false.
        tap(menu.mainMenuItems.get(7));
        assertEquals(2, menu.focusIndex);
        tap(menu.settingsItems.get(2));
        assertEquals(false, game.getBoolean("music", true));
        tap(menu.settingsItems.get(0));
        // Card-type button 3 stores cardtype 1 and changes the deck label.
        tap(menu.flagButtons.get(3));
        assertEquals(1, game.getInt("cardtype", 0));
        assertEquals("Tuscan", text(menu.flagButtons.get(8)));
        tap(menu.flagButtons.get(1));
        tap(menu.settingsItems.get(8));
        assertEquals(0, menu.focusIndex);

        tap(menu.mainMenuItems.get(5));
        assertEquals(7, menu.focusIndex);
        tap(menu.aboutButtons.get(1));
        CardSlot countries = menu.aboutButtons.get(menu.aboutButtons.size() - 1);
        // An offset of 12 right and 3 down from the country grid's top-left picks its second
        // entry, which stores "ae".
        tapAt(countries.worldLeft() + 12, countries.worldTop() - 3);
        assertEquals("ae", game.getString("pl_flag", ""));
        tap(menu.aboutButtons.get(1));
        while (!text(menu.aboutButtons.get(3)).equals("4/4")) tap(menu.aboutButtons.get(6));
        tapAt(countries.worldLeft() + 4, countries.worldTop() - 53);   // cell 48, the last of the fourth page
        assertEquals("zw", game.getString("pl_flag", ""));
        tap(menu.aboutButtons.get(2));
        // The name prompt is an AlertDialog. The typed name is stored only after the positive
        // button and a looper idle.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText("Mario");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Mario", game.getString("pl_name", ""));
        tap(menu.profileItems.get(7));
        assertEquals(0, menu.focusIndex);
    }

    @Test
    public void tutorialShareOptionsBackAndExitFromTheMainPage() {
        // The tutorial dialog loads a local asset page into its WebView.
        tap(menu.mainMenuItems.get(9));
        AlertDialog tutorial = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        WebView web = tutorial.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/tuten/tut.html", shadowOf(web).getLastLoadedUrl());
        tutorial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        tap(menu.mainMenuItems.get(14));
        // Share starts a chooser, and the intent it wraps is an ACTION_SEND carrying the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.shr_link)));

        tap(menu.mainMenuItems.get(15));
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The options dialog lists three items, and the first opens the store page through a
        // market URI.
        assertEquals(3, options.getListView().getAdapter().getCount());
        shadowOf(options).clickOnItem(0);
        assertEquals("market://details?id=net.garvilia.game.briscola",
                shadowOf(activity).getNextStartedActivity().getDataString());

        tap(menu.mainMenuItems.get(7));
        assertEquals(2, menu.focusIndex);
        // The back key on the settings page returns to the main page.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals(0, menu.focusIndex);

        tap(menu.mainMenuItems.get(11));
        // The exit item finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private String path(Material material) {
        return material.spec.layers.get(0).texture.path;
    }

    private BriscolaMatchScreen startMatch() {
        tap(menu.mainMenuItems.get(1));
        tap(menu.mainButtons.get(2));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return (BriscolaMatchScreen) activity.glView.getEngine().getScreenManager().getCurrentScreen();
    }

    @Test
    public void aboutSoundAndGameSettingsFromSettingsApplyToTheNextMatch() {
        // A match is started first so the test can check that the same match screen later takes up
        // settings changed afterwards.
        BriscolaMatchScreen match = startMatch();
        activity.glView.getEngine().getScreenManager().current = menu;
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        tap(menu.mainMenuItems.get(7));
        tap(menu.settingsItems.get(6));
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog shows legal and info text. Its license button starts License, which is
        // built from that intent and closes itself through its button.
        assertTrue(((TextView) about.findViewById(R.id.legal_text)).getText().toString().contains("Copyright"));
        assertTrue(((TextView) about.findViewById(R.id.info_text)).getText().toString().contains("card game"));
        about.findViewById(R.id.license_button).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(License.class.getName(), open.getComponent().getClassName());
        License license = Robolectric.buildActivity(License.class, open).setup().get();
        assertEquals("--", ((TextView) license.findViewById(R.id.txtOpenLicense)).getText().toString());
        license.findViewById(R.id.mgBtnLicense).performClick();
        assertTrue(license.isFinishing());
        about.dismiss();
        tap(menu.settingsItems.get(4));
        tap(menu.settingsItems.get(0));
        // The card buttons change the deck, back and table, and each preview texture follows at
        // once.
        tap(menu.flagButtons.get(2));
        tap(menu.flagButtons.get(5));
        tap(menu.flagButtons.get(7));
        assertEquals("previews/piemonteprev.png", path(menu.cardPreviewMat));
        assertEquals("previews/retrobluprev.png", path(menu.cardBackPreview));
        assertEquals("previews/bluprev.png", path(menu.tablePreview));
        tap(menu.flagButtons.get(1));
        tap(menu.settingsItems.get(8));
        // startMatch returns the earlier match instance, which now uses the new deck, back and
        // table textures and has sound effects off.
        assertSame(match, startMatch());
        assertEquals("piemonte/c1.pkm", path(match.cardMats.get(0)));
        assertEquals("piemonte/retromodblu.pkm", path(match.retroMat));
        assertEquals("tables/tavoloblu.pkm", path(match.tableMat));
        assertFalse(match.sfxEnabled);
    }

    @Test
    public void anAvatarSetAndACountryPageShowInTheProfileAndTheMatch() {
        tap(menu.mainMenuItems.get(5));
        assertEquals("Anonymous", text(menu.aboutButtons.get(2)));
        // gender is the opposite of the current avatarIndex. The two taps that follow are expected
        // to switch to it, as the gallery texture shows.
        int gender = 1 - menu.avatarIndex;
        tap(menu.aboutButtons.get(0));
        tap(menu.aboutButtons.get(6));
        assertEquals(gender == 0 ? "elems/allmal.png" : "elems/allfem.png", path(menu.backTexture));
        CardSlot avatars = menu.aboutButtons.get(menu.aboutButtons.size() - 2);
        // Taps the second avatar of the chosen set. pl_avatar stores the number after the name's
        // first three characters.
        tapAt(avatars.worldLeft() + 12, avatars.worldTop() - 3);
        String avatar = (gender == 0 ? AchievementManager2.avatarNamesSet0 : AchievementManager2.avatarNamesSet1)[1];
        assertEquals(gender, game.getInt("pl_gender", -1));
        assertEquals(Integer.parseInt(avatar.substring(3)), game.getInt("pl_avatar", 0));
        assertEquals("avatars/" + avatar + ".png", path(menu.avatarPreview));
        tap(menu.aboutButtons.get(1));
        // One forward step from the first country page shows 2/4, whose entries come from
        // countryCodesPage1.
        tap(menu.aboutButtons.get(6));
        assertEquals("2/4", text(menu.aboutButtons.get(3)));
        CardSlot countries = menu.aboutButtons.get(menu.aboutButtons.size() - 1);
        tapAt(countries.worldLeft() + 12, countries.worldTop() - 3);
        String flag = AchievementManager2.countryCodesPage1[1];
        assertEquals(flag, game.getString("pl_flag", ""));
        assertEquals("flags/" + flag + ".png", path(menu.flagImageSprite));
        tap(menu.profileItems.get(7));
        // The chosen avatar and flag are loaded into the match screen's player avatar and second
        // flag materials.
        BriscolaMatchScreen match = startMatch();
        assertEquals("avatars/" + avatar + ".png", path(match.playerAvatarMat));
        assertEquals("flags/" + flag + ".png", path(match.flagTwoMat));
    }
}
