/*
 * Works out, off the main thread, how much paid parking a dialog's plate has left in its city and
 * zone, then shows the result in that dialog. doInBackground fills minutesLeft and endMillis, or
 * usStartMillis, from stored SMS records according to the dialog's active tab. onPostExecute reads
 * those same fields on the main thread to set the status text, the until time or the elapsed time.
 * Both steps first check that the dialog is still attached. A failed load stops the dialog's
 * refresh and leaves the view untouched.
 */
package lt.renvobex.mcity.palanga.Parking.status;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import syrelix.Parking.R;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.Parking.AppUtils;
import lt.renvobex.mcity.palanga.Parking.ParkingSms;

import org.joda.time.DateTime;

public class ParkingStatusTask extends AsyncTask<Object, Void, Boolean> {

    /**
     * Stays null when the constructor cancelled the task because the dialog was detached.
     */
    private SmsZoneDialog dialog;
    /**
     * Current time taken at load start; the remaining time is counted from it.
     */
    private long startMillis;

    /**
     * Tab 0 status code: -2 waiting for delivery, -1 paid for the whole day, 0 nothing to show,
     * above 0 the minutes still paid.
     */
    private int minutesLeft = 0;
    private long endMillis = 0;
    /**
     * Tab 1 result: 0 with no SMS, -2 while the first SMS found is undelivered, otherwise that
     * SMS's delivery time in epoch millis.
     */
    private long usStartMillis = 0;

    public ParkingStatusTask(SmsZoneDialog dialog) {
        // A detached dialog cannot show results, so the task is cancelled before it runs.
        if (!dialog.isAdded()) {
            cancel(true);
        } else {
            this.dialog = dialog;
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return loadStatus(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        updateView(result);
    }


    protected Boolean loadStatus(Object... params) {
        try {
            // Throwing sends a detached dialog down the same failure path: refresh stopped and
            // false returned.
            if (!dialog.isAdded()) {
                throw new Exception();
            }

            startMillis = new DateTime().getMillis();

            // Only tabs 0 and 1 are handled; any other id loads nothing and still returns true.
            if (dialog.activeTabId == 0) {
                calculateFpStatus();
            } else if (dialog.activeTabId == 1) {
                calculateUsStatus();
            }

        } catch (Exception e) {
            AppUtils.logError("Exception: "+e);
            dialog.stopRefresh();
            return false;
        }

        return true;
    }

    protected void updateView(Boolean loaded) {
        // A false result, from an error or a detached dialog, changes nothing on screen.
        if (loaded) {
            try {
                // A dialog detached meanwhile has nothing to show, nor resources for an error.
                if (!dialog.isAdded()) {
                    return;
                }

                if (dialog.activeTabId == 0) {
                    AppUtils.logDebug("fpTimeLeftInMinutes: " + minutesLeft);
                    if (minutesLeft == -2) {
                        dialog.statusContainer.setVisibility(View.VISIBLE);
                        dialog.statusText.setText(R.string.waiting_for_delivery);
                    } else if (minutesLeft == -1) {
                        dialog.statusContainer.setVisibility(View.VISIBLE);
                        dialog.statusText.setText(R.string.paid_for_all_day);
                    } else if (minutesLeft == 0) {
                        dialog.statusContainer.setVisibility(View.GONE);

                        dialog.untilMillis = endMillis;
                        dialog.updateUntilTime();

                    } else if (minutesLeft > 0) {
                        // Integer division already drops the remainder; e.g. 135 minutes gives 2
                        // hours and 15 minutes, shown as the time-left label, 2 h 15 min, then the
                        // end clock time.
                        int hours = (int) Math.floor(minutesLeft / 60);
                        int minutes = minutesLeft - hours * 60;

                        String timeValue = dialog.getString(R.string.time_left)+" ";
                        // Under one hour only minutes are shown.
                        if (hours>0) {
                            timeValue += hours+" "+dialog.getString(R.string.h)+" ";
                        }
                        timeValue += minutes+" "+dialog.getString(R.string.min);

                        timeValue += " ("+dialog.getString(R.string.until)+" "+new DateTime(endMillis).toString("HH:mm")+")";

                        dialog.statusContainer.setVisibility(View.VISIBLE);
                        dialog.statusText.setText(timeValue);

                        dialog.untilMillis = endMillis;
                        dialog.updateUntilTime();

                    }
                } else if (dialog.activeTabId == 1) {

                    // Only feeds the debug log; for -2 or 0 it formats an instant near the epoch.
                    String usParkingStartTime = new DateTime(usStartMillis).toString("yyyy.MM.dd HH:mm");
                    AppUtils.logDebug("usParkingStartMillis: " + usStartMillis + ", usParkingStartTime: " + usParkingStartTime);
                    if (usStartMillis==-2) {
                        dialog.statusContainer.setVisibility(View.VISIBLE);
                        dialog.statusText.setText(R.string.waiting_for_delivery);
                    } else if (usStartMillis>0) {
                        dialog.statusContainer.setVisibility(View.VISIBLE);
                        dialog.statusText.setText(R.string.start_sms_sent);
                    } else {
                        dialog.statusContainer.setVisibility(View.GONE);
                    }

                    // Receives the raw value for every outcome, including -2 and 0.
                    dialog.updateElapsedTime(usStartMillis);
                }

            } catch (Exception e) {
                // Any UI failure is reported in a toast and the dialog is closed.
                AppUtils.logError("Exception: "+e);
                AppUtils.showToast(dialog.getString(R.string.error)+": "+e.getMessage(), Toast.LENGTH_SHORT);
                dialog.dismiss();
            }
        }
    }

    private void calculateFpStatus() {
        // Passes true here and false for tab 1; the loop below relies on the order in which
        // findSms returns the records.
        ArrayList<ParkingSms> smsArrayList = ParkingSms.findSms(dialog.platesNumber, dialog.city.getSymbol(), dialog.zone.getZoneLetter(), true);
        AppUtils.logDebug("smsArrayList.size(): "+smsArrayList.size());

        long firstSmsDeliveredMillis = 0;
        int totalDurationInMinutes = 0;

        for (ParkingSms sms: smsArrayList) {
            // A full-day SMS (24*60 minutes) overrides every other record and stops the scan.
            if (sms.durationInMinutes==24*60) {
                minutesLeft = -1;
                break;
            } else if (sms.durationInMinutes>0) {
                // The start comes from the first positive-duration SMS that has a delivery time;
                // an undelivered one leaves it at 0 so a later SMS can set it.
                if (firstSmsDeliveredMillis==0) {
                    firstSmsDeliveredMillis = sms.deliveredMillis;
                }
                // Durations add up whether or not each SMS was delivered, so the end is the first
                // delivery plus all paid minutes; e.g. delivered at 10:00 with 30 and 60 minutes,
                // it ends at 11:30.
                totalDurationInMinutes += sms.durationInMinutes;
            }
        }

        if (minutesLeft!=-1) {
            // SMS exist but none with a positive duration has a delivery time, so the status is
            // waiting for delivery.
            if (firstSmsDeliveredMillis == 0 && smsArrayList.size() > 0) {
                minutesLeft = -2;
            } else if (firstSmsDeliveredMillis > 0 && totalDurationInMinutes > 0) {
                DateTime endTime = new DateTime(firstSmsDeliveredMillis).plusMinutes(totalDurationInMinutes);
                endMillis = endTime.getMillis();
                // minutesLeft is still 0 here, so this sets it to AppUtils.minutesBetween from the
                // load start to the end.
                minutesLeft += AppUtils.minutesBetween(startMillis, endMillis);
            }
        }
    }

    private void calculateUsStatus() {
        ArrayList<ParkingSms> smsArrayList = ParkingSms.findSms(dialog.platesNumber, dialog.city.getSymbol(), dialog.zone.getZoneLetter(), false);
        // Only the first record returned is checked; with none, usStartMillis stays 0.
        if (smsArrayList.size()>0) {
            ParkingSms sms = smsArrayList.get(0);
            if (sms.deliveredMillis == 0) {
                usStartMillis = -2;
            } else {
                usStartMillis = sms.deliveredMillis;
            }
        }
    }

}
