/*
 * Stores the user's vehicle plate numbers in the "numbers" table, each with an active flag, an
 * auto-payment flag and a last-use time read from the service timer. prepare sets up the table,
 * and the query, insert and update methods then work on the inherited database handle. The writers
 * that touch a plate also refresh last_use_time, so getRecentNumbers and getPlatesString list the
 * most recently touched plates first. removeNumber is the one method that opens and closes the
 * handle itself, inside the AppData.syncLock lock.
 */
package lt.renvobex.mcity.palanga.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.service.ServiceController;

public class NumberAdapter extends DatabaseAdapter {
    public NumberAdapter(Context context) {
        super(context);
    }

    @Override
    void prepare(SQLiteDatabase sqldb) {
        try {
            // Same pattern as the other adapters: copy the bundled database if the table is
            // missing from a new file, else make sure the table exists.
            if (!getTableNames().contains("numbers") && isNewFile()) {
                copyDatabase(getContext(), getContext().getAssets().open("parkingasUserDatabase.sqlite"));
            } else {
                sqldb.execSQL("create table if not exists numbers (id integer primary key autoincrement, " +
                        "plate_number VARCHAR, active integer default 0, auto_payment integer default 0, last_use_time long);");
            }
        } catch (IOException e) {
            // If opening or copying the asset throws, the error is reported and the empty table is
            // created instead, so the adapter still has a table to work on.
            org.acra.ACRA.getErrorReporter().handleException(e);
            e.printStackTrace();
            sqldb.execSQL("create table if not exists numbers (id integer primary key autoincrement, " +
                    "plate_number VARCHAR, active integer default 0, auto_payment integer default 0, last_use_time long);");
        }
    }

    public long insertNumber(String plate_number, int active) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("plate_number", plate_number);
        initialValues.put("active", active);
        // The timer value is put as text, but the column's declared type "long" gives it numeric
        // affinity in SQLite, so a string such as "120" is stored as the number 120 and the DESC
        // order in getRecentNumbers sorts numerically.
        initialValues.put("last_use_time", String.valueOf(ServiceController.getService(getContext())
                .getTimerValue()));
        // Returns the new row id, or -1 when the insert fails; nothing here stops a second row
        // with the same plate_number.
        return database.insert("numbers", null, initialValues);
    }

    public Cursor getRecentNumbers() {
        return database.query("numbers", new String[]{"plate_number", "active", "auto_payment"},
                null, null, null, null, "last_use_time DESC");
    }

    public Cursor getNumbers() {
        return database.query("numbers", new String[]{"plate_number", "active", "auto_payment"},
                null, null, null, null, "plate_number ASC");
    }


    public void removeNumber(String number) {
        // Unlike the other methods, this one opens and closes the handle itself under the shared
        // lock; every row holding the given plate is deleted.
        synchronized (AppData.syncLock) {
            open();
            database.delete("numbers", "plate_number=?", new String[]{String.valueOf(number)});
            close();
        }
    }

    public void updateActive(String number, int active) {
        ContentValues args = new ContentValues();
        args.put("active", active);
        args.put("last_use_time", String.valueOf(ServiceController.getService(getContext())
                .getTimerValue()));
        // Only existing rows change: for a plate that is not stored, zero rows are updated and
        // nothing is inserted.
        database.update("numbers", args, "plate_number=?", new String[]{String.valueOf(number)});
    }

    public void setAutoPayment(String number, int autoPayment) {
        ContentValues args = new ContentValues();
        args.put("auto_payment", autoPayment);
        args.put("last_use_time", String.valueOf(ServiceController.getService(getContext())
                .getTimerValue()));
        // When no row has this plate, a new one is inserted with the same values plus the plate,
        // so active falls back to its default 0; for example setAutoPayment("ABC123", 1) on an
        // empty table adds one row with auto_payment 1 and active 0.
        if (database.update("numbers", args, "plate_number=?", new String[]{String.valueOf(number)}) == 0) {
            args.put("plate_number", number);
            database.insert("numbers", null, args);
        }
    }

    public boolean isPlateAvailable(String number) {
        Cursor c = database.query("numbers", new String[]{"plate_number"},
                "plate_number=?", new String[]{String.valueOf(number)}, null, null, null);
        boolean result;
        // True means no row holds this plate yet.
        if (!c.moveToFirst()) {
            result = true;
        } else {
            result = false;
        }
        c.close();
        return result;
    }

    public String getPlatesString() {
        Cursor c = getRecentNumbers();
        String platesStr = "";
        if (c.moveToFirst()) {
            do {
                // Each plate is followed by a semicolon, so plates A then B used in that order
                // give "B;A;" with a trailing separator, and an empty table gives "".
                platesStr += c.getString(c.getColumnIndex("plate_number")) + ";";
            } while (c.moveToNext());
        }
        c.close();
        return platesStr;
    }
}
