/*
 * Simple id and title pair, with two static code strings "1" and "2" defined alongside.
 */
package lt.renvobex.mcity.palanga.model;

public class Choice {
	public static String CODE_ONE = "1";
	public static String CODE_TWO = "2";
	
	public String id;
	public String title;
	
	public Choice(String id, String title){
		this.id = id;
		this.title = title;
	}
}
