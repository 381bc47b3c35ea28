/*
 * Tests of the user database file. They cover the copy from assets on a fresh install, the
 * migration of older files through DatabaseMigrator and Patches, and the addition of a missing
 * table. They also run round trips through ParkingData for zone points, plates, transactions and
 * parking history. names() reads the schema with raw SQLite. migrateOldFile builds a file by hand
 * whose metadata table holds an older schema number, runs the migrator, and returns the patch
 * numbers its listener reported.
 */
package lt.renvobex.mcity.palanga.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.renvobex.mcity.palanga.location2.ZonePoint;
import lt.renvobex.mcity.palanga.model.GeoPoint;
import lt.renvobex.mcity.palanga.model.ListItem;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.util.ParkingData;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/**
	 * File name under the app's databases directory; every helper here opens the database by this
	 * name.
	 */
	private static final String DB = "parkingasUserDatabase.sqlite";
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The table names of the file, then the column names of one table. */
	private String names(String table) {
		// Flag 0 is OPEN_READWRITE; the file must already exist.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(DB).getPath(), null, 0);
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' UNION ALL SELECT name FROM pragma_table_info('" + table + "')", null);
		StringBuilder names = new StringBuilder();
		while (c.moveToNext()) {
			names.append(c.getString(0)).append(' ');
		}
		c.close();
		db.close();
		return names.toString();
	}

	/**
	 * version is the number stored in metadata, and zoneColumns is appended after the zones id
	 * column. For example, "1" with ", zone_name VARCHAR" returns [2, 3, 4, 5].
	 */
	private List<Integer> migrateOldFile(String version, String zoneColumns) {
		// The databases directory may not exist yet when no database has been opened in this test.
		ctx.getDatabasePath(DB).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath(DB), null);
		db.execSQL("CREATE TABLE metadata (version VARCHAR)");
		db.execSQL("INSERT INTO metadata VALUES (?)", new Object[]{version});
		db.execSQL("CREATE TABLE zones (id VARCHAR primary key" + zoneColumns + ")");
		// The SQLite user version is 5 in both migration tests, yet the failed test still reads 2
		// from getVersion, so that number comes from metadata and not from user_version.
		db.setVersion(5);
		db.close();
		final List<Integer> applied = new ArrayList<>();
		DatabaseMigrator migrator = new DatabaseMigrator(ctx, DB, Patches.getPatches());
		// The listener collects each patch number as it is reported, in order.
		migrator.setListener(applied::add);
		migrator.migrate(5);
		return applied;
	}

	@Test
	public void freshInstallCopiesTheAssetDatabase() {
		// The first ParkingData call opens the database, which on a fresh install is the asset
		// copy; that copy holds no cities.
		assertEquals(0, ParkingData.getAllCities(ctx).size());
		// Only the table names matter here; the numbers columns that follow them in the string do
		// no harm.
		String names = names("numbers");
		for (String t : new String[]{"metadata", "parking_cities", "zones", "owners", "numbers", "payments",
				"payment_types", "parking_history", "transactions", "last_use_time"}) {
			assertTrue(t, names.contains(t));
		}
		assertEquals(5, new DatabaseOpener(ctx, DB).getVersion(ctx));
	}

	@Test
	public void oldDatabaseGetsEveryDuePatch() {
		// Starting from "1", patches 2 to 5 each run once, in ascending order.
		assertEquals(Arrays.asList(2, 3, 4, 5), migrateOldFile("1", ", zone_name VARCHAR"));
		// The patches add parent_id, subname and order_id to zones, right after the existing
		// zone_name column.
		assertTrue(names("zones").contains("parent_id subname order_id"));
		assertEquals(5, new DatabaseOpener(ctx, DB).getVersion(ctx));
	}

	@Test
	public void failedPatchIsNotCountedAsApplied() {
		// A zones table that already has subname makes the migration stop without reporting any
		// patch. The stored version stays 2 and order_id is never added, so no later patch runs
		// after the failure.
		assertEquals(Arrays.asList(), migrateOldFile("2", ", subname VARCHAR"));
		assertEquals(2, new DatabaseOpener(ctx, DB).getVersion(ctx));
		assertFalse(names("zones").contains("order_id"));
	}

	@Test
	public void aTableMissingFromAnOlderFileIsAddedWithoutReplacingTheOthers() {
		// Simulates an older file: metadata already at 5, one numbers table holding one plate, and
		// no other tables.
		ctx.getDatabasePath(DB).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath(DB), null);
		db.execSQL("CREATE TABLE metadata (version VARCHAR)");
		db.execSQL("INSERT INTO metadata VALUES ('5')");
		db.execSQL("CREATE TABLE numbers (id integer primary key autoincrement, plate_number VARCHAR, "
				+ "active integer default 0, auto_payment integer default 0, last_use_time long)");
		db.execSQL("INSERT INTO numbers (plate_number) VALUES ('AAA111')");
		db.setVersion(5);
		db.close();
		// Opening the file through ParkingData adds missing tables such as parking_cities, while
		// the existing plate row stays readable.
		assertEquals(0, ParkingData.getAllCities(ctx).size());
		assertEquals("AAA111", ParkingData.getPlates(ctx).get(0).label);
		assertTrue(names("numbers").contains("parking_cities"));
	}

	@Test
	public void zonePointsComeInDescendingOrderOfTheirOrderValue() {
		CoordinatesAdapter map = new CoordinatesAdapter(ctx);
		map.open();
		// The inserts come in order 2, 3, 1 so that the result's order must come from sorting, not
		// from insertion.
		for (int order : new int[]{2, 3, 1}) {
			map.database.execSQL("INSERT INTO COORDINATES VALUES (9, 201, ?, 55.0, ?)", new Object[]{21.0 + order, order});
		}
		ArrayList<ZonePoint> points = map.getZoneCoordinates(9);
		map.close();
		assertEquals(3, points.size());
		for (int i = 0; i < 3; i++) {
			// Descending by order value: the first point carries 21.0 + 3, and the last carries
			// 21.0 + 1.
			assertEquals(21.0 + 3 - i, points.get(i).latitude, 1e-9);
		}
	}

	@Test
	public void platesAreAddedListedByRecencyAndRemoved() {
		CounterService started = Robolectric.setupService(CounterService.class);
		// Makes bindService for CounterService hand over this started service's binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(ctx, CounterService.class), started.onBind(null));
		// The first call only starts the binding; idling delivers the connection, so the second
		// call returns the bound service.
		ServiceController.getService(ctx);
		shadowOf(Looper.getMainLooper()).idle();
		CounterService service = ServiceController.getService(ctx);

		// A larger setTimeLimit value before the second save is what puts BBB222 ahead of AAA111
		// by recency.
		service.setTimeLimit(1000000L);
		ParkingData.updatePlate(ctx, new Vehicle("AAA111", 0, 0));
		service.setTimeLimit(2000000L);
		ParkingData.updatePlate(ctx, new Vehicle("BBB222", 0, 0));

		ArrayList<Vehicle> plates = ParkingData.getPlatesByRecency(ctx);
		assertEquals("BBB222", plates.get(0).label);
		assertEquals("AAA111", plates.get(1).label);
		// getPlates uses a different order from getPlatesByRecency, so AAA111 comes first there.
		assertEquals("AAA111", ParkingData.getPlates(ctx).get(0).label);
		// The string lists the plates in recency order, each followed by ";".
		assertEquals("BBB222;AAA111;", ParkingData.getPlatesString(ctx));
		assertTrue(ParkingData.plateExists(ctx, "AAA111"));
		assertFalse(ParkingData.plateExists(ctx, "CCC333"));

		ParkingData.removePlate(ctx, plates.get(0));
		plates = ParkingData.getPlatesByRecency(ctx);
		assertEquals(1, plates.size());
		assertEquals("AAA111", plates.get(0).label);
	}

	@Test
	public void transactionsAndHistoryAreStoredAndReadBack() {
		// All times in this test are seconds.
		long start = 1700000000L;
		Transaction t = new Transaction(30, start, 1, start + 1800, "ABC123", "7", 0, start + 3600, 150,
				"tx1", 0, "smart", "2", false);
		ParkingData.saveTransaction(ctx, t);

		ArrayList<Transaction> active = ParkingData.getTransactions(ctx, false);
		// The transaction counts as active (getTransactions with false) right after it is saved.
		assertEquals(1, active.size());
		Transaction read = active.get(0);
		assertEquals("tx1", read.id);
		assertEquals("ABC123", read.plateNumber);
		assertEquals("7", read.zoneId);
		assertEquals(start, read.startTimeSeconds);
		assertEquals(start + 3600, read.autoStopTime);
		assertEquals("smart", read.transactionType);
		assertEquals("tx1", ParkingData.getTransactionByPlate(ctx, "ABC123").id);
		assertTrue(ParkingData.hasSmartTransaction(ctx));

		// a new parking of the same plate keeps the coordinates it was saved with
		Transaction next = new Transaction(30, start + 60, 1, start + 1860, "ABC123", "7", 0, 0, 150,
				"tx2", 0, "smart", "2", false);
		// GeoPoint takes longitude first here, since 55.92 comes back as the stored latitude of
		// tx2.
		next.setCoords(new GeoPoint(21.08, 55.92));
		ParkingData.saveTransaction(ctx, next);
		TransactionAdapter2 stored = new TransactionAdapter2(ctx);
		stored.open();
		assertEquals(55.92, stored.getCoordinates("tx2").latitude, 1e-9);
		stored.close();
		ParkingData.updateTransactionTimestamp(ctx, next, start + 900);

		ParkingData.updateTransactionTimestamp(ctx, t, start + 900);
		// Once updateTransactionTimestamp has run for both transactions, countTransactions finds
		// none with the false flag.
		assertEquals(0, ParkingData.countTransactions(ctx, false));

		ParkingData.saveParkHistory(ctx, t);
		ArrayList<ListItem> history = ParkingData.getParkHistory(ctx);
		assertEquals(1, history.size());
		assertEquals("tx1", history.get(0).getTransactionId());
		// The history row carries a city name that the transaction itself never set.
		assertEquals("Palanga", history.get(0).getCityName());
		assertEquals(start, history.get(0).getStartTime());
		assertEquals("smart", history.get(0).getType());
		// Each row carries a non-empty section header for the grouped history list.
		assertTrue(history.get(0).getSectionHeader().length() > 0);
	}
}
