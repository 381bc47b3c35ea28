/*
 * Tracks one parking session: vehicle, zone, status, fixed durations and a running currentTime.
 * The constructor registers a tick listener with the CounterService from ServiceController. On
 * each tick it stores the server time; then, while status is 1001, a zone is set and updates are
 * not paused, it advances currentTime by one second, clamps it to the zone's work hours,
 * recomputes autoAdjusted and notifies the SessionListener. setStartTime seeds currentTime, and
 * the three zone setters differ in how they touch zoneId and zoneUpdated.
 */
package lt.renvobex.mcity.palanga.model;

import android.content.Context;

import java.util.Calendar;

import syrelix.Parking.AppFlags;
import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.Logger;

public class ParkingSession {
	
	public interface SessionListener {
		void onSessionChanged();
	}
	
	private Vehicle vehicle;
	private Zone zone;
	/**
	 * matchesZone compares against this id, not the zone object, so only setZone changes it;
	 * setZoneWithoutUpdate and setZoneQuietly leave it as it was.
	 */
	private String zoneId="";
	private boolean timeSet;
	private long serverTime;
	private long currentTime;
	private long startTime;
	private long maxFixedTime;
	private long fixedTime;
	private boolean zoneUpdated;
	private SessionListener listener;
	private boolean autoAdjusted = false;
	/**
	 * Starts at 1001, the only status for which ticks advance currentTime.
	 */
	private int status = 1001;
	private boolean enabled = true;
	private GeoPoint position = new GeoPoint();
	private boolean customTime;
	private CounterService counterService;
	private Context context;
	
	public ParkingSession(Context cn){
		this.counterService = ServiceController.getService(cn);
		this.context = cn;
		counterService.addTimerListener(timeListener);
	}

	public Context getContext(){
		return context;
	}
	
	public void setListener(SessionListener sessionListener){
		this.listener = sessionListener;
	}
	
	public void setPosition(double longitude, double latitude){
		this.position.latitude = latitude;
		this.position.longitude = longitude;
	}
	
	
	public void setEnabled(boolean value){
		this.enabled = value;
	}
	
	
	private Timer2.TimeListener timeListener = new Timer2.TimeListener() {

		@Override
		public void onTick(long time) {
			
			// Stored on every tick, even while paused or inactive, so getServerTime keeps
			// following the counter.
			serverTime = time;
			
			if(AppFlags.sessionUpdatesPaused){
				return;
			}
			
			// if session is activated
			if(status == 1001 && zone!=null ){
				
				currentTime+=1000;
			
				//workhour adjustment
				alignToWorkHours();
				
				autoAdjusted = TimePickerUtils.hasPaidTimeBetween(serverTime, currentTime, zone);
				
				if(listener!=null){
					listener.onSessionChanged();
				}
				
			}
		}
	};
	
	
	
	/**
	 * Clamps currentTime to the zone's end of work hours in the Vilnius time zone, then moves it
	 * onto serverTime's date. Example, zone 8:00–20:00: a currentTime of 21:15 becomes 20:00:00 on
	 * serverTime's day.
	 */
	private void alignToWorkHours(){
		
		Calendar cal = Calendar.getInstance(TimePickerUtils.getVilniusTimeZone());
		
		
		// invert time if work hour start value higher than end value
		Boolean inv = zone.endTime.hours<zone.startTime.hours;
		
		cal.setTimeInMillis(currentTime);
		
		
		
		if(inv){
			// Hours strictly between end and start are outside work hours: in 20:00–02:00, 05:10
			// becomes 02:00:00, and the date set here is replaced below by serverTime's date.
			if(cal.get(Calendar.HOUR_OF_DAY) < zone.startTime.hours && 
					cal.get(Calendar.HOUR_OF_DAY) > zone.endTime.hours){
				cal.add(Calendar.DATE, 1);
				
				cal.set(Calendar.HOUR_OF_DAY, zone.endTime.hours);
				cal.set(Calendar.MINUTE, zone.endTime.minutes);
				cal.set(Calendar.SECOND, 0);
				
			} else if((cal.get(Calendar.HOUR_OF_DAY) == zone.startTime.hours && cal.get(Calendar.MINUTE)<zone.startTime.minutes) || 
					(cal.get(Calendar.HOUR_OF_DAY) == zone.endTime.hours && cal.get(Calendar.MINUTE)>zone.endTime.minutes) ){
					
				cal.add(Calendar.DATE, 1);
				
				cal.set(Calendar.HOUR_OF_DAY, zone.endTime.hours);
				cal.set(Calendar.MINUTE, zone.endTime.minutes);
				cal.set(Calendar.SECOND, 0);
				
			}
		} else {
		
			// Only times at or after the end are clamped; times before the start hour stay as they
			// are.
			if(cal.get(Calendar.HOUR_OF_DAY) > zone.endTime.hours || (cal.get(Calendar.HOUR_OF_DAY) == zone.endTime.hours && cal.get(Calendar.MINUTE)>=zone.endTime.minutes)) {
				cal.set(Calendar.HOUR_OF_DAY, zone.endTime.hours);
				cal.set(Calendar.MINUTE, zone.endTime.minutes);
				cal.set(Calendar.SECOND, 0);
			} 
		}
		
		
		// compare
		Calendar currentCalendar = (Calendar) cal.clone();
		
		currentCalendar.setTimeInMillis(serverTime);
		
		
		// From here only currentTime's time of day survives: 19:00 on the previous day becomes
		// 19:00 on serverTime's day.
		cal.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
		cal.set(Calendar.DAY_OF_YEAR, currentCalendar.get(Calendar.DAY_OF_YEAR));
		
        
        // Adjust inverted time to next day
		
		if(inv && cal.get(Calendar.HOUR_OF_DAY) ==0){
			// In inverted zones an hour of 0 is taken as belonging to the following day.
			cal.add(Calendar.DATE, 1);
			cal.set(Calendar.SECOND, 0);
		}
		
		if(zone.endTime.hours ==24){
			// When the end hour is 24, an hour of 0 is pinned to serverTime's day of year plus one
			// with minutes and seconds zeroed, that is, the midnight after serverTime's day.
			if( cal.get(Calendar.HOUR_OF_DAY) == 0 ){

				int day = currentCalendar.get(Calendar.DAY_OF_YEAR);
				
				cal.set(Calendar.DAY_OF_YEAR, day+1);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
			}
		}
		
	
		this.currentTime = cal.getTimeInMillis();
	}
	
	
	public  boolean getAutoAdjusted(){
		return autoAdjusted;
	}
	
	public void setAutoAdjusted(boolean value){
		autoAdjusted = value;
	}
	
	
	public boolean getCustomTime(){
		return customTime;
	}
	
	public void setCustomTime(boolean value){
		customTime = value;
	}
	
	
	
	public int getStatus(){
		return this.status;
	}
	
	
	public void setStatus(int status){

		if(status == 1002){
			customTime = true;
		}
		
		this.status = status;
		
	}
	
	
	public long getServerTime(){
		return this.serverTime;
	}
	
	
	public Vehicle getVehicle(){
		return this.vehicle;
	}
	
	public void setVehicle(Vehicle vehicle){
		this.vehicle = vehicle;
	}
	
	
	public boolean hasActiveVehicle(){
		// A null vehicle, or any active value other than Vehicle.ACTIVE, counts as inactive.
		if(this.vehicle!=null && this.vehicle.active==Vehicle.ACTIVE){
			return true;
		}
		
		return false;
	}
	
	public void setZone(Zone zone){
		this.zone = zone;
		if(zone!=null)
			this.setZoneId(zone.id);
		else
			this.setZoneId("");
		
		this.setZoneUpdated(true);
	}
	
	public void setZoneId(String id){
		this.zoneId = id;
	}
	
	public boolean matchesZone(Zone zone){
		if(zone==null){
			return false;
		}
		return zone.id.equals(zoneId);
	}
	
	
	private void setZoneUpdated(boolean value){
		this.zoneUpdated = value;
	}
	
	public boolean getZoneUpdated(){
		return this.zoneUpdated;
	}
	
	
	public void setZoneWithoutUpdate(Zone zone){
		this.zone = zone;
		
		this.setZoneUpdated(false);
	}
	
	public Zone getZone(){
		return this.zone;
	}
	
	
	public void setZoneQuietly(Zone zone){
		this.zone = zone;
	}
	
	
	public void setTimeSet(boolean value){
		this.timeSet = value;
	}
	
	public boolean getTimeSet(){
		return this.timeSet;
	}
	
	
	
	/**
	 * Seeds startTime and currentTime together; ticks then move only currentTime.
	 */
	public void setStartTime(long timeInMillis){
		
		startTime = timeInMillis;
		currentTime = timeInMillis;
		
		Logger.error("debug", "Setting time "+TimePickerUtils.formatDateTimeSeconds(currentTime));
	}
	
	
	public long getMaxFixedTime(){
		return maxFixedTime;
	}

	public void setMaxFixedTime(long minutes) {
		Logger.verbose("debug", "Setting setMaxFixedTime: "+minutes);
		this.maxFixedTime = minutes;
	} 

	
	
	public long getCurrentTimeSeconds(){
		return this.currentTime/1000;
	}
	
	public long getStartTimeSeconds(){
		return startTime/1000;
	}
	
	
	
	
	public long getFixedTime(){
		Logger.verbose("debug","get fixed time: "+fixedTime);
		return fixedTime;
	}
	
	public void setFixedTime(long minutes) {
		
		// 60, 120 or 180 minutes, or exactly maxFixedTime, count as preset durations and clear
		// customTime, and anything else sets it. With maxFixedTime 240, passing 240 or 120 gives
		// false and 90 gives true, so set maxFixedTime first.
		if(minutes==60 || minutes==120 || minutes==180 ){
			customTime = false;
		} else if(minutes == this.maxFixedTime ){
			customTime = false;
		} else {
			customTime = true;
		}
		
		Logger.verbose("debug","Setting fixed time: "+minutes);
		this.fixedTime = minutes;
	} 
	
	
	
}
