/*
 * Each test sets the static hooks it needs (age result, account availability, ad fill, consent)
 * and then calls start(), which builds the activity and idles its main looper so the startup
 * dialogs are up before the test answers them. The menu is driven by tap(), which turns a menu
 * element's world position into a touch on the GL view. Dialogs are always read as the latest one
 * shown, so each answer acts on whatever opened last. tearDown resets the static hooks, since they
 * would otherwise carry into the next test.
 */
package net.garvilia.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.example.games.basegameutils.GameHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import achievement.BaseAchievement;
import app.account.AchievementManager2;
import app.account.PlayerStats;
import services.AdsController;
import ui.CardSlot;
import view.GameViewport;

/** Briscola's own start, and the services it sets up: age gate, consent, ads, Play Games, notifications, analytics. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Set by start() and replaced on each call; a test that starts twice works on the newest
     * activity.
     */
    private ActivityController<Briscola> controller;
    private Briscola activity;
    private BriscolaMenuScreen menu;

    @After
    public void tearDown() {
        AgeSignalsManagerFactory.setManagerForTesting(null);
        GameHelper.setAccountAvailableForTesting(false);
        InterstitialAd.setFillForTesting(false);
    }

    private void start() {
        // loadCount is static and counts across tests, so it is zeroed before each launch; the
        // tests compare it against exact values such as 0 and 2.
        InterstitialAd.loadCount = 0;
        controller = Robolectric.buildActivity(Briscola.class).setup();
        activity = controller.get();
        // 3000 ms of looper time lets posted startup work run, so mainScene and the first dialog
        // are in place when start() returns.
        idle(3000);
        menu = activity.mainScene;
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Maps the element to screen pixels through the menu camera. x takes the element's left edge
     * plus a twentieth of its width, relative to position.x - 45, times offsetX. y takes its
     * vertical middle relative to the camera's bottom edge, times offsetY, and is subtracted from
     * currentScreen because screen y grows downward. For example, worldLeft 10 and size.x 40 with
     * position.x 45 give (10 + 2 - 0) * offsetX = 12 * offsetX.
     */
    private void tap(CardSlot element) {
        GameViewport view = menu.camera.getCamera();
        float x = (element.worldLeft() + element.size.x / 20f - (view.position.x - 45)) * menu.offsetX;
        float y = menu.currentScreen - ((element.worldTop() + element.worldBottom()) / 2 - (view.position.y - menu.cameraHeight / 2)) * menu.offsetY;
        // Only ACTION_DOWN is sent, so every tap here depends on the menu acting on the down event
        // alone; the 1200 ms idle lets the page change finish before the next element lookup.
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1200);
    }

    private static AlertDialog dialog() {
        // Returns the latest dialog of any kind cast to AlertDialog, so it fails with a cast error
        // if the newest one is not an alert.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        // 500 ms of looper time lets the click's handler and anything it posts, such as the next
        // dialog, run before the caller looks again.
        idle(500);
    }

    private static void ageResult(int status, int ageLower) {
        FakeAgeSignalsManager fake = new FakeAgeSignalsManager();
        // The factory hands this manager to the app on its next launch, so ageResult must come
        // before start().
        fake.setNextAgeSignalsResult(AgeSignalsResult.builder().setUserStatus(status).setAgeLower(ageLower).build());
        AgeSignalsManagerFactory.setManagerForTesting(fake);
    }

    @Test
    public void startRunsTheMenuFollowsAudioFocusAndCallsAndBackExits() {
        start();
        assertEquals(menu, activity.glView.getEngine().getScreenManager().screens.get("BriscolaMain"));
        assertEquals(activity.gameScene, activity.glView.getEngine().getScreenManager().screens.get("Briscola"));
        engine.SoundManager sound = activity.glView.getEngine().sound();
        assertFalse(sound.musicPaused);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The app's listener, taken from the last focus request, pauses the music on a transient
        // loss and resumes it on a gain.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(sound.musicPaused);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(sound.musicPaused);

        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Call state changes reach the app through the shadowed TelephonyManager: ringing pauses
        // the music and idle resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(sound.musicPaused);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(sound.musicPaused);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsAreOptedOutAndGetTheMenuViewAndEvents() {
        start();
        // App opt-out is on, yet the tracker's recorded hits are still checked: the first is a
        // screenview named menu, and the first Firebase event carries item id startmenu.
        assertTrue(GoogleAnalytics.getInstance(activity).getAppOptOut());
        Tracker tracker = ((BriscolaApp) activity.getApplication()).getTracker(BriscolaApp.TrackerKey.APP_TRACKER);
        assertEquals("menu", tracker.hits.get(0).get("&cd"));
        assertEquals("screenview", tracker.hits.get(0).get("&t"));
        assertEquals("startmenu", FirebaseAnalytics.getInstance(activity).events.get(0).second.getString(FirebaseAnalytics.Param.ITEM_ID));
        // Items are picked by index, so reordering the menu lists breaks these taps; item 14 must
        // record a hit whose event action is share.
        tap(menu.mainMenuItems.get(14));
        assertEquals("share", tracker.hits.get(tracker.hits.size() - 1).get("&ea"));
        // Item 1 then button 2 start a match; the extra 2000 ms lets the screen switch, so the
        // last Firebase event is startgame and the last screen name is game.
        tap(menu.mainMenuItems.get(1));
        tap(menu.mainButtons.get(2));
        idle(2000);
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
        assertEquals("startgame", firebase.events.get(firebase.events.size() - 1).second.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("game", tracker.hits.get(tracker.hits.size() - 1).get("&cd"));
    }

    @Test
    public void deniedOrPendingAgeClosesTheAppBeforeConsent() {
        // Status 3 is checked against deny_dialog_message and status 2 against
        // deny_dialog_message_pending, each with a new activity from start(). A consent status
        // still UNKNOWN afterwards shows the consent flow never began before the app finished.
        for (int status : new int[] {3, 2}) {
            ageResult(status, 0);
            start();
            assertEquals(activity.getString(R.string.deny_dialog_title), shadowOf(dialog()).getTitle());
            assertEquals(activity.getString(status == 3 ? R.string.deny_dialog_message : R.string.deny_dialog_message_pending), shadowOf(dialog()).getMessage());
            answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(activity.isFinishing());
            assertEquals(ConsentInformation.ConsentStatus.UNKNOWN, UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
        }
    }

    @Test
    public void verifiedChildGoesToConsentAndAdsCarryTheChildTagOnlyAfterConsent() {
        ageResult(0, 10);
        // With fill on, interstitial loads succeed, so adReady can become true once consent allows
        // loading.
        InterstitialAd.setFillForTesting(true);
        start();
        assertEquals("Privacy", shadowOf(dialog()).getTitle());
        // The Privacy dialog is up and nothing has loaded yet: ads wait for the answer.
        assertEquals(0, activity.bannerAdView.loadCount);
        assertEquals(0, InterstitialAd.loadCount);
        // Accepting loads the banner once and sets the child-directed tag from the age result
        // given above.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, activity.bannerAdView.loadCount);
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
                MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        assertTrue(activity.gameScene.adReady);
        tap(menu.mainMenuItems.get(1));
        tap(menu.mainButtons.get(2));
        idle(2000);
        assertEquals(activity.gameScene, activity.glView.getEngine().getScreenManager().getCurrentScreen());
        assertFalse(activity.gameScene.matchFinished);
        // Calling showAd() with a ready ad ends with matchFinished set after 500 ms of looper
        // time.
        activity.gameScene.showAd();
        idle(500);
        assertTrue(activity.gameScene.matchFinished);
        activity.ensureInterstitialAd();   // as the menu does when it is shown again
        idle(500);
        // One load came after consent and one from ensureInterstitialAd, giving 2.
        assertEquals(2, InterstitialAd.loadCount);   // the shown ad is spent: the next one loads
    }

    @Test
    public void refusedConsentLoadsNoAdsAndThePrivacyOptionsCanChangeIt() {
        start();
        // No consent hook is set here, so the Privacy dialog shows on start and this first
        // negative refuses it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_NEGATIVE); // the Play Games sign-in warning: later
        assertEquals(0, activity.bannerAdView.loadCount);
        assertEquals(0, InterstitialAd.loadCount);
        // After a refusal, resuming the activity brings the Privacy dialog back; refusing again
        // still leaves both load counts at 0.
        controller.pause().resume(); // the periodic re-consent check
        assertEquals("Privacy", shadowOf(dialog()).getTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Item 15 opens a list whose entry 1 opens the privacy options. Here they show the Privacy
        // dialog again because a consent form applies, and accepting it loads one banner and one
        // interstitial.
        tap(menu.mainMenuItems.get(15));
        shadowOf(dialog()).clickOnItem(1);
        idle(500);
        assertEquals("Privacy", shadowOf(dialog()).getTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, activity.bannerAdView.loadCount);
        assertEquals(1, InterstitialAd.loadCount);
    }

    @Test
    public void privacyPageOpensWhenNoConsentFormApplies() {
        // With consent marked NOT_REQUIRED, no Privacy dialog shows on start, so the first dialog
        // answered is the Play Games warning. Entry 1 of item 15's list then opens the privacy
        // page as a VIEW intent instead of a form.
        UserMessagingPlatform.setConsentForTesting(RuntimeEnvironment.getApplication(), ConsentInformation.ConsentStatus.NOT_REQUIRED, false);
        start();
        answer(DialogInterface.BUTTON_NEGATIVE); // the Play Games sign-in warning: later
        tap(menu.mainMenuItems.get(15));
        shadowOf(dialog()).clickOnItem(1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.cardgames.example/privacycard/privacyeng.html", page.getDataString());
    }

    @Test
    public void playGamesSignInSyncsAchievementsAndScoresAndSignsOut() {
        // Account availability lets sign-in succeed, and the notification permission is granted up
        // front so no permission request interrupts the menu taps below.
        GameHelper.setAccountAvailableForTesting(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BaseAchievement earned = AchievementManager2.getInstance().get(0), stepped = AchievementManager2.getInstance().get(1);
        // firstlaunch false plus two achievements marked done in the achi preferences set up a
        // returning player whose local progress must reach Play Games on sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("game", Context.MODE_PRIVATE).edit().putBoolean("firstlaunch", false).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("achi", Context.MODE_PRIVATE).edit()
                .putBoolean("acdone_" + earned.achievementId, true)
                .putBoolean("acdone_" + stepped.achievementId, true).commit(); // earned in an earlier session
        start();
        answer(DialogInterface.BUTTON_POSITIVE); // consent
        // The achievement definitions and the cloud save are prepared while the Play Games warning
        // is still open, because accepting it starts the sign-in that syncs them.
        assertEquals(activity.getString(R.string.gp_warning), shadowOf(dialog()).getMessage());
        GoogleApiClient client = activity.gamesHelper.getApiClient();
        // earned is a standard achievement and stepped an incremental one of 5 steps; after the
        // sync, earned must be unlocked and stepped must stand at 1 step.
        Games.Achievements.define(client, earned.gamesId, Achievement.TYPE_STANDARD, 0);
        Games.Achievements.define(client, stepped.gamesId, Achievement.TYPE_INCREMENTAL, 5);
        BaseAchievement elsewhere = AchievementManager2.getInstance().get(2);
        // The cloud save marks a third achievement done, so the sync runs both ways: that
        // achievement must reach the local achi preferences, while the locally earned one is
        // written into the save.
        Games.Snapshots.commitForTesting(client, AdsController.SAVE_NAME, // another device of the player
                ("{\"acdone_" + elsewhere.achievementId + "\":1}").getBytes());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.gamesHelper.isSignedIn());
        assertTrue(activity.getSharedPreferences("gpautolog", Context.MODE_PRIVATE).getBoolean("startlogin", false));
        // While signed in, item 3 opens the page whose visible texts include menu_m_gp_opt; after
        // the sign-out below, the same page shows menu_m_gp.
        tap(menu.mainMenuItems.get(3));
        assertTrue(menu.scene.getVisibleTexts().contains(activity.getString(R.string.menu_m_gp_opt)));
        AchievementBuffer remote = ((OptionalPendingResult<Achievements.LoadAchievementsResult>) Games.Achievements.load(client, true)).get().getAchievements();
        assertEquals(Achievement.STATE_UNLOCKED, remote.get(0).getState());
        assertEquals(1, remote.get(1).getCurrentSteps());
        assertTrue(Games.Leaderboards.bestScores(client).containsKey(PlayerStats.onlineLeaderboardId));
        assertTrue(activity.getSharedPreferences("achi", Context.MODE_PRIVATE).getBoolean("acdone_" + elsewhere.achievementId, false));
        String cloud = new String(((OptionalPendingResult<Snapshots.OpenSnapshotResult>) Games.Snapshots.open(client, AdsController.SAVE_NAME, true))
                .get().getSnapshot().getSnapshotContents().readFully());
        assertTrue(cloud.contains("\"acdone_" + earned.achievementId + "\":1"));

        // An incoming invitation shows the gpg_invite dialog; started activities are cleared first
        // so the next one read is the invitation inbox that accepting opens.
        Games.Invitations.inviteForTesting(client, "from a friend");
        idle(500);
        assertEquals(activity.getString(R.string.gpg_invite), shadowOf(dialog()).getMessage());
        shadowOf(activity).clearNextStartedActivities();
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent inbox = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.games.SHOW_INVITATIONS", inbox.getAction());

        // Multiplayer item 0 then bottom slot 4 sign out; Back then returns to the main menu,
        // where entry 2 of item 15's list signs in again.
        tap(menu.multiplayerItems.get(0));
        tap(menu.bottomSlots.get(4));
        assertFalse(activity.gamesHelper.isSignedIn());
        assertTrue(menu.scene.getVisibleTexts().contains(activity.getString(R.string.menu_m_gp)));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1200);
        tap(menu.mainMenuItems.get(15));
        shadowOf(dialog()).clickOnItem(2);
        idle(500);
        assertTrue(activity.gamesHelper.isSignedIn());
        // The inbox intent is given back as the request so the result code 10001 reaches the
        // activity's result handling.
        shadowOf(activity).receiveResult(inbox, 10001, null); // signed out on Play Games' own screen
        idle(1200);
        assertFalse(activity.gamesHelper.isSignedIn());
        // The default true means this only passes if startlogin was written as false, not merely
        // removed.
        assertFalse(activity.getSharedPreferences("gpautolog", Context.MODE_PRIVATE).getBoolean("startlogin", true));
    }

    @Test
    public void notificationPermissionLeadsToMoreGamesOrNowhere() {
        start();
        // While no rationale is due, item 12 requests the notification permission at once with
        // request code 6566; a denial starts no activity.
        tap(menu.mainMenuItems.get(12));
        assertEquals(6566, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(6566, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With a rationale due, item 3 first shows the notif_dialog_message dialog, and only its
        // positive button requests the permission, with code 6567.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        tap(menu.mainMenuItems.get(3));
        assertEquals(activity.getString(R.string.notif_dialog_message), shadowOf(dialog()).getMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(6567, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The permission is granted on the application before the callback so the granted state
        // and the GRANTED result agree; the menu focus then lands on index 1 and the game
        // notification channel exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(6567, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(1500);
        assertEquals(1, menu.focusIndex);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(activity.getString(R.string.notif_chn_game)));
    }
}
