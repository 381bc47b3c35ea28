/*
 * Keeps the parking history in the shared user database file, one row per transaction id. prepare
 * creates the parking_history table during construction unless a new file is replaced by the
 * bundled database. saveRecord writes a ListItem by updating the row with the same transaction id
 * or inserting a new one. When a smart record arrives, it first removes that plate's SMS rows with
 * status 1. getRecords reads every row back, newest first, and attaches a month and year label
 * formatted for the device's country.
 */
package lt.renvobex.mcity.palanga.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.model.ListItem;

public class TransactionAdapter extends DatabaseAdapter {

    public TransactionAdapter(Context context) {
        super(context);
    }

    @Override
    void prepare(SQLiteDatabase sqldb) {
        try {
            // When the table is missing from a new file, the shared database file is overwritten
            // from the asset; otherwise the table is created.
            if (!getTableNames().contains("parking_history") && isNewFile())
                DatabaseAdapter.copyDatabase(this.getContext(), this.getContext().getAssets().open("parkingasUserDatabase.sqlite"));
            else {
                String CREATE_DB = "create table if not exists parking_history ("
                        + "transaction_id VARCHAR primary key, "
                        + "zone_name VARCHAR, "
                        + "city_name VARCHAR, "
                        + "zone_color VARCHAR, "
                        + "plate_number VARCHAR, "
                        + "parking_start INTEGER, "
                        + "parking_stop INTEGER, "
                        + "parking_duration VARCHAR, "
                        + "parking_price VARCHAR, "
                        + "parking_type VARCHAR, "
                        + "parking_latitude VARCHAR, "
                        + "parking_longitude VARCHAR, "
                        + "parking_status VARCHAR"
                        + "); ";
                sqldb.execSQL(CREATE_DB);
            }
        }catch( IOException e){
            // On an asset failure the table is still created, so history can be stored and read
            // afterwards.
            org.acra.ACRA.getErrorReporter().handleException(e);
            e.printStackTrace();
            String CREATE_DB = "create table if not exists parking_history ("
                    + "transaction_id VARCHAR primary key, "
                    + "zone_name VARCHAR, "
                    + "city_name VARCHAR, "
                    + "zone_color VARCHAR, "
                    + "plate_number VARCHAR, "
                    + "parking_start INTEGER, "
                    + "parking_stop INTEGER, "
                    + "parking_duration VARCHAR, "
                    + "parking_price VARCHAR, "
                    + "parking_type VARCHAR, "
                    + "parking_latitude VARCHAR, "
                    + "parking_longitude VARCHAR, "
                    + "parking_status VARCHAR"
                    + "); ";
            sqldb.execSQL(CREATE_DB);
        }
    }

    public void saveRecord(ListItem parkHistory) {

        //For smart records delete this plate's sms records with status 1
        if (parkHistory.getType().equals("smart")) {
            // Only rows of this plate with type sms and status "1" are removed; other plates,
            // types and statuses stay. The delete runs before the write, so it never touches the
            // record being saved unless that row already existed as such.
            deleteSmsRecords(parkHistory.getPlateNumber());
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put("transaction_id", parkHistory.getTransactionId());
        initialValues.put("zone_name", parkHistory.getZoneName());
        initialValues.put("city_name", parkHistory.getCityName());
        initialValues.put("zone_color", parkHistory.getZoneColor());
        initialValues.put("plate_number", parkHistory.getPlateNumber());
        initialValues.put("parking_start", Long.valueOf(parkHistory.getStartTime()));
        initialValues.put("parking_duration", parkHistory.getDuration());
        initialValues.put("parking_price", parkHistory.getPrice());
        initialValues.put("parking_type", parkHistory.getType());
        // parking_stop, parking_latitude and parking_longitude are never written. An inserted row
        // leaves them null, and an updated row keeps what it had.
        initialValues.put("parking_status", parkHistory.getStatus());

        // An update on the transaction id decides the path. Zero affected rows means the id is new
        // and the row is inserted; otherwise the existing row is overwritten column by column.
        if (database.update("parking_history", initialValues, "transaction_id=?", new String[]{parkHistory.getTransactionId()}) == 0) {
            database.insert("parking_history", null, initialValues);
        }
    }

    private Cursor queryRecords() {
        String[] cols = {"transaction_id", "zone_name", "city_name", "zone_color",
                "plate_number", "parking_start", "parking_duration", "parking_price", "parking_type", "parking_status"};
        // Ordered by parking_start descending, so the newest parking comes first. The stop time
        // and the location columns are not read.
        return database.query("parking_history", cols, null, null, null, null, "parking_start DESC" );
    }


    public ArrayList<ListItem> getRecords() {
        ListItem historyElement;
        ArrayList<ListItem> filteredArray = new ArrayList<>();
        Cursor cursor = queryRecords();
        // Looked up once before the loop and reused for every row's label.
        String countryCode = TimePickerUtils.findLocaleCountry();
        if (cursor.moveToFirst()){
            do{
                // The start time is read with getInt, so it is taken as a 32-bit value. The
                // remaining columns are read as strings by name.
                historyElement = new ListItem(cursor.getString(cursor.getColumnIndex("transaction_id")),
                        cursor.getString(cursor.getColumnIndex("city_name")),
                        cursor.getString(cursor.getColumnIndex("zone_name")),
                        cursor.getString(cursor.getColumnIndex("zone_color")),
                        cursor.getString(cursor.getColumnIndex("plate_number")),
                        cursor.getInt(cursor.getColumnIndex("parking_start")),
                        cursor.getString(cursor.getColumnIndex("parking_duration")),
                        cursor.getString(cursor.getColumnIndex("parking_price")),
                        cursor.getString(cursor.getColumnIndex("parking_type")),
                        cursor.getString(cursor.getColumnIndex("parking_status"))
                );

                // The multiplication by 1000L runs in long arithmetic: a start of 1700000000
                // becomes 1700000000000 rather than wrapping as int arithmetic would.
                historyElement.setMonthYear(TimePickerUtils.formatMonthYear(historyElement.getStartTime()*1000L, countryCode));

                filteredArray.add(historyElement);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return filteredArray;
    }

    private void deleteSmsRecords(String plateNum) {
        // Status is compared with the text '1' and type with 'sms', while the plate is bound as an
        // argument. The number of removed rows is logged.
        int deletedRecords = database.delete("parking_history",
                "plate_number=? AND parking_status='1' AND parking_type='sms'", new String[]{plateNum});
        Log.i("TransactionAdapter", deletedRecords+" transactions were deleted");
    }
}
