/*
 * Static helpers for the parking screens. They log with the caller's file, method and line, show
 * one toast at a time and read the installed version code. They also do minute and time-period
 * arithmetic on epoch milliseconds, bold the leading part of price labels, and choose the number
 * that parking SMS messages go to. The last toast is kept in a static field, so each new toast
 * cancels the one before it. getProviderNumber reads the mobile network code through
 * getMobileNetworkCode and picks one of two numbers.
 */
package lt.renvobex.mcity.palanga.Parking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.Toast;

import syrelix.Parking.MyApplication;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class AppUtils {
    /**
     * Tag used by both logDebug and logError for every line they write.
     */
    public static String TAG = "lt/renvobex/mcity/palanga/Parking";
    /**
     * Last toast shown by showToast; it is cancelled before the next one so messages replace each
     * other instead of queueing.
     */
    private static Toast toast;


    public static void logDebug(String msg) {
        // Frame 3 is read as the calling method's position. The depth is fixed, so calling this
        // through another helper method would report that helper instead of the real caller.
        StackTraceElement traceElement = Thread.currentThread().getStackTrace()[3];
        Log.d(TAG, formatTrace(traceElement) + msg);
    }

    public static void logError(String msg) {
        StackTraceElement traceElement = Thread.currentThread().getStackTrace()[3];
        Log.e(TAG, formatTrace(traceElement) + msg);
    }

    public static String formatTrace(StackTraceElement traceElement) {
        return "\"" + traceElement.getFileName() + "\" " + traceElement.getMethodName() + "():" + traceElement.getLineNumber() + " > ";
    }

    public static void showToast(String msg, int duration) {
        try {
            // A failing cancel is only logged; the new toast is still created and shown.
            if (toast != null)
                toast.cancel();
        } catch (Exception ex) {
            logDebug("Exception: " + ex);
        }
        toast = new Toast(MyApplication.getInstance().getApplicationContext());
        toast = Toast.makeText(MyApplication.getInstance(), msg, duration);
        toast.show();
    }

    public static int getAppVersionCode() {
        PackageInfo pInfo;
        try {
            pInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(MyApplication.getInstance().getPackageName(), 0);
            // Any lookup failure falls through to return 0.
            return pInfo.versionCode;
        } catch (Exception ignore) {
        }
        return 0;
    }

    public static int minutesBetween(long time1, long time2) {
        DateTime dt1 = new DateTime(time1);
        DateTime dt2 = new DateTime(time2);

        // Counts only whole minutes from time1 to time2, so 90 000 ms apart gives 1, and a time2
        // earlier than time1 gives a negative count.
        Period p = new Period(dt1, dt2, PeriodType.minutes());
        return p.getMinutes();
    }

    public static Period periodBetween(long time1, long time2) {
        DateTime dt2 = new DateTime(time2);
        DateTime dt1 = new DateTime(time1);

        // PeriodType.time has no day field, so a 26-hour gap comes out as 26 hours rather than 1
        // day and 2 hours.
        return new Period(dt1, dt2, PeriodType.time());
    }

    /**
     * Make the prefix in bold messages
     *
     * @param message The massage that need to preprocess
     * @return The massage after substitute
     */
    public static Spannable styleBoldPrefix(String message) {
        Spannable sp = new SpannableString(message);

        // Without a parenthesis the first six characters are bolded, so such a message must be at
        // least six characters long.
        if (!message.contains("(")) {
            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, 0);
        } else {
            // Bolds up to the first '(': for "1.20 € (4.14 Lt)/h" that is the euro amount.
            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, message.indexOf("("), 0);

            // A second '(' marks a second price line: bold from just after the first newline up to
            // the last '('.
            if (message.lastIndexOf("(") != message.indexOf("(")) {
                sp.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf("\n") + 1, message.lastIndexOf("("), 0);
            }
        }

        return sp;
    }

    /**
     * Detect the mobile network code
     *
     * @param context Current context
     * @return MNC, or null on failure
     */
    private static String getMobileNetworkCode(Context context) {
        String networkOperator = "";

        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = tel.getNetworkOperator();
            String mcc = networkOperator.substring(0, 3);
            // The operator string begins with the 3-digit country code, and the rest is kept as
            // the network code. A null or shorter string fails here, and the method returns null.
            networkOperator = networkOperator.substring(3);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("debug", "Exception while trying to get MCC and MNC");
            networkOperator = null;
        }

        return networkOperator;
    }

    /**
     * Get provider number by current city and mobile network code
     *
     * @param context Current context
     * @param city The current city
     * @return The provider number
     */
    public static String getProviderNumber(Context context, City city) {
        String networkOperator = getMobileNetworkCode(context);

        // "1330" is chosen only for city symbol PS on network code 02. Every other case, including
        // a null network code, keeps "1332".
        String providerNumber = "1332";
        if (city.getSymbol().equals("PS"))
            if ("02".equals(networkOperator)) {
                providerNumber = "1330";
            } else {
                providerNumber = "1332";
            }
        else
            providerNumber = "1332";

        return providerNumber;
    }

}
