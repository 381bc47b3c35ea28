package syrelix.Parking;

import android.content.Intent;
import android.os.Bundle;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.config.StaticData;
import lt.renvobex.mcity.palanga.service.ServiceCallback;
import lt.renvobex.mcity.palanga.service.ServiceController;

/**
 * The launcher. Shows the splash, loads the saved app data, binds the counter service and, once
 * the service is bound, starts MainActivity, which uses the service from its first lines.
 */
public class StartActivity extends BaseActivity implements ServiceCallback {

	/** Set before MainActivity starts; AppFlags sends a MainActivity started without it here. */
	public static boolean launched = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// App data is loaded first because StaticData is filled from it on the next line.
		AppData.loadAppData(this);
		StaticData.loadFromAppData();
		// Bound on the application context, so the binding outlives this activity.
		ServiceController.bindWithListener(getApplicationContext(), this);
	}

	/**
	 * MainActivity is started only from here, so it never runs before the service is bound.
	 */
	@Override
	public void onServiceReady() {
		launched = true;
		startActivity(new Intent(this, MainActivity.class));
		// The splash is finished so that Back from MainActivity does not return to it.
		finish();
	}
}
