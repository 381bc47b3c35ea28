/*
 * Lists the parking zones of the selected city. Tapping a zone opens an SmsZoneDialog with the
 * city position, the zone position and the shown plate. The plate and city position are kept in
 * shared preferences, and extras on the launch intent can preselect a city, plate and zone and
 * open the dialog straight away. The plate and city buttons ask the MainListener for pickers, and
 * the info button asks it for the info window.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.Parking.AppUtils;
import lt.renvobex.mcity.palanga.Parking.City;
import lt.renvobex.mcity.palanga.Parking.ZoneAdapter;
import lt.renvobex.mcity.palanga.Parking.status.SmsZoneDialog;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.model.CityInfo;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.views.ResizableTextView;

public class SmsScreen extends SlideWindow {

	private FragmentManager fragmentManager;

	private ListView zonesList;
	/**
	 * Current plate. savePlate also writes it to preferences, while readIntentExtras sets it
	 * directly without writing.
	 */
	public String plate;
	/**
	 * Index into the application's zones list, or negative when the city is not found.
	 */
	public int selectedCityPos;
	private Activity activity;
	private ZoneAdapter zonesAdapter;

	private TextView plateText;
	private ResizableTextView cityText;

	private MainListener callbacks;

	public SmsScreen(Activity activity, int resourseId, FragmentManager fragManager,
			String currentPlate, MainListener listener) {
		super(activity, resourseId);
		callbacks = listener;
		this.activity = activity;
		fragmentManager = fragManager;
		savePlate(currentPlate);
	}

	/**
	 * Persists the plate under the active-plates key with apply, which writes asynchronously.
	 */
	private void savePlate(String plate) {
		this.plate = plate;
		MyApplication.getInstance().prefs.edit()
				.putString("syrelix.parking.active_plates", this.plate).apply();
	}

	/**
	 * Needs onAttached to have run first, since refreshPlateText uses the plateText view found
	 * there.
	 */
	public void setPlate(String plate) {
		savePlate(plate);
		refreshPlateText();
	}

	@Override
	public void onAttached() {
		super.onAttached();
		Log.w("debug", "Atached window parking sms");
		AppData.cityNameOverride = null;

		zonesList = (ListView) findView(R.id.zones_list);

		zonesAdapter = new ZoneAdapter(activity, R.layout.list_row_zone);
		zonesList.setAdapter(zonesAdapter);

		// Zones are loaded for the saved city first; readIntentExtras at the end may switch the
		// city and load them again.
		loadZones();

		zonesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				showSendSmsDialog(position);
			}

		});

		plateText = (TextView) findView(R.id.plates);
		plateText.setOnClickListener(new android.view.View.OnClickListener() {

			
			public void onClick(View v) {

				MyApplication.getAnalytics().trackEvent("SMS Module Screen",
						"Buttons", "Click", "SMS Plate Button");
				callbacks.onPlatesRequested();
			}
		});

		refreshPlateText();

		cityText = (ResizableTextView) findView(R.id.m_cities);
		cityText.setOnClickListener(new android.view.View.OnClickListener() {

			
			public void onClick(View v) {
				MyApplication.getAnalytics().trackEvent("SMS Module Screen",
						"Buttons", "Click", "City Button");
				callbacks.onCitiesRequested();
			}
		});

		findView(R.id.m_info).setOnClickListener(
				new android.view.View.OnClickListener() {

					
					public void onClick(View v) {

						MyApplication.getAnalytics().trackEvent(
								"SMS Module Screen", "Buttons", "Click",
								"Info Button");
						callbacks.onInfoRequested();
					}
				});
		refreshCityText();
		// Runs last so that the views it refreshes and the dialog it may open already exist.
		readIntentExtras(activity.getIntent());
	}

	private void refreshCityText() {
		cityText.setText(AppData.lastSelectedCity);
	}

	public void refreshPlateText() {
		plateText.setText(plate);
	}

	/**
	 * Reads the displayed text rather than the field, so the dialog gets what the user sees.
	 */
	public String getPlate() {
		return plateText.getText().toString();
	}

	private void loadZones() {
		zonesAdapter.clear();
		// The position is saved to preferences even when negative. The list is filled only for a
		// non-negative position, so an unknown city leaves it empty.
		selectedCityPos = ParkingData.getCityCode(activity,
				AppData.lastSelectedCity);
		MyApplication.getInstance().prefs.edit()
				.putInt("syrelix.parking.city", selectedCityPos).apply();
		if (selectedCityPos >= 0) {
			City city = MyApplication.getInstance().zones.get(selectedCityPos);
			for (int i = 0; i < city.zones.size(); i++) {
				zonesAdapter.add(city.zones.get(i));
			}

		}
	}

	private void showSendSmsDialog(int zonePos) {

		// Any dialog still shown under this tag is dismissed first, so only one send dialog exists
		// at a time.
		String dialogTag = "DIALOG_SEND_SMS";

		SmsZoneDialog dialogSendSms = (SmsZoneDialog) fragmentManager
				.findFragmentByTag(dialogTag);
		if (dialogSendSms != null) {
			dialogSendSms.dismiss();
		}

		SmsZoneDialog dialog = new SmsZoneDialog();
		dialog.setCityPos(selectedCityPos);
		dialog.setZonePos(zonePos);
		dialog.setPlatesNumber(getPlate());
		dialog.show(fragmentManager, dialogTag);
	}

	private void readIntentExtras(Intent intent) {

		String platesNumber = intent
				.getStringExtra("EXTRA_PLATES_NUMBER");
		String citySymbols = intent
				.getStringExtra("EXTRA_CITY_SYMBOLS");
		String zoneSymbol = intent
				.getStringExtra("EXTRA_ZONE_SYMBOL");

		AppUtils.logDebug("platesNumber: " + platesNumber + ", citySymbols: "
				+ citySymbols + ", zoneSymbol: " + zoneSymbol);

		// With city symbols, the position comes from City.getCityIndex. If the symbol maps to a
		// name resource and ParkingData knows that city, it becomes the selected city, is saved,
		// and loadZones runs; loadZones recomputes selectedCityPos from the city name. Without
		// symbols, the position saved by loadZones is read back, defaulting to 0.
		if (citySymbols != null) {
			selectedCityPos = City.getCityIndex(citySymbols);
			int cityNameRes = City.getNameResIdBySymbol(citySymbols);
			if (cityNameRes != -1) {
				CityInfo cityInfo = ParkingData.getCityByName(activity,
						activity.getString(cityNameRes));
				if (cityInfo != null) {
					AppData.lastSelectedCity = cityInfo.cityName;
					AppData.lastSelectedCityID = cityInfo.cityId;
					AppData.saveAppData(activity);
					refreshCityText();
					loadZones();
				}
			}
		} else {
			selectedCityPos = MyApplication.getInstance().prefs.getInt(
					"syrelix.parking.city", 0);
		}

		AppUtils.logDebug("activeCityPos: " + selectedCityPos);

		// A plate from the extras takes precedence over the stored one; when neither exists the
		// plate becomes an empty string.
		if (platesNumber != null) {
			plate = platesNumber;
		} else {
			plate = MyApplication.getInstance().prefs.getString("syrelix.parking.active_plates",
					"");
		}

		AppUtils.logDebug("activePlatesNumber: " + plate);
		refreshPlateText();

		// The dialog opens only with a known city, a non-empty plate and a zone symbol. For
		// example, extras that carry a city and a zone but no plate, with no plate stored, open no
		// dialog.
		if (selectedCityPos != -1 && !plate.equals("") && zoneSymbol != null) {
			int zonePos = City.getZoneIndex(selectedCityPos, zoneSymbol);

			AppUtils.logDebug("zonePos: " + zonePos);
			showSendSmsDialog(zonePos);
		}
	}

	@Override
	public void open() {
		super.open();
	}

}
