/*
 * Wraps four parking web-service calls in boolean methods: each sets the service name, builds the
 * URL for that service (for active parking, for a given city), sends the request and parses the
 * JSON reply. A reply whose errorCode is empty or missing counts as success. Otherwise the
 * server's errorText goes to setErrorMessage, and a JSONException is reported to ACRA with a
 * localized message. So every method returns false on failure, and the caller reads the error from
 * the client afterwards. Successful replies update shared state in StaticData, AppData and the
 * ParkingData store.
 */
package lt.renvobex.mcity.palanga.api;

import android.content.Context;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.config.ServerUrls;
import lt.renvobex.mcity.palanga.config.StaticData;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.util.DeviceUtils;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.ParkingData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingRequests extends WebServiceClient {

	public ParkingRequests(Context context) {
		super(context);
	}

	/**
	 * Mirrors the server's active transactions into local storage. On success, stored transactions
	 * are pruned by the server's current time and by the service's owners before the reply's
	 * transactions are saved. Returns false when the request fails, when the reply carries an
	 * errorCode, or when a required key is missing.
	 */
	public boolean loadActiveParking(String platesStr, String ownerName, String city) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		Logger.verbose("debug", "PlatenumberStr: " + platesStr);
		String URL = ServerUrls.baseUrlForCity("getActiveParking", city) + "getActiveParking/";
		setServiceName("getActiveParking");
		
		// A null platesStr throws here. An empty one is sent through fetch with no parameters, and
		// anything else goes out as sAutoNumbers.
		if (platesStr.equals("")) {
			if (!fetch(URL))
				return false;
			
		} else {
			params.add(new BasicNameValuePair("sAutoNumbers", platesStr));
			if (!sendRequest(params, URL))
				return false;
			
		}

		try {
			JSONObject jObj = new JSONObject(getResponse());

			if (jObj.optString("errorCode").equals("")) {
				// Version info is taken from the response only for the Palanga server
				if (ServerUrls.cityNameFromUrl(getContext(), URL).equals(getContext().getString(R.string.city_palanga))) {
					StaticData.coordinatesVersion = (jObj.getString("iZoneGPSVersion"));
					StaticData.zonesVersionCache = (jObj.getString("iZoneVersion"));
					StaticData.citiesVersionCache = (jObj.optString("iCitiesVersion", "1"));
					AppData.currency = jObj.getString("sCurrency");
				} else {
					StaticData.loadFromAppData();
				}
				
				// Falls back to 2 when the reply has no iTimestampMaxDayLimit.
				StaticData.maxDayLimit = jObj.optInt("iTimestampMaxDayLimit", 2);

				// optJSONObject yields null when the key is absent or is not an object, so such a
				// reply just skips the loop below.
				JSONObject transactionsArray = jObj.optJSONObject("aActiveTransaction");
				
				// iCurrentTime is in seconds and is turned into milliseconds, e.g. 1500 becomes
				// 1500000. The L suffix keeps the product in long arithmetic.
				ParkingData.deleteTransactionsBefore(getContext(), jObj.getLong("iCurrentTime") * 1000L);
				// Both deletions run before the inserts, so the reply replaces the local list
				// instead of adding to it.
				ParkingData.deleteTransactionsForOwners(getContext(), ServerUrls.ownersForService("getActiveParking"));
				
				if (transactionsArray != null) {
					
					for (int i = 0; i < transactionsArray.length(); i++) {
						// Each key of aActiveTransaction is a transaction id and becomes the
						// Transaction's id.
						String id = transactionsArray.names().getString(i);
						JSONObject transaction = transactionsArray.getJSONObject(id);

						// iPaymentStatus defaults to 0 when absent. The owner code is looked up
						// from the locally stored zone, so zones must already be loaded for it to
						// resolve.
						Transaction t = new Transaction(
								transaction.getLong("iParkingTime"),
								transaction.getLong("iStartTime"),
								transaction.getInt("iStatus"),
								transaction.getLong("iNextPayTime"),
								transaction.getString("sAutoNumber"),
								transaction.getString("iZoneID"),
								transaction.getInt("iSMSReminder"),
								transaction.getLong("iAutoStop"),
								transaction.getDouble("iParkingCost"),
								id,
								transaction.optInt("iPaymentStatus"), 
								"smart",
								ParkingData.getZoneOwnerCode(getContext(), transaction.getString("iZoneID")), false);

						// Each transaction is written both as an active one and into the parking
						// history.
						ParkingData.saveTransaction(getContext(), t);
						ParkingData.saveParkHistory(getContext(), t);
						
					}
					
				}
				
				
				if (jObj.has("aAutoPayment"))
				{
					JSONObject autoPaymentsArray = jObj.getJSONObject("aAutoPayment");
					JSONArray paymentIdNames = autoPaymentsArray.names();
					
					for (int i = 0; i < autoPaymentsArray.length(); i++) {
						
						String id = paymentIdNames.getString(i);
						// Each value in aAutoPayment is a plate string, and each listed plate is
						// marked with auto-payment 1. Plates not listed are not reset here.
						String plateStr = autoPaymentsArray.getString(id);
						
						Logger.warning("debug", "Platestr got: "+ plateStr);
						
						ParkingData.setPlateAutoPayment(getContext(), plateStr, 1);
					}
				}
				
				// Persists the preference changes made above in one save.
				MyApplication.getPrefsManager().save();
				
				return true;
			} else {
				setErrorMessage(jObj.getString("errorText"));
			}
		} catch (JSONException e) {
			org.acra.ACRA.getErrorReporter().handleException(e);
			setErrorMessage(getContext().getResources().getString(R.string.error_json_exception));
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Posts a registration id to the registerAndroidDevice service and returns whether the server
	 * reported no errorCode.
	 */
	public boolean registerDevice(String registrationId) {

		String URL = ServerUrls.baseUrlForService("registerAndroidDevice") + "registerAndroidDevice/";
		setServiceName("registerAndroidDevice");
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// When the last selected city is Vilnius, the id from DeviceUtils is sent instead of the
		// argument.
		if (AppData.lastSelectedCity.equals(getContext().getString(R.string.city_vilnius)))
			nameValuePairs.add(new BasicNameValuePair("sRegistrationID", DeviceUtils.getRegistrationId(getContext())));
		else
			nameValuePairs.add(new BasicNameValuePair("sRegistrationID", registrationId));

		if (sendRequest(nameValuePairs, URL)) {
			
			try {
				JSONObject jObj = new JSONObject(getResponse());

				if (jObj.optString("errorCode").equals("")) {
					return true;
				} else {
					setErrorMessage(jObj.getString("errorText"));
				}
				
			} catch (JSONException e) {
				org.acra.ACRA.getErrorReporter().handleException(e);
				setErrorMessage(getContext().getResources().getString(R.string.error_json_exception));
				e.printStackTrace();
			}
		}

		return false;
	}
	
	
	/**
	 * Sends a plate and the wanted auto-payment value to the server.
	 */
	public boolean setAutoPayment(String platesStr, String autoPayment) {

		Logger.verbose("debug", "PlatenumberStr: " + platesStr);
		String URL = ServerUrls.baseUrlForService("setAutoPayment") + "setAutoPayment/";
		setServiceName("setAutoPayment");
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("sAutoNumber", platesStr));
		nameValuePairs.add(new BasicNameValuePair("iAutoPayment", autoPayment));
		
		if (sendRequest(nameValuePairs, URL)) {
			
			try {
				JSONObject jObj = new JSONObject(getResponse());

				if (jObj.optString("errorCode").equals("")) {
					// Stores the iAutoPayment value the server returns, not the one requested, so
					// the local flag matches what the server accepted. A missing key throws and
					// fails the call.
					ParkingData.setPlateAutoPayment(getContext(), platesStr, jObj.getInt("iAutoPayment"));
					return true;
				} else {
					setErrorMessage(jObj.getString("errorText"));
				}
				
			} catch (JSONException e) {
				org.acra.ACRA.getErrorReporter().handleException(e);
				setErrorMessage(getContext().getResources().getString(R.string.error_json_exception));
				e.printStackTrace();
			}
			
		}
		
		return false;
	}
	
	
	/**
	 * Starts a bank payment. On success, the returned HTML (or an empty string) is kept in
	 * AppData.paymentHtml.
	 */
	public boolean initPayment(String bankId, String transactionID, String iPaymentTypeID) {

		Logger.verbose("debug", "bankId: " + bankId);
		Logger.verbose("debug", "transactionID: " + transactionID);
		String URL = ServerUrls.baseUrlForService("initPayment") + "initPayment/";	
		setServiceName("initPayment");
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("iBankID", bankId));
		nameValuePairs.add(new BasicNameValuePair("sTransactionID", transactionID));
		nameValuePairs.add(new BasicNameValuePair("iPaymentTypeID", iPaymentTypeID));
		
		// Marks the request as required, whereas UpdateSystem sets this to false in its
		// constructor.
		setRequired(true);
		
		if (sendRequest(nameValuePairs, URL)) {
			
			try {
				JSONObject jObj = new JSONObject(getResponse());

				if (jObj.optString("errorCode").equals("")) {
					AppData.paymentHtml = jObj.optString("sHtml", "");
					return true;
				} else {
					setErrorMessage(jObj.getString("errorText"));
				}
				
			} catch (JSONException e) {
				org.acra.ACRA.getErrorReporter().handleException(e);
				setErrorMessage(getContext().getResources().getString(R.string.error_json_exception));
				e.printStackTrace();
			}
		}
		
		return false;
	}
}
