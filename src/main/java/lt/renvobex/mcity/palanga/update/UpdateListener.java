package lt.renvobex.mcity.palanga.update;

/**
 * The int passed to the step callbacks is the UpdateManager action code: 1, 3, 5 or 7.
 */
public interface UpdateListener
{
	public void onStepCompleted(int step);

	public void onStepFailed(int step);

	public void onAllUpdatesDone();
}
