/*
 * Holds the app's persisted settings and runtime state as public static fields, and writes them to
 * and reads them from a private JSON file named appData.dat. saveAppData puts the persisted fields
 * into one JSONObject and replaces the file with it. loadAppData reads the file back, fills in a
 * default for each missing key, and falls back to setDefaultData when the file is missing or
 * cannot be parsed. The version fields use "-1" as their not-yet-known value, and
 * StaticData.loadFromAppData depends on that value. Some fields, such as cityNameOverride,
 * paymentHtml, notificationRemindertext and syncLock, are never written to the file.
 */
package lt.renvobex.mcity.palanga.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import lt.renvobex.mcity.palanga.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppData 
{

    public static boolean autoGps;
    public static boolean autoCity;
    
    public static String mapVersion;
    public static String zonesVersion;
    public static boolean sms;
    public static boolean notificationsEnabled;
    public static String lastSelectedCity;
    public static String lastSelectedCityID;
    public static String lastSelectedPlate;
    /** Name sent with analytics events instead of the city while an SMS zone dialog is built. */
    public static String cityNameOverride;
    public static String defaultCity;
    public static String defaultCityID;
    public static String citiesVersion;
    public static boolean tutorialShown;
    public static boolean license;
    public static boolean platesMigrated;
    public static boolean isSmart;
    public static String licenseVersion;
    public static String paymentVersion;
    public static String preferredBank = "";
    public static String preferredPaymentTypeId = "";
    public static String currency = "€";
    public static String simCardId;
	
    public static String notificationRemindertext = "";
    public static String paymentHtml; 

    public static boolean notificationReminder;
	
    /**
     * 60*60*1000 = 3,600,000 ms, one hour; loading a file that lacks the key gives the same value.
     */
    public static long notificationInterval = 60*60*1000;
    
    public static Object syncLock = new Object();
    
    /**
     * Persisted under the key "lastWSCallReceiveTime", whose spelling differs from the field name.
     */
    public static long lastWsCallReceiveTime = 0;
    public static long lastSessionRequestCall = 0;
    
    public static int badgeCount = 0;

    public static boolean manualCity = false;
    
    /**
     * Persisted under the key "alarmIdies"; loading needs that key to be present, otherwise every
     * field falls back to defaults.
     */
    public static JSONArray alarmIds = new JSONArray();
    

    /**
     * Synchronized on the class, so two threads saving at once cannot interleave their writes to
     * the same file.
     */
    public synchronized static void saveAppData(Context context)
    {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("mapVersion", mapVersion);
            jObj.put("zonesVersion", zonesVersion);
            jObj.put("autoGps", autoGps);
            jObj.put("license", license);
            jObj.put("licenseVersion", licenseVersion);
            jObj.put("platesMigrated", platesMigrated);
            jObj.put("sms", sms);
            jObj.put("notificationsEnabled", notificationsEnabled);
            jObj.put("tutorial", tutorialShown);
            jObj.put("autoCity", autoCity);
            jObj.put("defaultCity", defaultCity);
            jObj.put("citiesVersion", citiesVersion);
            jObj.put("lastSelectedCity", lastSelectedCity);
            jObj.put("lastSelectedCityID", lastSelectedCityID);
            jObj.put("defaultCityID", defaultCityID);
            jObj.put("paymentVersion", paymentVersion);
            jObj.put("preferredBank", preferredBank);
            // The key is spelled "preferedPaymentTypeID" and must match the read in loadAppData,
            // or the saved value is lost on the next load.
            jObj.put("preferedPaymentTypeID", preferredPaymentTypeId);
            jObj.put("currency", currency);
            jObj.put("isSmart", isSmart);
            jObj.put("notificationReminder", notificationReminder);
            jObj.put("notificationInterval", notificationInterval);
            // The key "alarmIdies" must stay spelled exactly as loadAppData reads it.
            jObj.put("alarmIdies", alarmIds);
            jObj.put("lastWSCallReceiveTime", lastWsCallReceiveTime);
            jObj.put("simCardID", simCardId);
            jObj.put("badgeCount", badgeCount);
            jObj.put("lastSelectedPlate", lastSelectedPlate);
            jObj.put("manualCity", manualCity);
            jObj.put("lastSessionRequestCall", lastSessionRequestCall);

        } catch (JSONException e1) {
        	 // If building the JSON fails, the error is reported through ACRA and the method
        	 // returns before opening the file, so the previously saved file stays as it was.
        	 org.acra.ACRA.getErrorReporter().handleException(e1);
        	e1.printStackTrace();
        	return;
		}

        try
        {       
            // MODE_PRIVATE truncates any existing file, so each save replaces the whole file
            // rather than appending to it.
            FileOutputStream fOut = context.openFileOutput("appData.dat", Context.MODE_PRIVATE);
            // The writer uses the platform default charset, which is the same one the reader in
            // loadAppData uses.
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(jObj.toString());
            osw.flush();
            osw.close();
            
            Logger.info("AppData", "DATA SAVED");
        }
        catch (Exception e)
        {
        	 org.acra.ACRA.getErrorReporter().handleException(e);
        	e.printStackTrace();
        }
    }
    
   /**
    * Reads the whole file into one string and parses it. Lines are joined without separators,
    * which loses nothing because JSONObject.toString in saveAppData writes a single line.
    */
   public static void loadAppData(Context context)
    {
    	Logger.warning("AppData", "Loading app data...");
        try
        {
            String content = "";
            FileInputStream fIn = context.openFileInput("appData.dat") ;
            BufferedReader in = new BufferedReader(new InputStreamReader(fIn));
            String input;
            
            while ((input = in.readLine()) != null)
            {
                content += input;
            }
            in.close();
            JSONObject jObj;
            try
            {
                jObj = new JSONObject(content);
                // The "-1" defaults here match setDefaultData, so a file that lacks a version key
                // behaves like a first run for that version.
                mapVersion = jObj.optString("mapVersion", "-1");
                zonesVersion = jObj.optString("zonesVersion", "-1");
                citiesVersion = jObj.optString("citiesVersion", "-1");
                paymentVersion = jObj.optString("paymentVersion", "null");
                autoGps = jObj.optBoolean("autoGps");
                license = jObj.optBoolean("license");
                platesMigrated = jObj.optBoolean("platesMigrated");
                licenseVersion = jObj.optString("licenseVersion");
                sms = jObj.optBoolean("sms", false);
                notificationsEnabled = jObj.optBoolean("notificationsEnabled", false);
                tutorialShown = jObj.optBoolean("tutorial", false);
                autoCity = jObj.optBoolean("autoCity", true);
                defaultCity = jObj.optString("defaultCity", "Vilnius");
                lastSelectedCity = jObj.optString("lastSelectedCity", "Vilnius");
                lastSelectedCityID = jObj.optString("lastSelectedCityID", "1");
                defaultCityID = jObj.optString("defaultCityID", "1");
                preferredBank = jObj.optString("preferredBank", "");
                preferredPaymentTypeId = jObj.optString("preferedPaymentTypeID", "");
                isSmart = jObj.optBoolean("isSmart", true);
                notificationReminder = jObj.optBoolean("notificationReminder", true);
                currency = jObj.optString("currency", "€");
                lastSelectedPlate = jObj.optString("lastSelectedPlate", "");
                notificationInterval = jObj.optLong("notificationInterval", 60*60*1000);
                // getJSONArray throws when "alarmIdies" is absent or is not an array. The catch
                // below then calls setDefaultData, which overwrites every value already read
                // above.
                alarmIds = jObj.getJSONArray("alarmIdies");
                lastWsCallReceiveTime = jObj.optLong("lastWSCallReceiveTime", 0);
                // Falls back to null, not an empty string, so callers must handle a missing SIM id
                // as null.
                simCardId =  jObj.optString("simCardID", null);
                badgeCount = jObj.optInt("badgeCount", 0);
                manualCity = jObj.optBoolean("manualCity", false);
                lastSessionRequestCall =  jObj.optLong("lastSessionRequestCall", 0);
                
            }
            catch (JSONException e)
            {
                setDefaultData(context);
                e.printStackTrace();
            }
            // Logged even when the catch above has fallen back to defaults.
            Logger.warning("AppData", "App data loaded successfuly.");
        }
        catch (FileNotFoundException e)
        {
            // On first run there is no file, so the defaults are applied in memory only; nothing
            // is written until saveAppData is called.
            setDefaultData(context);
        }
        catch (IOException e)
        {
        	 
            // Any other read error leaves every field with whatever value it held before the call.
            e.printStackTrace();
        }
    }
    
    /**
     * Resets every persisted field in memory without saving. It runs both when the file is missing
     * and when it cannot be parsed.
     */
    private static void setDefaultData(Context context)
    {
        Log.e("AppData", "Data file not found!");
        Log.i("AppData", "Setting default data...");


        mapVersion = "-1";
        zonesVersion = "-1";
        citiesVersion = "-1";
        paymentVersion = "null";
        license = false;
        platesMigrated = false;
        autoGps = false;
        autoCity = true; // pagal nutylejima
        sms = false;
        notificationReminder = true;
        notificationsEnabled = false;
        tutorialShown = false;
        isSmart = true; //by default
        lastSelectedCity = "Vilnius"; // by default
        lastSelectedCityID = "1";
        defaultCityID = "1";
        defaultCity = "Vilnius"; // by default
        preferredBank = "";
        preferredPaymentTypeId = "";
        currency = "€"; // by default
        simCardId = null;
        badgeCount = 0;
        lastSelectedPlate = "";
        manualCity = false;
        // 30*60*1000 = 1,800,000 ms, thirty minutes, while loading a file without the key gives
        // one hour.
        notificationInterval =  30*60*1000;
        lastSessionRequestCall = 0;
        
        alarmIds = new JSONArray(); 
        
        try {
            // licenseVersion is set from the installed package's versionName, not from a fixed
            // value.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            licenseVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the version becomes an empty string and
            // the error is reported.
            licenseVersion = "";
            org.acra.ACRA.getErrorReporter().handleException(e);
            e.printStackTrace();
            
        }
    }
    
}
