/*
 * Sends parking SMS messages through SmsManager and records their outcome in the sms table.
 * sendSms puts the row id, text, number and a per-instance random token on the sent and delivered
 * PendingIntents. The receiver registered in the constructor acts on those callbacks only when the
 * token and one of the two provider numbers match. It then calls updateSentMillis or
 * updateDeliveryStatus to write timestamps or failure markers. Other broadcasts that are incoming
 * SMS go to handleReceivedSms, which sorts replies from 1332 by phrase and rebroadcasts them
 * inside the app.
 */
package lt.renvobex.mcity.palanga.Parking;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.mainscreen.SmsWaitWindow;

import org.joda.time.DateTime;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SmsSender {

	private BroadcastReceiver smsReceiver;
	private IntentFilter intentFilter;
	private IntentFilter smsReceivedFilter;
	private SmsManager smsManager;
	/**
	 * A random 130-bit value written in base 32 and created fresh for each instance. Callbacks
	 * carrying another instance's token fall to the else branch and are ignored unless they are
	 * incoming SMS.
	 */
	private final String callbackToken = new BigInteger(130, new SecureRandom()).toString(32);

	public SmsSender()
	{
		smsReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String smsNumber = intent.getStringExtra("sms_number");
				String smsText = intent.getStringExtra("sms_text");
				int rowId = intent.getIntExtra("row_id", 0);
				
				AppUtils.logDebug("intent.getAction(): " + intent.getAction() + ", smsNumber: " + smsNumber + ", smsText: " + smsText + ", rowId: " + rowId);
				
				// Only callbacks for a real row, a known provider number and this instance's token
				// update the database. Incoming SMS carry no row_id, so they always take the else
				// branch.
				if (rowId > 0 && smsNumber != null && (smsNumber.equals("1332") || smsNumber.equals("1330")) && callbackToken.equals(intent.getStringExtra("callback_token")))
				{
					if (intent.getAction().equals("SMS_SENT"))
					{
						// Result codes not listed in this switch leave the row unchanged.
						switch (getResultCode())
						{
							case Activity.RESULT_OK:
								AppUtils.logDebug("SMS sent to " + smsNumber);
								updateSentMillis(rowId, smsText, true);
								break;
				            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				            	AppUtils.logDebug("Generic failure");
				            	updateSentMillis(rowId, smsText, false);
				                break;
				            case SmsManager.RESULT_ERROR_NO_SERVICE:
				            	AppUtils.logDebug("No service");
				            	updateSentMillis(rowId, smsText, false);
				                break;
				            case SmsManager.RESULT_ERROR_NULL_PDU:
				            	AppUtils.logDebug("Null PDU");
				            	updateSentMillis(rowId, smsText, false);
				                break;
				            case SmsManager.RESULT_ERROR_RADIO_OFF:
				            	AppUtils.logDebug("Radio off");
				            	updateSentMillis(rowId, smsText, false);
				                break;
						}
					}
					else if (intent.getAction().equals("SMS_DELIVERED"))
					{
						// Only OK and CANCELED delivery results are acted on.
						switch (getResultCode())
		                {
			                case Activity.RESULT_OK:
			                	AppUtils.logDebug("SMS delivered");
			                	updateDeliveryStatus(rowId, smsText, true, context);
			                    break;
			                case Activity.RESULT_CANCELED:
			                	AppUtils.logDebug("SMS not delivered");
			                	updateDeliveryStatus(rowId, smsText, false, context);
			                    break;
		                }
					}
				}
				else
				{
					if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
					{
						handleReceivedSms(intent, context);
					}
				}
			}
		};
		smsManager = SmsManager.getDefault();
		
		intentFilter = new IntentFilter();
		intentFilter.addAction("SMS_SENT");
		intentFilter.addAction("SMS_DELIVERED");

		smsReceivedFilter = new IntentFilter();
		smsReceivedFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Receivers are registered as soon as the object is built, so sendSms can be called right
		// after construction.
		registerReceivers();
	}
	
	/**
	 * Turns a message from 1332 into an app broadcast, but only while SmsWaitWindow.smsWaiting is
	 * set; other senders are ignored.
	 */
	private void handleReceivedSms(Intent intent, Context context)
	{
		Log.e("debug", "Received message");
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
		   try
		   {
			    Object[] pdus = (Object[]) bundle.get("pdus");
			    // A missing pdus array throws here, and the exception is caught and logged below.
			    SmsMessage msgs[] = new SmsMessage[pdus.length];
			    // The PDUs are the parts of one message: their bodies are joined and matched once.
			    String msgBody = "";
		        for (int i = 0; i < msgs.length; i++)
		        {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					String msgFrom = msgs[i].getOriginatingAddress();
					// Parts from other senders, or parts arriving while SmsWaitWindow.smsWaiting
					// is false, are skipped.
					if (msgFrom.equals("1332") && SmsWaitWindow.smsWaiting)
					{
						msgBody += msgs[i].getMessageBody();
						// Only after the last part is the joined body compared with the phrases.
						if (i < msgs.length - 1) continue;
						// Phrases are checked in order. The start and stop confirmation phrases
						// broadcast success. The free-time and not-exists phrases broadcast
						// failure with force_update. Anything else broadcasts plain failure.
						if (msgBody.contains(context.getString(R.string.start_parking_search_fraze)))
						{
							sendSmsBroadcast(true, new DateTime().getMillis(), msgBody, context, false);
						}
						else if (msgBody.contains(context.getString(R.string.start_parking_on_free_time)))
						{
							sendSmsBroadcast(false, new DateTime().getMillis(), msgBody, context, true);
						}
						else if (msgBody.contains(context.getString(R.string.stop_parking_search_fraze)))
						{
							sendSmsBroadcast(true, new DateTime().getMillis(), msgBody, context, false);
						}
						else if (msgBody.contains(context.getString(R.string.stop_parking_not_exists)))
						{
							sendSmsBroadcast(false, new DateTime().getMillis(), msgBody, context, true);
						}
						else
						{
							sendSmsBroadcast(false, new DateTime().getMillis(), msgBody, context, false);
						}
						
						Log.e("debug", "Message body: " + msgBody + " Message from: " + msgFrom);	
					}
		        }
		   }
		   catch (Exception e)
		   {
			   Log.d("Exception caught",e.getMessage());
		   }
		}
	}

	public void registerReceivers()
	{
		MyApplication.getInstance().registerReceiver(smsReceiver, intentFilter);
		// Incoming SMS broadcasts are accepted only from senders holding BROADCAST_SMS.
		MyApplication.getInstance().registerReceiver(smsReceiver, smsReceivedFilter, "android.permission.BROADCAST_SMS", null);
	}
	
	private void updateSentMillis(int rowId, String smsText, boolean success)
	{
		AppUtils.logDebug("rowId: " + rowId + ", smsText: " + smsText + ", success: " + success + ", isEmulator(): " + isEmulator());

		// Stop messages leave sent_millis unchanged. Other messages get the send time, or -1 when
		// sending failed.
		boolean stop = smsText.startsWith("Stop");
		long l = success ? new DateTime().getMillis() : -1;
		if (!stop)
		{
			ContentValues cv = new ContentValues();
			cv.put("sent_millis", l);
			MyApplication.getInstance().getDatabase().update("sms", rowId, cv);
		}
		// an emulator never reports delivery, so treat the message as delivered
		if (isEmulator()) updateDeliveryStatus(rowId, smsText, true, null);
	}
	
	private boolean isEmulator()
	{
		// A manufacturer string of "unknown" is taken to mean an emulator.
		return android.os.Build.MANUFACTURER.equals("unknown");
	}
	
	/**
	 * Stop messages write stopped_millis (0 on failure) and all others write delivered_millis, -1
	 * meaning failure. A null context is allowed because it is never used here.
	 */
	private void updateDeliveryStatus(int rowId, String smsText, boolean success, Context context)
	{
		AppUtils.logDebug("rowId: " + rowId + ", smsText: " + smsText + ", success: " + success);

		// Both prefixed forms count, so "uStart" and "uStop" are handled like "Start" and "Stop".
		boolean start = smsText.startsWith("Start") || smsText.startsWith("uStart");
		boolean stop = smsText.startsWith("Stop") || smsText.startsWith("uStop");
		// A failed stop leaves stopped_millis at 0: the parking it should have ended still runs.
		long l = success ? new DateTime().getMillis() : stop ? 0 : -1;
		ContentValues cv = new ContentValues();
		if (stop) cv.put("stopped_millis", l); else cv.put("delivered_millis", l);
		// A rowId of -1 writes nothing and reschedules nothing.
		if (rowId != -1)
		{
			MyApplication.getInstance().getDatabase().update("sms", rowId, cv);

			// Alarms are rescheduled only for messages that are neither start nor stop.
			if (!start && !stop) MyApplication.getInstance().parkingManager.rescheduleAlarms();
		}
	}
	
    /**
     * Does nothing when context is null; force_update asks receivers to stop parking. Only this
     * app's own receivers get the broadcast.
     */
    private void sendSmsBroadcast(boolean success, long value, String message, Context context, boolean stopParkingForcefully)
    {
    	if(context!=null){
    		Intent smsIntent = new Intent();
    		smsIntent.setAction("com.mlietuva.parking.sms.receive");
    		smsIntent.setPackage(context.getPackageName());
    		smsIntent.putExtra("success", success);
    		smsIntent.putExtra("time", value);
    		smsIntent.putExtra("message", message);
    		smsIntent.putExtra("force_update", stopParkingForcefully);
    		context.sendBroadcast(smsIntent);
    	}
    }

	public void sendSms(String providerNumber, String smsText, int rowId)
	{
		AppUtils.logDebug("smsText: " + smsText + ", rowId: " + rowId);

		Bundle knownUserData = new Bundle();
		
		knownUserData.putString("sms_number", providerNumber);
		knownUserData.putString("sms_text", smsText);
		knownUserData.putInt("row_id", rowId);
		knownUserData.putString("callback_token", callbackToken);

		// The request code comes from the hash of the current time, so sends at different moments
		// get separate PendingIntents with their own extras. With flags 0 a matching one would be
		// reused. The sent and delivered intents have different actions, so sharing the code keeps
		// them apart.
		int requestCode = String.valueOf(new DateTime().getMillis()).hashCode();
		
		Intent sentIntent = new Intent("SMS_SENT").putExtras(knownUserData);
		Intent deliveredIntent = new Intent("SMS_DELIVERED").putExtras(knownUserData);

		PendingIntent sentPI = PendingIntent.getBroadcast(MyApplication.getInstance(), requestCode, sentIntent, 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(MyApplication.getInstance(), requestCode, deliveredIntent, 0);
		// The outcome reaches smsReceiver later through the SMS_SENT and SMS_DELIVERED broadcasts.
		smsManager.sendTextMessage(providerNumber, null, smsText, sentPI, deliveredPI);
		saveSentSms(smsText, providerNumber); // MAKE SMS APP TO SHOW THE MESSAGE SENT IN OUTBOX
	}

	private void saveSentSms(String smsText, String providerNumber) {
		ContentValues sentSms = new ContentValues();

		sentSms.put("address", providerNumber);    // CAPTURE DESTINATION NUMBER
		sentSms.put("body", smsText); // CAPTURE MESSAGE

		ContentResolver contentResolver = MyApplication.getInstance().getContentResolver();
		contentResolver.insert(Uri.parse("content://sms/sent"), sentSms);
	}
}
