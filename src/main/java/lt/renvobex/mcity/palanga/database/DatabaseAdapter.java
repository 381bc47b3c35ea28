package lt.renvobex.mcity.palanga.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lt.renvobex.mcity.palanga.util.Logger;

/**
 * This abstract class implements database abstraction layer
 * used across all database adapters
 */
public abstract class DatabaseAdapter {

    private Context context;
    private DatabaseOpener opener;
    protected SQLiteDatabase database;

    /**
     * By default every subclass opens the shared parkingasUserDatabase.sqlite.
     */
    protected DatabaseAdapter(Context context) {
        this(context, "parkingasUserDatabase.sqlite", 5);
    }

    /**
     * databaseVersion is not used; DatabaseOpener always opens at version 5.
     */
    protected DatabaseAdapter(Context ctx, String databaseName, int databaseVersion) {
        context = ctx;
        opener = new DatabaseOpener(ctx, databaseName);

        // prepare runs inside this constructor, before the subclass constructor body, so subclass
        // fields are not yet set when it runs.
        open();//ensures database object is updated
        prepare(database);
        // The database is closed after prepare, so open must be called before any query method.
        close();//close the database
    }

    /**
     * Prepares the tables this adapter needs; called from the constructor
     * with the freshly opened database
     */
    abstract void prepare(SQLiteDatabase sqldb);

    /**
     * Lists the tables of the database
     *
     * @return names of all tables, each followed by ", "
     */
    protected String getTableNames() {
        // All openers and adapters share AppData.syncLock, so opens, closes and migrations do not
        // overlap.
        synchronized (lt.renvobex.mcity.palanga.config.AppData.syncLock) {
            String result = "";

            // Reassigns database, so this works even after close() has been called.
            open();

            Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

            // On an empty result moveToFirst leaves the cursor after the last row and the loop
            // does not run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result += cursor.getString(cursor.getColumnIndex("name")) + ", ";
                cursor.moveToNext();
            }
            cursor.close();
            return result;
        }
    }

    /**
     * True while the file holds no table but the opener's metadata, so copying the asset over it
     * loses nothing
     */
    protected boolean isNewFile() {
        return getTableNames().replace("android_metadata, ", "").equals("metadata, ");
    }

    public void open() {
        synchronized (lt.renvobex.mcity.palanga.config.AppData.syncLock) {
            database = opener.getDatabase(context);
        }
    }

    public void close() {
        synchronized (lt.renvobex.mcity.palanga.config.AppData.syncLock) {
            database.close();
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Copies the database from the local assets-folder to the database file in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    public static void copyDatabase(Context context, InputStream assets) throws IOException {
        // Always targets parkingasUserDatabase.sqlite and overwrites the whole file, including
        // tables made by other adapters.
        File databaseFile = context.getDatabasePath("parkingasUserDatabase.sqlite");
        String outfilename = databaseFile.getAbsolutePath();
        // Open your local db asset as the input stream
        InputStream myinput = assets;

        Logger.info("CoordinatesAdapter", "Copying database...");
        Logger.info("CoordinatesAdapter", "Database Path: " + outfilename);

        // Open the empty db as the output stream
        OutputStream myoutput = new FileOutputStream(databaseFile);

        // Transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myinput.read(buffer)) > 0) {
            myoutput.write(buffer, 0, length);
        }

        // Close the streams
        myoutput.flush();
        myoutput.close();
        myinput.close();
        Logger.info("CoordinatesAdapter", "Database has been copyied!");
    }

}
