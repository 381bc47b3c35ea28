/*
 * Hours and minutes of a day; Zone stores a midnight end time as hours 24.
 */
package lt.renvobex.mcity.palanga.model;

public class TimeOfDay {
	public int hours;
	public int minutes;
	
	public TimeOfDay(int hours, int minutes){
		this.hours = hours;
		this.minutes = minutes;
	}
}
