/*
 * Plain holder for a city's id, name and integer pay type, all set by the constructor.
 */
package lt.renvobex.mcity.palanga.model;

public class CityInfo {
	public String cityId;
	public String cityName;
	public int payType;
	
	public CityInfo(String cityId, String cityName, int payType){
		this.cityId = cityId;
		this.cityName = cityName;
		this.payType = payType;
	}
}
