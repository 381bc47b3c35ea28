/*
 * Moves settings and licence plates stored under older preference keys into their current places.
 * The constructor first copies the active-plates and detect-location values to new keys. It then
 * reads the old plates list, a JSON object keyed "0", "1", …, inserts each plate as a row of the
 * "plates" table, and clears the old key.
 */
package lt.renvobex.mcity.palanga.Parking.upgrade;

import android.content.ContentValues;

import syrelix.Parking.MyApplication;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.Parking.AppUtils;

import org.json.JSONObject;

public class PlatesMigrator {

    public PlatesMigrator() throws Exception {
        AppUtils.logDebug("");

        migrateSettings();

        migratePlatesToDatabase();

        AppUtils.logDebug("");
    }

    private void migrateSettings() {
        // Store active plates into separate pref key:
        final String deprecatedActivePlatesPrefValue = MyApplication.getInstance().prefs.getString("syrelix.parking.licence_plate;", null);
        // If the old key is absent the value is null, and putString with null removes the new key.
        MyApplication.getInstance().prefs.edit().putString("syrelix.parking.active_plates", deprecatedActivePlatesPrefValue).apply();

        // Copy 'get location' (detect location in new context) preference:
        final boolean deprecatedDetectLocationPrefValue = MyApplication.getInstance().prefs.getBoolean("syrelix.parking.location;", true);
        MyApplication.getInstance().prefs.edit().putBoolean("syrelix.parking.detect_location", deprecatedDetectLocationPrefValue).apply();
    }

    private void migratePlatesToDatabase() {
        // With no stored list, the empty string fails to parse, so nothing is inserted; the
        // cleanup below still runs.
        final String platesJsonFromPrefs = MyApplication.getInstance().prefs.getString("syrelix.parking.licence_plates_list;", "");
        final ArrayList<String> platesNumbersArrayList = parsePlatesJson(platesJsonFromPrefs);
        AppUtils.logDebug("platesNumbersArrayList: " + platesNumbersArrayList);

        for (int i = 0; i < platesNumbersArrayList.size(); i++) {
            final String platesNumber = platesNumbersArrayList.get(i);
            AppUtils.logDebug("platesNumber: " + platesNumber);

            final ContentValues cv = new ContentValues();
            cv.put("plates_number", platesNumber);
            MyApplication.getInstance().getDatabase().insert("plates", cv);
        }

        // cleanup:
        MyApplication.getInstance().prefs.edit().putString("syrelix.parking.licence_plates_list;", null).apply();
    }

    /**
     * For {"0":"ABC","1":"XYZ"}, length is 2 and keys "0" and "1" give [ABC, XYZ]. A missing index
     * or a non-string value throws, and the exception is swallowed, so the list keeps only the
     * entries read before that point.
     */
    private ArrayList<String> parsePlatesJson(String givenString) {
        final ArrayList<String> returnArrayList = new ArrayList<>();

        try {
            JSONObject jo = new JSONObject(givenString);
            for (int i = 0; i < jo.length(); i++) {
                returnArrayList.add((String) jo.get(String.valueOf(i)));
            }
        }
        catch (Exception e) {
        }

        return returnArrayList;
    }

}
