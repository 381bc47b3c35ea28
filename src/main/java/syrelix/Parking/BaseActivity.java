/*
 * Empty abstract Activity base, extended here by WebActivity.
 */
package syrelix.Parking;

import android.app.Activity;

public abstract class BaseActivity extends Activity {

}
