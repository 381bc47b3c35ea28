/*
 * Settings and info slide-in screen that wires each menu entry to a MainListener callback,
 * tracking most taps. The guide entry is shown only for two cities and restarts the tutorial only
 * before any transaction exists. The rate entry opens the store listing, and the version label is
 * filled from the package's versionName.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.dialogs.FinishDialog;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.views.FontableTextView;

public class InfoView extends SlideWindow {

    private MainListener listener;
    private Context context;


    public InfoView(Context context, int resourseId, MainListener l) {
        super(context, resourseId);
        this.context=context;
        listener = l;
    }

    @Override
    public void onAttached() {
        super.onAttached();
        findView(R.id.i_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getTracker().trackEvent("Settings Screen", "Buttons", "Click", "Back");
                listener.onSideClosed();
            }
        });

        // The guide entry and its separator are shown only when the saved city is exactly
        // "Vilnius" or "Palanga"; for any other name both are removed from the layout.
        if (AppData.lastSelectedCity.equals("Vilnius") || AppData.lastSelectedCity.equals("Palanga")) {
            findView(R.id.info_guide).setVisibility(View.VISIBLE);
            findView(R.id.seperator_guide).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.seperator_guide).setVisibility(View.GONE);
            findView(R.id.info_guide).setVisibility(View.GONE);
        }

        findView(R.id.info_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tutorial can only start when countTransactions returns zero. isSmart is
                // saved before onTutorialStarted, so the tutorial runs in smart mode. With any
                // transaction the user gets an info dialog instead.
                if (ParkingData.countTransactions(getContext(),false) == 0) {
                    AppData.isSmart=true;
                    AppData.saveAppData(getContext());
                    listener.onTutorialStarted();
                } else {
                    FinishDialog.showFinishableTitled(getContext(),
                            getContext().getString(R.string.warning_guide_restart),
                            getContext().getString(R.string.d_title_info), false);
                }
            }
        });
        findView(R.id.info_rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket();
            }
        });
        findView(R.id.info_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getTracker().trackEvent("Settings Screen", "Buttons", "Click", "Contacts Button");
                listener.onWindow238();
            }
        });
        findView(R.id.info_sms_parking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getTracker().trackEvent("Settings Screen", "Buttons", "Click", "SMS Parking Rules Button");
                listener.onWindow240();
            }
        });
        findView(R.id.info_rules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getTracker().trackEvent("Settings Screen", "Buttons", "Click", "License Button");
                listener.onCityRequested();
            }
        });
        findView(R.id.info_smart_sms_parking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getTracker().trackEvent("Settings Screen", "Buttons", "Click", "SMART/SMS Parking Rules Button");
                listener.onWindow239();
            }
        });
        showVersion();
    }

    private void openMarket() {
        // Tries the store app through the market scheme first. If no activity handles it,
        // ActivityNotFoundException sends the user to the store's web page for the same package
        // name. The NO_HISTORY flag keeps the store screen off the back stack.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            getContext().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    private void showVersion() {
        FontableTextView appVersion = (FontableTextView) findView(R.id.versionText);
        // The version text in the layout holds a placeholder that is replaced with versionName. If
        // the package lookup fails, getAppVersion returns an empty string and the placeholder is
        // simply removed.
        String appV=appVersion.getText().toString();
        appV= appV.replace("*VERSION*",getAppVersion(context));

        appVersion.setText(appV);
    }

    public String getAppVersion(Context context)
    {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
