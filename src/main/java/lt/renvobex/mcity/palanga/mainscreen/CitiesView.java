/*
 * Slide-in screen that lists every city from ParkingData as a tappable row and lets the user
 * either pick a city by hand or turn on automatic detection by location. onAttached wires the back
 * button, builds the auto-detect toggle (a GPSSwitch below Android 4.0, an inflated Switch
 * otherwise) and fills the rows. Both toggles route into setAutoDetect, which persists AppData and
 * starts a GpsLocator. The locator answers through onCityFound and onCityMatched, which move the
 * check mark and close the progress dialog opened for the search. Manual taps and detection share
 * selectedChecker and selectedCityView, so the previous check mark can be switched off whichever
 * path picked the city.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.dialogs.DialogHelper;
import lt.renvobex.mcity.palanga.dialogs.FinishDialog;
import lt.renvobex.mcity.palanga.location.CityCallback;
import lt.renvobex.mcity.palanga.location.GpsLocator;
import lt.renvobex.mcity.palanga.model.CityInfo;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.switchers.BaseSwitch;
import lt.renvobex.mcity.palanga.switchers.GPSSwitch;
import lt.renvobex.mcity.palanga.util.DeviceUtils;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.views.FontableTextView;

public class CitiesView extends SlideWindow implements CityCallback {

    private MainListener listener;
    private ArrayList<CityInfo> cities;
    private GPSSwitch gpsSwitch;
    private LinearLayout cityHolder;
    /**
     * Check-mark image and row of the currently checked city. They stay null until a row matching
     * AppData.lastSelectedCity is built or a city is picked, which is why every caller tests
     * selectedChecker before clearing it.
     */
    private ImageView selectedChecker;
    private View selectedCityView;
    private Context context;
    private Switch autoSwitch;
    /**
     * Built once by createProgressDialog and reused on later attaches. Whether it is showing also
     * tells onCityMatched that a search started from this screen is still pending.
     */
    private ProgressDialog progressDialog;


    public CitiesView(Context context, int resourseId, MainListener l) {
        super(context, resourseId);
        listener = l;
        this.context = context;
    }

    @Override
    public void onAttached() {
        super.onAttached();
        findView(R.id.cities_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getTracker().trackEvent(" Cities Screen", "Buttons", "Click", "Back");
                listener.onSideClosed();

            }
        });
        createProgressDialog();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // Android below 4.0
            setupGpsSwitch();
        } else {
            setupAutoCitySwitch();
        }

        // The list is read again on every attach, so rows reflect the current ParkingData.
        cities = ParkingData.getAllCities(getContext());
        cityHolder = (LinearLayout) findView(R.id.cities_holder);
        // onAttached can run again on the same holder. Without clearing it, rows would be
        // duplicated, and child index i would no longer match cities index i, which onCityFound
        // relies on.
        if (cityHolder.getChildCount() > 0) {
            cityHolder.removeAllViews();
        }
        Logger.info("debug", "cities count: " + cities.size());
        // With no cities there is nothing to pick, so a finish dialog is shown and no rows are
        // built.
        if (cities.isEmpty()) {
            FinishDialog.showFinishable(getContext(), getContext().getResources().getString(R.string.warning_no_cities), false);
        } else {
            populateCities();
        }
    }

    private void createProgressDialog() {
        // The null check means the message and the non-cancelable flag are set only once. Being
        // non-cancelable, the dialog can only be closed by hideProgress, once a locator callback
        // arrives.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getResources().getString(R.string.message_city_search));
        }
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    private void setupAutoCitySwitch() {
        findView(R.id.autoCityFind).setVisibility(View.GONE);
        RelativeLayout switchHolder = (RelativeLayout) findView(R.id.auto_holder);
        // The old listener is removed before setChecked below. setChecked fires
        // OnCheckedChangeListener, so restoring the saved state would otherwise run the old
        // handler, which tracks, saves and may start a search.
        if (autoSwitch != null) {
            autoSwitch.setOnCheckedChangeListener(null);
        }
        // A new Switch is inflated and added only while the holder has fewer than four children.
        // Otherwise the autoSwitch inflated on an earlier attach is reused. Because addView is
        // called without params, the holder supplies RelativeLayout.LayoutParams, which is what
        // makes the cast on the next lines valid.
        if (switchHolder.getChildCount() < 4) {
            autoSwitch = (Switch) View.inflate(getContext(), R.layout.switch_new_version_layout, null);
            switchHolder.addView(autoSwitch);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) autoSwitch.getLayoutParams();
            params.rightMargin = (int) getContext().getResources().getDimension(R.dimen.cities_auto_search_holder_margin_right);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            autoSwitch.setLayoutParams(params);
        }
        autoSwitch.setChecked(AppData.autoCity);
        autoSwitch.setVisibility(View.VISIBLE);
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (DeviceUtils.isLocationEnabled(getContext())) { // Если будет включено служба определения своего местоположения.
                        // manualCity must be cleared before setAutoDetect, because startAutoDetect
                        // only searches when manualCity is false.
                        AppData.manualCity = false;
                        AppData.saveAppData(getContext());
                        setAutoDetect(isChecked);
                    } else {
                        DialogHelper.showWithButtons(getContext(),
                                getContext().getString(R.string.d_button_message_auto_city_disabled),
                                getContext().getString(R.string.d_title_location_not_found),
                                getContext().getString(R.string.d_button_location_text),
                                getContext().getString(R.string.d_button_cancel_text),
                                new DialogHelper.BooleanListener() {
                                    @Override
                                    public void onResult(boolean agree) {
                                        if (agree) {
                                            openLocationSettings();
                                        }
                                    }
                                });
                        // Reverting the toggle fires this listener again with false. That goes to
                        // setAutoDetect(false), which records and saves autoCity as false and
                        // starts no search.
                        buttonView.setChecked(false);
                    }

                } else {
                    setAutoDetect(isChecked);
                }
            }
        });
    }

    /**
     * Shared end point of both toggles. It tracks the change, stores autoCity, keeps the old-style
     * switch in sync and, only when turning on, shows progress and asks for a location.
     */
    private void setAutoDetect(boolean isStart) {
        MyApplication.getTracker().trackToggle(" Cities Screen", "User Inputs", "Switch", "Auto City Detect", isStart);
        AppData.autoCity = isStart;
        AppData.saveAppData(getContext());
        // gpsSwitch is only assigned on this old-version path, so the same version guard keeps the
        // call from reaching a null field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // Android below 4.0
            gpsSwitch.setSwitch(AppData.autoCity);
        }
        if (AppData.autoCity) {
            // Progress is shown before the search starts, so that onCityMatched can see it as
            // pending.
            showProgress();
            startAutoDetect();
        }
    }

    private void setupGpsSwitch() {
        gpsSwitch = (GPSSwitch) findView(R.id.autoCityFind);
        gpsSwitch.setSwitch(AppData.autoCity);
        gpsSwitch.setOnSwitchListener(new BaseSwitch.OnSwitchListener() {
            @Override
            public void onSwitch(boolean on) {
                // Only switching on clears manualCity. Switching off leaves the user's earlier
                // manual choice flag as it was.
                if (on) {
                    AppData.manualCity = false;
                }
                setAutoDetect(on);
            }
        });
    }

    private void populateCities() {
        // createCityView always returns a view, so the row at child index i is always the city at
        // cities index i.
        for (final CityInfo city : cities) {
            View cityView = createCityView(city);
            if (cityView != null) {
                cityHolder.addView(cityView);
            }
        }
    }

    private View createCityView(final CityInfo city) {
        // The cast needs an Activity context. Inflating with a null root leaves the layout params
        // to be set by the holder when the row is added.
        final View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.city_item, null);
        FontableTextView cityName = (FontableTextView) view.findViewById(R.id.city_name);
        final ImageView smartChecker = (ImageView) view.findViewById(R.id.smart_city_icon);

        final ImageView checker = (ImageView) view.findViewById(R.id.selector);
        // Rows are matched to the saved selection by name, not id. Only the matching row gets the
        // "on" drawable here; other rows keep the image set in the layout.
        if (city.cityName.equals(AppData.lastSelectedCity)) {
            checker.setImageDrawable(context.getResources().getDrawable(R.drawable.city_check_on_new));
            view.setSelected(true);
            selectedChecker = checker;
            selectedCityView = view;
        } else {
            view.setSelected(false);
        }

        if (ParkingData.isVilniusOrPalanga(getContext(), city.cityName)) {
            smartChecker.setVisibility(View.VISIBLE);
        } else {
            smartChecker.setVisibility(View.INVISIBLE);
        }
        cityName.setText(city.cityName);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a different city moves the check mark, stores its name and id and marks
                // the choice as manual. It saves before listener.onCityChanged, so the listener
                // reads the new city from AppData.
                if (!city.cityName.equals(AppData.lastSelectedCity)) {
                    if (selectedChecker != null) {
                        selectedChecker.setImageDrawable(context.getResources().getDrawable(R.drawable.city_check_off));
                        selectedCityView.setSelected(false);
                    }
                    checker.setImageDrawable(context.getResources().getDrawable(R.drawable.city_check_on_new));
                    selectedChecker = checker;
                    selectedCityView = view;
                    AppData.lastSelectedCity = city.cityName;
                    AppData.lastSelectedCityID = city.cityId;
                    AppData.manualCity = true;
                    AppData.saveAppData(context);
                    listener.onCityChanged();
                    MyApplication.getTracker().trackCitySelect(" Cities Screen");

                } else {
                    AppData.manualCity = true;
                    AppData.saveAppData(context);
                    listener.onSideClosed();
                }
            }
        });
        return view;
    }


    private void startAutoDetect() {
        // Example: autoCity true but manualCity true from an earlier tap means no locator is
        // created and the progress dialog stays up.
        if (AppData.autoCity && !AppData.manualCity) {
            // The locator instance is not kept; results come back through the CityCallback methods
            // of this view.
            new GpsLocator(context, this);
        }
    }

    @Override
    public void onCityFound(String cityName) {
        Logger.warning("debug", "Found city in Cities window: " + cityName);
        // cities is null until onAttached has run, and the loop stops at the first name match.
        // Example: cities [A, B, C] and found "B" gives i = 1, so child 1 gets the check mark.
        // With no match no mark moves, but the listener is still notified and progress hidden.
        if (cities != null) {
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).cityName.equals(cityName)) {
                    View view = cityHolder.getChildAt(i);
                    if (view != null) {
                        ImageView checker = (ImageView) view.findViewById(R.id.selector);
                        if (selectedChecker != null) {
                            selectedChecker.setImageDrawable(context.getResources().getDrawable(R.drawable.city_check_off));
                        }
                        checker.setImageDrawable(context.getResources().getDrawable(R.drawable.city_check_on_new));
                        selectedChecker = checker;
                        selectedCityView = view;
                    }
                    break;
                }
            }
        }
        listener.onCityChanged();
        hideProgress();
    }

    @Override
    public void onCityMatched(boolean isTheSameCity) {
        Logger.warning("debug", "isTheSameCity: " + isTheSameCity);
        // A location dialog appears only while the progress dialog is up, that is, for a search
        // started by setAutoDetect here. A callback with no search pending is silent.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isTheSameCity) {
                showLocationDialog();
            }
        }

        hideProgress();
    }

    /**
     * Picks the message from the two providers. Both off prompts to open location settings. Both
     * on, found by the equality test once "both off" is excluded, shows a plain info dialog. Only
     * GPS off or only network off prompts with the matching message.
     */
    private void showLocationDialog() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Logger.warning("debug", "GPs enabled: " + isGPSEnabled + " network enabled: " + isNetworkEnabled);
        if (!isGPSEnabled && !isNetworkEnabled) {
            DialogHelper.showWithButtons(getContext(),
                    getContext().getString(R.string.d_button_message_location_dissabled),
                    getContext().getString(R.string.d_title_location_not_found),
                    getContext().getString(R.string.d_button_location_text),
                    getContext().getString(R.string.d_button_cancel_text),
                    new DialogHelper.BooleanListener() {
                        @Override
                        public void onResult(boolean agree) {
                            if (agree) {
                                openLocationSettings();
                            }
                        }
                    });
        } else if (isNetworkEnabled == isGPSEnabled) {
            FinishDialog.showFinishableTitled(getContext(),
                    getContext().getString(R.string.d_title_location_not_found),
                    getContext().getString(R.string.d_title_info),
                    false);
        } else {
            if (!isGPSEnabled) {
                DialogHelper.showWithButtons(getContext(),
                        getContext().getString(R.string.d_button_message_gps_dissabled),
                        getContext().getString(R.string.d_title_location_not_found),
                        getContext().getString(R.string.d_button_location_text),
                        getContext().getString(R.string.d_button_cancel_text),
                        new DialogHelper.BooleanListener() {
                            @Override
                            public void onResult(boolean agree) {
                                if (agree) {
                                    openLocationSettings();
                                }
                            }
                        });
            } else if (!isNetworkEnabled) {
                DialogHelper.showWithButtons(getContext(),
                        getContext().getString(R.string.d_button_message_network),
                        getContext().getString(R.string.d_title_location_not_found),
                        getContext().getString(R.string.d_button_location_text),
                        getContext().getString(R.string.d_button_cancel_text),
                        new DialogHelper.BooleanListener() {
                            @Override
                            public void onResult(boolean agree) {
                                if (agree) {
                                    openLocationSettings();
                                }
                            }
                        });
            } else {
                FinishDialog.showFinishableTitled(getContext(),
                        getContext().getString(R.string.d_title_location_not_found),
                        getContext().getString(R.string.d_title_info),
                        false);
            }

        }
    }



    /**
     * Opens the system screen where location sources are switched on. This screen gets no result
     * back from it.
     */
    private void openLocationSettings() {
        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        getContext().startActivity(viewIntent);
    }
}
