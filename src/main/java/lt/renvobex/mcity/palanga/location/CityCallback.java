/*
 * Callbacks for a city lookup: the found city name, or whether it matched.
 */
package lt.renvobex.mcity.palanga.location;

public interface CityCallback {

	void onCityFound(String city);
	
	void onCityMatched(boolean matched);
}
