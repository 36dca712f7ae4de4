/*
 * Checks the LG store checks against Robolectric's package manager in three states: not installed,
 * installed at version code 2019, and installed at 2020. install registers a PackageInfo under
 * LgWorldChecker.LGE_PACKAGE with the given version code. The test runs through the states in
 * order and relies on each install taking the place of the one before.
 */
package app.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LgWorldCheckerTest {

    private static void install(Context context, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = LgWorldChecker.LGE_PACKAGE;
        info.versionCode = versionCode;
        // applicationInfo is filled in, with the same package name as the PackageInfo, before it
        // is handed to the shadow package manager.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = LgWorldChecker.LGE_PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void answersForMissingOldAndCurrentStore() {
        Context context = RuntimeEnvironment.getApplication();
        // With the package absent, both checks are false.
        assertFalse(LgWorldChecker.isLgeInstalled(context));
        assertFalse(LgWorldChecker.isLgeVersionOk(context));

        install(context, 2019);
        assertTrue(LgWorldChecker.isLgeInstalled(context));
        // Installed at 2019 but still rejected by the version check.
        assertFalse(LgWorldChecker.isLgeVersionOk(context));

        install(context, 2020);
        // 2020 passes, so the accepted minimum lies above 2019 and at most 2020.
        assertTrue(LgWorldChecker.isLgeVersionOk(context));
    }
}
