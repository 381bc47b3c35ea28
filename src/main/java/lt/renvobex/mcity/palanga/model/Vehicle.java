/*
 * Vehicle with a label, an active flag compared against ACTIVE (1) or INACTIVE (0), and an
 * autoPayment flag; the default vehicle is unlabelled and inactive.
 */
package lt.renvobex.mcity.palanga.model;

public class Vehicle {
	
	public String label;
	public int active;
	public int autoPayment;
	public static int ACTIVE = 1;
	public static int INACTIVE = 0;
	
	public Vehicle(){
		this("",INACTIVE,0);
	}
	
	public Vehicle(String name, int active, int autoPayment){ 
		this.label = name;
		this.active = active;
		this.autoPayment = autoPayment;
	}
}
