/*
 * Caches the list of payment types, each an id and a title, in the shared user database file.
 * prepare sets up the table during construction. savePayments replaces the whole list, and
 * getPayments reads it back as Choice objects ordered by id.
 */
package lt.renvobex.mcity.palanga.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;

import lt.renvobex.mcity.palanga.model.Choice;

public class PaymentTypeAdapter extends DatabaseAdapter {

    public PaymentTypeAdapter(Context context) {
        super(context);
    }

    @Override
    void prepare(SQLiteDatabase sqldb) {
        try {
            // The shared file is copied in only when the table is missing from a new file, which
            // holds no other tables yet; otherwise the table is created.
            if (!getTableNames().contains("payment_types") && isNewFile())
                DatabaseAdapter.copyDatabase(this.getContext(), this.getContext().getAssets().open("parkingasUserDatabase.sqlite"));
            else {
                String CREATE_DB = "create table if not exists payment_types (" +
                        "id TEXT primary key, " +
                        "title TEXT);";
                sqldb.execSQL(CREATE_DB);
            }
        }catch( IOException e){
            org.acra.ACRA.getErrorReporter().handleException(e);
            e.printStackTrace();

            String CREATE_DB = "create table if not exists payment_types (" +
                    "id TEXT primary key, " +
                    "title TEXT);";
            sqldb.execSQL(CREATE_DB);
        }
    }

    public boolean savePayments(ArrayList<Choice> payments) {
        // Clearing first makes the save a full replacement, and there is no transaction. If the
        // insert of item 3 fails, the table keeps only items 1 and 2 and false is returned. An
        // empty list clears the table and returns true.
        clearPayments();
        for (int i=0; i<payments.size(); i++) {
            if (insertPayment(payments.get(i)) == -1) return false;
        }
        return true;
    }

    private void clearPayments() {
        database.delete("payment_types", null, null);
    }

    private long insertPayment(Choice payment) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", payment.id);
        initialValues.put("title", payment.title);
        // insert returns -1 on failure, such as a repeated id against the primary key, and
        // savePayments treats that as its stop signal.
        return database.insert("payment_types", null, initialValues);
    }

    public ArrayList<Choice> getPayments() {
        Choice paymentItem;
        ArrayList<Choice> fileteredArray = new ArrayList<>();
        Cursor cursor = queryPayments();
        if (cursor.moveToFirst()){
            do{
                // Columns 0 and 1 are id and title, matching the order of the queried column
                // array.
                paymentItem = new Choice(cursor.getString(0), cursor.getString(1));
                fileteredArray.add(paymentItem);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return fileteredArray;
    }

    private Cursor queryPayments() {
        String[] cols = {"id", "title"};
        // Ids are TEXT, so ordering is by characters: "10" sorts before "2".
        return database.query("payment_types", cols, null, null, null, null, "id ASC" );
    }
}
