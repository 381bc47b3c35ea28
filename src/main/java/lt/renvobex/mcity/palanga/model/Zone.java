/*
 * Parking zone built from string fields: the constructor parses price, work hours, workdays and
 * billing interval, then precomputes priceText, the price of one interval. Times arrive as decimal
 * hour.minute values, and an end time of 0 becomes 24 so that a zone can run until midnight.
 */
package lt.renvobex.mcity.palanga.model;

import java.util.ArrayList;

public class Zone {

	public String id;
	public String parentId;
	public String name;
	public String description;
	public float price;
	public TimeOfDay startTime;
	public TimeOfDay endTime;
	public int[] workdays;
	public int interval;
	public String color;
	public Description details;

	public String cityId;
	public String streetTypeId;
	public String ownerId;
	public String shortNumber;
	public String startSmsBody;
	public String stopSmsBody;
	public String priceText;

	public Zone(String id, String parentId, String name, String desc, String price,
			String stime, String etime, String workdays, String interval, 
			String color, Description description,
			/* zones */ String cityId, String streetTypeID, String ownerId, String shortNumber, String startSMSBody, String stopSMSBody
			) {

		this.id = id;
		this.parentId = parentId;
		this.name = name;
		this.description = desc;
		this.price = parsePrice(price);
		this.startTime = parseTime(stime, false);
		this.endTime = parseTime(etime, true);
		this.workdays = parseWorkdays(workdays);
		// A non-numeric interval makes parseInt throw, so the constructor fails instead of
		// defaulting.
		this.interval = Integer.parseInt(interval);
		this.color = color;
		this.details = description;

		this.cityId = cityId;
		this.streetTypeId = streetTypeID;
		this.ownerId = ownerId;
		this.shortNumber = shortNumber;
		this.startSmsBody = startSMSBody;
		this.stopSmsBody = stopSMSBody;

		priceText = "";
		if(this.interval>0){
			// Float division, so an interval such as 45 or 90 that does not divide 60 is priced too.
			float intervalPrice = this.price / (60f / this.interval);
			// The price is treated as hourly and split into intervals per hour: price 1.5 with
			// interval 30 gives 1.5 / 2 = 0.75, so eur 0, cents 75 and text "0,75"; cents are
			// truncated, not rounded.
			int eur = (int) intervalPrice;
			int cents = (int) ((intervalPrice - eur) * 100);

			priceText = String.format("%d,%02d",eur,cents);
		}
	}

	private float parsePrice(String price) {
		return Float.parseFloat(price);
	}

	public String formatPrice(){
		int eur = (int)price;
		int cents = (int) (price*100 - (eur*100));

		// Uses a comma as the decimal separator and pads cents to two digits: price 2.5 gives
		// "2,50".
		return String.format("%d,%02d", eur,cents);
	}

	public boolean isRoot(){
		if(parentId==null){
			return false;
		}
		// Only a parentId of exactly "0" marks a root zone; a null parentId is not root.
		return parentId.equals("0");
	}

	private TimeOfDay parseTime(String time, boolean isEndTime) {
		// The value reads as hours.minutes: "8.30" gives hours 8 and minutes round(0.3 * 100) =
		// 30.
		float t = Float.parseFloat(time);
		int hours = (int) t;

		// work hours to next day
		if(hours == 0 && isEndTime == true){
			hours = 24;
		}

		int minutes = Math.round((t % 1) * 100);
		return new TimeOfDay(hours, minutes);
	}

	private int[] parseWorkdays(String string) {
		ArrayList<Integer> temp = new ArrayList<Integer>();

		for(int i = 1; i <= 7; i++) {
			// A day counts when its digit appears anywhere in the string, so "1-5" yields only 1
			// and 5 while "12345" yields 1 through 5; the result is always ascending and free of
			// duplicates.
			if(string.contains(i + "")) temp.add(i);
		}

		// Also assigns the workdays field directly, and the constructor then assigns the same
		// array again.
		workdays = new int[temp.size()];
		for(int i = 0; i < temp.size(); i++) workdays[i] = temp.get(i);
		temp.clear();

		return workdays;
	}
}
