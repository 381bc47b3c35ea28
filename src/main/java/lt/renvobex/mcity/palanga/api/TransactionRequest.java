/*
 * Sends transaction requests to a server and turns the JSON replies into Transaction objects. The
 * requests check status, stop, create, set a reminder and set an auto-stop time. Each public
 * method builds form parameters and looks up an owner name in ParkingData, from the transaction ID
 * or the zone ID. It then takes the base URL for that owner from ServerUrls, sends through the
 * inherited WebServiceClient calls and reads the body with getResponse. A usable reply goes
 * through parseTransaction. Otherwise the method returns null and stores a message with
 * setErrorMessage, either the server's text or a localized string.
 */
package lt.renvobex.mcity.palanga.api;

import android.content.Context;

import syrelix.Parking.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import lt.renvobex.mcity.palanga.config.ServerUrls;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.ParkingData;

/**
 * The requests share no state of their own. They rely on the inherited context, response and error
 * message, so read the error message right after the call that set it.
 */
public class TransactionRequest extends WebServiceClient
{
    public TransactionRequest(final Context context) {
        super(context);
    }
    
    /**
     * Returns null when the request fails, when the reply has an error code, or when the JSON
     * cannot be read. A usable reply is parsed into a Transaction.
     */
    public Transaction checkStatus(final String transactionID) {
        Transaction trans = null;
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sTransactionID", transactionID));
        final String ownerName = ParkingData.getTransactionOwnerName(getContext(), transactionID);
        final String URL = ServerUrls.baseUrlForOwner(getContext(), ownerName) + "checkTransactionStatus/";
        this.logWebServiceCall("checkTransactionStatus");
        // Because && binds tighter than ||, the body is parsed either when sendRequest reports
        // success or, on failure, when a response exists and mentions "errorCode". Error replies
        // therefore still have their error text recorded and the 237 cleanup run.
        if (this.sendRequest(params, URL) || this.getResponse() != null && this.getResponse().contains("errorCode")) {
            try {
                final JSONObject jResponse = new JSONObject(this.getResponse());
                // optString gives "" when the key is absent, so this tests whether errorCode is
                // present. If errorText is missing, getString throws and the catch block below
                // sets the generic JSON message.
                if (!jResponse.optString("errorCode").equals("")) {
                    this.setErrorMessage(jResponse.getString("errorText"));
                    // error 237: drop the transaction locally and resync stored data
                    if (jResponse.getInt("errorCode") == 237) {
                        ServiceController.getService(getContext()).removeTransactionById(transactionID);
                        ParkingData.syncPlateStatuses(getContext());
                        // This runs after the removal and plate sync. It uses the service's timer
                        // value as the cutoff for stored transactions.
                        ParkingData.deleteTransactionsBefore(getContext(), ServiceController.getService(getContext()).getTimerValue());
                    }
                }
                else {
                    trans = parseTransaction(jResponse);
                }
            }
            catch (JSONException e) {
                // Every method handles a JSONException the same way: it reports to ACRA, replaces
                // the error message with the localized JSON error, and leaves trans null.
                org.acra.ACRA.getErrorReporter().handleException(e);
                this.setErrorMessage(this.getContext().getResources().getString(R.string.error_json_exception));
                e.printStackTrace();
            }
        }
        return trans;
    }
    
    /**
     * Unlike checkStatus, an error body is only read when sendRequest itself reports success. A
     * transaction is returned only for iStatus "3", "5", "7" or "8". Any other status gives null
     * and a warning message.
     */
    public Transaction stopTransaction(final String transactionID) {
        Transaction trans = null;
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sTransactionID", transactionID));
        final String ownerName = ParkingData.getTransactionOwnerName(getContext(), transactionID);
        final String URL = ServerUrls.baseUrlForOwner(getContext(), ownerName) + "stopTransaction/";
        this.logWebServiceCall("stopTransaction");
        if (this.sendRequest(params, URL)) {
            try {
                final JSONObject jResponse = new JSONObject(this.getResponse());
                if (!jResponse.optString("errorCode").equals("")) {
                    this.setErrorMessage(jResponse.getString("errorText"));
                }
                else if (jResponse.getString("iStatus").equals("3") || jResponse.getString("iStatus").equals("5") || jResponse.getString("iStatus").equals("7") || jResponse.getString("iStatus").equals("8")) {
                    ParkingData.getTransactionById(getContext(), transactionID);
                    trans = parseTransaction(jResponse);
                }
                else {
                    this.setErrorMessage(this.getContext().getResources().getString(R.string.warning_transaction_is_null));
                }
            }
            catch (JSONException e) {
                org.acra.ACRA.getErrorReporter().handleException(e);
                this.setErrorMessage(this.getContext().getResources().getString(R.string.error_json_exception));
                e.printStackTrace();
            }
        }
        return trans;
    }
    
    /**
     * isFixed selects the parameter name: "1" sends time as iAutoStopFixed, and any other value
     * sends it as iAutoStopTime. A null isFixed throws NullPointerException before any request is
     * sent. iPayMethod is always "1". The base URL comes from the zone's owner, not a
     * transaction's owner.
     */
    public Transaction createParking(final String sAutoNumber, final String iZoneID, final String iSMSReminder, final String isFixed, final String time) {
        Transaction trans = null;
        Logger.d("debug", "isFixed: " + isFixed);
        Logger.d("debug", "time: " + time);
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sAutoNumber", sAutoNumber));
        params.add(new BasicNameValuePair("iZoneID", iZoneID));
        params.add(new BasicNameValuePair("iPayMethod", "1"));
        params.add(new BasicNameValuePair("iSMSReminder", iSMSReminder));
        if (isFixed.equals("1")) {
            params.add(new BasicNameValuePair("iAutoStopFixed", time));
        }
        else {
            params.add(new BasicNameValuePair("iAutoStopTime", time));
        }
        final String ownerName = ParkingData.getZoneOwnerName(getContext(), iZoneID);
        final String URL = ServerUrls.baseUrlForOwner(getContext(), ownerName) + "createParking/";
        this.logWebServiceCall("createParking");
        if (this.sendRequest(params, URL)) {
            try {
                final JSONObject jResponse = new JSONObject(this.getResponse());
                // Here success is judged by the absence of errorText, not errorCode. A reply
                // without errorText goes to the iStatus switch even if it carries an errorCode.
                if (jResponse.optString("errorText").equals("")) {
                    // Only statuses 0, 1 and 2 produce a Transaction. Statuses 4, 5 and 10 have
                    // their own messages, and every other status gets the generic "can't park"
                    // message. getInt throws if iStatus is missing, which leads to the catch
                    // block.
                    switch (jResponse.getInt("iStatus")) {
                        case 0:
                        case 1:
                        case 2: {
                            trans = parseTransaction(jResponse);
                            break;
                        }
                        case 4: {
                            // iInspectionTime is filled in as in the errorCode 236 branch below.
                            this.setErrorMessage(String.format(this.getContext().getResources().getString(R.string.message_inspection), new Object[] { jResponse.optInt("iInspectionTime", 10) }) + "\n ");
                            break;
                        }
                        case 5: {
                            this.setErrorMessage(this.getContext().getResources().getString(R.string.message_no_money_start));
                            break;
                        }
                        case 10: {
                            this.setErrorMessage(this.getContext().getResources().getString(R.string.message_status_10));
                            break;
                        }
                        default: {
                            this.setErrorMessage(this.getContext().getResources().getString(R.string.message_cant_park));
                            break;
                        }
                    }
                }
                else if (jResponse.getInt("errorCode") == 236) {
                    this.setErrorMessage(String.format(this.getContext().getResources().getString(R.string.message_inspection), new Object[] { jResponse.optInt("iInspectionTime", 10) }));
                }
                else if (jResponse.getInt("errorCode") == 240) {
                    this.setErrorMessage(this.getContext().getResources().getString(R.string.warning_transaction_already_exists));
                }
                else {
                    this.setErrorMessage(jResponse.getString("errorText"));
                }
            }
            catch (JSONException e) {
                org.acra.ACRA.getErrorReporter().handleException(e);
                this.setErrorMessage(this.getContext().getResources().getString(R.string.error_json_exception));
                e.printStackTrace();
            }
        }
        return trans;
    }
    
    /**
     * Sends reminderID as iSMSRemind. An empty errorText means success, and code 236 formats the
     * inspection message with a default of 10. Any other error returns the server's errorText. The
     * owner is looked up by transaction ID.
     */
    public Transaction setRemind(final String transactionID, final String reminderID) {
        Transaction trans = null;
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sTransactionID", transactionID));
        params.add(new BasicNameValuePair("iSMSRemind", reminderID));
        final String ownerName = ParkingData.getTransactionOwnerName(getContext(), transactionID);
        final String URL = ServerUrls.baseUrlForOwner(getContext(), ownerName) + "setTransactionRemind/";
        this.logWebServiceCall("setTransactionRemind");
        if (this.sendRequest(params, URL)) {
            try {
                final JSONObject jResponse = new JSONObject(this.getResponse());
                if (jResponse.optString("errorText").equals("")) {
                    ParkingData.getTransactionById(getContext(), transactionID);
                    trans = parseTransaction(jResponse);
                }
                else if (jResponse.getInt("errorCode") == 236) {
                    this.setErrorMessage(String.format(this.getContext().getResources().getString(R.string.message_inspection), new Object[] { jResponse.optInt("iInspectionTime", 10) }));
                }
                else {
                    this.setErrorMessage(jResponse.getString("errorText"));
                }
            }
            catch (JSONException e) {
                org.acra.ACRA.getErrorReporter().handleException(e);
                this.setErrorMessage(this.getContext().getResources().getString(R.string.error_json_exception));
                e.printStackTrace();
            }
        }
        return trans;
    }
    
    /**
     * Follows the same success and error rules as setRemind but sends iAutoStopTime to
     * setTransactionAutoStopTime. Unlike createParking, this has no fixed variant.
     */
    public Transaction setAutoStopTime(final String transactionID, final String time) {
        Transaction trans = null;
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sTransactionID", transactionID));
        params.add(new BasicNameValuePair("iAutoStopTime", time));
        final String ownerName = ParkingData.getTransactionOwnerName(getContext(), transactionID);
        final String URL = ServerUrls.baseUrlForOwner(getContext(), ownerName) + "setTransactionAutoStopTime/";
        this.logWebServiceCall("setTransactionAutoStopTime");
        if (this.sendRequest(params, URL)) {
            try {
                final JSONObject jResponse = new JSONObject(this.getResponse());
                if (jResponse.optString("errorText").equals("")) {
                    trans = parseTransaction(jResponse);
                }
                else if (jResponse.getInt("errorCode") == 236) {
                    this.setErrorMessage(String.format(this.getContext().getResources().getString(R.string.message_inspection), new Object[] { jResponse.optInt("iInspectionTime", 10) }));
                }
                else {
                    this.setErrorMessage(jResponse.getString("errorText"));
                }
            }
            catch (JSONException e) {
                org.acra.ACRA.getErrorReporter().handleException(e);
                this.setErrorMessage(this.getContext().getResources().getString(R.string.error_json_exception));
                e.printStackTrace();
            }
        }
        return trans;
    }
    
    /**
     * Builds a Transaction from the reply. Every field read with getLong, getInt, getDouble or
     * getString is required and throws JSONException when missing, and the public callers catch
     * it. Only iPaymentStatus is optional and defaults to 0. The type string "smart", the zone
     * owner code and false are fixed here.
     */
    private Transaction parseTransaction(final JSONObject jResponse) throws JSONException {
        final Transaction trans = new Transaction(jResponse.getLong("iParkingTime"), jResponse.getLong("iStartTime"), jResponse.getInt("iStatus"), jResponse.getLong("iNextPayTime"), jResponse.getString("sAutoNumber"), jResponse.getString("iZoneID"), jResponse.getInt("iSMSReminder"), jResponse.getLong("iAutoStop"), jResponse.getDouble("iParkingCost"), jResponse.getString("sTransactionID"), jResponse.optInt("iPaymentStatus", 0), "smart", ParkingData.getZoneOwnerCode(getContext(), jResponse.getString("iZoneID")), false);
        // This tests the serialized JSON text rather than using has(). A match anywhere in the
        // text, including inside a string value, leads to getInt being called.
        if (jResponse.toString().contains("iNextRequestTime")) {
            // server sends seconds; convert to milliseconds
            final int sec = jResponse.getInt("iNextRequestTime") * 1000;
            final long time = ServiceController.getService(getContext()).getTimerValue() + sec;
            trans.setNotifyTime(time);
        }
        else {
            // When the reply has no iNextRequestTime, the notify time is set to -1.
            trans.setNotifyTime(-1L);
        }
        return trans;
    }
}
