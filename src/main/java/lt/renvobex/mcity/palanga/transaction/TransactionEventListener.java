/*
 * Notified when a transaction ends or reports its payment status.
 */
package lt.renvobex.mcity.palanga.transaction;

public interface TransactionEventListener {

	public void onTransactionChanged(Transaction transaction);

	public void onPaymentStatus(int value);

}
