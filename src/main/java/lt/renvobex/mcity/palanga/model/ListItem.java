/*
 * Holds one history row. Every field is fixed by the constructor except the month-year text, which
 * starts empty and is set later through setMonthYear. Both section getters return that same text.
 */
package lt.renvobex.mcity.palanga.model;

/**
 * One parking-history row, with the month-year text of the section it is listed under.
 */
public class ListItem {

	private String transactionId;
	private String cityName;
	private String zoneName;
	private String zoneColor;
	private String plateNumber;
	private long startTime;
	/**
	 * Duration and price are kept as ready-made text; no arithmetic is done on them here.
	 */
	private String duration;
	private String price;
	private String type;
	private String status;
	/**
	 * Empty rather than null, so a row whose section was never set gives "" from both section
	 * getters.
	 */
	private String monthYear = "";

	public ListItem(String transactionId, String cityName, String zoneName, String zoneColor,
			String plateNumber, long startTime, String duration, String price, String type, String status) {
		this.transactionId = transactionId;
		this.cityName = cityName;
		this.zoneName = zoneName;
		this.zoneColor = zoneColor;
		this.plateNumber = plateNumber;
		this.startTime = startTime;
		this.duration = duration;
		this.price = price;
		this.type = type;
		this.status = status;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getZoneName() {
		return zoneName;
	}

	public String getZoneColor() {
		return zoneColor;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	/** Start time in epoch seconds. */
	public long getStartTime() {
		return startTime;
	}

	public String getDuration() {
		return duration;
	}

	public String getPrice() {
		return price;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public void setMonthYear(String monthYear) {
		this.monthYear = monthYear;
	}

	public String getSectionHeader() {
		return monthYear;
	}

	public String getSectionTitle() {
		return monthYear;
	}
}
