/*
 * Common base for the slider's activities; adds nothing to FragmentActivity.
 */
package lt.renvobex.mcity.palanga.slider;

public abstract class BaseActivity extends android.support.v4.app.FragmentActivity {
}
