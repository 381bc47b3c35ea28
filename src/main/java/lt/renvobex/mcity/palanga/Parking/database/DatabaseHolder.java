/*
 * Builds the SQLiteOpenHelper for the ParkingDB.sqlite file, using the application instance as
 * context and the version that DatabaseAdapter supplies. On first open, onCreate makes the plates
 * and sms tables and records the version in the app preferences. When the given version is higher
 * than the stored one, onUpgrade only moves the stored version forward and leaves the schema
 * unchanged. The inner helper reads the holder's version field.
 */
package lt.renvobex.mcity.palanga.Parking.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import syrelix.Parking.MyApplication;

import lt.renvobex.mcity.palanga.Parking.AppUtils;

public class DatabaseHolder {

    /**
     * Read by the inner helper's onCreate to stamp the new database and the preferences.
     */
    private int version;
    public SqliteHelper helper;

    public DatabaseHolder(int databaseVersion, DatabaseAdapter sqliteAdapter) {
        version = databaseVersion;
        this.helper = new SqliteHelper(MyApplication.getInstance(), databaseVersion, sqliteAdapter);
    }

    public class SqliteHelper extends SQLiteOpenHelper {
        public SqliteHelper(Context context, int databaseVersion, DatabaseAdapter sqliteAdapter) {
            super(context, "ParkingDB.sqlite", null, databaseVersion);
            AppUtils.logDebug("databaseVersion: "+databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Text columns default to '' and numeric ones to 0, all NOT NULL, so rows inserted
            // with only some values read back without nulls.
            db.execSQL("CREATE TABLE IF NOT EXISTS plates (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "plates_number TEXT DEFAULT '' NOT NULL)");

            // sms rows keep the plate, city and zone symbols, the message text, the paid minutes
            // and several epoch-millisecond times, each defaulting to 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS sms (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "plates_number TEXT DEFAULT '' NOT NULL," +
                    "city_symbols TEXT DEFAULT '' NOT NULL," +
                    "zone_symbol TEXT DEFAULT '' NOT NULL," +
                    "text TEXT DEFAULT '' NOT NULL," +
                    "duration_in_minutes INTEGER DEFAULT 0 NOT NULL," +
                    "inserted_millis LONG DEFAULT 0 NOT NULL," +
                    "sent_millis LONG DEFAULT 0 NOT NULL," +
                    "delivered_millis LONG DEFAULT 0 NOT NULL," +
                    "stopped_millis LONG DEFAULT 0 NOT NULL)");


            // Stamps the version explicitly and mirrors it in the app preferences under the
            // upgrade_version_code key.
            db.setVersion(version);
            MyApplication.getInstance().prefs.edit().putInt("syrelix.parking.upgrade_version_code", version).apply();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            AppUtils.logDebug("Doing DB upgrade from "+oldVersion+" to "+newVersion);

            try {

                // No schema change happens on upgrade; the transaction only moves the stored
                // version to newVersion, and the existing tables and rows stay as they are.
                db.beginTransaction();
                db.setVersion(newVersion);
                db.setTransactionSuccessful();
                AppUtils.logDebug("SQLite upgrade successful");

            } catch (Exception e) {
                AppUtils.logError("Exception: "+e);
            } finally {
                // Ends the transaction even after an exception; if setTransactionSuccessful has
                // not run, the version change is rolled back.
                db.endTransaction();
            }
        }
    }
}
