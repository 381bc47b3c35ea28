/*
 * Opens the app's SQLite database once, in the constructor, through DatabaseHolder's helper, and
 * offers thin insert, update, delete and select wrappers over it. The version handed to the helper
 * is the installed package's versionCode. Every method works on the public database field, so each
 * one depends on the constructor having opened it.
 */
package lt.renvobex.mcity.palanga.Parking.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lt.renvobex.mcity.palanga.Parking.AppUtils;

public class DatabaseAdapter {

    public SQLiteDatabase database;

    public DatabaseAdapter(Context context) {

        // Stays 0 if the package lookup fails; otherwise the versionCode becomes the schema
        // version.
        int databaseVersion = 0;
        try {
            databaseVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        DatabaseHolder sqliteHelper = new DatabaseHolder(databaseVersion, this);
        // Opening can throw; the error is only logged and database stays null.
        try {
            database = sqliteHelper.helper.getWritableDatabase();
            AppUtils.logDebug("DATABASE OPENED");
        } catch (Exception e) {
            AppUtils.logError("Exception: "+e);
        }
    }

    public long insert(String fullTableName, ContentValues cv) {
        AppUtils.logDebug("fullTableName: "+fullTableName+", cv: "+cv);

        // Returned unchanged when the insert throws, so -1 signals failure; otherwise it is the
        // new row id.
        long result = -1;
        try {
            result = database.insertOrThrow(fullTableName, null, cv);
        } catch (Exception e) {
            AppUtils.logError("Exception: "+e);
        }
        return result;
    }

    public int update(String fullTableName, long id, ContentValues cv) {
        AppUtils.logDebug("fullTableName: "+fullTableName+", rowId: "+id+", cv: "+cv);

        // Number of rows changed; stays 0 when the update throws.
        int result = 0;
        try {
            result = database.update(fullTableName, cv, "_id='" + id + "'", null);
        } catch (Exception e) {
            AppUtils.logError("Exception: "+e);
        }
        return result;
    }

    public int deleteRow(String fullTableName, long id) {
        AppUtils.logDebug("fullTableName: "+fullTableName+", rowId: "+id);
        // Unlike insert and update, exceptions from delete are not caught here and reach the
        // caller.
        return database.delete(fullTableName, "_id='" + id + "'", null);
    }

    /**
     * selection is appended raw after the table name, so it carries its own keywords, e.g. "WHERE
     * _id=3"; the cursor comes back on its first row and the caller closes it.
     */
    public Cursor queryFirst(String fullTableName, String selection) {
        Cursor cursor = database.rawQuery("SELECT * FROM " + fullTableName + " " + selection, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Same query as queryFirst, but the cursor is left before its first row.
     */
    public Cursor query(String fullTableName, String selection) {
        return database.rawQuery("SELECT * FROM " + fullTableName + " " + selection, null);
    }

}
