/*
 * Picks the web-service base URL for a request from the service name, the city or the owner, and
 * converts between city names, owner ids and URLs. Two hosts are used. The operator-one host
 * serves Palanga, owner id "2" and any city or owner it does not recognise. The operator-two
 * "mtis" host serves Vilnius and owner id "1". The six services listed in baseUrlForService and
 * baseUrlForCity go to the operator-one host whatever the city.
 */
package lt.renvobex.mcity.palanga.config;

import android.content.Context;
import android.util.Log;

import syrelix.Parking.R;

import java.util.ArrayList;

public class ServerUrls {

	/**
	 * With the Java system property parking.server set (e.g. http://127.0.0.1:8080), a URL keeps
	 * its path behind that scheme and host, and the second operator's "mtis" moves into the path;
	 * unset, the URL stays as written. Applied where a request's URL is opened, so the URLs here
	 * stay as written and can still be compared.
	 */
	public static String server(String url) {
		String server = System.getProperty("parking.server");
		if (server == null || server.equals("")) return url;
		String path = url.substring(url.indexOf('/', url.indexOf("//") + 2));
		return server + (url.contains("//mtis.") ? "/mtis" : "") + path;
	}

	/**
	 * determines webservice base URL for given webservice
	 */
	public final static String baseUrlForService(String webService) {
		
		  String baseUrl = null;
		
		  // These six services always use the operator-one host. Every other service is routed by
		  // AppData.lastSelectedCity, which must be non-null here or equals throws.
		  if ( webService.equals("getCitiesData") || 
			   webService.equals("getPaymentData") || 
				   webService.equals("setAutoPayment")  ||
				   webService.equals("initPayment")   ||
				   webService.equals("getZones")   ||
				   webService.equals("getZoneGPSURL")  
				) {
			  baseUrl = "https://parking.operator-one.example/parking/mparking/";
		  } else {
			  
			  if (AppData.lastSelectedCity.equals("Vilnius"))
			  {
			  	baseUrl = "https://mtis.operator-two.example/mparking/";
			  } else if(AppData.lastSelectedCity.equals("Palanga")) { 
			  	baseUrl = "https://parking.operator-one.example/parking/mparking/";
			  }
			  else {
				  baseUrl = "https://parking.operator-one.example/parking/mparking/";
			  }
		  }
		  
		  return baseUrl;
	}
	
	/**
	 * Same routing as baseUrlForService, but it uses the given city instead of
	 * AppData.lastSelectedCity and compares the literal names "Vilnius" and "Palanga".
	 */
	public static final String baseUrlForCity(String webService, String city) {
		
		  String baseUrl = null;
		
		  if ( webService.equals("getCitiesData") || 
			   webService.equals("getPaymentData") || 
				   webService.equals("setAutoPayment")  ||
				   webService.equals("initPayment")   ||
				   webService.equals("getZones")   ||
				   webService.equals("getZoneGPSURL")  
				) {
			  baseUrl = "https://parking.operator-one.example/parking/mparking/";
		  } else {
			  
			  if (city.equals("Vilnius"))
			  {
			  	baseUrl = "https://mtis.operator-two.example/mparking/";
			  } else if(city.equals("Palanga")) { 
			  	baseUrl = "https://parking.operator-one.example/parking/mparking/";
			  }
			  else {
				  baseUrl = "https://parking.operator-one.example/parking/mparking/";
			  }
		  }
		  
		  return baseUrl;
	}
	
	public final static String baseUrlForOwner(Context context,String owner)
	{
		String baseUrl = "";
		
		// The owner is matched against localized owner string resources; any unmatched owner gets
		// the operator-one host.
		if (owner.equals(context.getString(R.string.owner_itero))){
			baseUrl = "https://parking.operator-one.example/parking/mparking/";
		}
		else if (owner.equals(context.getString(R.string.owner_sisp))){
			baseUrl = "https://mtis.operator-two.example/mparking/";
		}
		else{
			baseUrl = "https://parking.operator-one.example/parking/mparking/";
		}
		
		return baseUrl;
	}
	
	public final static String cityInfoUrl(Context context, String cityName)
	{
		String url = null;
		// A null city falls back to the last selected city. The comparisons below use localized
		// city resource strings, not literal names.
		if(cityName==null)
		 cityName = AppData.lastSelectedCity;
		
		if (cityName.equals(context.getString(R.string.city_vilnius)))
		{
			url = "http://he.operator-two.example/";
		}
		else if (cityName.equals(context.getString(R.string.city_palanga)))
		{
			url = "http://parking.operator-one.example/hhe/";
		}
		else{
			url = "http://parking.operator-one.example/hhe/";
		}
		
		return url;
	}
	
    /**
     * Switches between the two cities: Vilnius gives Palanga, and any other name, Palanga
     * included, gives Vilnius.
     */
    public static String otherCityName(String from, Context context)
    {
	    	if (from.equals(context.getString((R.string.city_vilnius))))
	        {
	        	return context.getString(R.string.city_palanga);
	        }
	        else
	        {
	        	return context.getString(R.string.city_vilnius);
	        }
    }
      
    public static String cityNameFromUrl(Context context, String url)
    {
    	String cityName = context.getString((R.string.city_palanga));
    	
    	Log.i("debug", "getting city name by url: " + url);
    	    	
    	// Any URL containing "mtis" anywhere maps to Vilnius; every other URL maps to Palanga.
    	if (url.contains("mtis"))
        {
    		cityName = context.getString((R.string.city_vilnius));
        }
        
    	return cityName;
    }
    
    /**
     * baseUrlForService returns only the two https hosts, so the list always has exactly one id:
     * "2" for operator-one or "1" for operator-two.
     */
    public static ArrayList<String> ownersForService(String urlService) {
	  	String baseUrl = baseUrlForService(urlService);
	  	
	  	ArrayList<String> cityOwners = new ArrayList<String>();
	  	
	  	if (baseUrl.equals("http://test.operator-one.example/parking/mparking/") ||
	  			baseUrl.equals("https://parking.operator-one.example/parking/mparking/")) {
	  		  cityOwners.add("2");
	  	  }
	  	  else if (baseUrl.equals("http://mtis.test.operator-one.example/mparking/") ||
	  			  baseUrl.equals("https://mtis.operator-two.example/mparking/")) {
	  		  cityOwners.add("1");
	  	  }
	  	  
	  	  return cityOwners;
    }

    /**
     * The reverse of the ids from ownersForService; an unknown id gives an empty string.
     */
    public static String cityNameForOwnerId(Context context, String ownerId)
	 {
		 if (ownerId.equals("1"))
		 {
			 return context.getString(R.string.city_vilnius);
		 }
		 else if (ownerId.equals("2"))
		 {
			 return context.getString(R.string.city_palanga);
		 }
		 else
		 {
			 return "";
		 }
	 } 

}
