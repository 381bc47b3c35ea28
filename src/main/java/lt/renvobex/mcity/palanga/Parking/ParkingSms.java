/*
 * Holds one row of the sms table and finds the rows that still count as active parking. findSms
 * builds a WHERE clause from optional plate, city and zone filters and from the
 * fixed-or-open-ended choice. It reads the rows through the application's database in delivery
 * order and turns each into a ParkingSms. Day tickets delivered on an earlier calendar day are
 * dropped.
 */
package lt.renvobex.mcity.palanga.Parking;

import android.database.Cursor;
import android.database.DatabaseUtils;

import syrelix.Parking.MyApplication;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class ParkingSms {

	public int rowId;
	public String platesNumber;
	public String citySymbols;
	public String zoneSymbol;
	public String text;
	public int durationInMinutes;
	public long insertedMillis;
	public long sentMillis;
	public long deliveredMillis;
	public long stoppedMillis;
	
	public ParkingSms(Cursor smsCursor)
	{
		// A null cursor leaves every field at 0 or null. Otherwise the current row is read, so the
		// cursor must already be on a row.
		if (smsCursor != null)
		{
			rowId = smsCursor.getInt(smsCursor.getColumnIndex("_id"));
			this.platesNumber = smsCursor.getString(smsCursor.getColumnIndex("plates_number"));
			this.citySymbols = smsCursor.getString(smsCursor.getColumnIndex("city_symbols"));
			this.zoneSymbol = smsCursor.getString(smsCursor.getColumnIndex("zone_symbol"));
			this.text = smsCursor.getString(smsCursor.getColumnIndex("text"));
			this.durationInMinutes = smsCursor.getInt(smsCursor.getColumnIndex("duration_in_minutes"));
			this.insertedMillis = smsCursor.getLong(smsCursor.getColumnIndex("inserted_millis"));
			this.sentMillis = smsCursor.getLong(smsCursor.getColumnIndex("sent_millis"));
			this.deliveredMillis = smsCursor.getLong(smsCursor.getColumnIndex("delivered_millis"));
			this.stoppedMillis = smsCursor.getLong(smsCursor.getColumnIndex("stopped_millis"));
		}
	}
	public static ArrayList<ParkingSms> findSms(String platesNumber, String citySymbols, String zoneSymbol, boolean fixedParking)
	{
		ArrayList<ParkingSms> smsArrayList = new ArrayList<ParkingSms>();
		long nowMillis = new DateTime().getMillis();
		

		String withPlates = "";
		// The plate, city and zone filter applies only when all three are non-null, and each value
		// is added as a quoted SQL literal.
		if (platesNumber != null && citySymbols != null && zoneSymbol != null) withPlates = " AND plates_number=" + DatabaseUtils.sqlEscapeString(platesNumber) + " AND city_symbols=" + DatabaseUtils.sqlEscapeString(citySymbols) + " AND zone_symbol=" + DatabaseUtils.sqlEscapeString(zoneSymbol);
		// A fixed ticket is kept while its delivery time plus its duration lies in the future, or
		// while it is still undelivered. For example, 30 minutes delivered at T counts until T + 1
		// 800 000 ms. Open-ended parking needs duration 0 and no stop time.
		if (fixedParking)
			withPlates += " AND duration_in_minutes>0 AND (delivered_millis+(duration_in_minutes*60*1000)>" + nowMillis + " OR delivered_millis=0)";
		else
			withPlates += " AND duration_in_minutes=0 AND stopped_millis=0";
		// delivered_millis>=0 leaves out rows whose delivery was recorded as failed with -1.
		Cursor cursor = MyApplication.getInstance().getDatabase().query("sms", "WHERE delivered_millis>=0" + withPlates + " ORDER BY delivered_millis");
		// Dates are compared as yyyy.MM.dd strings in the default time zone.
		String todayDate = new DateTime(nowMillis).toString("yyyy.MM.dd");
		while (cursor.moveToNext())
		{
			ParkingSms sms = new ParkingSms(cursor);

			// An undelivered row keeps an empty date, so an undelivered day ticket never matches
			// today and is dropped.
			String smsDeliveredDate = "";
			if (sms.deliveredMillis > 0) smsDeliveredDate = new DateTime(sms.deliveredMillis).toString("yyyy.MM.dd");

			// day tickets count only on the day they were delivered
			if ((sms.durationInMinutes == 1440 && todayDate.equals(smsDeliveredDate)) || sms.durationInMinutes != 1440) smsArrayList.add(sms);
		}
	    
        cursor.close();
        
        return smsArrayList;
	}
}
