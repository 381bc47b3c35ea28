/*
 * Obtains and caches per-city session ids for PostClient. hasSession reads the id from the
 * application's session store into the static sessionId field. fetchSession sends a session
 * request through a PostClient with sessions turned off, saves the returned id, and starts a
 * background request for the city given by ServerUrls.otherCityName. The city matching the
 * city_palanga string identifies the device with a generated phone number; other cities send the
 * network operator's country and operator codes.
 */
package lt.renvobex.mcity.palanga.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.config.ServerUrls;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.DeviceUtils;
import lt.renvobex.mcity.palanga.util.Encoder;
import lt.renvobex.mcity.palanga.util.Logger;

import org.acra.ACRA;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionHelper {

	/**
	 * Shared static state. hasSession overwrites it with whatever the store holds; a fetch,
	 * including one made on the background thread, leaves it alone and returns its id instead.
	 */
	public static String sessionId = "";

	/**
	 * Returns false for a null or empty stored id; either way sessionId now holds what the store
	 * returned.
	 */
	public static boolean hasSession(Context context, String cityName){
		sessionId = MyApplication.getSessionStore().getSessionId(context, cityName);
		if(sessionId == null || sessionId.equals("")){
			return false;
		}
		else{
			return true;
		}
	}

	public static String fetchSession(Context context, String cityName){
		PostClient poster = new PostClient(context);
		// Session requests must not need a session themselves, so PostClient's session handling is
		// turned off.
		poster.setSessionEnabled(false);
		trackCall(context, "HHE");
		boolean success = poster.sendRequest(buildSessionParams(context, cityName), getSessionUrl(context, cityName));
		if(success){
			// Runs only after a successful request; the other city's session is saved to the store
			// and never returned here.
			requestSessionAsync(context, ServerUrls.otherCityName(cityName, context), true);
			// On a server error or an unreadable reply this returns "", as a failed request does.
			return parseSessionResponse(context, poster.responseBody, cityName);
		}
		else{
			return "";
		}		
	}

	private static void trackCall(Context context, String wsName){
		if(context != null){
			MyApplication app = ((MyApplication)context.getApplicationContext());
			MyApplication.getTracker().trackEvent(null, "Web Services", "Call", wsName);
		}
	}

	/**
	 * For the city_palanga city the only param is the generated phone number. For other cities the
	 * operator string is split into its first three characters (country code) and the rest
	 * (operator code). If that string is shorter than three characters or the service is missing,
	 * the exception is logged and the list stays empty.
	 */
	private static ArrayList<NameValuePair> buildSessionParams(Context context, String cityName){
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if(cityName.equals(context.getString(R.string.city_palanga))){
			String phoneNumber = generatePhoneNumber(context);
			Logger.warning("debug", "Generated phone: " + phoneNumber);;
			nameValuePairs.add(new BasicNameValuePair("sPhoneNumber", phoneNumber));
		}
		else{
			try{
				TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String networkOperator = tel.getNetworkOperator();

				String mcc = networkOperator.substring(0, 3);
				String mnc = networkOperator.substring(3);

				nameValuePairs.add(new BasicNameValuePair("sCountryCode", mcc));
				nameValuePairs.add(new BasicNameValuePair("sMobileOperatorCode", mnc));
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.e("Session", "Exception while trying to get MCC and MNC");
			}
		}

		return nameValuePairs;
	}

	private static String getSessionUrl(Context context, String city){
		return ServerUrls.cityInfoUrl(context, city);
	}

	private static String parseSessionResponse(Context context, String responseString, String cityName){
		try {
			JSONObject response = new JSONObject(responseString);
			if (!response.optString("errorCode").equals("")) { // error
				return "";
			} else {
				String sessionIdResponse = response.getString("sUserSessionID");

				// The session is stored along with the current timer value of the service that
				// ServiceController returns.
				MyApplication.getSessionStore().saveSession(context, sessionIdResponse, cityName, ServiceController.getService(context).getTimerValue());
				return sessionIdResponse;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleException(e);
			return "";
		}
	}

	private static void requestSessionAsync(final Context context, final String cityName, boolean silent){
		Log.w("debug", "Requesting  new session for city: " + cityName);
		Thread sessionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				PostClient poster = new PostClient(context);
				poster.setSessionEnabled(false);
				boolean success = poster.sendRequest(buildSessionParams(context, cityName), getSessionUrl(context, cityName));
				if(success == false){
					Log.w("debug", "Failed get session");
				}
				else{
					Log.w("debug", "Saving session for city in thread: " + cityName);
					parseSessionResponse(context, poster.responseBody, cityName);
				}
			}
		});
		sessionThread.start();
	}


	/**
	 * Squares each byte of the encoded device id and adds them until the sum exceeds 9999, then
	 * divides once by 10 and stops, so the suffix fits four digits; a sum that never exceeds 9999
	 * is used as is. For example, bytes 97 and 98 give 9409, then 19013, which becomes 1901 and
	 * the result 37088881901.
	 */
	public static String generatePhoneNumber(Context context){
		String ANDROID_ID = Encoder.encode(DeviceUtils.getDeviceId(context));
		byte[] androidIdBytes = ANDROID_ID.getBytes();

		long sum = 0;
		for (int i = 0; i < androidIdBytes.length; i++) {
			sum += androidIdBytes[i] * androidIdBytes[i];
			// keep the suffix within four digits
			if(sum > 9999){
				sum = sum / 10;
				break;
			}
		}

		return String.format("3708888%04d", sum);
	}
}
