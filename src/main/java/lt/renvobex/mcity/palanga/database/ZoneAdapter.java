/*
 * Stores parking zone records in a SQLite table named zones and rebuilds them as Zone objects.
 * prepare sets up the table, either by copying a bundled database file or by running a create
 * statement. insertZone writes one row and serializes its Description into a BLOB column with Java
 * object serialization. queryZones feeds the three readers, which walk every row in order_id
 * order, filter in Java and deserialize the BLOB back into a Description. The database field and
 * the copyDatabase, getTableNames and isNewFile helpers are inherited from DatabaseAdapter.
 */
package lt.renvobex.mcity.palanga.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import lt.renvobex.mcity.palanga.model.Description;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.util.Logger;

public class ZoneAdapter extends DatabaseAdapter {

	public ZoneAdapter(Context c) {
		super(c);
	}

	/**
	 * Both the else branch and the IOException handler run the same create statement, so a failed
	 * asset open or copy still leaves an empty table with the same schema. Because the statement
	 * uses "if not exists", running it again is harmless.
	 */
	@Override
	void prepare(SQLiteDatabase sqldb) {
		try {
			// On first run the table is absent and the bundled asset database is copied in whole;
			// otherwise the create statement makes sure the table exists.
			if (!getTableNames().contains("zones") && isNewFile()) {
				copyDatabase(getContext(), getContext().getAssets().open("parkingasUserDatabase.sqlite"));
			} else {
				// This column list has eighteen columns, and it must match the names used in
				// insertZone and queryZones. description is the only BLOB column, and order_id is
				// the only INTEGER column, which queryZones sorts on.
				sqldb.execSQL(
						"create table if not exists zones (id VARCHAR primary key, parent_id VARCHAR, zone_name VARCHAR, subname VARCHAR, price VARCHAR, startTime VARCHAR, endTime VARCHAR, workDays VARCHAR, payInterval VARCHAR, order_id INTEGER, color VARCHAR, description BLOB,city_id VARCHAR,street_type_id VARCHAR,short_number VARCHAR,start_sms_body VARCHAR,stop_sms_body VARCHAR,owner_id VARCHAR);");
			}

		} catch (IOException e) {
			// The error is reported through ACRA and then absorbed by falling back to the create
			// statement, so prepare never passes an IOException on to its caller.
			org.acra.ACRA.getErrorReporter().handleException(e);
			e.printStackTrace();
			sqldb.execSQL(
					"create table if not exists zones (id VARCHAR primary key, parent_id VARCHAR, zone_name VARCHAR, subname VARCHAR, price VARCHAR, startTime VARCHAR, endTime VARCHAR, workDays VARCHAR, payInterval VARCHAR, order_id INTEGER, color VARCHAR, description BLOB,city_id VARCHAR,street_type_id VARCHAR,short_number VARCHAR,start_sms_body VARCHAR,stop_sms_body VARCHAR,owner_id VARCHAR);");
		}

	}

	// Insert new zone
	public long insertZone(String id, String parent_id, String zone_name, String subname, String price, String startTime, String endTime, String workDays, String payInterval, String color, int order, Description description,
			String city_id, String street_type_id, String owner_id, String short_num, String start_sms_body, String end_sms_body) {
		// Returns the row id from SQLiteDatabase.insert, or -1 when the insert fails, for example
		// when id repeats an existing primary key. The parameters are not in column order:
		// short_num goes to short_number and end_sms_body goes to stop_sms_body.
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", id);
		initialValues.put("parent_id", parent_id);
		initialValues.put("zone_name", zone_name);
		initialValues.put("subname", subname);
		initialValues.put("price", price);
		initialValues.put("startTime", startTime);
		initialValues.put("endTime", endTime);
		initialValues.put("workDays", workDays);
		initialValues.put("payInterval", payInterval);
		initialValues.put("color", color);
		initialValues.put("order_id", order);
		
		initialValues.put("city_id", city_id);
		initialValues.put("street_type_id", street_type_id);
		initialValues.put("owner_id", owner_id);
		initialValues.put("short_number", short_num);
		initialValues.put("start_sms_body", start_sms_body);
		initialValues.put("stop_sms_body", end_sms_body);
		
		
		// A null description leaves the column unset, so it is stored as NULL and deserialize
		// later gives back null. If serialization throws, the row is still inserted without a
		// description.
		if (description != null) {
			try {
				initialValues.put("description", serialize(description));
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		return database.insert("zones", null, initialValues);
	}

	// QUERY
	public Cursor queryZones() {
		// There is no WHERE clause, so every reader scans the whole table sorted by order_id
		// ascending. The caller owns the returned cursor and must close it.
		String[] columns = new String[] { "id", "parent_id", "zone_name", "subname", "price", "startTime", "endTime", "workDays", "payInterval", "color", "order_id", "description", "city_id", "street_type_id", "owner_id", "short_number", "start_sms_body", "stop_sms_body" };
		return database.query("zones", columns, null, null, null, null, "order_id ASC");
	}

	/**
	 * Filters in Java instead of SQL: each row's city_id is compared with cityID, and only
	 * matching rows become Zone objects, in order_id order. An empty table or no match gives an
	 * empty list, not null.
	 */
	public ArrayList<Zone> getZonesForCity(String cityID) {
		ArrayList<Zone> array = new ArrayList<Zone>();
		Cursor c1 = queryZones();
		if (c1.moveToFirst()) {
			do {
				if(c1.getString(c1.getColumnIndex("city_id")).equals(cityID)){
				// A NULL or unreadable BLOB comes back as a null Description here instead of
				// throwing.
				Description description = (Description) deserialize(c1.getBlob(c1.getColumnIndex("description")));

				// order_id is read for sorting but is not passed to the Zone constructor. This
				// mapping is repeated in getAllZones and getZoneById, so all three must change
				// together when a column is added.
				array.add(new Zone(c1.getString(c1.getColumnIndex("id")), c1.getString(c1.getColumnIndex("parent_id")), c1.getString(c1.getColumnIndex("zone_name")), c1.getString(c1
						.getColumnIndex("subname")), c1.getString(c1.getColumnIndex("price")), c1.getString(c1.getColumnIndex("startTime")), c1.getString(c1.getColumnIndex("endTime")), c1
						.getString(c1.getColumnIndex("workDays")), c1.getString(c1.getColumnIndex("payInterval")), c1.getString(c1.getColumnIndex("color")), description, c1.getString(c1
						.getColumnIndex("city_id")), c1.getString(c1.getColumnIndex("street_type_id")), c1.getString(c1.getColumnIndex("owner_id")), c1.getString(c1.getColumnIndex("short_number")),
						c1.getString(c1.getColumnIndex("start_sms_body")), c1.getString(c1.getColumnIndex("stop_sms_body"))));
				}
			} while (c1.moveToNext());
		}
		// The cursor has to be closed here because queryZones hands it over to this method.
		c1.close();
		return array;
	}

	/**
	 * Uses the same row-to-Zone mapping as getZonesForCity but without the city filter, and
	 * returns an empty list for an empty table.
	 */
	public ArrayList<Zone> getAllZones() {
		ArrayList<Zone> array = new ArrayList<Zone>();
		Cursor c1 = queryZones();
		if (c1.moveToFirst()) {
			do {
				
				Description description = (Description) deserialize(c1.getBlob(c1.getColumnIndex("description")));

				array.add(new Zone(c1.getString(c1.getColumnIndex("id")), c1.getString(c1.getColumnIndex("parent_id")), c1.getString(c1.getColumnIndex("zone_name")), c1.getString(c1
						.getColumnIndex("subname")), c1.getString(c1.getColumnIndex("price")), c1.getString(c1.getColumnIndex("startTime")), c1.getString(c1.getColumnIndex("endTime")), c1
						.getString(c1.getColumnIndex("workDays")), c1.getString(c1.getColumnIndex("payInterval")), c1.getString(c1.getColumnIndex("color")), description, c1.getString(c1
						.getColumnIndex("city_id")), c1.getString(c1.getColumnIndex("street_type_id")), c1.getString(c1.getColumnIndex("owner_id")), c1.getString(c1.getColumnIndex("short_number")),
						c1.getString(c1.getColumnIndex("start_sms_body")), c1.getString(c1.getColumnIndex("stop_sms_body"))));
			} while (c1.moveToNext());

		}
		c1.close();
		return array;
	}

	/**
	 * Scans rows in order_id order and stops at the first row whose id equals the argument; since
	 * id is the primary key, at most one row can match. Returns null when nothing matches. An
	 * empty table logs both the empty-cursor error and the not-found error.
	 */
	public Zone getZoneById(String id) {
		Zone zone = null;
		Cursor c1 = queryZones();

		if (c1.moveToFirst()) {
			do {
				if (c1.getString(c1.getColumnIndex("id")).equals(id)) {
					Description description = (Description) deserialize(c1.getBlob(c1.getColumnIndex("description")));

					zone = new Zone(c1.getString(c1.getColumnIndex("id")), c1.getString(c1.getColumnIndex("parent_id")), c1.getString(c1.getColumnIndex("zone_name")), c1.getString(c1
							.getColumnIndex("subname")), c1.getString(c1.getColumnIndex("price")), c1.getString(c1.getColumnIndex("startTime")), c1.getString(c1.getColumnIndex("endTime")),
							c1.getString(c1.getColumnIndex("workDays")), c1.getString(c1.getColumnIndex("payInterval")), c1.getString(c1.getColumnIndex("color")), description, c1.getString(c1
									.getColumnIndex("city_id")), c1.getString(c1.getColumnIndex("street_type_id")), c1.getString(c1.getColumnIndex("owner_id")), c1.getString(c1
									.getColumnIndex("short_number")), c1.getString(c1.getColumnIndex("start_sms_body")), c1.getString(c1.getColumnIndex("stop_sms_body")));
					// break leaves the loop with the cursor still open; it is closed below on
					// every path.
					break;
				}
			} while (c1.moveToNext());
		} else {
			Logger.error("ZoneAdapter", "getZoneById() - cursor is empty!");
		}
		c1.close();
		if (zone == null) {
			Logger.error("ZoneAdapter", "getZoneById() - zone was not found!");
		}
		return zone;
	}

	/**
	 * Removes every row but keeps the table and its schema.
	 */
	public void deleteAll() {
		database.delete("zones", null, null);
	}

	/**
	 * Reverses serialize. A null input returns null, and a corrupted stream, IO error or unknown
	 * class is printed and also returns null, so callers get null instead of an exception. The
	 * finally block closes the stream whether readObject succeeded or not.
	 */
	private Object deserialize(byte[] bytes) {
		Object object = null;
		if (bytes != null) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
				object = ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {

				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return object;
	}

	/**
	 * Writes the object into memory with ObjectOutputStream. Closing oos before toByteArray
	 * flushes its buffered bytes; reading the array first could give a truncated stream.
	 */
	private byte[] serialize(Serializable object) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);

		oos.writeObject(object);
		oos.close();
		return baos.toByteArray();
	}

}
