package net.garvilia.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void aboutDialogShowsTheRawTexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AboutDialog dialog = new AboutDialog(activity);
        dialog.show();
        TextView legal = dialog.findViewById(R.id.legal_text);
        TextView info = dialog.findViewById(R.id.info_text);
        assertTrue(legal.getText().toString().startsWith("Briscola"));
        assertTrue(info.getText().toString().contains("card game"));
    }

    @Test
    public void licenseKeepsPlaceholderWithoutPlayServicesAndClosesOnOk() {
        try (ActivityController<License> controller = Robolectric.buildActivity(License.class).setup()) {
            License license = controller.get();
            assertEquals("--", ((TextView) license.findViewById(R.id.txtOpenLicense)).getText().toString());
            license.findViewById(R.id.mgBtnLicense).performClick();
            assertTrue(license.isFinishing());
        }
    }
}
