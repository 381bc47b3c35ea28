/*
 * Serializable wrapper around a list of DescriptionPart entries; the constructor stores the given
 * list reference as is.
 */
package lt.renvobex.mcity.palanga.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Description implements Serializable {
	
	public ArrayList<DescriptionPart> parts;
	
	public Description(ArrayList<DescriptionPart> descriptionParts){
		this.parts = descriptionParts;
	}
	
}
