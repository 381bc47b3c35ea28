/*
 * Receives an UpdateTask's outcome: the action code on success, otherwise a message.
 */
package lt.renvobex.mcity.palanga.api;

public interface TaskListener
{
	public void onActionComplete(int action);

	public void onMessage(String message, boolean showAsDialog);
}
