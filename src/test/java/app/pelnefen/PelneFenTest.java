package app.pelnefen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PelneFenTest {
    private boolean goesOn;

    @After
    public void tearDown() {
        AgeSignalsManagerFactory.setManagerForTesting(null);
    }

    // Runs the age gate as Briscola.onCreate does: onReady/onError go on, onMustClose closes the app.
    private Activity check(Integer status) {
        FakeAgeSignalsManager fake = new FakeAgeSignalsManager();
        fake.setNextAgeSignalsResult(AgeSignalsResult.builder().setUserStatus(status).setAgeLower(18).build());
        AgeSignalsManagerFactory.setManagerForTesting(status == null ? null : fake);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        goesOn = false;
        PelneFen.Companion.initialize(activity.getApplicationContext());
        PelneFen.Companion.checkAgeSignals(activity,
                () -> { goesOn = true; return Unit.INSTANCE; },
                () -> { goesOn = true; return Unit.INSTANCE; },
                () -> { activity.finishAndRemoveTask(); return Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void deniedOrPendingResultClosesTheApp() {
        for (int status : new int[] {3, 2}) {
            Activity activity = check(status);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            assertFalse(goesOn);
        }
    }

    @Test
    public void verifiedAdultOrNoPlayStoreGoesOn() {
        Activity activity = check(0);
        assertTrue(goesOn);
        assertFalse(activity.isFinishing());
        assertFalse(PelneFen.Companion.isChild());

        activity = check(null); // no Play Store: AgeSignalsException -2
        assertTrue(goesOn);
        assertFalse(activity.isFinishing());
    }
}
