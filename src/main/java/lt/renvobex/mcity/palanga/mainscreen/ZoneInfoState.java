package lt.renvobex.mcity.palanga.mainscreen;

/**
 * Whether the zone information window (233) is on screen; ZoneInfoDialog clears it when the
 * user leaves the window.
 */
public class ZoneInfoState {
	/**
	 * A static flag shared by the whole process. It is false again after the process restarts.
	 */
	public static boolean shown;
}
