/*
 * Two static checks against the device's package manager: whether the package named by LGE_PACKAGE
 * appears in the installed-application list, and whether its versionCode reaches MIN_LGE_VERSION.
 */
package app.account;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class LgWorldChecker {
    public static final String LGE_PACKAGE = "com.lge.lgworld";
    public static final int MIN_LGE_VERSION = 2020;

    // Controlla se il pacchetto LGE e' installato
    public static boolean isLgeInstalled(Context context) {
        List<ApplicationInfo> packs = context.getPackageManager().getInstalledApplications(0);

        for (int i = 0; i < packs.size(); ++i) {
            ApplicationInfo p = packs.get(i);
            if (LGE_PACKAGE.equals(p.packageName)) {
                return true;
            }
        }
        return false;
    }

    // Controlla se la versione e compatibile
    public static boolean isLgeVersionOk(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo lgPack = pm.getPackageInfo(LgWorldChecker.LGE_PACKAGE, 0);

            if (lgPack == null) {
                // Routes a null result into the catch block, so it is treated exactly like a
                // missing package.
                throw new PackageManager.NameNotFoundException();
            }

            // For example, versionCode 2019 gives false and 2020 gives true.
            return lgPack.versionCode >= LgWorldChecker.MIN_LGE_VERSION;
        } catch (Exception e) {
            // Non installato
            return false;
        }
    }
}
