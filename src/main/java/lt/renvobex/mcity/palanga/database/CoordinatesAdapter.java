/*
 * Reads parking zone outlines from a separate coordinates.sqlite file, whose rows hold points
 * keyed by object id. On construction, prepare copies the bundled coordinates asset over that file
 * whenever its COORDINATES table is missing, so the table is never created in code. getZoneIds
 * lists the distinct object ids. getZoneCoordinates turns the rows of one id into ZonePoint
 * objects, converting comma decimal separators and skipping rows that still fail to parse.
 */
package lt.renvobex.mcity.palanga.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import lt.renvobex.mcity.palanga.location2.ZonePoint;
import lt.renvobex.mcity.palanga.util.Logger;

public class CoordinatesAdapter extends DatabaseAdapter {

    public CoordinatesAdapter(Context context) {
        super(context, "coordinates.sqlite", 1);
    }

    /**
     * Streams the asset into the coordinates database path in 1024-byte chunks, overwriting any
     * existing file. A 2500-byte asset is written as 1024, 1024 and 452 bytes, and read returning
     * -1 at the end stops the loop. Both streams are closed here, including the one the caller
     * passed in.
     */
    public static void copyCoordinatesDatabase(Context context, InputStream assets) throws IOException {
        File databaseFile = context.getDatabasePath("coordinates.sqlite");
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

    @Override
    public void prepare(SQLiteDatabase sqldb) {
        try {
            // No new-file check is made here, unlike the shared-file adapters: a missing table
            // alone triggers the copy. A failed asset open leaves the table absent.
            if (!getTableNames().contains("COORDINATES")) {
                copyCoordinatesDatabase(this.getContext(), this.getContext().getAssets().open("coordinates.sqlite"));
            }
        }catch( IOException e){
            org.acra.ACRA.getErrorReporter().handleException(e);
            e.printStackTrace();
        }
    }

    /**
     * Retrieves zone idies from local database
     * @return - zones list
     */
    public ArrayList<Integer> getZoneIds() {
        ArrayList<Integer> zoneIdies = new ArrayList<Integer>();
        // DISTINCT gives one entry per object id, even though each id spans many point rows.
        Cursor cur = database.rawQuery("SELECT distinct OBJECTID FROM COORDINATES", null);
        if (cur.moveToFirst()){
            do{
                zoneIdies.add(cur.getInt(0));
            }while (cur.moveToNext());
        }
        cur.close();
        return zoneIdies;
    }

    /**
     * Reads zone coordinates from database
     * @param zoneId - zone identification number
     * @return - array of zone coordinates
     */
    public ArrayList<ZonePoint> getZoneCoordinates(int zoneId) {
        ArrayList<ZonePoint> zone = new ArrayList<ZonePoint>();

        // Selects every point of one object, highest ORDERVAL first, so the returned list follows
        // that order.
        Cursor cur = database.query("COORDINATES", new String[]{"ZONEID", "LONGITUDE", "LATITUDE"}, "OBJECTID='" + zoneId + "'",
                null, null, null, "ORDERVAL DESC");

        if (cur.moveToFirst()) {
            // ZONEID is read from the first row only and stamped on every point, so all returned
            // points share it.
            int polygonIndex = cur.getInt(cur.getColumnIndex("ZONEID"));

            while (cur.isAfterLast() == false){

                ZonePoint zoneObj = new ZonePoint();

                zoneObj.zoneId = polygonIndex;
                zoneObj.id = zoneId;

                // Decimal commas become dots so Double.parseDouble accepts them; "21,06" is read
                // as 21.06.
                String tmpX = cur.getString(cur.getColumnIndex("LONGITUDE")).replace(",", ".");
                String tmpy = cur.getString(cur.getColumnIndex("LATITUDE")).replace(",", ".");
                try {
                    zoneObj.latitude = Double.parseDouble(tmpX);
                    zoneObj.longitude = Double.parseDouble(tmpy);
                }catch (NumberFormatException e){
                    org.acra.ACRA.getErrorReporter().handleException(e);
                    e.printStackTrace();
                    // The cursor must advance before continue, or the loop would parse the same
                    // bad row forever. Such a row is left out of the result.
                    cur.moveToNext();
                    continue;
                }
                zone.add(zoneObj);
                cur.moveToNext();
            }
        }
        cur.close();
        return zone;
    }

}
