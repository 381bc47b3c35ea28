/*
 * Reverse-geocodes one location in the background and matches its locality against the stored city
 * list. doInBackground resolves the name and keeps any matching CityInfo in a field. onPostExecute
 * either saves that city to AppData, when automatic city selection is on, or tells the
 * CityCallback whether the name equals the last selected city. Which listener is told depends on
 * the constructor used.
 */
package lt.renvobex.mcity.palanga.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.database.CityAdapter;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.model.CityInfo;
import lt.renvobex.mcity.palanga.util.Logger;

public class GeocodeTask extends AsyncTask {

		private Context context;
		private MainListener mainView;
		private CityCallback cityCallback;
		
		private CityInfo foundCity = null;
		private String cityName = "";

		@Override
		protected Object doInBackground(Object[] params) {
			return lookupCity((Location[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applyCity((String) result);
		}
		
	public GeocodeTask(Context context) {
			this.context = context;
		}

	public GeocodeTask(Context context, CityCallback cityCallback) {
		this.context = context;
		this.cityCallback = cityCallback;
	}
	
		public GeocodeTask(Context context, MainListener mainView) {
			this.context = context;
			this.mainView = mainView;
		}

		/**
		 * Resolves the locality of the given location and looks it up among the known cities.
		 */
		protected String lookupCity(Location... params) {
			// Asks for results in Lithuanian. The locality is matched exactly as returned against
			// the city table and AppData.lastSelectedCity.
			Locale loc = new Locale("lt");
			Geocoder geocoder = new Geocoder(context, loc);
			Location location = params[0];
			if (location == null) return null;

			List<Address> addresses = null;
			// An I/O failure or coordinates out of range end the lookup with a null result and no
			// found city.
			try {
				addresses = geocoder
						.getFromLocation(location.getLatitude(),
								location.getLongitude(), 1);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
				return null;
			}

			if (addresses != null && addresses.size() > 0) {

				Address address = addresses.get(0);

				// cityName is reset to null before the locality check, so an address without a
				// locality gives a null result and a no-match report.
				cityName = null;
				if (address.getLocality() != null) {
					Logger.warning("debug", "Checking city");
					cityName = address.getLocality();
					CityAdapter cityAdapter = new CityAdapter(context);
					cityAdapter.open();
					
						foundCity = cityAdapter.findCity(cityName);
						cityAdapter.close();

				}

				if (foundCity == null) {
					Logger.warning("debug", "City is null");

				} else {
					Logger.warning("debug", "City is not null");

				}
				return cityName;
			}
			return null;
		}

		/**
		 * Stores the found city when automatic city selection is on, otherwise reports
		 * whether the located city matches the selected one.
		 */
		protected void applyCity(String result) {
			// Decides from the fields set in the background step; the result string is only
			// logged.
			Logger.warning("debug", "autoCity: " + AppData.autoCity);
			if (foundCity != null && AppData.autoCity) {
				Logger.warning("debug", "Found City: " + result);
				AppData.lastSelectedCity = foundCity.cityName;
				AppData.lastSelectedCityID = foundCity.cityId;
				AppData.saveAppData(context);
				// The saved city is announced only when the user has not picked a city manually.
				// The view takes precedence over the callback.
				if (!AppData.manualCity) {
					if (mainView != null) {
						mainView.onCityChanged();
					} else {
						if (cityCallback != null) {
							cityCallback.onCityFound(AppData.lastSelectedCity);
						}
					}
				}
			} else {
				if (cityCallback != null) {
					if (cityName != null && cityName.equals(AppData.lastSelectedCity)) {
						cityCallback.onCityMatched(true);
					} else {
						cityCallback.onCityMatched(false);
					}
				}
			}
		}
	}
