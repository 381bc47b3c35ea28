package lt.renvobex.mcity.palanga.Parking.upgrade;

import android.widget.Toast;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.Parking.AppUtils;

/**
 * Runs once per construction: migrates data stored under deprecated keys, then records the current
 * version code.
 */
public class AppUpgrader {

    public AppUpgrader() {
        final int appVersionCode = AppUtils.getAppVersionCode();
        final int upgradeVersionCodeFromPrefs = MyApplication.getInstance().prefs.getInt("syrelix.parking.upgrade_version_code", 0);
        AppUtils.logDebug("appVersionCode: " + appVersionCode + ", upgradeVersionCodeFromPrefs: " + upgradeVersionCodeFromPrefs);

        try {
            // Migrate plates stored under the deprecated preference key, if any:
            final String deprecatedActivePlatesPrefValue = MyApplication.getInstance().prefs.getString("syrelix.parking.licence_plates_list;", null);
            AppUtils.logDebug("deprecatedActivePlatesPrefValue: " + deprecatedActivePlatesPrefValue);
            if (deprecatedActivePlatesPrefValue != null) {
                // The migrator writes null to this key at the end, so this branch stops matching
                // after a run that completes.
                new PlatesMigrator();
            }

            // !!! No more exceptions shall be thrown after this check, cause version code from prefs will be updated at the end of this block:
            if (upgradeVersionCodeFromPrefs < appVersionCode) {
                // Reached only when the migration did not throw; any exception skips this write.
                MyApplication.getInstance().prefs.edit().putInt("syrelix.parking.upgrade_version_code", appVersionCode).apply();
                AppUtils.logDebug("App upgrade successful");
            }

        } catch (Exception ex) {
            // Every exception is caught here and shown as a short toast, so the constructor never
            // throws to its caller.
            AppUtils.logError("Exception: " + ex);
            String error = ex.getMessage();
            // Some exceptions carry no message, so the exception's own text is shown instead.
            if (error == null)
                error = ex.toString();
            AppUtils.showToast(MyApplication.getInstance().getString(R.string.upgrade_error) + ": " + error, Toast.LENGTH_SHORT);
        }
    }
}
