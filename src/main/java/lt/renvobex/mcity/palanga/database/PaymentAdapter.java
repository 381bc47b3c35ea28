/*
 * Caches payment options in the "payments" table, keyed by a text id with a title and a payment
 * type id. replaceBanks empties the table through clearBanks and refills it row by row. getBanks
 * reads the rows back through getBankCursor, sorted by title, and rebuilds PaymentOption objects
 * from them.
 */
package lt.renvobex.mcity.palanga.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;

import lt.renvobex.mcity.palanga.model.PaymentOption;

public class PaymentAdapter extends DatabaseAdapter {
    public PaymentAdapter(Context context) {
        super(context);
    }

    @Override
    void prepare(SQLiteDatabase sqldb) {
        try {
            // When the table is absent from a new file the bundled database asset is copied in;
            // otherwise the create statement makes sure the table exists.
            if (!getTableNames().contains("payments") && isNewFile()) {
                copyDatabase(getContext(), getContext().getAssets().open("parkingasUserDatabase.sqlite"));
            } else {
                sqldb.execSQL("create table if not exists payments (id TEXT primary key, title TEXT, " +
                        "paymentTypeId TEXT);");
            }
        } catch (IOException e) {
            // If opening or copying the asset throws, the error is reported and the empty table is
            // created so later queries still find it.
            org.acra.ACRA.getErrorReporter().handleException(e);
            e.printStackTrace();
            sqldb.execSQL("create table if not exists payments (id TEXT primary key, title TEXT, " +
                    "paymentTypeId TEXT);");
        }
    }

    /**
     * Clearing and inserting are separate statements with no enclosing transaction: at the first
     * insert that returns -1, for example an option whose id was already inserted, the method
     * returns false with the earlier options stored and the later ones missing. An empty list
     * leaves the table empty and returns true.
     */
    public boolean replaceBanks(ArrayList<PaymentOption> banks) {
        clearBanks();
        for (int i = 0; i < banks.size(); i++) {
            if (insertBank(banks.get(i)) == -1) {
                return false;
            }
        }
        return true;
    }

    private long insertBank(PaymentOption bank) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", bank.id);
        initialValues.put("title", bank.title);
        initialValues.put("paymentTypeId", bank.paymentTypeId);
        return database.insert("payments", null, initialValues);
    }

    public ArrayList<PaymentOption> getBanks() {
        ArrayList<PaymentOption> result = new ArrayList<>();
        Cursor c = getBankCursor();
        if (c.moveToFirst()) {
            do {
                // Positions 0, 1 and 2 follow the column order id, title, paymentTypeId fixed in
                // getBankCursor, so changing that array means changing these indices too.
                result.add(new PaymentOption(c.getString(0), c.getString(1),
                        c.getString(2)));
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    public Cursor getBankCursor() {
        String cols[] = {"id", "title", "paymentTypeId"};
        return database.query("payments", cols,
                null, null, null, null, "title ASC");
    }

    public void clearBanks() {
        // The null where clause deletes every row.
        database.delete("payments", null, null);
    }
}
