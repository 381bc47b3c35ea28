package lt.renvobex.mcity.palanga.switchers;

/**
 * The switch listener under the name some windows import; it is BaseSwitch.OnSwitchListener.
 */
public interface OnSwitchListener extends BaseSwitch.OnSwitchListener {
}
