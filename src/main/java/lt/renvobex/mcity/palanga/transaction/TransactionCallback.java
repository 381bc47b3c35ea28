/*
 * Receives the result or error of a server transaction request, by action code.
 */
package lt.renvobex.mcity.palanga.transaction;

public interface TransactionCallback {

	public void onResult(int transactionAction, Transaction transaction);

	public void onError(int transactionAction, String error, String transactionId);

}
