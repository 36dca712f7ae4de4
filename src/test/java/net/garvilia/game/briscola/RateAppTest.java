/*
 * Checks RateApp's launch counting and rating dialog: calls below LAUNCH_COUNT_LIMIT show nothing,
 * and the call that reaches it shows the dialog. Its positive button opens the store page and
 * stores dontshowagain with a launch count reset to 0 in the rate_app preferences. A second test
 * accepts the dialog when no activity can handle the store intent and expects the toast_err_rate
 * text.
 */
package net.garvilia.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    @Test
    public void asksAtTheTenthLaunchAndRateOpensTheStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs LAUNCH_COUNT_LIMIT - 1 calls, for a limit of 10 calls 1 to 9, so the next call is
        // the first allowed to ask.
        for (int i = 1; i < RateApp.LAUNCH_COUNT_LIMIT; i++) {
            RateApp.rateAppIfDue(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        RateApp.rateAppIfDue(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=net.garvilia.game.briscola", market.getDataString());
        assertTrue(activity.getSharedPreferences("rate_app", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));
        assertEquals(0, activity.getSharedPreferences("rate_app", Context.MODE_PRIVATE).getLong("launch_count", -1));
    }

    @Test
    public void rateWithoutAStoreAppSaysSo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With activity checking on, starting an intent that nothing resolves fails, which is the
        // path that shows the error toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Calls the asking step directly with a fresh editor, so no launches need counting first.
        RateApp.rateAppAskIfDue(activity, activity.getSharedPreferences("rate_app", Context.MODE_PRIVATE).edit());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.toast_err_rate), ShadowToast.getTextOfLatestToast());
    }
}
