/*
 * Downloads reference data (zones with their owners, cities, the zone GPS database and payment
 * options) and replaces the local copies. Each update method sets the service name, calls fetch or
 * sendRequest, and checks that errorCode is empty. Except for the GPS update, which writes files,
 * it then writes through the matching database adapter while holding AppData.syncLock. Finally it
 * records the new version string in AppData (plus a StaticData cache for zones, cities and GPS)
 * and calls saveAppData. Every method returns true only when all of its steps succeed.
 */
package lt.renvobex.mcity.palanga.api;

import android.content.Context;
import android.util.Log;

import syrelix.Parking.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;

import lt.renvobex.mcity.palanga.sort.PartNameComparator;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.config.ServerUrls;
import lt.renvobex.mcity.palanga.config.StaticData;
import lt.renvobex.mcity.palanga.database.CityAdapter;
import lt.renvobex.mcity.palanga.database.OwnerAdapter;
import lt.renvobex.mcity.palanga.database.PaymentTypeAdapter;
import lt.renvobex.mcity.palanga.database.PaymentAdapter;
import lt.renvobex.mcity.palanga.database.ZoneAdapter;
import lt.renvobex.mcity.palanga.model.Choice;
import lt.renvobex.mcity.palanga.model.Description;
import lt.renvobex.mcity.palanga.model.DescriptionPart;
import lt.renvobex.mcity.palanga.model.PaymentOption;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.ZipFileDecompressor;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSystem extends WebServiceClient {

	public UpdateSystem(Context context) {
		super(context);
		// Applies to every request made by this instance.
		setRequired(false);
	}

	/**
	 * Replaces stored zones and owners with the server's lists. On-street zones are stored with
	 * type "1" and no price description, and off-street zones with type "2" and a sorted
	 * Description.
	 */
	public boolean updateZones() {
		
		String URL = ServerUrls.baseUrlForService("getZones") + "getZones/";
		
		setServiceName("getZones");
		
		if (fetch(URL)) {
			try {
				JSONObject jObj = new JSONObject(getResponse());
				
				if (jObj.optString("errorCode").equals("")) {
					
					JSONObject onStreetJobj = jObj.getJSONObject("aOnStreetZones");
					JSONObject offStreetJobj = jObj.getJSONObject("aOffStreetZones");
					JSONObject ownersJSON = jObj.getJSONObject("aZoneOwners");
					
					// names() returns null for an empty JSONObject, which is why the counts below
					// fall back to 0.
					JSONArray onStreetArray = onStreetJobj.names();
					JSONArray offStreetArray = offStreetJobj.names();
					JSONArray ownersArray = ownersJSON.names();
					
					synchronized (AppData.syncLock) {
						
						ZoneAdapter dba = new ZoneAdapter(getContext());
						dba.open();
						
						int onStreetCount, offStreetCount;
						
						if (onStreetArray != null)
							onStreetCount = onStreetArray.length();
						else
							onStreetCount = 0;
						
						if (offStreetArray != null)
							offStreetCount = offStreetArray.length();
						else
							offStreetCount = 0;
						
						// Old zones are cleared only when the reply holds at least one zone; with
						// 0 on-street and 0 off-street, the stored zones are kept.
						if (onStreetCount + offStreetCount > 0)
							dba.deleteAll();
						
						for (int i = 0; i < onStreetCount; i++) {
							JSONObject zoneObj = onStreetJobj.getJSONObject(onStreetArray.getString(i));
							
							Logger.warning("debug", "Zone ID: "+onStreetArray.getString(i));
							
							// The key is read with getInt and turned back into a string, so a key
							// "007" is stored as "7" and a non-numeric key throws JSONException.
							dba.insertZone(String.valueOf(onStreetArray.getInt(i)), zoneObj.getString("iParentID"), 
									zoneObj.getString("sZoneName"), zoneObj.getString("sZoneDesc"), 
									zoneObj.getString("fPrice"), zoneObj.getString("fTimeStart"), 
									zoneObj.getString("fTimeEnd"), zoneObj.getString("sWorkDays"), 
									zoneObj.getString("iPayInterval"), zoneObj.getString("sZoneColor"), 
									zoneObj.getInt("iSortID"), null, zoneObj.getString("iCityID"), 
									"1", zoneObj.getString("iZoneOwnerId"), zoneObj.optString("sShortNumber"), 
									zoneObj.optString("sStartSMSMessage"), zoneObj.optString("sStopSMSMessage"));
							
						}

						for (int i = 0; i < offStreetCount; i++) {
							Logger.warning("debug", "offStreet Zone ID: " + offStreetArray.getString(i));
							JSONObject zoneObj = offStreetJobj.getJSONObject(offStreetArray.getString(i));

							ArrayList<DescriptionPart> descriptionParts = new ArrayList<DescriptionPart>();
							if (zoneObj.has("aPriceDescription")) {
								JSONObject descriptionArray = zoneObj.getJSONObject("aPriceDescription");
								JSONArray descriptionNames = descriptionArray.names();

								for (int j = 0; j < descriptionArray.length(); j++) {
									String id = descriptionNames.getString(j);
									JSONObject descriptionJson = descriptionArray.getJSONObject(id);

									String description = descriptionJson.optString("sPriceDesc");
									String price = descriptionJson.optString("sPrice");
									descriptionParts.add(new DescriptionPart(id, description, price));
								}
							}
							// JSONObject key order is not defined, so the parts are sorted with
							// PartNameComparator to get a stable order.
							Collections.sort(descriptionParts, new PartNameComparator());

							dba.insertZone(String.valueOf(offStreetArray.getInt(i)), 
									zoneObj.getString("iParentID"),
									zoneObj.getString("sZoneName"), 
									zoneObj.getString("sZoneDesc"), 
									zoneObj.getString("fPrice"), 
									zoneObj.getString("fTimeStart"), 
									zoneObj.getString("fTimeEnd"), 
									zoneObj.getString("sWorkDays"), 
									zoneObj.getString("iPayInterval"), 
									zoneObj.getString("sZoneColor"), 
									zoneObj.getInt("iSortID"), 
									new Description(descriptionParts), 
									zoneObj.getString("iCityID"), 
									"2", 
									zoneObj.getString("iZoneOwnerId"),
									zoneObj.optString("sShortNumber", ""),
									zoneObj.optString("sStartSMSMessage", ""),
									zoneObj.optString("sStopSMSMessage", ""));
						}
						
						// The zone adapter is closed before the owner adapter is opened.
						dba.close();
						
						
						if (ownersArray != null) {
							int ownersCount = ownersArray.length();
							
							OwnerAdapter ownersAdapter = new OwnerAdapter(getContext());
							ownersAdapter.open();
							
							// As with zones, owners are cleared only when the reply lists at least
							// one.
							if (ownersCount > 0)
								ownersAdapter.deleteAll();
							
							for (int i = 0; i < ownersCount; i++) {
								JSONObject ownerJSON = ownersJSON.getJSONObject(ownersArray.getString(i));
								ownersAdapter.insertOwner(ownerJSON.getString("id"), ownerJSON.getString("name"));
							}
							
							ownersAdapter.close();
						}
						
						// The version is recorded only after all inserts have finished, so a
						// failure part way leaves the old version for the next check.
						AppData.zonesVersion = jObj.getString("iZoneVersion");
						StaticData.zonesVersionCache = AppData.zonesVersion;
						AppData.saveAppData(getContext());
						
						Logger.debug("UpdateSystem", "Zone info been updated");
						
						return true;
					}
					
				} else {
					setErrorMessage(jObj.getString("errorText"));
				}
			} catch (JSONException e) {
				// Unlike the other methods, no error message is set on this path.
				org.acra.ACRA.getErrorReporter().handleException(e);
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Posts an empty parameter list and saves each listed city. A city whose id equals
	 * iDefaultCityID becomes the default, and it also becomes the last selected city only when
	 * none was chosen yet.
	 */
	public boolean updateCities() {

		ArrayList<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>();
		
		String URL = ServerUrls.baseUrlForService("getCitiesData") + "getCitiesData/";
		setServiceName("getCitiesData");
		
		if (sendRequest(nameValuePairs, URL)) {
			
			try {
				JSONObject jObj = new JSONObject(getResponse());

				if (jObj.optString("errorCode").equals("")) {
					// When iDefaultCityID is absent, no city with a non-empty id matches, so the
					// defaults stay unchanged.
					String defaultCityID = jObj.optString("iDefaultCityID", "");
					JSONObject citiesJson = jObj.getJSONObject("aCitiesList");

					synchronized (AppData.syncLock) {
						CityAdapter dba = new CityAdapter(getContext());
		
						dba.open();
						for (int i = 0; i < citiesJson.length(); i++) {
							String id = citiesJson.names().getString(i);
							JSONObject city = citiesJson.getJSONObject(id);
							String cityID = city.getString("iCityID");
							String cityName = city.getString("sCityName");
		
							if (cityID.equals(defaultCityID)) {
								AppData.defaultCity = cityName;
								AppData.defaultCityID = cityID;
								if (AppData.lastSelectedCity.equals("")) {
									AppData.lastSelectedCity = AppData.defaultCity;
									AppData.lastSelectedCityID = cityID;
								}
							}
		
							// Cities are saved one by one without clearing first; only rows that
							// saveCity overwrites change.
							dba.saveCity(cityID, cityName);
						}
						dba.close();
						
						AppData.citiesVersion = jObj.getString("iCitiesVersion");
						StaticData.citiesVersionCache = AppData.citiesVersion;
						AppData.saveAppData(getContext());
					}
	
					Logger.debug("UpdateSystem", "lt.renvobex.mcity.palanga.Parking cities info been updated");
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
	 * Asks the server for the GPS database URL, downloads it to coordinates.zip, then extracts
	 * coordinates.sqlite. The reply's errorCode is not checked, so an error reply without
	 * sZoneGPSURL ends in the JSONException branch.
	 */
	public boolean updateZoneGps(){
		
		boolean success = false;
		
		String URL = ServerUrls.baseUrlForService("getZoneGPSURL") + "getZoneGPSURL/";
		setServiceName("getZoneGPSURL");
		
		if (fetch(URL)) {
			try {
				JSONObject jObj = new JSONObject(getResponse());
				
				String databaseUrl =  jObj.getString("sZoneGPSURL");
				
				Log.w("UpdateSystem", "Downloading gps coordinates databse...");
				
				// A null stream is handled by saveDatabase, which sets the download error.
				InputStream in = downloadStream(databaseUrl);
				
				// Extraction runs only after the zip was fully written.
				if (saveDatabase(in))
					success = unzipDatabase();
				
				// The version is stored only once the new data is unpacked, so a failed download
				// or unzip is tried again by a later check.
				if (success) {
					AppData.mapVersion = jObj.getString("iZoneGPSVersion");
					StaticData.coordinatesVersion = AppData.mapVersion;
					AppData.saveAppData(getContext());
				}
				
			} catch (JSONException e) {
				org.acra.ACRA.getErrorReporter().handleException(e);
				setErrorMessage(getContext().getResources().getString(R.string.error_json_exception));
				e.printStackTrace();
			} catch (MalformedURLException e) {
				org.acra.ACRA.getErrorReporter().handleException(e);
				e.printStackTrace();
			}
		}
		
		return success;
	}
	
	
	/**
	 * Looks for the zip that saveDatabase wrote with openFileOutput, which lives in getFilesDir,
	 * and returns the extractor's result.
	 */
	private boolean unzipDatabase() {
		
		boolean success = false;
		File databaseZipFile = new File(getContext().getFilesDir(), "coordinates.zip");
		
		if (databaseZipFile.exists())
			success = ZipFileDecompressor.extractDatabase(getContext(), databaseZipFile, "coordinates.sqlite");
		else
			Logger.error("UpdateSystem", "File: coordinates.zip does not exist!");
		
		return success;
	}
	
	
	/**
	 * Copies the stream into coordinates.zip, overwriting any earlier file, and returns true only
	 * if the whole copy and flush succeeded.
	 */
	private boolean saveDatabase(InputStream in){
		
		boolean success = false;
		
		if (in == null) {
			setErrorMessage(getContext().getResources().getString(R.string.error_map_download));
			
		} else {
			OutputStream fout = null;
			
			try {
				fout = new BufferedOutputStream(getContext().openFileOutput("coordinates.zip", Context.MODE_PRIVATE));
                int c;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, and only the c bytes actually read are
                // written, e.g. 2500 bytes arrive as 1024, 1024 and 452.
                while ((c = in.read(buffer)) != -1) {
                	fout.write(buffer, 0, c);
                }
                
				fout.flush();
				fout.close();
				in.close();
				
				Log.d("UpdateSystem", "Coordinates databse has been saved!");
				success = true;
				
				
			} catch (FileNotFoundException fnfe) {
				org.acra.ACRA.getErrorReporter().handleException(fnfe);
				fnfe.printStackTrace();
				setErrorMessage(getContext().getResources().getString(R.string.error_map_save));
				
			} catch (IOException ioe) {
				org.acra.ACRA.getErrorReporter().handleException(ioe);
				ioe.printStackTrace();
				setErrorMessage(getContext().getResources().getString(R.string.error_map_save));
				
			} finally {
				
				// Closes both streams on the error paths too; on success they were already closed
				// above.
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}
		
		return success;
	}
	
	
	/**
	 * Replaces stored banks and payment types with the server's lists and records iPaymentVersion.
	 * Any exception, including a missing key, is only printed, so the method returns false without
	 * setting an error message.
	 */
	public boolean updatePayments(){
		
		String URL = ServerUrls.baseUrlForService("getPaymentData") + "getPaymentData/";		
		setServiceName("getPaymentData");
		if (fetch(URL)) {
			
			ArrayList<Choice> types = new ArrayList<>();
			ArrayList<PaymentOption> banksArray = new ArrayList<>();
			
			try {
				synchronized (AppData.syncLock) {
					// Parsing and all writes happen while holding syncLock, so the tables are
					// updated together.
					JSONObject jObj = new JSONObject(getResponse());
					
					if (jObj.optString("errorCode").equals("")) {
						JSONObject payments = jObj.getJSONObject("aPaymentTypes");
						
						for (int i = 0; i < payments.length(); i++) {
							String id = payments.names().getString(i);
							types.add(new Choice(id, payments.getString(id)));
						}
						
						JSONObject banks = jObj.getJSONObject("aBankList");
						
						for (int i = 0; i < banks.length(); i++) {
							String id = banks.names().getString(i);
							JSONObject bank = banks.getJSONObject(id);
							
							// Each bank keeps the payment type id it belongs to, linking it to an
							// entry in types.
							banksArray.add(new PaymentOption(id, bank.getString("sBankTitle"), bank.getString("iPaymentTypeID")));
						}
						
						PaymentAdapter dba = new PaymentAdapter(getContext());
						dba.open();
						// The bank table is cleared before the new list is written.
						dba.clearBanks();
						dba.replaceBanks(banksArray);
						dba.close();
						
						PaymentTypeAdapter paymTypesApd = new PaymentTypeAdapter(getContext());
						paymTypesApd.open();
						paymTypesApd.savePayments(types);
						paymTypesApd.close();
						
						AppData.paymentVersion = jObj.getString("iPaymentVersion");
						AppData.saveAppData(getContext());
						
						return true;
					} else {
						setErrorMessage(jObj.getString("errorText"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	
	/**
	 * Opens the given URL with no parameters. The caller owns the returned stream and must close
	 * it; saveDatabase does.
	 */
	public InputStream downloadStream(String url) throws MalformedURLException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		return openStream(nameValuePairs, url);
	}
}
