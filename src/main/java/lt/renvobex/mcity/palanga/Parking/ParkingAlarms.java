/*
 * Schedules and shows end-of-parking reminders for SMS parking. rescheduleAlarms groups the active
 * ParkingSms records by plate, city and zone and adds up their minutes from the delivery time of
 * the group's first record. It then sets an RTC_WAKEUP alarm five minutes before that end, aimed
 * at AlarmBrReceiver with the details as extras. showNotification builds the reminder that opens
 * ActivityMain, and cancelNotification removes it. Alarms and notifications use the sms rowId as
 * request code or id, so rescheduling replaces earlier ones.
 */
package lt.renvobex.mcity.palanga.Parking;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.Parking.brreceivers.AlarmBrReceiver;

import org.joda.time.DateTime;

public class ParkingAlarms {
	private NotificationManager notificationManager;
	private AlarmManager alarmManager;
	
	/**
	 * Rescheduling in the constructor means every new instance brings the alarms in line with the
	 * current active SMS list.
	 */
	public ParkingAlarms(){
		this.notificationManager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		alarmManager = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		
		rescheduleAlarms();
	}
	
	public void cancelAlarms(ArrayList<ParkingSms> activeSms){
		// Alarms are matched by request code and Intent identity, which ignores extras, so this
		// extra-free intent cancels alarms set with extras under the same rowId.
		AlarmManager alarmManager = (AlarmManager)MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		
		Intent alarmIntent = new Intent(MyApplication.getInstance(), AlarmBrReceiver.class);
		
		for (int i = 0; i < activeSms.size(); i++) {
			ParkingSms sms = activeSms.get(i);
			
			int notificationId = sms.rowId;
			PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(),
					notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			alarmManager.cancel(pendingIntent);
		}
	}
	
	public void rescheduleAlarms() {
    	ArrayList<ParkingSms> activeSms = ParkingSms.findSms(null, null, null, true);
    	
    	// Cancel alarms (with same id) before updating them
    	cancelAlarms(activeSms);
    	
    	// Each handled sms is taken out of the list
    	for (int i = 0; activeSms.size() > 0; i++) {
    		// i is always 0 here: it is decremented after the removal and incremented by the loop,
    		// so each pass takes the head of the list until the list is empty.
    		ParkingSms sms = activeSms.get(i);
    		activeSms.remove(i);
    		i--;
    		
    		// Not delivered sms get no alarm
    		if(sms.deliveredMillis == 0){
    			// Only the skipped sms is removed; others with the same plate, city and zone stay
    			// in the list and are handled on their own turn.
    			continue;
    		}
    		
    		// Example: a head sms delivered at time t with 30 minutes, plus a matching one with
    		// 60, gives 90, an end at t + 90 min and an alarm at t + 85 min. The matching one is
    		// removed, so it gets no alarm of its own.
    		int totalDurationInMinutes = sumDurations(activeSms, sms);
    		
    		if(totalDurationInMinutes == 0) continue;
    			
    		long endMillis = new DateTime(sms.deliveredMillis).plusMinutes(totalDurationInMinutes).getMillis();
    		
    		Intent intent = new Intent(MyApplication.getInstance(), AlarmBrReceiver.class);
    		
    		intent.putExtra("EXTRA_NOTIFICATION_ID", sms.rowId);
    		intent.putExtra("EXTRA_PLATES_NUMBER", sms.platesNumber);
    		intent.putExtra("EXTRA_CITY_SYMBOLS", sms.citySymbols);
    		intent.putExtra("EXTRA_ZONE_SYMBOL", sms.zoneSymbol);
    		intent.putExtra("EXTRA_END_MILLIS", endMillis);
    		
    		// The head sms's rowId is the request code, and FLAG_UPDATE_CURRENT replaces the
    		// extras of an existing pending intent with that code.
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), sms.rowId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		
			// Show notification 5 minutes before the end
			long alarmMillis = new DateTime(endMillis).minusMinutes(5).getMillis();
			
			String debugAtMillis = new DateTime(alarmMillis).toString("yyyy.MM.dd HH:mm");
			String debugEndMillis = new DateTime(endMillis).toString("yyyy.MM.dd HH:mm");
    		
			// An alarm time already in the past fires at once; RTC_WAKEUP wakes the device for it.
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmMillis, pendingIntent);
			
			AppUtils.logDebug("Next alarm "+
					"id: "+sms.rowId+
					", platesNumber: "+sms.platesNumber+
					", citySymbols: "+sms.citySymbols+
					", zoneSymbol: "+sms.zoneSymbol+
					", totalDurationInMinutes: "+totalDurationInMinutes+
					", endDateTime: "+debugEndMillis+
					", alarmDateTime: "+ debugAtMillis);
    	}
	}
	
	// Sum durations of particular zone, taking the summed sms out of the list
	private int sumDurations(ArrayList<ParkingSms> activeSms, ParkingSms sms){
		// Starts from the given sms's own minutes; the caller has already removed that sms from
		// the list, so it is not counted twice.
		int totalDurationInMinutes = sms.durationInMinutes;
		
		for (int i = 0; i < activeSms.size(); i++) {
			ParkingSms otherSms = activeSms.get(i);
			
			if(sms.platesNumber.equals(otherSms.platesNumber)
					&& sms.citySymbols.equals(otherSms.citySymbols)
					&& sms.zoneSymbol.equals(otherSms.zoneSymbol)){
				totalDurationInMinutes += otherSms.durationInMinutes;
				activeSms.remove(i);
				// Stepping back after a removal keeps the element that shifted into this position
				// from being skipped.
				i--;
			}
		}
		
		return totalDurationInMinutes;
	}
	
	public void showNotification(int notificationId, String platesNumber, String citySymbols, String selectedZone, long endMillis){
		Intent intent = new Intent(MyApplication.getInstance(), ActivityMain.class);
		// Needed because the activity is started from the application context, outside any task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("EXTRA_PLATES_NUMBER", platesNumber);
		intent.putExtra("EXTRA_CITY_SYMBOLS", citySymbols);
		intent.putExtra("EXTRA_ZONE_SYMBOL", selectedZone);
		PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);		
		
		// citySymbols must be one of the six known symbols and selectedZone a zone letter of that
		// city; otherwise an index of -1 reaches the list lookups below.
		int cityIndex = City.getCityIndex(citySymbols);
		City city = MyApplication.getInstance().zones.get(cityIndex);
		
		int zoneIndex = City.getZoneIndex(cityIndex, selectedZone);
		
		ParkingZone parkingZone = MyApplication.getInstance().zones.get(cityIndex).zones.get(zoneIndex);
		
		String zoneText =  MyApplication.getInstance().getString(parkingZone.getNameRes());
		String cityText = MyApplication.getInstance().getString(city.getNameResId());
		
		String endTime = new DateTime(endMillis).toString("HH:mm");
		String notificationTitle =  MyApplication.getInstance().getString(R.string.parking_ends) + " " + endTime;
		String notificationText = zoneText + ". " + cityText + ". " + platesNumber;
		
		NotificationCompat.Builder notification = new NotificationCompat.Builder(MyApplication.getInstance())
			.setContentIntent(pendingIntent)
			.setSmallIcon(parkingZone.getIconRes())
			
			.setContentTitle(notificationTitle)
			.setContentText(notificationText)
			.setWhen(0L)
			.setDefaults(Notification.DEFAULT_SOUND)
			
			.setOngoing(false)
			.setAutoCancel(true);
		
		// Reusing a notification id replaces the shown notification rather than adding another
		// one.
		notificationManager.notify(notificationId, notification.getNotification());
	}
	
	public void cancelNotification(int notificationId){
		notificationManager.cancel(notificationId);
	}
}
