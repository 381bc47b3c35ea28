// Stand-in for the parking operators' web service (see the class comment).
package operator;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the parking operators' web service (both operators, their session hosts and the
 * zone map download), for tests and the start command, run inside the Robolectric JVM. It serves
 * the form-encoded POST calls of the app under one loopback address: operator one under
 * /parking/mparking/ (session /hhe/), operator two under /mtis/mparking/ (session /), the zone map
 * zip under /parking/files/coordinates.zip, and the pay step of its bank payment pages under
 * /bank/pay. Cities, owners, zones, polygons, payment types and banks come from
 * operator-data.json next to this file; sessions, transactions, payments, auto-payment flags and
 * push ids are its own state, and parking time, cost and status are computed from its
 * clock (Europe/Vilnius) and the zone. Use start(), url(), stop(); the app finds it through the
 * system property parking.server = url().
 */
public final class OperatorServer {

	private static OperatorServer running;

	private static final TimeZone ZONE_TIME = TimeZone.getTimeZone("Europe/Vilnius");
	private static final String ZIP_PATH = "/parking/files/coordinates.zip";
	private static final String PAY_PATH = "/bank/pay";

	private final HttpServer http;
	private final JSONObject data;
	private final byte[] zoneMapZip;
	private long clockOffset;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Parking> parkings = new LinkedHashMap<String, Parking>();
	private final Set<String> autoPaymentPlates = new HashSet<String>();
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, Long> payments = new LinkedHashMap<String, Long>();

	private static class Session {
		String ownerId;
		String user;
		long lastUse;
	}

	private static class Parking {
		String id, plate, ownerId;
		JSONObject zone;
		long start, autoStop, stoppedAt, close;
		int smsRemind;
	}

	private static class Refusal extends Exception {
		final int code;

		Refusal(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	/** Starts the server on a free loopback port (once) and returns its base URL. */
	public static synchronized String start() {
		if (running == null) {
			try {
				running = new OperatorServer();
			} catch (Exception e) {
				throw new IllegalStateException("operator stand-in cannot start", e);
			}
		}
		return url();
	}

	/** Base URL, e.g. http://127.0.0.1:41234, or null when not running. */
	public static synchronized String url() {
		return running == null ? null : "http://127.0.0.1:" + running.http.getAddress().getPort();
	}

	public static void stop() {
		OperatorServer server;
		synchronized (OperatorServer.class) {
			server = running;
			running = null;
		}
		// Stopped outside the lock: it waits for the dispatcher, whose handler may be waiting for
		// the lock.
		if (server != null) {
			server.http.stop(0);
		}
	}

	/** Sets the server's clock to the given epoch milliseconds; it runs on from there. */
	public static synchronized void setTime(long epochMillis) {
		running.clockOffset = epochMillis - System.currentTimeMillis();
	}

	/** Moves the server's clock forward. */
	public static synchronized void advance(long millis) {
		running.clockOffset += millis;
	}

	/** Push registration ids the app has registered. */
	public static synchronized Set<String> registeredDevices() {
		return new HashSet<String>(running.devices.keySet());
	}

	/** Bank payments made on the payment pages: transaction id to the cents paid. */
	public static synchronized Map<String, Long> payments() {
		return new LinkedHashMap<String, Long>(running.payments);
	}

	private OperatorServer() throws IOException, JSONException {
		File dataFile = new File(System.getProperty("operator.data", "stubs/operator/operator-data.json"));
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		zoneMapZip = buildZoneMap();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	private long now() {
		return (System.currentTimeMillis() + clockOffset) / 1000;
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		int code = 200;
		synchronized (OperatorServer.class) {
			String path = ex.getRequestURI().getPath();
			if (path.equals(ZIP_PATH)) {
				body = zoneMapZip;
				type = "application/zip";
			} else if (path.equals(PAY_PATH)) {
				String query = String.valueOf(ex.getRequestURI().getRawQuery());
				String callback = pay(readForm(new ByteArrayInputStream(query.getBytes(StandardCharsets.UTF_8))));
				// the bank sends the browser on to the app's callback URL
				code = callback == null ? 404 : 302;
				body = (callback == null ? "Transaction not found" : callback).getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
				if (callback != null) {
					ex.getResponseHeaders().set("Location", callback);
				}
			} else {
				body = answer(path, readForm(ex.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private JSONObject answer(String path, Map<String, String> form) {
		JSONObject reply;
		try {
			if (!form.containsKey("sVersion") || form.get("sVersion").split(";").length < 5) {
				throw new Refusal(103, "Please update the application");
			}
			JSONObject owner = null;
			String service = null;
			JSONArray owners = data.getJSONArray("owners");
			for (int i = 0; i < owners.length(); i++) {
				JSONObject o = owners.getJSONObject(i);
				if (path.equals(o.getString("sessionPath"))) {
					owner = o;
				} else if (path.startsWith(o.getString("servicePath"))) {
					owner = o;
					service = path.substring(o.getString("servicePath").length()).replace("/", "");
				}
			}
			if (owner == null) {
				throw new Refusal(10000, "Unknown address " + path);
			}
			reply = service == null ? newSession(owner, form) : serve(owner, service, form);
		} catch (Refusal r) {
			reply = new JSONObject();
			put(reply, "errorCode", r.code);
			put(reply, "errorText", r.getMessage());
		} catch (JSONException | RuntimeException e) {
			reply = new JSONObject();
			put(reply, "errorCode", 10000);
			put(reply, "errorText", "Request not understood: " + e.getMessage());
		}
		put(reply, "iCurrentTime", now());
		return reply;
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private JSONObject newSession(JSONObject owner, Map<String, String> form) throws JSONException {
		Session s = new Session();
		s.ownerId = owner.getString("id");
		// the caller is known by the phone number it gives, else by its mobile network
		if (form.containsKey("sPhoneNumber")) {
			s.user = "phone:" + form.get("sPhoneNumber");
		} else {
			s.user = "network:" + form.get("sCountryCode") + "/" + form.get("sMobileOperatorCode");
		}
		s.lastUse = now();
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, s);
		return new JSONObject().put("sUserSessionID", id);
	}

	private Session session(JSONObject owner, Map<String, String> form) throws Refusal, JSONException {
		Session s = sessions.get(form.get("sUserSessionID"));
		if (s == null || !s.ownerId.equals(owner.getString("id"))) {
			throw new Refusal(110, "Unknown session");
		}
		if (now() - s.lastUse > data.getLong("sessionMinutes") * 60) {
			sessions.remove(form.get("sUserSessionID"));
			throw new Refusal(111, "Session expired");
		}
		s.lastUse = now();
		return s;
	}

	private static String required(Map<String, String> form, String name) throws Refusal {
		String value = form.get(name);
		if (value == null || value.equals("")) {
			throw new Refusal(10000, "Missing " + name);
		}
		return value;
	}

	private JSONObject serve(JSONObject owner, String service, Map<String, String> form) throws Refusal, JSONException {
		JSONObject versions = data.getJSONObject("versions");
		JSONObject r = new JSONObject();
		if (service.equals("getCitiesData")) {
			JSONObject list = new JSONObject();
			JSONArray cities = data.getJSONArray("cities");
			for (int i = 0; i < cities.length(); i++) {
				JSONObject c = cities.getJSONObject(i);
				list.put(String.valueOf(i), new JSONObject().put("iCityID", c.getString("id")).put("sCityName", c.getString("name")));
			}
			return r.put("iDefaultCityID", data.getString("defaultCityId")).put("aCitiesList", list)
					.put("iCitiesVersion", versions.getString("cities"));
		} else if (service.equals("getZones")) {
			return zones(r).put("iZoneVersion", versions.getString("zones"));
		} else if (service.equals("getZoneGPSURL")) {
			return r.put("iZoneGPSVersion", versions.getString("zoneGps")).put("sZoneGPSURL", url() + ZIP_PATH);
		} else if (service.equals("getPaymentData")) {
			JSONObject banks = new JSONObject();
			JSONObject given = data.getJSONObject("banks");
			for (Iterator<String> it = given.keys(); it.hasNext();) {
				String id = it.next();
				JSONObject b = given.getJSONObject(id);
				banks.put(id, new JSONObject().put("sBankTitle", b.getString("title")).put("iPaymentTypeID", b.getString("type")));
			}
			return r.put("aPaymentTypes", data.getJSONObject("paymentTypes")).put("aBankList", banks)
					.put("iPaymentVersion", versions.getString("payments"));
		}

		Session s = session(owner, form);
		if (service.equals("getActiveParking")) {
			if (owner.optBoolean("reportsVersions")) {
				r.put("iZoneGPSVersion", versions.getString("zoneGps")).put("iZoneVersion", versions.getString("zones"))
						.put("iCitiesVersion", versions.getString("cities")).put("sCurrency", data.getString("currency"));
			}
			r.put("iTimestampMaxDayLimit", data.getInt("maxDays"));
			JSONObject active = new JSONObject();
			JSONObject auto = new JSONObject();
			String plates = form.containsKey("sAutoNumbers") ? form.get("sAutoNumbers") : "";
			for (String plate : plates.split(";")) {
				for (Parking p : parkings.values()) {
					if (p.plate.equals(plate) && p.ownerId.equals(s.ownerId) && status(p) <= 2) {
						active.put(p.id, transaction(p));
					}
				}
				if (autoPaymentPlates.contains(plate)) {
					auto.put(String.valueOf(auto.length()), plate);
				}
			}
			return r.put("aActiveTransaction", active).put("aAutoPayment", auto);
		} else if (service.equals("registerAndroidDevice")) {
			devices.put(required(form, "sRegistrationID"), s.user);
			return r;
		} else if (service.equals("setAutoPayment")) {
			String plate = required(form, "sAutoNumber");
			boolean on = required(form, "iAutoPayment").equals("1");
			if (on == autoPaymentPlates.contains(plate)) {
				throw new Refusal(254, "Auto-payment is already " + (on ? "on" : "off"));
			}
			if (on) {
				autoPaymentPlates.add(plate);
			} else {
				autoPaymentPlates.remove(plate);
			}
			return r.put("iAutoPayment", on ? 1 : 0);
		} else if (service.equals("initPayment")) {
			return r.put("sHtml", paymentPage(form));
		} else if (service.equals("createParking")) {
			return create(s, form);
		}

		Parking p = parkings.get(required(form, "sTransactionID"));
		if (p == null || !p.ownerId.equals(s.ownerId)) {
			throw new Refusal(237, "Transaction not found");
		}
		if (service.equals("checkTransactionStatus")) {
			JSONObject t = transaction(p);
			if (status(p) <= 2) {
				t.put("iNextRequestTime", Math.max(1, t.getLong("iNextPayTime") - now()));
			}
			return t.put("sTransactionID", p.id);
		} else if (service.equals("stopTransaction")) {
			if (status(p) <= 2) {
				p.stoppedAt = now();
			}
			return transaction(p).put("sTransactionID", p.id);
		}
		if (status(p) > 2) {
			throw new Refusal(10000, "Parking has already ended");
		}
		if (service.equals("setTransactionRemind")) {
			p.smsRemind = required(form, "iSMSRemind").equals("1") ? 1 : 0;
		} else if (service.equals("setTransactionAutoStopTime")) {
			long stop = Long.parseLong(required(form, "iAutoStopTime"));
			if (stop <= now()) {
				throw new Refusal(220, "The stop time has passed");
			}
			p.autoStop = stop;
		} else {
			throw new Refusal(10000, "Unknown service " + service);
		}
		return transaction(p).put("sTransactionID", p.id);
	}

	private JSONObject zones(JSONObject r) throws JSONException {
		JSONObject on = new JSONObject(), off = new JSONObject(), owners = new JSONObject();
		JSONArray zones = data.getJSONArray("zones");
		for (int i = 0; i < zones.length(); i++) {
			JSONObject z = zones.getJSONObject(i);
			JSONObject out = new JSONObject().put("iParentID", z.getString("parent")).put("sZoneName", z.getString("name"))
					.put("sZoneDesc", z.getString("desc")).put("fPrice", z.getString("price"))
					.put("fTimeStart", z.getString("start")).put("fTimeEnd", z.getString("end"))
					.put("sWorkDays", z.getString("days")).put("iPayInterval", String.valueOf(z.getInt("interval")))
					.put("sZoneColor", z.getString("color")).put("iSortID", z.getInt("sort"))
					.put("iCityID", z.getString("city")).put("iZoneOwnerId", z.getString("owner"));
			if (z.has("shortNumber")) {
				out.put("sShortNumber", z.getString("shortNumber")).put("sStartSMSMessage", z.getString("startSms"))
						.put("sStopSMSMessage", z.getString("stopSms"));
			}
			if (z.optBoolean("offStreet")) {
				off.put(String.valueOf(z.getInt("id")), out.put("aPriceDescription", z.getJSONObject("priceParts")));
			} else {
				on.put(String.valueOf(z.getInt("id")), out);
			}
		}
		JSONArray given = data.getJSONArray("owners");
		for (int i = 0; i < given.length(); i++) {
			JSONObject o = given.getJSONObject(i);
			owners.put(String.valueOf(i), new JSONObject().put("id", o.getString("id")).put("name", o.getString("name")));
		}
		return r.put("aOnStreetZones", on).put("aOffStreetZones", off).put("aZoneOwners", owners);
	}

	private JSONObject findZone(String id) throws JSONException {
		JSONArray zones = data.getJSONArray("zones");
		for (int i = 0; i < zones.length(); i++) {
			if (String.valueOf(zones.getJSONObject(i).getInt("id")).equals(id)) {
				return zones.getJSONObject(i);
			}
		}
		return null;
	}

	/** Minutes of the day from "H.MM"; an end of 0 is the end of the day. */
	private static int minutes(String hm, boolean end) {
		String[] parts = hm.split("\\.");
		int m = Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt((parts[1] + "0").substring(0, 2)) : 0);
		return end && m == 0 ? 24 * 60 : m;
	}

	/** The end of the zone's paid hours that holds the given moment, or -1 if it is outside them. */
	private static long paidUntil(JSONObject zone, long epochSeconds) throws JSONException {
		Calendar c = Calendar.getInstance(ZONE_TIME);
		c.setTimeInMillis(epochSeconds * 1000);
		int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int from = minutes(zone.getString("start"), false), to = minutes(zone.getString("end"), true);
		if (!zone.getString("days").contains(String.valueOf(weekday)) || minute < from || minute >= to) {
			return -1;
		}
		if (from == 0 && to == 24 * 60 && zone.getString("days").replace(",", "").length() == 7) {
			return Long.MAX_VALUE;
		}
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000 + to * 60L;
	}

	private JSONObject create(Session s, Map<String, String> form) throws Refusal, JSONException {
		String plate = required(form, "sAutoNumber").toUpperCase();
		if (!plate.matches("[A-Z0-9]{2,10}")) {
			throw new Refusal(204, "Wrong plate number");
		}
		JSONObject zone = findZone(required(form, "iZoneID"));
		if (zone == null || !zone.getString("owner").equals(s.ownerId)) {
			throw new Refusal(10000, "Unknown zone");
		}
		for (Parking other : parkings.values()) {
			if (other.plate.equals(plate) && status(other) <= 2) {
				throw new Refusal(240, "This car is already parked");
			}
		}
		long now = now();
		long close = paidUntil(zone, now);
		if (close < 0) {
			throw new Refusal(220, "Parking is free or not allowed at this time");
		}
		long autoStop = 0;
		if (form.containsKey("iAutoStopFixed")) {
			autoStop = now + Long.parseLong(form.get("iAutoStopFixed")) * 60;
		} else if (form.containsKey("iAutoStopTime") && !form.get("iAutoStopTime").equals("0")) {
			autoStop = Long.parseLong(form.get("iAutoStopTime"));
		}
		if (autoStop != 0 && autoStop <= now) {
			throw new Refusal(220, "The stop time has passed");
		}
		Parking p = new Parking();
		p.id = String.valueOf(7000001 + parkings.size());
		p.plate = plate;
		p.zone = zone;
		p.ownerId = s.ownerId;
		p.start = now;
		p.close = close;
		p.autoStop = autoStop;
		p.smsRemind = "1".equals(form.get("iSMSReminder")) ? 1 : 0;
		parkings.put(p.id, p);
		return transaction(p).put("sTransactionID", p.id);
	}

	/** 1 running, 3 stopped by the user, 7 stopped at the auto-stop time, 8 paid hours ended. */
	private int status(Parking p) {
		if (p.stoppedAt != 0) {
			return 3;
		}
		long now = now();
		if (p.autoStop != 0 && p.autoStop <= p.close && now >= p.autoStop) {
			return 7;
		}
		return now >= p.close ? 8 : 1;
	}

	private long end(Parking p, long stoppedAt) {
		long end = Math.min(stoppedAt, Math.min(now(), p.close));
		return p.autoStop != 0 ? Math.min(end, p.autoStop) : end;
	}

	private JSONObject transaction(Parking p) throws JSONException {
		long end = end(p, p.stoppedAt != 0 ? p.stoppedAt : Long.MAX_VALUE);
		long interval = p.zone.getInt("interval") * 60L;
		// each started pay interval is charged
		long periods = status(p) <= 2 ? (end - p.start) / interval + 1 : Math.max(1, (end - p.start + interval - 1) / interval);
		double price = Double.parseDouble(p.zone.getString("price"));
		long cost = Math.round(periods * price * 100 * interval / 3600);
		long nextPay = status(p) <= 2 ? p.start + periods * interval : end;
		return new JSONObject().put("iParkingTime", (end - p.start) / 60).put("iStartTime", p.start)
				.put("iStatus", status(p)).put("iNextPayTime", nextPay).put("sAutoNumber", p.plate)
				.put("iZoneID", String.valueOf(p.zone.getInt("id"))).put("iSMSReminder", p.smsRemind)
				.put("iAutoStop", p.autoStop).put("iParkingCost", cost).put("iPaymentStatus", 0);
	}

	private String paymentPage(Map<String, String> form) throws Refusal, JSONException {
		JSONObject bank = data.getJSONObject("banks").optJSONObject(required(form, "iBankID"));
		if (bank == null || !bank.getString("type").equals(form.get("iPaymentTypeID"))) {
			throw new Refusal(10000, "Unknown bank or payment type");
		}
		Parking p = parkings.get(required(form, "sTransactionID"));
		if (p == null) {
			throw new Refusal(237, "Transaction not found");
		}
		long cost = transaction(p).getLong("iParkingCost");
		String title = bank.getString("title");
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ "<p>Parking " + p.plate + ", " + p.zone.getString("name") + ": " + cost / 100 + "," + String.format("%02d", cost % 100)
				+ " " + data.getString("currency") + "</p><a id=\"pay\" href=\"" + url() + PAY_PATH + "?sTransactionID=" + p.id
				+ "\">Pay</a></body></html>";
	}

	/**
	 * The pay step of the payment page: records the payment of the parking's cost, ends the
	 * parking as a stop does and gives the app's callback URL, or null for an unknown transaction.
	 */
	private String pay(Map<String, String> form) {
		Parking p = parkings.get(form.get("sTransactionID"));
		if (p == null) {
			return null;
		}
		if (status(p) <= 2) {
			p.stoppedAt = now();
		}
		try {
			payments.put(p.id, transaction(p).getLong("iParkingCost"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return "unipark.parking://payment?sTransactionID=" + p.id;
	}

	/**
	 * coordinates.sqlite (schema of src/main/sql/coordinates.sql), zipped: one OBJECTID a polygon,
	 * ZONEID the zone it belongs to, points in descending ORDERVAL order (as the app reads them), led
	 * by the zone's marker if it has one.
	 */
	private byte[] buildZoneMap() throws IOException, JSONException {
		File file = File.createTempFile("coordinates", ".sqlite");
		file.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE metadata (version VARCHAR)");
		db.execSQL("INSERT INTO metadata VALUES (?)", new Object[] {"5"});
		db.execSQL("CREATE TABLE COORDINATES (OBJECTID INTEGER, ZONEID INTEGER, LONGITUDE REAL, LATITUDE REAL, ORDERVAL INTEGER)");
		JSONArray zones = data.getJSONArray("zones");
		int polygon = 0;
		for (int i = 0; i < zones.length(); i++) {
			JSONObject z = zones.getJSONObject(i);
			JSONArray polygons = z.getJSONArray("polygons");
			for (int k = 0; k < polygons.length(); k++) {
				JSONArray points = polygons.getJSONArray(k);
				polygon++;
				// an off-street polygon's first point is its price marker, not a corner
				int first = z.has("marker") ? -1 : 0;
				for (int j = first; j < points.length(); j++) {
					JSONArray point = j < 0 ? z.getJSONArray("marker") : points.getJSONArray(j);
					ContentValues row = new ContentValues();
					row.put("OBJECTID", polygon);
					row.put("ZONEID", z.getInt("id"));
					row.put("LATITUDE", point.getDouble(0));
					row.put("LONGITUDE", point.getDouble(1));
					row.put("ORDERVAL", points.length() - j);
					db.insert("COORDINATES", null, row);
				}
			}
		}
		db.setVersion(5);
		db.close();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("coordinates.sqlite"));
		out.write(Files.readAllBytes(file.toPath()));
		out.closeEntry();
		out.close();
		file.delete();
		return zip.toByteArray();
	}
}
