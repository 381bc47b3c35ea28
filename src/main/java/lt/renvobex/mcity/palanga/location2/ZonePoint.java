package lt.renvobex.mcity.palanga.location2;

public class ZonePoint
{
	public int id = 0;
	/**
	 * -1 means the point is not yet tied to a zone.
	 */
	public int zoneId = -1;
	public double latitude = 0;
	public double longitude = 0;
	public int flags = 0; 
}
