/*
 * Keeps parking transactions in the "transactions" table, one row per transaction id holding
 * times, plate, zone, cost, coordinates, type, owner and status flags, all in VARCHAR columns
 * except payment_status. saveTransaction writes a transaction as active, while stopTransaction and
 * expireTransactions move rows to the inactive state. expireTransactions also keeps only the
 * newest finished row, flagged is_last, which getLastTransaction reads back. findById, findByPlate
 * and the active-transaction methods scan the whole start_time-ordered cursor from
 * queryTransactions and filter in Java rather than in SQL. Coordinates are written when a row is
 * first inserted and afterwards only through updateCoordinates.
 */
package lt.renvobex.mcity.palanga.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import lt.renvobex.mcity.palanga.model.GeoPoint;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.util.Logger;

public class TransactionAdapter2 extends DatabaseAdapter {
    public TransactionAdapter2(Context context) {
        super(context);
    }

    @Override
    void prepare(SQLiteDatabase sqldb) {
        try {
            // Copies the bundled database when the table is missing from a new file, otherwise
            // makes sure the table exists.
            if (!getTableNames().contains("transactions") && isNewFile()) {
                copyDatabase(getContext(), getContext().getAssets().open("parkingasUserDatabase.sqlite"));
            } else {
                sqldb.execSQL("create table if not exists transactions (id VARCHAR primary key, lat " +
                        "VARCHAR, lon VARCHAR, parking_time VARCHAR, start_time VARCHAR, status " +
                        "VARCHAR, auto_number VARCHAR, next_pay VARCHAR, zoneId VARCHAR, " +
                        "sms VARCHAR, parking_cost VARCHAR, stop_time VARCHAR, active VARCHAR, is_last " +
                        "VARCHAR,transaction_type VARCHAR,owner_id VARCHAR,payment_status INTEGER);");
            }
        } catch (IOException e) {
            Logger.error("CoordinateAdapter", "Error copying database");
            org.acra.ACRA.getErrorReporter().handleException(e);
            e.printStackTrace();
            // If opening or copying the asset throws, the error is logged and reported and the
            // empty table is created, so the adapter still has a table to work on.
            sqldb.execSQL("create table if not exists transactions (id VARCHAR primary key, lat " +
                    "VARCHAR, lon VARCHAR, parking_time VARCHAR, start_time VARCHAR, status " +
                    "VARCHAR, auto_number VARCHAR, next_pay VARCHAR, zoneId VARCHAR, " +
                    "sms VARCHAR, parking_cost VARCHAR, stop_time VARCHAR, active VARCHAR, is_last " +
                    "VARCHAR,transaction_type VARCHAR,owner_id VARCHAR,payment_status INTEGER);");
        }
    }

    public Cursor queryTransactions() {
        String cols[] = {"id", "lat", "lon", "parking_time", "start_time", "status", "next_pay",
                "auto_number", "zoneId", "sms", "parking_cost", "stop_time", "active", "is_last",
                "transaction_type", "owner_id", "payment_status"};
        // Under the TEXT affinity of the VARCHAR columns, start_time is sorted as stored text;
        // this order decides which row the find methods return and the order of the active lists.
        return database.query("transactions", cols,
                null, null, null, null, "start_time ASC");
    }

    public void removeSmsTransactions(ArrayList<String> owners) {
        // For each owner id, only that owner's rows of type 'sms' are deleted; an empty list
        // deletes nothing.
        for (String owner : owners) {
            database.delete("transactions", "owner_id=? AND transaction_type ='sms'",
                    new String[]{String.valueOf(owner)});

        }
    }

    public void removeTransaction(String id) {
        database.delete("transactions", "id=?", new String[]{String.valueOf(id)});
    }

    public ArrayList<Transaction> getActiveTransactions(boolean log) {
        ArrayList<Transaction> result = new ArrayList<>();
        Cursor c = queryTransactions();
        if (c.moveToFirst()) {
            do {
                // A row qualifies when active is 1 and is_last is 0; getInt reads the stored text
                // such as "1" as a number. Rows that Transaction.isTutorial reports as tutorial
                // are dropped, and the log flag is passed on to each Transaction.
                if (c.getInt(c.getColumnIndex("active")) == 1 && c.getInt(c.getColumnIndex("is_last")) == 0) {
                    Transaction t = new Transaction(c.getLong(c.getColumnIndex("parking_time")),
                            c.getLong(c.getColumnIndex("start_time")),
                            c.getInt(c.getColumnIndex("status")),
                            c.getLong(c.getColumnIndex("next_pay")),
                            c.getString(c.getColumnIndex("auto_number")),
                            c.getString(c.getColumnIndex("zoneId")),
                            c.getInt(c.getColumnIndex("sms")),
                            c.getLong(c.getColumnIndex("stop_time")),
                            c.getDouble(c.getColumnIndex("parking_cost")),
                            c.getString(c.getColumnIndex("id")),
                            c.getInt(c.getColumnIndex("payment_status")),
                            c.getString(c.getColumnIndex("transaction_type")),
                            c.getString(c.getColumnIndex("owner_id")),
                            log);
                    if (!t.isTutorial()) {
                        result.add(t);
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }
    public ArrayList<Transaction> getActiveSmartTransactions(boolean log) {
        ArrayList<Transaction> result = new ArrayList<>();
        Cursor c = queryTransactions();
        if (c.moveToFirst()) {
            do {
                // The filter is the same as in getActiveTransactions plus a transaction_type of
                // exactly "smart"; the result keeps start_time order.
                if (c.getInt(c.getColumnIndex("active")) == 1 && c.getInt(c.getColumnIndex("is_last")) == 0 && c.getString(c.getColumnIndex("transaction_type")).equals("smart")) {
                    Transaction t = new Transaction(c.getLong(c.getColumnIndex("parking_time")),
                            c.getLong(c.getColumnIndex("start_time")),
                            c.getInt(c.getColumnIndex("status")),
                            c.getLong(c.getColumnIndex("next_pay")),
                            c.getString(c.getColumnIndex("auto_number")),
                            c.getString(c.getColumnIndex("zoneId")),
                            c.getInt(c.getColumnIndex("sms")),
                            c.getLong(c.getColumnIndex("stop_time")),
                            c.getDouble(c.getColumnIndex("parking_cost")),
                            c.getString(c.getColumnIndex("id")),
                            c.getInt(c.getColumnIndex("payment_status")),
                            c.getString(c.getColumnIndex("transaction_type")),
                            c.getString(c.getColumnIndex("owner_id")),
                            log);
                    if (!t.isTutorial()) {
                        result.add(t);
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }
    /**
     * Applies the getActiveSmartTransactions filter, logging plate, active and is_last for every
     * row scanned, and reports only whether any non-tutorial match exists.
     */
    public boolean hasActiveSmartTransactions(boolean log) {
        ArrayList<Transaction> result = new ArrayList<>();
        Cursor c = queryTransactions();
        if (c.moveToFirst()) {
            do {
                Logger.warning("debug","Transaction plate: " + c.getString(c.getColumnIndex("auto_number")) + "is active: " + c.getInt(c.getColumnIndex("active")) + " is key last: " + c.getInt(c.getColumnIndex("is_last")));
                if (c.getInt(c.getColumnIndex("active")) == 1 && c.getInt(c.getColumnIndex("is_last")) == 0 && c.getString(c.getColumnIndex("transaction_type")).equals("smart")) {
                    Transaction t = new Transaction(c.getLong(c.getColumnIndex("parking_time")),
                            c.getLong(c.getColumnIndex("start_time")),
                            c.getInt(c.getColumnIndex("status")),
                            c.getLong(c.getColumnIndex("next_pay")),
                            c.getString(c.getColumnIndex("auto_number")),
                            c.getString(c.getColumnIndex("zoneId")),
                            c.getInt(c.getColumnIndex("sms")),
                            c.getLong(c.getColumnIndex("stop_time")),
                            c.getDouble(c.getColumnIndex("parking_cost")),
                            c.getString(c.getColumnIndex("id")),
                            c.getInt(c.getColumnIndex("payment_status")),
                            c.getString(c.getColumnIndex("transaction_type")),
                            c.getString(c.getColumnIndex("owner_id")),
                            log);
                     if (!t.isTutorial()) {
                        result.add(t);
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        return !result.isEmpty();
    }

    public Transaction findByPlate(String plateNumber) {
        Cursor c = queryTransactions();
        Transaction result = null;
        if (c.moveToFirst()) {
            do {
                // Every row is checked and a later match overwrites an earlier one, so with
                // several rows for one plate the one latest in start_time order is returned; null
                // when none match.
                if (c.getString(c.getColumnIndex("auto_number")).equals(plateNumber)) {
                    result = new Transaction(c.getLong(c.getColumnIndex("parking_time")),
                            c.getLong(c.getColumnIndex("start_time")),
                            c.getInt(c.getColumnIndex("status")),
                            c.getLong(c.getColumnIndex("next_pay")),
                            c.getString(c.getColumnIndex("auto_number")),
                            c.getString(c.getColumnIndex("zoneId")),
                            c.getInt(c.getColumnIndex("sms")),
                            c.getLong(c.getColumnIndex("stop_time")),
                            c.getDouble(c.getColumnIndex("parking_cost")),
                            c.getString(c.getColumnIndex("id")),
                            c.getInt(c.getColumnIndex("payment_status")),
                            c.getString(c.getColumnIndex("transaction_type")),
                            c.getString(c.getColumnIndex("owner_id")),
                            false);
                }
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    public Transaction findById(String transactionID) {
        Cursor c = queryTransactions();
        Transaction result = null;
        if (c.moveToFirst()) {
            do {
                // As in findByPlate, the loop runs to the end; the result stays null when no row's
                // id equals transactionID.
                if (c.getString(c.getColumnIndex("id")).equals(transactionID)) {
                    result = new Transaction(c.getLong(c.getColumnIndex("parking_time")),
                            c.getLong(c.getColumnIndex("start_time")),
                            c.getInt(c.getColumnIndex("status")),
                            c.getLong(c.getColumnIndex("next_pay")),
                            c.getString(c.getColumnIndex("auto_number")),
                            c.getString(c.getColumnIndex("zoneId")),
                            c.getInt(c.getColumnIndex("sms")),
                            c.getLong(c.getColumnIndex("stop_time")),
                            c.getDouble(c.getColumnIndex("parking_cost")),
                            c.getString(c.getColumnIndex("id")),
                            c.getInt(c.getColumnIndex("payment_status")),
                            c.getString(c.getColumnIndex("transaction_type")),
                            c.getString(c.getColumnIndex("owner_id")),
                            false);
                }
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    public void stopTransaction(Transaction transaction, long timeStamp) {
        ContentValues args = new ContentValues();
        // Status 3 and active "0" mark the row stopped, and stop_time gets timeStamp unchanged.
        // Since the row is now inactive, a later expireTransactions either flags it as last or
        // deletes it.
        args.put("active", String.valueOf(0));
        args.put("stop_time", String.valueOf(timeStamp));
        args.put("status", String.valueOf(3));
        database.update("transactions", args, "id=?", new String[]{String.valueOf(transaction.id)});
        Logger.warning("TransactionAdapter", "Transaction was set as stopped: " + transaction.id);
    }

    // Deactivates expired transactions, marks the latest finished one as last and deletes the other finished ones
    public void expireTransactions(long timeStamp) {
        ContentValues args = new ContentValues();
        args.put("is_last", String.valueOf(0));
        // Step 1: every row loses the is_last flag, so after step 3 only the rows chosen there
        // carry it; the returned count is every row in the table.
        int i = database.update("transactions", args, null, null);
        Logger.warning("TransactionAdapter", i + " transactions found in database");
        args.clear();
        args.put("active", String.valueOf(0));
        // Step 2: rows whose stop_time is below timeStamp/1000 and not 0 become inactive. With
        // timeStamp 90000 the bound is '90', and a stored stop_time of '50' passes because the
        // quoted value is compared as text.
        i = database.update("transactions", args, "stop_time<'" + timeStamp / 1000 + "' AND " +
                "stop_time<> 0", null);
        Logger.warning("TransactionAdapter", i + " expired transactions was found");
        args.clear();
        args.put("is_last", String.valueOf(1));
        // Step 3: the finished row with the greatest stop_time becomes the last one; rows that tie
        // on that value are all marked, which getLastTransaction then handles.
        database.update("transactions", args, "stop_time=(SELECT MAX(stop_time) FROM transactions" +
                " WHERE active='0')", null);
        args.clear();

        // Step 4: every inactive row left unflagged by step 3 is deleted, so only the newest
        // finished row or rows remain, while active rows are untouched. With no inactive rows the
        // subquery gives NULL, nothing is flagged and nothing is deleted.
        i = database.delete("transactions", "active='0' AND is_last='0'", null);
        Logger.warning("TransactionAdapter", i + " transactions were deleted");
    }

    public Transaction getLastTransaction() {
        Transaction result = null;
        String cols[] = {"id", "lat", "lon", "parking_time", "start_time", "status",
                "auto_number", "zoneId", "sms", "parking_cost", "stop_time", "payment_status",
                "transaction_type", "owner_id"};
        // Only rows flagged by expireTransactions match. lat and lon are selected but not read,
        // and next_pay is passed to Transaction as 0.
        Cursor c = database.query("transactions", cols, "is_last='1'",
                null, null, null, null);
        if (c.moveToFirst()) {
            if (c.getCount() == 1) {
                result = new Transaction(c.getLong(c.getColumnIndex("parking_time")),
                        c.getLong(c.getColumnIndex("start_time")),
                        c.getInt(c.getColumnIndex("status")),
                        0,
                        c.getString(c.getColumnIndex("auto_number")),
                        c.getString(c.getColumnIndex("zoneId")),
                        c.getInt(c.getColumnIndex("sms")),
                        c.getLong(c.getColumnIndex("stop_time")),
                        c.getDouble(c.getColumnIndex("parking_cost")),
                        c.getString(c.getColumnIndex("id")),
                        c.getInt(c.getColumnIndex("payment_status")),
                        c.getString(c.getColumnIndex("transaction_type")),
                        c.getString(c.getColumnIndex("owner_id")),
                        false);
            } else if (c.getCount() > 1) {
                Logger.error("TransactionAdapter", "Error: Found more than one LAST finished transacion!");
                // The query has no ORDER BY, so with several flagged rows the one taken is
                // whichever the cursor returns last.
                if (c.moveToLast()) {
                    result = new Transaction(c.getLong(c.getColumnIndex("parking_time")),
                            c.getLong(c.getColumnIndex("start_time")),
                            c.getInt(c.getColumnIndex("status")),
                            0,
                            c.getString(c.getColumnIndex("auto_number")),
                            c.getString(c.getColumnIndex("zoneId")),
                            c.getInt(c.getColumnIndex("sms")),
                            c.getLong(c.getColumnIndex("stop_time")),
                            c.getDouble(c.getColumnIndex("parking_cost")),
                            c.getString(c.getColumnIndex("id")),
                            c.getInt(c.getColumnIndex("payment_status")),
                            c.getString(c.getColumnIndex("transaction_type")),
                            c.getString(c.getColumnIndex("owner_id")),
                            false);
                }
            }
        } else Logger.verbose("TransactionAdapter", "getLastTransaction() - cursor is empty!");
        c.close();
        return result;
    }

    private void upsertTransaction(String id,
                                   ContentValues values) {
        // Updates by id first, and inserts the values only when no row was changed.
        if (database.update("transactions", values, "id=?", new String[]{String.valueOf(id)}) == 0) {
            database.insert("transactions", null, values);
        } else
            Logger.warning("TransactionAdapter", "Transaction updated: " + id);
    }

    public void saveTransaction(Transaction transaction) {
        // Any earlier sms transaction for the plate is deleted first.
        removeSmsByPlate(transaction.plateNumber);
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", transaction.id);
        initialValues.put("parking_time", transaction.parkingDuration);
        initialValues.put("start_time", transaction.startTimeSeconds);
        initialValues.put("next_pay", transaction.nextPayTime);
        initialValues.put("status", transaction.status);
        initialValues.put("auto_number", transaction.plateNumber);
        initialValues.put("zoneId", transaction.zoneId);
        initialValues.put("sms", transaction.smsReminder);
        initialValues.put("parking_cost", transaction.parkingCost);
        // autoStopTime goes into stop_time, so a saved transaction with a nonzero value becomes
        // inactive in expireTransactions once it falls below the bound, without any
        // stopTransaction call; for example stop_time 50 against timeStamp 90000.
        initialValues.put("stop_time", transaction.autoStopTime);
        // Every save writes active 1 and is_last 0, so saving a stopped transaction again makes it
        // active again.
        initialValues.put("active", 1);
        initialValues.put("is_last", 0);
        initialValues.put("transaction_type", transaction.transactionType);
        initialValues.put("owner_id", transaction.ownerId);
        // A new id is inserted with coordinates from getCoords. An existing id goes through
        // upsertTransaction with values that lack lat and lon, so the stored coordinates survive.
        // Because removeSmsByPlate already ran, an existing sms row for this plate is gone here
        // and is inserted again with fresh coordinates.
        if (isUnique(transaction.id, transaction.plateNumber)) {
            initialValues.put("lon", transaction.getCoords().longitude);
            initialValues.put("lat", transaction.getCoords().latitude);
            database.insert("transactions", null, initialValues);
        } else
            upsertTransaction(transaction.id, initialValues);
    }

    public void updateCoordinates(String id, GeoPoint coordinates) {
        ContentValues args = new ContentValues();
        // The coordinates are stored as text and read back with getDouble in getCoordinates.
        args.put("lon", String.valueOf(coordinates.longitude));
        args.put("lat", String.valueOf(coordinates.latitude));
        database.update("transactions", args, "id=?", new String[]{String.valueOf(id)});
        Logger.warning("TransactionAdapter", "Coordinates added: " + coordinates.latitude + " "
                + coordinates.longitude);
    }

    public GeoPoint getCoordinates(String id) {
        Cursor c = database.query("transactions", new String[]{"lat", "lon"},
                "id=?", new String[]{String.valueOf(id)}, null, null, null);
        GeoPoint result = new GeoPoint();
        // Unless exactly one row matches, an error is logged and the GeoPoint is returned as
        // constructed, with no values from the table.
        if (c.moveToFirst()) {
            if (c.getCount() > 1)
                Logger.error("TrasactionAdapter", "Error: " + c.getCount() + " transactions with" +
                        " the same ID was found!");
            else {
                result.longitude = c.getDouble(c.getColumnIndex("lon"));
                result.latitude = c.getDouble(c.getColumnIndex("lat"));
            }
        } else Logger.error("TrasactionAdapter", "Error: cursor is empty!");
        c.close();
        return result;
    }

    /**
     * True only when the id does not appear in any row yet; rows of the same plate do not count.
     */
    public boolean isUnique(String id, String platenum) {
        Cursor c = database.query("transactions", new String[]{"id"},
                "id=?", new String[]{String.valueOf(id)},
                null, null, null);
        boolean result;
        if (!c.moveToFirst()) {
            result = true;
        } else {
            result = false;
        }
        c.close();
        return result;
    }

    private void removeSmsByPlate(String plateNum) {
        // Deletes every sms row for the plate whatever its owner or active state; the count is
        // only logged.
        int i = database.delete("transactions", "auto_number=? AND transaction_type='sms'",
                new String[]{String.valueOf(plateNum)});
        Log.i("TransactionAdapter", i + " transactions were deleted");
    }
}
