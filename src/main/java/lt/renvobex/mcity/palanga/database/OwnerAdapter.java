/*
 * Stores owners as id and name pairs in the shared user database file. prepare, run during
 * construction, copies the bundled database over a new file or else ensures the owners table
 * exists. insertOwner adds rows, findOwner scans them for one id, and deleteAll empties the table.
 */
package lt.renvobex.mcity.palanga.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import lt.renvobex.mcity.palanga.model.NamedItem;
import lt.renvobex.mcity.palanga.util.Logger;

public class OwnerAdapter extends DatabaseAdapter{

    public OwnerAdapter(Context context) {
        super(context);
    }

    @Override
    void prepare(SQLiteDatabase sqldb) {
        try {
            // Substring check on the joined table names; when the table is missing from a new
            // file, the whole shared file is replaced from the asset, else the table is created.
            if (!getTableNames().contains("owners") && isNewFile())
                DatabaseAdapter.copyDatabase(this.getContext(), this.getContext().getAssets().open("parkingasUserDatabase.sqlite"));
            else {
                String CREATE_DB = "create table if not exists owners (" +
                        "id VARCHAR primary key, " +
                        "name VARCHAR);";
                sqldb.execSQL(CREATE_DB);
            }
        }catch( IOException e){
            // Reading the asset failed, so the empty table is created instead and construction
            // still completes.
            org.acra.ACRA.getErrorReporter().handleException(e);
            e.printStackTrace();
            String CREATE_DB = "create table if not exists owners (" +
                    "id VARCHAR primary key, " +
                    "name VARCHAR);";
            sqldb.execSQL(CREATE_DB);

        }
    }

    public long insertOwner(String id, String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", id);
        initialValues.put("name", name);
        // Returns the new row id, or -1 when the insert fails. An id already present fails,
        // because id is the primary key.
        return database.insert("owners", null, initialValues);
    }

    public Cursor queryOwners() {
        String[] cols = {"id", "name"};
        return database.query("owners", cols, null, null, null, null, "id ASC" );
    }

    public NamedItem findOwner(String searchedID) {
        NamedItem owner = null;
        Cursor cursor = queryOwners();
        if (cursor.moveToFirst()) {
            do{
                // Linear scan comparing ids exactly, where the first match wins. Null is returned,
                // with an error logged, when nothing matches or the table is empty.
                if (cursor.getString(cursor.getColumnIndex("id")).equals(searchedID)){
                    owner = new NamedItem(cursor.getString(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("name")));
                    break;
                }
            }while (cursor.moveToNext());
        } else {
            Logger.error("Owners adapter", "getOwnerById() - cursor is empty!");
        }
        cursor.close();
        if (owner == null){
            Logger.error("Owners adapter", "getOwnerById() - zone was not found!");
        }
        return owner;
    }

    public void deleteAll() {
        database.delete("owners", null, null);
    }
}
