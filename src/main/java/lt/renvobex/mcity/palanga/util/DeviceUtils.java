/*
 * Static device queries, each answered from the system at call time. Several only forward:
 * isAlternateMobileType to isTablet, isSmsAvailable to canSendSms, isLocationEnabled to
 * NetworkUtils.
 */
package lt.renvobex.mcity.palanga.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;

/**
 * Device facts: id, OS version, form factor, telephony and location.
 */
public class DeviceUtils {

	public static String getDeviceId(Context context) {
		// ANDROID_ID can come back null; callers then get an empty string, never null.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout, so LARGE and XLARGE count as tablets while
		// NORMAL and SMALL compare lower.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isAlternateMobileType(Context context) {
		return isTablet(context);
	}

	public static String getRegistrationId(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}

	public static boolean isLocationEnabled(Context context) {
		return NetworkUtils.isLocationEnabled(context);
	}

	public static boolean canSendSms(Context context) {
		// Both the telephony feature and a phone type other than none are needed; a device that
		// lists the feature but reports PHONE_TYPE_NONE answers false.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	public static boolean isSmsAvailable(Context context) {
		return canSendSms(context);
	}
}
