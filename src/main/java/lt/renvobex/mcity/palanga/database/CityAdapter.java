/*
 * Keeps a table of parking cities, each with an id, a name and a payment type, in the user
 * database file shared by the adapters that use the default constructor. During construction,
 * prepare either copies the bundled database over a new file or makes sure the table exists.
 * saveCity then writes rows by id, and findCity reads them back by name. findCity also consults
 * the last selected city and the default city held in AppData to decide whether to return the
 * matched row, the default city or null.
 */
package lt.renvobex.mcity.palanga.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.model.CityInfo;
import lt.renvobex.mcity.palanga.util.Logger;

public class CityAdapter extends DatabaseAdapter{

    public CityAdapter(Context context) {
        super(context);
    }


    @Override
    void prepare(SQLiteDatabase sqldb) {
        try {
            // The copy runs only when both checks hold, and it replaces the whole shared file with
            // the asset. getTableNames is a joined string, so contains is a substring test on the
            // names.
            if (!getTableNames().contains("parking_cities") && isNewFile())
                DatabaseAdapter.copyDatabase(this.getContext(), this.getContext().getAssets().open("parkingasUserDatabase.sqlite"));
            else {
                // Reached when the table is listed, and then "if not exists" changes nothing, or
                // when a file that holds other tables lacks it, and then it is created empty.
                String CREATE_DB = "create table if not exists parking_cities (" +
                        "city_id VARCHAR primary key, " +
                        "pay_type integer default 1, " +
                        "city_name VARCHAR); ";
                sqldb.execSQL(CREATE_DB);
            }
        }catch( IOException e){
            // Opening or copying the asset failed. The error is reported and the table is created
            // empty, so later queries still find it.
            org.acra.ACRA.getErrorReporter().handleException(e);
            e.printStackTrace();

            String CREATE_DB = "create table if not exists parking_cities (" +
                    "city_id VARCHAR primary key, " +
                    "pay_type integer default 1, " +
                    "city_name VARCHAR); ";
            sqldb.execSQL(CREATE_DB);

        }
    }

    /***
     * Saves city into database, updating it when it already exists
     * @param id city id
     * @param title city name
     */
    public void saveCity(String id, String title){
        ContentValues initialValues = new ContentValues();
        initialValues.put("city_id", id);
        initialValues.put("city_name", title);
        // update returns the number of rows changed, so 0 means the id is new and a row is
        // inserted. pay_type is never written here, so a new row gets the default 1 and an
        // existing row keeps its value.
        if (database.update("parking_cities", initialValues, "city_id=?", new String[]{id}) == 0) {
            database.insert("parking_cities", null, initialValues);
        }
    }

    public Cursor queryCities() {
        String[] cols = {"city_id", "city_name", "pay_type"};
        // Rows come back ordered by city_id as text, with the id, the name and the pay type. The
        // caller owns the cursor and must close it.
        return database.query("parking_cities", cols, null, null, null, null, "city_id ASC" );
    }


    public CityInfo findCity(String city) {
        int pay_type = 1;
        Cursor cursor = queryCities();
        CityInfo cityInfo = null;
        if (cursor.moveToFirst()) {
            do{
                // Names compare with equals, so matching is exact and case-sensitive. The scan
                // stops at the first match whether or not a CityInfo was built.
                if (cursor.getString(cursor.getColumnIndex("city_name")).equals(city)){
                    Logger.warning("debug", "Found city in db: "+city+" Last selected city: "+
                    AppData.lastSelectedCity);
                    // A match equal to AppData.lastSelectedCity builds nothing. With "A" as the
                    // last city, findCity("A") breaks out with cityInfo still null.
                    if (!city.equals(AppData.lastSelectedCity)) {
                        Logger.warning("debug", "Setting found city as last");
                        cityInfo = new CityInfo(cursor.getString(cursor.getColumnIndex("city_id")),
                                city, cursor.getInt(cursor.getColumnIndex("pay_type")));
                    }
                    break;
                }
            }while (cursor.moveToNext());
        }
        // The default city is used only when nothing was built and lastSelectedCity is empty. So a
        // match on the last selected city, or a miss while one is set, returns null.
        if ((cityInfo == null) && (AppData.lastSelectedCity.equals("")))
            cityInfo = new CityInfo(AppData.defaultCityID, AppData.defaultCity, pay_type);
        cursor.close();
        return cityInfo;
    }

}
