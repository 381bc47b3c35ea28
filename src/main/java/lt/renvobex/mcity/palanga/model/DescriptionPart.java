/*
 * Serializable entry of a Description, pairing a part id with its text and a price kept as a
 * string.
 */
package lt.renvobex.mcity.palanga.model;

import java.io.Serializable;

public class DescriptionPart implements Serializable {

	public String partId;
	public String description;
	public String price;
	
	public DescriptionPart(String partId, String description, String price){
		this.partId = partId;	
		this.description = description;
		this.price = price;
	}
	
}
