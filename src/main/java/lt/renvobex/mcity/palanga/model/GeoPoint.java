/*
 * Mutable longitude and latitude pair; the no-argument constructor starts at 0,0, and toString
 * prints longitude first.
 */
package lt.renvobex.mcity.palanga.model;

public class GeoPoint{
	public double longitude;
	public double latitude;
	
	public GeoPoint(){
		this(0,0);
	}
	
	public GeoPoint(double longitude, double latitude){
		this.longitude = longitude;
		this.latitude = latitude;
	}
	
	@Override
	public String toString() {
		return "Long: "+longitude+" Lat: "+latitude;
	}
}
