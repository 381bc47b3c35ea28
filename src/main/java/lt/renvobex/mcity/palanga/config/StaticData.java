/*
 * Keeps the data versions the app currently works with. It starts from fixed defaults, set by the
 * static block on first use of the class, and replaces them with versions loaded into AppData.
 * loadFromAppData must run after AppData's version strings are non-null, since it calls equals on
 * them, and it keeps the default for any version that is still "-1".
 */
package lt.renvobex.mcity.palanga.config;

import android.util.Log;

public class StaticData {

	public static String coordinatesVersion;
	public static String zonesVersionCache;
	public static String citiesVersionCache;
	public static int maxDayLimit;
	
	public static String defaultVersion; 
	
	static {
		resetDefaults();
	}
	
	public static void resetDefaults()
	{
		coordinatesVersion = "1";
		zonesVersionCache = "1";
		citiesVersionCache = "1";
		defaultVersion = "-1";
		
		maxDayLimit = 2;
	}
	
	public static void reset() 
	{
		resetDefaults();
	}
	
	public static void loadFromAppData()
	{
		Log.e("debug", "Setting static data");
		 
		if (!AppData.mapVersion.equals("-1")) {
            Log.e("debug", "Setting static data coordinatesVersion");
            StaticData.coordinatesVersion = AppData.mapVersion;
        }
        
        if (!AppData.citiesVersion.equals("-1")) {
            StaticData.citiesVersionCache = AppData.citiesVersion;
        }
        
        if (!AppData.zonesVersion.equals("-1")) {
            StaticData.zonesVersionCache = AppData.zonesVersion;
        }
		
        Log.e("debug", "Static data: " + StaticData.zonesVersionCache);
	}
}
