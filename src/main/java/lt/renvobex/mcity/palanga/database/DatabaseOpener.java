/*
 * Opens a named SQLite file through an SQLiteOpenHelper and keeps that file's schema version in a
 * one-row metadata table. A file created by the helper gets that table with version 5.
 * DatabaseMigrator reads and advances the value through getVersion and setVersion. Each public
 * method holds AppData.syncLock, so opening and reading or writing the version do not interleave
 * with other holders of that lock.
 */
package lt.renvobex.mcity.palanga.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import lt.renvobex.mcity.palanga.util.Logger;

/**
 * Class which opens database file
 */
public class DatabaseOpener {

    private String databaseName;
    private OpenHelper helper;

    private String metadataTable = "metadata";
    private String versionColumn = "version";

    /**
     * The version is stored as VARCHAR but read back with getInt, which converts it to a number.
     */
    private final String createSql =
            "create table if not exists "+metadataTable+" ("+versionColumn+" VARCHAR);";

    public DatabaseOpener(Context ctx, String dbName) {
        this.databaseName = dbName;
        // The helper's schema version is 5 here, whatever version an adapter passes to its own
        // constructor.
        helper = new OpenHelper(ctx, dbName, 5);
    }

    public SQLiteDatabase getDatabase(Context context) {
        synchronized (lt.renvobex.mcity.palanga.config.AppData.syncLock) {
            SQLiteDatabase db;
            try {
                db = helper.getWritableDatabase(); //open or create
            } catch (SQLiteException e){
                String dbName = helper.getDatabaseName();
                // When the helper cannot open the file, it is opened directly with
                // NO_LOCALIZED_COLLATORS. That opens it read-write but does not create it, so the
                // file must already exist.
                db = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).toString(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
            return db;
        }
    }

    public int getVersion(Context context) {
        synchronized (lt.renvobex.mcity.palanga.config.AppData.syncLock) {
            int version = -1;

            SQLiteDatabase db = helper.getWritableDatabase();

            Cursor cursor = db.query(metadataTable, new String[] {versionColumn},
                    null, null, null, null, null);
            if (cursor.moveToFirst()) {
                version = cursor.getInt(cursor.getColumnIndex(versionColumn));
            }
            cursor.close();
            // This closes the helper's cached database, so any earlier handle is closed too. The
            // next getWritableDatabase call reopens it.
            db.close();

            return version;
        }
    }

    public void setVersion(Context context, int version) {
        synchronized (lt.renvobex.mcity.palanga.config.AppData.syncLock) {
            SQLiteDatabase db = helper.getWritableDatabase();

            ContentValues initialValues = new ContentValues();
            initialValues.put(versionColumn, version);
            // With no where clause, every metadata row gets the version, and an empty table stays
            // empty. The connection is left open.
            db.update(metadataTable, initialValues,null, null);
        }
    }

    class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
            // The asset copy replaces the file under an open connection, so no WAL file may be
            // checkpointed into it on close.
            setWriteAheadLoggingEnabled(false);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createSql); //create metadata table

            ContentValues initialValues = new ContentValues();
            // A new file starts at version 5, the highest patch version, so migrate finds nothing
            // to apply to it.
            initialValues.put(versionColumn, 5);
            db.insert(metadataTable, null, initialValues);

            Logger.debug("DatabaseInitializer", "Database "+databaseName+" has been created");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
