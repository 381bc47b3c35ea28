/*
 * Sends form-encoded POST requests to a city server with a per-city session id and a version
 * string attached, and turns the JSON reply into a true/false result plus a user-facing message. A
 * call to post resets the retry counters and hands off to postWithSession, which looks up or
 * fetches a session id through SessionHelper. Next comes sendRequest, which opens an HTTP or HTTPS
 * connection, and then readResponse, which syncs server time, detects an expired session or an
 * empty body, and may call postWithSession again. The counters sessionRetries and emptyResponses
 * are instance state shared across that recursion, so one instance serves one request at a time.
 * Callers read the outcome from the public fields responseBody and errorMessage after the call
 * returns.
 */
package lt.renvobex.mcity.palanga.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.config.ServerUrls;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.DeviceUtils;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.util.ParkingData;

import org.acra.ACRA;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostClient {
	/**
	 * Used for both the connect and the read timeout, in milliseconds: 40 seconds each.
	 */
	private final int timeoutMs = 40000;
	/**
	 * Counts session fetches and expiries within one post call; post resets it to zero, and both
	 * postWithSession and checkSessionExpired increment it.
	 */
	private int sessionRetries;
	/**
	 * Counts consecutive empty bodies; a second one in a row ends the resend loop.
	 */
	private int emptyResponses;
	private final int maxSessionRetries = 3;
	private Context context;
	/**
	 * Raw body of the last response read, each line followed by a newline; SessionHelper parses it
	 * after a successful call.
	 */
	public String responseBody;
	/**
	 * Set on each failure path to a localized message, and to the literal "success" when the
	 * server reports no errorCode.
	 */
	public String errorMessage;
	private final int platformCode = 1;
	/**
	 * When false, postWithSession adds no sUserSessionID; SessionHelper turns it off so a session
	 * request does not itself try to fetch a session.
	 */
	private boolean sessionEnabled = true;

	public PostClient(Context context) {
		this.context = context;
	}

	/**
	 * If getInstance or init throws, the exception is printed and null is returned, so the
	 * getSocketFactory call in openHttpsConnection throws and is caught there.
	 */
	private static SSLContext createSslContext() {
		SSLContext sslContext = null;

		try {
			sslContext = SSLContext.getInstance("TLS");
			// null trust managers select the platform's default certificate validation
			sslContext.init(null, null, new SecureRandom());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return sslContext;
	}
	
	public void setSessionEnabled(boolean required){
		sessionEnabled = required;
	}
	
	/**
	 * Returns false at once with the no-internet message when the device is offline. Otherwise
	 * both counters are reset, so each public call gets a fresh retry budget.
	 */
	public boolean post(ArrayList<NameValuePair> nameValuePairs, String url) {
		boolean success = false;
		if(NetworkUtils.isInternetAvailable(context) == false){
			errorMessage = context.getResources().getString(R.string.error_no_internet);
		}
		else{
			sessionRetries = 0;
			emptyResponses = 0;

			
			success = postWithSession(nameValuePairs, url, false);
		}

		return success;
	}

	/**
	 * forceCreateSession is true only when readResponse saw an expired session; it skips the
	 * stored id and fetches a new one. A fetch requires a mobile network and is capped by
	 * maxSessionRetries: with a limit of 3, the first and second increments allow a fetch and the
	 * third returns false with the authentication error. The id is appended to the caller's list,
	 * so readResponse removes it before any resend to avoid sending two.
	 */
	private boolean postWithSession(ArrayList<NameValuePair> nameValuePairs, String url, boolean forceCreateSession){
		Logger.warning("debug", "make post: Url: " + url.toString());
		if(sessionEnabled){
			String sessionId = "";
			//trying to add session id as param
			if (SessionHelper.hasSession(context, ServerUrls.cityNameFromUrl(context, url)) && !forceCreateSession){

				//if so, get session id, add as param and try to post.
				sessionId = SessionHelper.sessionId;
			}
			else{
				if(forceCreateSession){
					if(NetworkUtils.isMobileNetworkAvailable(context) == false){
						errorMessage = context.getResources().getString(R.string.message_no_3g_network);
						return false;
					}
					sessionRetries = sessionRetries + 1;
					if(sessionRetries >= maxSessionRetries){
						errorMessage = context.getResources().getString(R.string.error_cant_authenticate_user);
						return false;
					}
					else{
						//if not, create a new session id, add as param and try to post
						sessionId = SessionHelper.fetchSession(context, ServerUrls.cityNameFromUrl(context, url));
					}
				}
				else if(!SessionHelper.hasSession(context, ServerUrls.cityNameFromUrl(context, url))){

					// Reached when no session is stored and no forced fetch was asked for; the
					// same mobile-network check and retry cap apply.
					if(NetworkUtils.isMobileNetworkAvailable(context) == false){
						errorMessage = context.getResources().getString(R.string.message_no_3g_network);
						return false;
					}
					sessionRetries = sessionRetries + 1;
					if(sessionRetries >= maxSessionRetries){
						errorMessage = context.getResources().getString(R.string.error_cant_authenticate_user);
						return false;
					}
					else{
						//if not, create a new session id, add as param and try to post
						sessionId = SessionHelper.fetchSession(context, ServerUrls.cityNameFromUrl(context, url));
					}
				}
				else{
					//if so, get session id, add as param and try to post.
					sessionId = SessionHelper.sessionId;
				}
			}
			Logger.warning("debug", "SessionID obtained");

			// fetchSession returns "" when its request fails, and that empty value is still added
			// and sent.
			nameValuePairs.add(new BasicNameValuePair("sUserSessionID", sessionId));
		}
		return sendRequest(nameValuePairs, url);
	}

	/**
	 * Ensures exactly one non-empty sVersion param exists. An empty one is dropped and rebuilt as
	 * "platform;mobileType;appVersion;osVersion;appUid". For example, "1;1;2.3;8.1;sisp.parking",
	 * where 2.3 and 8.1 are sample app and OS versions and the app uid is whatever
	 * ParkingData.getAppPackage returns.
	 */
	protected boolean sendRequest(ArrayList<NameValuePair> nameValuePairs, String url) {

		URL serverUrl = null;
		boolean versionInformationParamExists = false;
		//delete sVersion data, if needed
		for(NameValuePair pair : nameValuePairs){
			// Only the first sVersion entry is examined; removing it inside the for-each is
			// followed by break, which stops iteration before the list's iterator is used again.
			if(pair.getName().equals("sVersion")){
				if(pair.getValue().equals("")){
					nameValuePairs.remove(pair);
				}
				else{
					versionInformationParamExists = true;
				}
				break;
			}
		}

		//if informoation does not exist, create it
		if(versionInformationParamExists == false){

			String mobileTypeCode = "1";
			// Mobile type code is 1 by default and 2 when DeviceUtils reports the alternate type.
			if(DeviceUtils.isAlternateMobileType(context)){
				mobileTypeCode = "2";
			}

			String appVersion = "1";
			String appPackage = ParkingData.getAppPackage(context, url);
			// For the sisp.parking package the version is fixed at 1.0.74 instead of read from the
			// installed package; if that lookup fails, appVersion stays "1".
			if(appPackage.equals("sisp.parking")){
				appVersion = "1.0.74";
			}
			else{
				try {
					appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e1) {
					ACRA.getErrorReporter().handleException(e1);
					e1.printStackTrace();
				}			
			}
			String mobileSystemCode = DeviceUtils.getOsVersion();
			String versionString = "" + platformCode + ";" + mobileTypeCode + ";" + appVersion + ";" + mobileSystemCode + ";" + appPackage;
			nameValuePairs.add(new BasicNameValuePair("sVersion", versionString));
		}

		try {
			// ServerUrls.server maps the caller's url to the endpoint; a malformed result fails
			// with the URL error before any connection is opened.
			serverUrl = new URL(ServerUrls.server(url));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ACRA.getErrorReporter().handleException(e);

			errorMessage = context.getResources().getString(R.string.error_url);
			return false;
		}

		logRequest(serverUrl, nameValuePairs);

		InputStream inputStream = null;
		boolean returnValue = false;
		// The scheme picks the connection type; any scheme other than https or http fails with the
		// URL error. A null stream means the open step already set errorMessage, so false is
		// returned.
		if (serverUrl.getProtocol().equals("https")) {
			inputStream = openHttpsConnection(nameValuePairs, serverUrl, true);
		} else if (serverUrl.getProtocol().equals("http")) {
			inputStream = openHttpConnection(nameValuePairs, serverUrl);
		} else {
			// wrong protocol
			errorMessage = context.getResources().getString(R.string.error_url);
			return false;
		}
		if (inputStream != null) {
			returnValue = readResponse(nameValuePairs, serverUrl, inputStream);
		}

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
				// A failure while closing is reported to ACRA and does not change the result.
				ACRA.getErrorReporter().handleException(e);
			}
		}
		return returnValue;
	}

	private void logRequest(URL url, ArrayList<NameValuePair> nameValuePairs) {
		StringBuilder requestString = new StringBuilder(url.toString());
		for (int i = 0; i < nameValuePairs.size(); i++) {
			NameValuePair entry = nameValuePairs.get(i);
			if (i == 0) {
				requestString.append("?" + entry.getName() + "=" + entry.getValue());
			} else {
				requestString.append("&" + entry.getName() + "=" + entry.getValue());
			}
		}


	}

	/**
	 * Returns the response stream, or null after setting errorMessage: timeouts get the timed-out
	 * message, and anything else, such as an error status that makes getInputStream throw, gets
	 * the unknown-error message.
	 */
	public InputStream openHttpConnection(ArrayList<NameValuePair> nameValuePairs, URL serverUrl) {
		Logger.warning("debug", "Params: " + nameValuePairs.toString());
		InputStream in = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();
			connection.setReadTimeout(timeoutMs);
			connection.setConnectTimeout(timeoutMs);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);

			if (connection.getRequestMethod().equals("POST")) {
				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(buildQueryString(nameValuePairs));
				writer.close();
				os.close();
			}

			in = connection.getInputStream();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.error_connection_timed_out);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.error_connection_timed_out);
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.error_unknown_error);
		}
		return in;
	}

	/**
	 * Delegates every check to the platform's default hostname verifier and adds no rule of its
	 * own.
	 */
	public static class DefaultHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	/**
	 * Follows the same flow as openHttpConnection over TLS, with finer error mapping: SSL failures
	 * are reported to ACRA with the URL and get the SSL message, encoding and protocol errors get
	 * the unknown-error message with suffix 2 or 3, and timeouts and other IOExceptions get the
	 * timed-out message. Returns null on each failure.
	 */
	public InputStream openHttpsConnection(ArrayList<NameValuePair> nameValuePairs, URL serverUrl, boolean isPost) {

		InputStream in = null;

		try {
			HttpsURLConnection connection = (HttpsURLConnection) serverUrl.openConnection();
			connection.setReadTimeout(timeoutMs);
			connection.setConnectTimeout(timeoutMs);
			if (isPost) {
				connection.setRequestMethod("POST");
			} else {
				connection.setRequestMethod("GET");
			}
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// A failure while installing the verifier or socket factory is reported and logged,
			// and the request goes on with the connection's defaults.
			try {
				connection.setHostnameVerifier(new DefaultHostnameVerifier());
				SSLSocketFactory socketFactory = createSslContext().getSocketFactory();
				connection.setSSLSocketFactory(socketFactory);
			} catch (Exception e) {
				ACRA.getErrorReporter().handleException(e);
				Logger.error("Poster", "Error creating SSLContext");
				e.printStackTrace();
			}

			// With isPost false the method is GET and no body is written.
			if (connection.getRequestMethod().equals("POST")) {
				OutputStream os = connection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(buildQueryString(nameValuePairs));
				writer.close();
				os.close();
			}

			in = connection.getInputStream();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.error_connection_timed_out);
		} catch (SSLHandshakeException e) {
			// SSLHandshakeException is a subclass of SSLException and is caught first; both come
			// before the IOException catch, which would otherwise take them.
			ACRA.getErrorReporter().handleException(new Throwable("Request: " + serverUrl.toString() + " " + e));
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.error_ssl_exception);
		} catch (SSLException e) {
			ACRA.getErrorReporter().handleException(new Throwable("Request: " + serverUrl.toString() + " " + e));
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.error_ssl_exception);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.error_connection_timed_out);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.error_unknown_error) + " 2";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.error_unknown_error) + " 3";
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage = context.getResources().getString(R.string.error_connection_timed_out);
		}

		return in;
	}

	/**
	 * Reads the whole body, then decides. An expired session (error 110 or 111) with retries left
	 * forces a new session and a resend; any other non-empty body goes to handleResponse; an empty
	 * body is resent once. Any exception, including a non-JSON body rejected by
	 * checkSessionExpired, sets the JSON error message and returns false.
	 */
	private boolean readResponse(ArrayList<NameValuePair> nameValuePairs, URL serverUrl, InputStream inputStream) {

		try {
			// result contains a data from server
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings, so each line is rejoined with a newline and a
				// non-empty body always ends with one.
				sb.append(line + "\n");
			}
			inputStream.close();
			responseBody = sb.toString();
			Log.d("Poster", "Params: " + nameValuePairs.toString());
			Log.d("Poster", "Request url: " + serverUrl.toString());
			Log.d("Poster", "Response from HTTPPOST: " + responseBody);

			if (responseBody != null && !responseBody.equals("")) {
				emptyResponses = 0;
				syncServerTime(responseBody);
				// check if session expired
				boolean sessionExpired = checkSessionExpired(responseBody, ServerUrls.cityNameFromUrl(context, serverUrl.toString()));
				// For example, starting from a stored session, the first expiry raises the count
				// to 1 and the forced fetch raises it to 2; a second expiry raises it to 3, this
				// test fails, and handleResponse maps the code to the authentication error.
				if (sessionExpired && sessionRetries < maxSessionRetries) {
					Log.w("Poster", "Session expired!");
					// The old session id is removed so postWithSession can append the new one
					// without sending two.
					for (NameValuePair pair : nameValuePairs) {
						if (pair.getName().equals("sUserSessionID")) {
							nameValuePairs.remove(pair);
							break;
						}
					}
					return postWithSession(nameValuePairs, serverUrl.toString(), true);
				} else {
					return handleResponse(responseBody);
				}
			} else {
				errorMessage = context.getResources().getString(R.string.error_no_data);
				emptyResponses += 1;
				Logger.error("Poster", "Error - Response string is empty!");
				// On the first empty body the count is 1 and the request is resent without forcing
				// a new session; a second consecutive empty body resets the count to 0 and gives
				// up with the no-data message.
				if (emptyResponses > 1) {
					emptyResponses = 0;
					return false;

				} else {
					for (NameValuePair pair : nameValuePairs) {
						if (pair.getName().equals("sUserSessionID")) {
							nameValuePairs.remove(pair);
							break;
						}
					}

					return postWithSession(nameValuePairs, serverUrl.toString(), false);
				}
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleException(e);
			ACRA.getErrorReporter().handleException(new Throwable("Response from ws: " + responseBody));
			Logger.info("Poster", "Error converting result \n" + e.toString());
			errorMessage = context.getResources().getString(R.string.error_json_exception);
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e2) {
				}
			}
			return false;
		}
	}

	/**
	 * iCurrentTime is scaled by 1000, so 12 becomes 12000; a missing or non-numeric field gives 0
	 * and nothing is updated. Any parse error is printed and ignored, so it never affects the
	 * request outcome.
	 */
	private void syncServerTime(String response){
		//trying to sync phone time with server time
		try {
			JSONObject jObject = new JSONObject(response);

			long serverTime = jObject.optLong("iCurrentTime") * 1000;
			if(serverTime != 0){
				CounterService service = ServiceController.getService(context);
				if(service != null){
					service.setTimeLimit(serverTime);
				}
				AppData.lastWsCallReceiveTime = serverTime;
				AppData.saveAppData(context);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when errorCode is absent or empty; every other path, including a JSON
	 * parse error that leaves errorMessage unchanged, returns false. A numeric code selects a
	 * localized message. Unknown codes get the system-error text plus the code, so 999 appends "
	 * 999", and a non-numeric code reads as 0.
	 */
	private boolean handleResponse(String responseString){
		try {
			JSONObject jObject = new JSONObject(responseString);
			if (jObject.optString("errorCode").equals("")) {
				errorMessage = "success";
				return true;
			} else {
				ACRA.getErrorReporter().handleException(new Throwable(responseString));
				Logger.error("Poster", "Got errorCode = " + jObject.optInt("errorCode"));
				switch (jObject.optInt("errorCode")) {
				case 103:
					errorMessage = context.getResources().getString(R.string.warning_new_version);
					break;
				case 110:
					//sesija expirinasi
					errorMessage = context.getResources().getString(R.string.error_cant_authenticate_user);
					break;
				case 111:
					errorMessage = context.getResources().getString(R.string.error_cant_authenticate_user);
					break;
				case 112:
					errorMessage = context.getResources().getString(R.string.error_user_is_blocked);
					break;
				case 204:

					errorMessage = context.getResources().getString(R.string.warning_bad_number_input);
					break;
				case 220:
					errorMessage = context.getResources().getString(R.string.warning_bad_time);
					break;
				case 236:
					String message = context.getResources().getString(R.string.message_inspection);
					// The inspection message is a format string filled with iInspectionTime, or 0
					// when that field is missing.
					errorMessage = String.format(message, jObject.optInt("iInspectionTime"));
					break;
				case 240:
					errorMessage = context.getResources().getString(R.string.warning_transaction_already_exists);
					break;
				case 254:
					errorMessage = context.getResources().getString(R.string.warning_auto_payment_not_changed);
					break;
				case 10000: // special case for other responses

					// Passes the server's own errorText through as the message, or an empty string
					// if that field is absent.
					errorMessage = jObject.optString("errorText");
					break;

				default:
					errorMessage = context.getResources().getString(R.string.error_system_error) + " "
							+ jObject.optInt("errorCode");
					break;
				}
			}

		} catch (JSONException e) {
			ACRA.getErrorReporter().handleException(e);
		}

		return false;
	}

	/**
	 * Joins name=value pairs with &, URL-encoding both parts as UTF-8; for example a=1 and b=x y
	 * give a=1&b=x+y. An empty list gives an empty string.
	 */
	protected String buildQueryString(List<NameValuePair> pairs) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : pairs) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Treats error codes 110 and 111 as an expired session: counts a retry and clears the stored
	 * session for the city. Throws JSONException when the body is not a JSON object.
	 */
	private boolean checkSessionExpired(String jsonString, String city) throws JSONException {
		JSONObject jObject = new JSONObject(jsonString);
		if (jObject.optInt("errorCode") == 111 || jObject.optInt("errorCode") == 110) {
			sessionRetries = sessionRetries + 1;
			MyApplication.getSessionStore().clearSession(context, city);
			return true;
		} else {
			return false;
		}
	}
}
