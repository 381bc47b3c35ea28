/*
 * Payment choice holding its id, title and the id of its payment type.
 */
package lt.renvobex.mcity.palanga.model;

public class PaymentOption {

	public String id;
	public String title;
	public String paymentTypeId;
	
	public PaymentOption(String id, String title, String paymentTypeId){
		this.id = id;
		this.title = title;
		this.paymentTypeId = paymentTypeId;
	}
}
