/*
 * Lists zones to choose from and controls automatic zone detection by GPS. onAttached binds the
 * status views and builds a ZonesController for the list. It installs either the GPSSwitch, below
 * API 14, or a platform Switch, and registers as start and location listener on the shared
 * GpsManager; onDestroy removes both. Turning detection on clears the order's zone, starts GPS and
 * animates in a status box; turning it off stops GPS and keeps the last zone. Location callbacks
 * write into the order, refresh the list and status, and ask the MainListener to refresh.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.controllers.ZonesController;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.dialogs.DialogHelper;
import lt.renvobex.mcity.palanga.dialogs.GpsDialog;
import lt.renvobex.mcity.palanga.location2.GpsManager;
import lt.renvobex.mcity.palanga.location2.LocationZoneListener;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.sections.PinnedHeaderListView;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.switchers.BaseSwitch;
import lt.renvobex.mcity.palanga.switchers.GPSSwitch;
import lt.renvobex.mcity.palanga.slider.SlideWindow;

public class ZoneSelectDialog extends SlideWindow implements GpsManager.GpsStartListener, LocationZoneListener {
  private MainListener listener;
  private ParkingSession order;
  private GpsManager gps;
  private ZonesController zonesController;
  private GPSSwitch gpsSwitch;
  private Switch autoSwitch;
  private View spinner;
  private TextView gpsStatus;
  private View gpsStatusBox;
  /**
   * Mirrors whether the status box is shown. It is set when the show or hide animation starts
   * rather than when it ends, so updateStatus does not start the same animation twice while one is
   * running.
   */
  private boolean statusVisible;
  private AnimationSet showStatusAnim, hideStatusAnim;

  public ZoneSelectDialog(Context context, int resourseId, ParkingSession order, MainListener listener, GpsManager gps) {
    super(context, resourseId);
    this.listener = listener;
    this.order = order;
    this.gps = gps;

    initAnimations();
  }

  private void initAnimations() {
    // Scale up when showing.
    ScaleAnimation scaleUp = new ScaleAnimation(1, 1, 0, 1);
    scaleUp.setDuration(200);

    // Shrink when hiding.
    ScaleAnimation scaleDown = new ScaleAnimation(1, 1, 1, 0);
    scaleDown.setDuration(100);

    // Fade in.
    Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
    fadeIn.setDuration(100);

    // Fade out.
    Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    fadeOut.setDuration(100);

    // Status closing animation.
    hideStatusAnim = new AnimationSet(false);
    hideStatusAnim.addAnimation(scaleDown);
    hideStatusAnim.addAnimation(fadeOut);
    hideStatusAnim.setFillBefore(true);
    hideStatusAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Cleared as hiding begins, so an updateStatus call during the 100 ms collapse does not
        // start the hide again.
        statusVisible = false;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Do nothing.
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        try {
          // Posted so the box becomes GONE after the end callback returns. GONE also frees the
          // space the box took.
          new Handler().post(new Runnable() {
            @Override
            public void run() {
              gpsStatusBox.setVisibility(View.GONE);
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // Status show animation.
    showStatusAnim = new AnimationSet(false);
    showStatusAnim.addAnimation(scaleUp);
    showStatusAnim.addAnimation(fadeIn);
    showStatusAnim.setFillBefore(true);
    showStatusAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        gpsStatusBox.setVisibility(View.VISIBLE);
        statusVisible = true;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Do nothing.
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Do nothing.
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();

    GPSSwitch autoGps = (GPSSwitch) findView(R.id.zone_gps_switch);
    // Brings the GPSSwitch back to the saved setting each time the window resumes.
    autoGps.setSwitch(AppData.autoGps);
  }

  @Override
  public void onDestroy() {
    // Balances the addListener and addStartListener calls made in onAttached.
    gps.removeListener(this);
    gps.removeStartListener(this);

    super.onDestroy();
  }

  @Override
  public void onPause() {
    // Only stops a running GPS. The restart flag is left as it is here.
    if (gps != null && gps.isRunning()) {
      gps.stop();
    }
    super.onPause();
  }

  @Override
  public void onAttached() {
    super.onAttached();

    // Zone searching loading spinner.
    spinner = findView(R.id.zone_spinner);

    // Zone searching status.
    gpsStatus = (TextView) findView(R.id.zone_gps_status);

    // Zone searching status box layout.
    gpsStatusBox = findView(R.id.zone_gps_status_box);

    // Set directly with no animation, so the box matches the saved setting when the window opens.
    if (AppData.autoGps) {
      statusVisible = true;
      gpsStatusBox.setVisibility(View.VISIBLE);
    } else {
      statusVisible = false;
      gpsStatusBox.setVisibility(View.GONE);
    }

    // A new controller is built on every attach. It receives the switch fields as they are at this
    // point, before setupGpsSwitch or setupAutoSwitch runs below.
    zonesController = new ZonesController(getContext(), (PinnedHeaderListView) findView(R.id.zones_holder), order, listener, gpsSwitch, autoSwitch, this);

    // android.widget.Switch exists from API 14. Older versions use the GPSSwitch from the layout.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      setupGpsSwitch();
    } else {
      setupAutoSwitch();
    }

    // Runs after the box was set directly above. It animates the box only if the restart flag
    // disagrees with the saved setting.
    updateStatus();

    gps.addStartListener(this);
    gps.addListener(this);

    findView(R.id.z_map).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        MyApplication.getAnalytics().trackEvent("Zones Screen", "Buttons",
            "Click", "Zones Map Button");
        listener.onZoneMapRequested();
      }
    });

    // During a transaction only the GPSSwitch is made unclickable; autoSwitch is left as it is
    // here.
    if (ServiceController.getService(getContext()).getCurrentTransaction() != null) {
      if (gpsSwitch != null) {
        gpsSwitch.setClickable(false);
      }
    }
  }

  private void setupAutoSwitch() {
    // Add switch.
    LinearLayout switchHolder = (LinearLayout) findView(R.id.switchHolder);

    // The switch is inflated and added only while the holder has fewer than three children. On
    // later attaches, the code relies on autoSwitch still holding the view added before.
    if (switchHolder.getChildCount() < 3) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      autoSwitch = (Switch) View.inflate(getContext(), R.layout.switch_new_version_layout, null);
      params.rightMargin = (int) getContext().getResources().getDimension(R.dimen.z_switch_margin_r);
      switchHolder.addView(autoSwitch, params);
    }

    autoSwitch.setVisibility(View.VISIBLE);
    // The saved state is restored with no listener attached, so restoring it is not taken as a
    // user's switch.
    autoSwitch.setOnCheckedChangeListener(null);
    autoSwitch.setChecked(AppData.autoGps);
    autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setAutoDetect(isChecked);
        MyApplication.getAnalytics().trackToggle("Zones Screen", "User Inputs",
            "Switch", "Auto Zone Detect", isChecked);
      }
    });
  }

  private void setupGpsSwitch() {
    // Add gps switch to open auto zone detection.
    gpsSwitch = (GPSSwitch) findView(R.id.zone_gps_switch);
    gpsSwitch.setVisibility(View.VISIBLE);
    gpsSwitch.setSwitch(AppData.autoGps);
    // Auto detection cannot be toggled through this switch while the service has a current
    // transaction.
    boolean active = ServiceController.getService(getContext()).getCurrentTransaction() != null;
    gpsSwitch.setEnabled(!active);
    gpsSwitch.setOnSwitchListener(new BaseSwitch.OnSwitchListener() {

      @Override
      public void onSwitch(boolean on) {
        setAutoDetect(on);
        MyApplication.getAnalytics().trackToggle("Zones Screen", "User Inputs",
            "Switch", "Auto Zone Detect", on);
      }
    });
  }

  private void updateStatus() {
    // The box shows only while auto detection is saved as on and GPS is set to restart. Inside it,
    // a zone updated in the order is shown in bold by name, or "searching" appears if that zone is
    // null. Without an update, the spinner and "searching" show while GPS runs, and the text is
    // blank otherwise.
    if (AppData.autoGps && gps.isRestart()) {
      if (!statusVisible) {
        gpsStatusBox.startAnimation(showStatusAnim);
      }

      if (order.getZoneUpdated()) {
        if (order.getZone() != null) {
          spinner.setVisibility(View.INVISIBLE);
          String src = getContext().getResources().getString(R.string.z_found_zone) + " : <b>" + order.getZone().name + "</b>";
          gpsStatus.setText(Html.fromHtml(src));
        } else {
          spinner.setVisibility(View.VISIBLE);
          gpsStatus.setText(getContext().getResources().getString(R.string.z_searching));
        }
      } else {
        if (gps.isRunning()) {
          spinner.setVisibility(View.VISIBLE);
          gpsStatus.setText(getContext().getResources().getString(R.string.z_searching));
        } else {
          gpsStatus.setText("");
          spinner.setVisibility(View.INVISIBLE);
        }
      }
    } else {
      // Otherwise the text and spinner are cleared and the box animates out, but only if it is
      // shown.
      gpsStatus.setText("");
      spinner.setVisibility(View.INVISIBLE);

      if (statusVisible) {
        gpsStatusBox.startAnimation(hideStatusAnim);
      }
    }
  }

  private void setAutoDetect(boolean on) {
    // Does nothing when GPS is already set to restart, so a repeat call does not start it twice.
    // Otherwise the visible switch is checked, the setting is saved, the order's zone and id are
    // cleared, the list is refreshed and the listener is told there is no zone, before GPS starts.
    if (on) {
      if (!gps.isRestart()) {
        if (gpsSwitch != null) {
          gpsSwitch.setSwitch(true);
        } else {
          if (autoSwitch != null) {
            autoSwitch.setChecked(true);
          }
        }
        AppData.autoGps = true;
        AppData.saveAppData(getContext());
        order.setZoneWithoutUpdate(null);
        order.setZoneId("");
        zonesController.refreshList();
        listener.onZoneSelected(null, false);

        gps.setRestart(true);
        gpsStatusBox.startAnimation(showStatusAnim);
        // If GPS finds no location provider, a dialog offers the location settings. The answer
        // becomes the switch state, the restart flag and the saved autoGps value, and agreeing
        // opens the system location settings screen.
        gps.start(new GpsManager.NoProviderListener() {
          @Override
          public void onNoProvider() {
            GpsDialog.showGpsSettings(getContext(), getContext().getResources().getString(R.string.warning_no_location_providers), new DialogHelper.BooleanListener() {
              @Override
              public void onResult(boolean agree) {

                if (gpsSwitch != null) {
                  gpsSwitch.setSwitch(agree);
                } else {
                  if (autoSwitch != null) {
                    autoSwitch.setChecked(agree);
                  }
                }

                gps.setRestart(agree);
                AppData.autoGps = agree;
                AppData.saveAppData(getContext());

                updateStatus();

                if (agree) {
                  getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
              }
            });
          }

        });
        updateStatus();
      }
    } else {
      // Turning off saves the setting first. Only if GPS was running or set to restart is it
      // stopped; the current zone is then kept, the zone id is cleared and the listener is told
      // with false.
      AppData.autoGps = on;
      AppData.saveAppData(getContext());

      if (gps != null && (gps.isRunning() || gps.isRestart())) {
        gps.setRestart(false);
        gps.stop();
        order.setZoneWithoutUpdate(order.getZone());
        order.setZoneId("");
        listener.onZoneSelected(order.getZone(), false);
      }
      updateStatus();
    }
  }

  @Override
  public void onZoneLocated(Zone zone, double longitude, double latitude) {
    // Ignored while auto detection is off. A null zone clears both the order's zone and its id.
    if (AppData.autoGps) {
      if (zone != null) {
        order.setZoneId(zone.id);
        order.setZone(zone);
      } else {
        order.setZoneId("");
        order.setZone(null);
      }

      updateStatus();
      zonesController.refreshList();
      listener.onRefreshRequested();
      // Update current zone if distance has changed.
      if (isOpen()) {
        listener.onMenuRefresh();
      }
    }
  }

  @Override
  public void onLocationUnavailable() {
    // Unlike onZoneLocated, this runs whatever the autoGps setting is, so losing location always
    // clears the order's zone.
    order.setZone(null);
    order.setZoneId("");
    updateStatus();
    zonesController.refreshList();
    listener.onRefreshRequested();
    // Update current zone if distance has changed.
    if (isOpen()) {
      listener.onMenuRefresh();
    }
  }

  @Override
  public void onStarted() {
    // When GPS starts with auto detection on, the restart flag is set so updateStatus shows the
    // box. In any other case only the status is refreshed.
    if (AppData.autoGps) {
      gps.setRestart(true);
    }
    updateStatus();
  }
}
