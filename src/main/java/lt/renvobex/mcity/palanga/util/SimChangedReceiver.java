/*
 * Reacts to SIM state broadcasts by reading the current SIM state from TelephonyManager. Only the
 * absent and ready states call MyApplication.checkSimCard; the other listed states are only
 * logged.
 */
package lt.renvobex.mcity.palanga.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import syrelix.Parking.MyApplication;

public class SimChangedReceiver extends BroadcastReceiver {

  @Override
  public void onReceive( Context context, Intent intent ) {
    Log.d( "SimChangedReceiver", "--> SIM state changed <--" );
    handleSimState( context );
  }

  /**
   * If the telephony service is unavailable, nothing happens. States not listed in the switch
   * match no case and are ignored without a log line.
   */
  private void handleSimState( Context context ) {
    TelephonyManager telMgr = ( TelephonyManager ) context.getSystemService(
        Context.TELEPHONY_SERVICE );
    if ( telMgr != null ) {
      int simState = telMgr.getSimState();
      switch ( simState ) {
        case TelephonyManager.SIM_STATE_ABSENT:
          Log.d( "SimChangedReceiver", "--> SIM_STATE_ABSENT <--" );
          MyApplication.checkSimCard( context );
          break;
        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
          Log.d( "SimChangedReceiver", "--> SIM_STATE_NETWORK_LOCKED <--" );
          break;
        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
          Log.d( "SimChangedReceiver", "--> SIM_STATE_PIN_REQUIRED <--" );
          break;
        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
          Log.d( "SimChangedReceiver", "--> SIM_STATE_PUK_REQUIRED <--" );
          break;
        case TelephonyManager.SIM_STATE_READY:
          Log.d( "SimChangedReceiver", "--> SIM_STATE_READY <--" );
          MyApplication.checkSimCard( context );
          break;
        case TelephonyManager.SIM_STATE_UNKNOWN:
          Log.d( "SimChangedReceiver", "--> SIM_STATE_UNKNOWN <--" );
          break;
      }
    }
  }
}
