/*
 * Sends the device's registration ID to the server through an UpdateTask with action 11. When that
 * task reports action 11 as complete, it records in GCMRegistrar that the device is registered on
 * the server.
 */
package lt.renvobex.mcity.palanga.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import lt.renvobex.mcity.palanga.api.TaskListener;
import lt.renvobex.mcity.palanga.api.UpdateTask;

public class GcmServerRegistration implements TaskListener {
	
	private Context context;
	
	public GcmServerRegistration(Context context) {
		this.context = context;
	}
	
	public void registerOnServer(String regId) {
		new UpdateTask(context, 11, this, false).execute(regId);
		
	}
	
	@Override
	public void onActionComplete(int action) {
		if (action == 11) {
			// Set a flag that registration was made to server
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}
	
	@Override
	public void onMessage(String message, boolean showDialog) {
	}
}
