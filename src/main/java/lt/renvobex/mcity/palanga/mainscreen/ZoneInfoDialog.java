/*
 * Shows the details of one parking zone in a sliding window and lets the user pick it as the zone
 * of the parking session. The constructor builds the list of related zones and prepares the
 * animations. onAttached then binds the views, looking them up only on the first bind, and fills
 * either a price with a weekly schedule or a list of description rows, depending on the zone's
 * street type. Picking another entry from the drop down replaces the zone field, fades the body
 * out and, once the hide animation ends, calls onAttached again to redraw. The chosen zone goes to
 * the MainListener, after a confirm dialog when GPS auto detection is set to restart.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.dialogs.DialogHelper;
import lt.renvobex.mcity.palanga.location2.GpsManager;
import lt.renvobex.mcity.palanga.model.DescriptionPart;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.views.FontableTextView;
import lt.renvobex.mcity.palanga.slider.SlideWindow;

public class ZoneInfoDialog extends SlideWindow {
  private LinearLayout subZonesBody, zoneBody;
  private LinearLayout subZonesScroll;
  private View subZonesLayout;
  private MainListener listener;
  /**
   * Window id handed back to listener.onWindowChanged when the back button is pressed.
   */
  private int previousWindow;
  private Zone zone;
  private ParkingSession order;
  private Context context;
  /**
   * Tracks whether subZonesLayout is attached under subZonesBody. showSubZones and hideSubZones
   * keep it in step, and the drop down button reads it to choose between opening the list and
   * animating it closed.
   */
  private boolean subZonesShown = false;
  private GradientDrawable prefixDrawable;
  private View dropDownButton;
  private GpsManager gps;
  private AnimationSet hideSubZonesAnim, showSubZonesAnim;
  private Animation zoneBodyFadeIn, zoneBodyFadeOut;
  /**
   * False until the first onAttached ends. View lookups and fixed listeners run only while it is
   * false, and the body fade-in runs only once it is true, that is, on rebinds.
   */
  private boolean firstBindDone;
  /**
   * Set when a different sub zone is tapped and read when the hide animation ends to decide
   * whether to rebind. Reset at the start of every onAttached.
   */
  private boolean subZoneChanged;
  private List<Zone> subZones;
  /**
   * Rows that showDescription added to zoneBody, kept so the next bind removes exactly those and
   * leaves the layout's own children in place.
   */
  private List<View> descriptionRows = new ArrayList<View>();
  /**
   * Loaded lazily by loadSubZones from ParkingData and reused after that.
   */
  List<Zone> allZones;

  public ZoneInfoDialog(Context context, int resourseId, MainListener listener, int previousWindow, Zone zone, ParkingSession order, GpsManager gps) {
    super(context, resourseId);
    this.context = context;
    this.listener = listener;
    this.previousWindow = previousWindow;
    this.zone = zone;
    this.order = order;
    this.gps = gps;

    // Computed once from the zone passed in. Switching to a sub zone later changes the zone field
    // but not this list, so the drop down keeps the same entries.
    subZones = loadSubZones();

    // Prepare animations.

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

    // Sub zones closing animation.
    hideSubZonesAnim = new AnimationSet(false);
    hideSubZonesAnim.addAnimation(scaleDown);
    hideSubZonesAnim.addAnimation(fadeOut);
    hideSubZonesAnim.setFillAfter(true); // Necessary animation stays in last moment.
    hideSubZonesAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Do nothing.
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Do nothing.
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        try {
          // The view change is posted rather than done inside the callback, so it runs on a later
          // pass of the current thread's looper, after onAnimationEnd has returned.
          new Handler().post(new Runnable() {
            @Override
            public void run() {
              hideSubZones();

              // After the list collapses, a different sub zone picked from it makes onAttached
              // rebind the whole window for the new zone field.
              if (subZoneChanged) {
                // Redraw with new zone selection.
                onAttached();
              }
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // Sub zones show animation.
    showSubZonesAnim = new AnimationSet(false);
    showSubZonesAnim.addAnimation(scaleUp);
    showSubZonesAnim.addAnimation(fadeIn);
    showSubZonesAnim.setFillAfter(true);
    showSubZonesAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // fillSubZones leaves the body INVISIBLE while rows are added. This makes it visible when
        // the scale-up begins.
        subZonesBody.setVisibility(View.VISIBLE);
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

    // The body fades out over 250 ms when a new sub zone is tapped, and fades back in over 300 ms
    // on the rebind that follows.
    zoneBodyFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
    zoneBodyFadeIn.setDuration(300);
    zoneBodyFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    zoneBodyFadeOut.setDuration(250);
  }

  /**
   * Shows sub zones list.
   */
  private void showSubZones() {
    // Re-attaches the list container, which stays detached while the list is closed so it takes no
    // space, then fills it with rows.
    subZonesBody.addView(subZonesLayout);
    fillSubZones();
    subZonesShown = true;
  }

  /**
   * Hides sub zones list.
   */
  private void hideSubZones() {
    // Detaches the container and drops every row and divider, so the next showSubZones rebuilds
    // from subZones without duplicates.
    subZonesBody.removeView(subZonesLayout);
    subZonesScroll.removeAllViews();
    subZonesShown = false;
  }

  @SuppressLint("NewApi")
  @Override
  public void onAttached() {
    super.onAttached();
    subZoneChanged = false;

    if (!firstBindDone) {
      // Setup zones list.
      subZonesScroll = (LinearLayout) findView(R.id.zd_subzones_scroll);
      subZonesBody = (LinearLayout) findView(R.id.zd_subzones_scroll_body);
      subZonesLayout = findView(R.id.zd_subzones_scroll_layout);
      zoneBody = (LinearLayout) findView(R.id.zd_body);

      // These three taps only send analytics events; nothing on screen changes.
      findView(R.id.zone_price_interval_holder).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           MyApplication.getAnalytics().trackEvent("Zone Info Screen", "Buttons",
 "Non Button Click", "Zone Price Info");
        }
      });

      findView(R.id.zd_top_zone).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MyApplication.getAnalytics().trackEvent("Zone Info Screen", "Buttons",
 "Non Button Click", "Zone Info");
        }
      });

      zoneBody.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          MyApplication.getAnalytics().trackEvent("Zone Info Screen", "Buttons",
 "Non Button Click", "Zone Work Days");
        }
      });

      // The list container is detached so the drop down starts closed on first show.
      subZonesBody.removeView(subZonesLayout);

      dropDownButton = findView(R.id.zd_drop_down);

      subZonesBody.removeView(subZonesLayout);
    }

    // A rebind closes any open list at once, with no animation.
    if (subZonesShown) {
      hideSubZones();
    }

    // Event to close the window.
    View back = findView(R.id.zd_back);
    // Installed on every bind. It clears ZoneInfoState.shown and returns to previousWindow.
    back.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ZoneInfoState.shown = false;
        listener.onWindowChanged(previousWindow);
        MyApplication.getAnalytics().trackEvent("Zone Info Screen", "Buttons",
            "Click", "Back");
      }
    });

    // Show/hide sub zones if necessary.
    if (subZones.size() <= 1) {
      dropDownButton.setVisibility(View.GONE);
    } else {
      dropDownButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opening adds the rows at once and fillSubZones animates them in. Closing goes through
          // hideSubZonesAnim, whose end callback removes the views.
          if (subZonesShown) {
            subZonesBody.startAnimation(hideSubZonesAnim);
          } else {
            showSubZones();
          }

          MyApplication.getAnalytics().trackEvent("Zone Info Screen", "Buttons",
      "Click", "Sub Zones Button");
        }
      });
    }

    // Zone select button.
    Button confirmBtn = (Button) findView(R.id.zd_confirm);
    // While the service reports a current transaction, the confirm button is dimmed to alpha 50 of
    // 255 and has no listener. mutate() keeps the alpha change from reaching other views that
    // share the same background drawable state.
    if (ServiceController.getService(getContext()).getCurrentTransaction() != null) {
      confirmBtn.getBackground().mutate().setAlpha(50);
      confirmBtn.setOnClickListener(null);
    } else {
      confirmBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // If GPS auto detection is set to restart, the user must first agree to turn it off in
          // selectZoneWithGpsOff. Otherwise the zone is set on the order and passed to the
          // listener at once.
          if (gps != null && gps.isRestart()) {
            selectZoneWithGpsOff(zone);
          } else {
            order.setZoneWithoutUpdate(zone);
            if (listener != null) {
              listener.onZoneSelected(zone, true);
            }
            MyApplication.getAnalytics().trackEvent("Zone Info Screen", "Buttons",
                "Click", "Zone Select Button");
            MyApplication.getAnalytics().trackUserInput("Zone Info Screen", "Zone Select List");
          }
        }
      });
    }

    // Set zone icon.
    ImageView zonePrefix = (ImageView) findView(R.id.zd_zone_prefix);
    // A new rounded shape filled with zone.color is built on every bind, so the icon follows the
    // current zone. Color.parseColor throws IllegalArgumentException for a string it cannot parse.
    prefixDrawable = new GradientDrawable();
    int corner = (int) context.getResources().getDimension(R.dimen.pl_icon_corner_size);
    prefixDrawable.setCornerRadius(corner);
    prefixDrawable.setFilterBitmap(true);
    prefixDrawable.setDither(true);
    prefixDrawable.setColor(Color.parseColor(zone.color));
    // setBackground exists from API 16. Older versions use setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      zonePrefix.setBackground(prefixDrawable);
    } else {
      zonePrefix.setBackgroundDrawable(prefixDrawable);
    }

    // Set zone name.
    ((TextView) findView(R.id.zd_name)).setText(zone.name);

    // Set zone description.
    ((TextView) findView(R.id.zd_subname)).setText(zone.description);

    // Zones with street type "1" show a price and weekly hours. Any other type shows description
    // rows.
    if (zone.streetTypeId.equals("1")) {
      showPriceAndSchedule();
    } else {
      showDescription();
    }

    // On rebinds, the body faded out by a sub zone tap is made visible and faded back in. The
    // first bind shows it without animation and only marks the bind as done.
    if (firstBindDone) {
      findView(R.id.zd_body).setVisibility(View.VISIBLE);
      findView(R.id.zd_body).startAnimation(zoneBodyFadeIn);
    } else {
      firstBindDone = true;
    }
  }

  /**
   * The time range is built once: start 8:00 and end 20:30 give "8.00 h - 20.30 h", where h is the
   * g_hour string. Hours are unpadded and minutes are padded to two digits.
   */
  @SuppressLint("NewApi")
  private void showPriceAndSchedule() {
    // Schedule time.
    String timeString = String.format("%d", zone.startTime.hours) + "." + String.format("%02d", zone.startTime.minutes) + " "
        + getContext().getResources().getString(R.string.g_hour) + " - " + String.format("%d", zone.endTime.hours) + "." + String.format("%02d", zone.endTime.minutes) + " "
        + getContext().getResources().getString(R.string.g_hour);

    // A zero price hides the price and interval row but keeps its space, because INVISIBLE still
    // takes part in layout.
    if (zone.price == 0) {
      findView(R.id.zone_price_interval_holder).setVisibility(View.INVISIBLE);
    } else {
      DecimalFormat df = new DecimalFormat("#,##");

      // Price.
      ((TextView) findView(R.id.zd_cost)).setText(" " + zone.priceText + " " + AppData.currency);
      ((TextView) findView(R.id.zd_cost_hour)).setText(" " + "(" + zone.formatPrice() + " " + AppData.currency + "/" + getContext().getResources().getString(R.string.g_h) + ")");

      // Intervals.
      ((TextView) findView(R.id.zd_interval)).setText(" " + zone.interval + " " + getContext().getResources().getString(R.string.g_minute));

      findView(R.id.zone_price_interval_holder).setVisibility(View.VISIBLE);
    }

    // Weekdays.
    String weekDays = "";
    String schedule = "";
    // Days 1 to 7 are named by TimePickerUtils. A day found in zone.workdays gets timeString, and
    // any other day gets the zd_free_time text. Both strings are built line by line in step, so
    // the two text views line up row for row.
    for (int i = 1; i <= 7; i++) {
      weekDays += TimePickerUtils.getWeekdayFullName(getContext(), i);

      boolean isWorkingDay = false;
      for (int day : zone.workdays) {
        if (i == day) {
          isWorkingDay = true;
          break;
        }
      }

      // If it's a work day zone works in that day. / If zone does not work in that day it's a free day.
      if (isWorkingDay) {
        schedule += timeString;
      } else {
        schedule += getContext().getResources().getString(R.string.zd_free_time);
      }

      if (i != 7) { // Add a line break to all days except last.
        weekDays += "\n";
        schedule += "\n";
      }

    }

    // Weekdays TV.
    TextView daysTV = (TextView) findView(R.id.zd_time_day);
    daysTV.setText(weekDays);

    // Schedule TV.
    TextView scheduleTV = (TextView) findView(R.id.zd_time_hours);
    scheduleTV.setText(schedule);
  }

  /**
   * The rows of the zone bound before are removed first, so a rebind does not repeat them.
   */
  private void showDescription() {
    ArrayList<DescriptionPart> descrParts = zone.details.parts;

    for (View row : descriptionRows) {
      zoneBody.removeView(row);
    }
    descriptionRows.clear();
    // Each part becomes one row, appended after zoneBody's current children.
    for (DescriptionPart part : descrParts) {
      View descrview = createDescriptionRow(part);
      if (descrview != null) {
        zoneBody.addView(descrview);
        descriptionRows.add(descrview);
      }
    }
  }

  /**
   * Needs context to be an Activity because of the cast. Each row shows the part's description and
   * its price followed by AppData.currency.
   */
  private View createDescriptionRow(DescriptionPart part) {
    View holder = ((Activity) context).getLayoutInflater().inflate(R.layout.description_row_layout, null);

    FontableTextView description = (FontableTextView) holder.findViewById(R.id.description);
    FontableTextView price = (FontableTextView) holder.findViewById(R.id.price);

    description.setText(part.description);
    price.setText(part.price + " " + AppData.currency);

    return holder;
  }

  /**
   * On agreement, the GPS restart flag is cleared, GPS is stopped and autoGps is saved as false;
   * then the zone is set the same way as on the normal path. On refusal nothing changes. The
   * analytics toggle is recorded in both cases.
   */
  private void selectZoneWithGpsOff(final Zone zone) {
    DialogHelper.showConfirm(getContext(), getContext().getResources().getString(R.string.gps_off_dialog), new DialogHelper.BooleanListener() {

      @Override
      public void onResult(boolean agree) {
        if (agree) {
          ZoneInfoDialog.this.gps.setRestart(false);
          ZoneInfoDialog.this.gps.stop();
          AppData.autoGps = false;
          AppData.saveAppData(getContext());
          order.setZoneWithoutUpdate(zone);
          if (listener != null) {
            listener.onZoneSelected(zone, true);
          }
          MyApplication.getAnalytics().trackUserInput("Zone Info Screen", "Zone Select List");
        }
        MyApplication.getAnalytics().trackToggle("Zone Info Screen", "User Inputs",
            "Alert", "Turn Off Auto Zone Detection", agree);
      }
    });
  }

  /**
   * Fills zones scroll view.
   */
  private void fillSubZones() {
    // Hide sub zones layout to be rendered off-screen.
    subZonesBody.setVisibility(View.INVISIBLE);

    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    int i = 0;
    for (final Zone z : subZones) {
      View listItem = createSubZoneView(z);

      subZonesScroll.addView(listItem, p);

      // Dividers go only between rows. With 3 zones, i runs from 0 to 2 and dividers follow i=0
      // and i=1, giving row, divider, row, divider, row.
      if (i != subZones.size() - 1) {
        subZonesScroll.addView(createDivider());
      }

      i++;
    }

    // Render drop down after sub zones are in place.
    subZonesScroll.post(new Runnable() {

      @Override
      public void run() {
        subZonesBody.setVisibility(View.VISIBLE);
        subZonesBody.startAnimation(showSubZonesAnim);
      }
    });
  }

  /**
   * Creates divider line drawable for zones list.
   * 
   * @return drawable for zones list.
   */
  private View createDivider() {
    // Fills the parent's width; its height comes from the time_line drawable.
    View view = new View(this.getContext());
    view.setBackgroundResource(R.drawable.time_line);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    view.setLayoutParams(params);
    return view;
  }

  /**
   * Create a view for sub zone list.
   * 
   * @param zone
   *          - zone to render.
   * @return instance of a view.
   */
  private View createSubZoneView(final Zone zone) {
    View subZoneView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.subzone_list_item, null);

    ((TextView) subZoneView.findViewById(R.id.zds_name)).setText(zone.name);
    ((TextView) subZoneView.findViewById(R.id.zds_subname)).setText(zone.description);

    // Tapping the current zone only closes the list. Tapping another zone updates the subname at
    // once, replaces the zone field, fades the body out and closes the list; the hide animation's
    // end then rebinds because subZoneChanged is true.
    subZoneView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (ZoneInfoDialog.this.zone.id.equals(zone.id)) {
          subZonesBody.startAnimation(hideSubZonesAnim);
        } else {
          subZoneChanged = true;
          ((TextView) findView(R.id.zd_subname)).setText(zone.description);
          ZoneInfoDialog.this.zone = zone;
          findView(R.id.zd_body).startAnimation(zoneBodyFadeOut);
          subZonesBody.startAnimation(hideSubZonesAnim);
        }
      }
    });

    // Selected zone is highlighted.
    if (this.zone.id.equals(zone.id)) {
      subZoneView.findViewById(R.id.zds_body).setBackgroundColor(context.getResources().getColor(R.color.side_window_header_color));
    }

    return subZoneView;
  }

  /**
   * @return the zones shown in the sub zone drop down: a root zone with its sub zones,
   *         or a sub zone's parent followed by its siblings.
   */
  private List<Zone> loadSubZones() {
    if (allZones == null) {
      allZones = ParkingData.getAllZones(getContext());
    }
    List<Zone> subZones = new ArrayList<Zone>();

    // A root zone comes first in its own list, followed by its children in allZones order. For a
    // sub zone, every zone sharing its parent is appended, including itself if allZones holds it,
    // and the parent is inserted at index 0. For example, parent P with children A and B, opened
    // at B, gives [P, A, B].
    if (zone.isRoot()) {
      subZones.add(zone);
    }

    for (Zone zone : allZones) {
      if (this.zone.isRoot()) {
        // Get all sub zones.
        if (zone.parentId.equals(this.zone.id)) {
          subZones.add(zone);
        }
      } else {
        // Opened zone is a sub zone.

        // Add sibling zones.
        if (zone.parentId.equals(this.zone.parentId)) {
          subZones.add(zone);
        }

        // Add parent zone.
        if (zone.id.equals(this.zone.parentId)) {
          subZones.add(0, zone);
        }
      }
    }

    return subZones;
  }
}
