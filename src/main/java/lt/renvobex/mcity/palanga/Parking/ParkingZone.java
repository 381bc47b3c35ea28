/*
 * Holds the price and display data of one parking zone. zoneType selects the name, icons, colour
 * and letter. hourPrice, durationMinutes and the city position feed the price labels. Prices are
 * shown in euros followed by a litas amount in parentheses. ZoneAdapter later bolds the text
 * before that parenthesis.
 */
package lt.renvobex.mcity.palanga.Parking;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.Locale;

public class ParkingZone {

	public double hourPrice;
	public int zoneType;
	public int durationMinutes;
	/**
	 * City position; positions 2 and 3 change the block price and the labels.
	 */
	private int cityPos;

	public ParkingZone(int cityPos, int zoneType, int durationMinutes, double hourPrice)
	{
		this.cityPos = cityPos;
		this.zoneType = zoneType;
		this.durationMinutes = durationMinutes;
		this.hourPrice = hourPrice;
	}

	public static String formatPrice(double price, boolean skipZerosIfInt)
	{
		String format = "%.2f \u20AC";
		// Whole amounts can drop the decimals, so 2.0 gives "2 €" while 1.5 gives "1.50 €". The
		// litas part always has two decimals.
		if (skipZerosIfInt && Math.round(price) == price) format = "%.0f \u20AC";
		return String.format(Locale.ENGLISH, format, price) + " (" + String.format(Locale.ENGLISH, "%.2f Lt", convertToLitas(price))+")";
	}

	public static double convertToLitas(double price)
	{
		// Multiplies by a fixed factor: 1.00 becomes 3.4528, which formatPrice shows as 3.45.
		return 3.4528d * price;
	}

	public int getNameRes()
	{
		// zoneType values 0 to 4 map to resources; any other value returns -1.
		return zoneType == 0 ? R.string.blue_zone : (zoneType == 1) ? R.string.red_zone : (zoneType == 2) ? R.string.green_zone : (zoneType == 3) ? R.string.yellow_zone : (zoneType == 4) ? R.string.zone_rotuse : -1;
	}

	public int getIconRes()
	{
		return zoneType == 0 ? R.drawable.p_blue : (zoneType == 1) ? R.drawable.p_red : (zoneType == 2) ? R.drawable.p_green : (zoneType == 3) ? R.drawable.p_yellow : (zoneType == 4) ? R.drawable.p_a : -1;
	}
	public int getActiveIconRes()
	{
		return zoneType == 0 ? R.drawable.p_blue_x : (zoneType == 1) ? R.drawable.p_red_x : (zoneType == 2) ? R.drawable.p_green_x : (zoneType == 3) ? R.drawable.p_yellow_x : (zoneType == 4) ? R.drawable.p_a_x : -1;
	}
	public int getColorRes()
	{
		return zoneType == 0 ? R.color.blue : (zoneType == 1) ? R.color.red : (zoneType == 2) ? R.color.green : (zoneType == 3) ? R.color.yellow : (zoneType == 4) ? R.color.orange : -1;
	}
	public String getColorHex()
	{
		// Zone types outside 0 to 4 give an empty string.
		return zoneType == 0 ? "#3297E7" : (zoneType == 1) ? "#FF0000" : (zoneType == 2) ? "#39A814" : (zoneType == 3) ? "#F3EB0E" : (zoneType == 4) ? "#ff8800" : "";
	}

	public String getZoneLetter()
	{
		return zoneType == 0 ? "M" : (zoneType == 1) ? "R" : (zoneType == 2) ? "Z" : (zoneType == 3) ? "G" : (zoneType == 4) ? "A" : null;
	}

	public String getDurationLabel()
	{
		// Blocks shorter than an hour show the block price. Longer durations show a fixed 1.5 day
		// price only for city position 3, and otherwise return an empty label, which ZoneAdapter
		// hides.
		if (durationMinutes < 60)
		{
			return formatPrice(getBlockPrice(), true) + "/" + durationMinutes + " " + MyApplication.getInstance().getString(R.string.min);
		}
		else if (cityPos == 3) return formatPrice(1.5, true) + "/" + MyApplication.getInstance().getString(R.string.for_day);
		return "";
	}
	
	public double getBlockPrice()
	{
		// The price of one duration block: 30 minutes at 1.20/h gives
		// 0.60. City 2 always charges 0.30 and day tickets charge hourPrice.
		return durationMinutes == 1440 ? hourPrice : cityPos == 2 ? 0.30 : hourPrice / (60d / durationMinutes);
	}
	
	public double getTwelveMinutePrice()
	{
		// One fifth of the hourly price: 1.20/h gives 0.24 per 12 minutes.
		return hourPrice / 5;
	}
	
	public String getShortPriceLabel()
	{
		return formatPrice(getTwelveMinutePrice(), false) + "/12 " + MyApplication.getInstance().getString(R.string.min);
	}

	public String getPriceLabel()
	{
		String hourOrDayLabel = MyApplication.getInstance().getString(R.string.h);
		double dispPrice = hourPrice;
		// The blue zone of city 2 is quoted per two hours: 0.60/h is shown as "1.20 € (4.14 Lt)/2
		// h".
		if (cityPos == 2 && zoneType == 0) {hourOrDayLabel = "2 " + hourOrDayLabel; dispPrice = hourPrice * 2d;}
		// Day tickets replace only the unit label; the price shown is still dispPrice.
		if (durationMinutes == 1440) hourOrDayLabel = MyApplication.getInstance().getString(R.string.for_day);
		return formatPrice(dispPrice, true) + "/" + hourOrDayLabel;
	}

}
