/*
 * Describes one of six cities, chosen by an index from 0 to 5. The constructor fills a latitude
 * and longitude bounding box and the city's ParkingZone list. The other methods translate between
 * that index, a two-letter symbol and a name string resource. getZoneIndex reads the City list
 * kept by MyApplication, so that list must be ordered by these same indices.
 */
package lt.renvobex.mcity.palanga.Parking;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;

public class City {
	/**
	 * Every instance lookup below switches on this value; outside 0 to 5 the bounds stay 0.0, the
	 * zone list stays empty, and the lookups return -1 or null.
	 */
	private int cityIndex;
	
	public double minLatitude;
	public double minLongitude;
	public double maxLatitude;
	public double maxLongitude;
	
	/**
	 * getZoneIndex returns positions in this list, so the order of the adds below matters.
	 */
	public ArrayList<ParkingZone> zones = new ArrayList<ParkingZone>();
	
	public City(int cityIndex){
		this.cityIndex = cityIndex;
		
		// Set lat,lon bounds
		switch(cityIndex){
			case 0:{ // Vilnius
				
			    minLatitude = 54.573256;
			    minLongitude = 25.068054;
			    maxLatitude = 54.811370;
			    maxLongitude = 25.453262;

				// Positions differ from the second constructor argument: in this city the zone
				// built with 0 as its second argument sits at position 3.
				zones.add(new ParkingZone(0, 2, 60, 0.3));
				zones.add(new ParkingZone(0, 3, 30, 0.6));
				zones.add(new ParkingZone(0, 1, 20, 0.9));
				zones.add(new ParkingZone(0, 0, 20, 1.8));
			}
			break;
			
			case 1:{ // Kaunas
			    
			    minLatitude = 54.8423875;
			    minLongitude = 23.8142652;
			    maxLatitude = 54.970698;
			    maxLongitude = 24.0656115;
			    
				zones.add(new ParkingZone(1, 2, 60, 0.3));
				zones.add(new ParkingZone(1,0, 30, 0.6));
				zones.add(new ParkingZone(1, 1, 20, 0.9));
				zones.add(new ParkingZone(1, 3, 15, 1.2));
				zones.add(new ParkingZone(1, 4, 15, 1.2));
			}
			break;
			
			case 2:{ // Klaipeda
				
			    minLatitude = 55.633035;
			    minLongitude = 21.066971;
			    maxLatitude = 55.774449;
			    maxLongitude = 21.246872;
			    
				zones.add(new ParkingZone(2, 2, 60, 0.3));
				zones.add(new ParkingZone(2, 0, 120, 0.15));
				zones.add(new ParkingZone(2, 3, 30, 0.6));
				zones.add(new ParkingZone(2, 1, 20, 0.9));
			}
			break;
			
			case 3:{ // Siauliai
				
			    minLatitude = 55.882822;
			    minLongitude = 23.217888;
			    maxLatitude = 55.989932;
			    maxLongitude = 23.396759;
			    
				zones.add(new ParkingZone(3, 2, 60, 0.3));
			}
			break;
			
			case 4:{ // Panevezys
				
			    minLatitude = 55.663332;
			    minLongitude = 24.242974;
			    maxLatitude = 55.801742;
			    maxLongitude = 24.467507;
			    
				zones.add(new ParkingZone(4, 2, 60, 0.3));
			}
			break;
			
			case 5:{ // Trakai
				
			    minLatitude = 54.601108;
			    minLongitude = 24.853821;
			    maxLatitude = 54.682962;
			    maxLongitude = 25.000076;
			    
				zones.add(new ParkingZone(5, 2, 1440, 1.5));
				
				zones.add(new ParkingZone(5, 3, 30, 0.6));
				zones.add(new ParkingZone(5, 1, 30, 0.9));
			}
			break;
		}
	}
	
	public static int getCityIndex(String citySymbols){
		// Unknown symbols give -1; the argument must not be null, since equals is called on it.
		if(citySymbols.equals("PV"))
			return 0;
		else if(citySymbols.equals("PK"))
			return 1;
		else if(citySymbols.equals("PL"))
			return 2;
		else if(citySymbols.equals("PS"))
			return 3;
		else if(citySymbols.equals("PP"))
			return 4;
		else if(citySymbols.equals("PT"))
			return 5;
		else
			return -1;
	}

	public static int getZoneIndex(int cityIndex, String zoneSymbol){
		// cityIndex must be a valid position in the application's list; the -1 that getCityIndex
		// returns for unknown symbols is not accepted here.
		City city = MyApplication.getInstance().zones.get(cityIndex);
		
		for(int i=0; i<city.zones.size(); i++){
			ParkingZone zone = city.zones.get(i);
			
			// The first zone whose letter matches wins; the result is -1 when none does.
			if(zone.getZoneLetter().equals(zoneSymbol)) return i;
		}
		
		return -1;
	}

	public int getNameResId(){
		// Returns -1 for an unknown index, which is not a valid string resource id.
		if(cityIndex==0)
			return R.string.city_vilnius;
		else if(cityIndex==1)
			return R.string.city_kaunas;
		else if(cityIndex==2)
			return R.string.city_klaipeda;
		else if(cityIndex==3)
			return R.string.city_siauliai;
		else if(cityIndex==4)
			return R.string.city_panevezys;
		else if(cityIndex==5)
			return R.string.city_trakai;
		else
			return -1;
	}
	
	public static int getNameResIdBySymbol(String citySymbol){
		if(citySymbol.equals("PV"))
			return R.string.city_vilnius;
		else if(citySymbol.equals("PK"))
			return R.string.city_kaunas;
		else if(citySymbol.equals("PL"))
			return R.string.city_klaipeda;
		else if(citySymbol.equals("PS"))
			return R.string.city_siauliai;
		else if(citySymbol.equals("PP"))
			return R.string.city_panevezys;
		else if(citySymbol.equals("PT"))
			return R.string.city_trakai;
		else
			return -1;
	}
	
	public String getSymbol(){
		if(cityIndex==0)
			return "PV";
		else if(cityIndex==1)
			return "PK";
		else if(cityIndex==2)
			return "PL";
		else if(cityIndex==3)
			return "PS";
		else if(cityIndex==4)
			return "PP";
		else if(cityIndex==5)
			return "PT";
		else
			return null;
	}
	
	/**
	 * @return "PV" or "PS" for those cities, "PV" for any other city
	 */
	public String getValidSymbol(){
		// Needs an index from 0 to 5, since getSymbol returns null otherwise and equals is then
		// called on it. Example: Kaunas gives "PK" and so falls through to "PV".
		String symbol = getSymbol();
		
		if(symbol.equals("PV"))
			return "PV";
		else if(symbol.equals("PS"))
			return "PS";
		
		return "PV"; // Defaultinis grazinimas
	}
}
