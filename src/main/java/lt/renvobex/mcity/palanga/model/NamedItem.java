/*
 * Plain id and name pair filled in by the constructor.
 */
package lt.renvobex.mcity.palanga.model;

public class NamedItem {
	public String id;
	public String name;
	
	public NamedItem(String id, String name){
		this.id = id;
		this.name = name;
	}
}
