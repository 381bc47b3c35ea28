/*
 * Runs the main parking screen: it shows the transaction that the counter service is currently
 * timing, keeps its duration, cost and times current on every timer tick, and switches the app
 * between smart and SMS modes through the shared AppData.isSmart flag. Most clicks go to a
 * ParkingClickHandler built in the constructor. A stop begins when the gear animation ends
 * backwards and reaches requestStop, which picks a path: off-street payment, a smart stop through
 * the controller, or a stop SMS sent after a dialog. The busy flag and currentTransaction carry
 * state between these paths. onAttached must run before the pay button or a stop is used, since it
 * loads currentTransaction and binds the listeners.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import syrelix.Parking.AppFlags;
import syrelix.Parking.MainActivity;
import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.animation.GearAnimator;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.controllers.ParkingClickHandler;
import lt.renvobex.mcity.palanga.dialogs.DialogHelper;
import lt.renvobex.mcity.palanga.dialogs.FinishDialog;
import lt.renvobex.mcity.palanga.model.CityInfo;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Timer2;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.Parking.dialog.ConfirmDialog;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.util.DeviceUtils;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.views.ResizableTextView;
import lt.renvobex.mcity.palanga.views.SmartSmsView;

/**
 * Serves as the click listener for most of the screen, as the gear animator's frame listener, and
 * as the stop callback the controller reports back to.
 */
public class MainScreenView extends SmsWaitWindow implements View.OnClickListener, GearAnimator.FrameListener, ParkingClickHandler.StopCallback {

	/**
	 * Frame count handed to GearAnimator, which receives this view both as its host and as its
	 * frame listener.
	 */
	private static final int FRAME_COUNT = 512;

	private ParkingClickHandler controller;
	private GearAnimator animator;

	/**
	 * Set to true once a stop has been handed off (off-street payment or a successful smart stop)
	 * so that a later backward end does not start a second one; only cancelPending and
	 * onForwardEnd set it back to false.
	 */
	private boolean busy = false;

	private MainListener listener;
	/**
	 * Supplies the zone and vehicle used for the off-street check and for building the stop SMS.
	 */
	private ParkingSession order;
	/**
	 * The service's active transaction, loaded in onAttached and requestStop, or fetched on first
	 * need in onSmsError and onCancelled.
	 */
	private Transaction currentTransaction;

    public MainScreenView(Context context, int resourseId, MainListener ml, ParkingSession order) {
        super(context, resourseId);
        this.order = order;
        this.listener = ml;
        
        // The controller gets this view as its StopCallback, so a failed stop comes back through
        // onStopFailed and resets the animation.
        controller = new ParkingClickHandler(getContext(), ml, this, order);
        animator = new GearAnimator(this, FRAME_COUNT, this);

        updateCities();
    }

    @Override
    public void onClick(View v) {
        // Every view registered below sends its click here, except the pay view once bindPayButton
        // has replaced its listener.
        controller.onViewClick(v);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        
        final ImageView sms = (ImageView) findView(R.id.m_menu_sms);
        final ImageView time = (ImageView) findView(R.id.m_menu_time);
        final ImageView smsCheck = (ImageView) findView(R.id.sms_check_view);

        sms.setOnClickListener(this);
        sms.setImageResource(R.drawable.menu_sms_button_selector);
        
        findView(R.id.m_menu_auto).setOnClickListener(this);
        findView(R.id.m_auto_number).setOnClickListener(this);
        findView(R.id.m_menu_time).setOnClickListener(this);
        findView(R.id.m_time).setOnClickListener(this);
        findView(R.id.m_menu_map).setOnClickListener(this);
        findView(R.id.m_back).setOnClickListener(this);
        findView(R.id.m_info).setOnClickListener(this);
                
        // A view keeps only one click listener, so bindPayButton later replaces this one with the
        // mode-toggle handler.
        findView(R.id.pay_type_view).setOnClickListener(this);

        findView(R.id.m_cost_layout).setOnClickListener(this);
        findView(R.id.m_duration_layout).setOnClickListener(this);

        findView(R.id.m_start_date).setOnClickListener(this);
        findView(R.id.m_stop_date).setOnClickListener(this);
        findView(R.id.m_menu_history).setOnClickListener(this);
		
		findView(R.id.m_pointer).setVisibility(View.INVISIBLE);

		findView(R.id.m_cities).setEnabled(false);
        
        TextView car_badge = (TextView) findView(R.id.m_parking_count_badge_text);
        // The badge counts stored transactions, adds one in tutorial mode, and shows " 9+" above
        // nine: eight stored plus tutorial gives "9", while nine plus tutorial gives " 9+".
        int parkingCount = ParkingData.countTransactions(getContext(), false);

        if (AppFlags.tutorialMode) {
        	parkingCount++;
        }
        
        car_badge.setText((parkingCount > 9 ? " 9+" : String.valueOf(parkingCount)));
		
		
		// With no service, or no transaction in it, none of the transaction views are filled and
		// currentTransaction keeps its previous value, which is null on the first attach.
		CounterService service = ServiceController.getService(getContext());
		
		if (service != null) {

			final Transaction transaction = service.getCurrentTransaction();

			if (transaction != null) {

				currentTransaction = transaction;

				final Zone zone = ParkingData.getZoneById(getContext(), transaction.zoneId);

				// Brings the transaction's texts up to the service's timer value before the first
				// render, so the screen does not show stale time until the next tick.
				transaction.updateTime(service.getTimerValue(), true);

				showTransaction(transaction, zone);

				showZone(zone);

				((TextView) findView(R.id.m_auto_number)).setText(transaction.plateNumber);

				((TextView) findView(R.id.m_duration_big)).setText(transaction.durationText);
				((TextView) findView(R.id.m_duration_small)).setText(transaction.secondsText);
				((TextView) findView(R.id.m_cost)).setText(transaction.priceText);

				//Atidarius ekrana, nustatome pagal ka galima operuoti
				if (transaction.transactionType.equals("smart")){
					smsCheck.setVisibility(View.INVISIBLE);
					sms.setEnabled(true);
				} else {
					sms.setEnabled(false);
				}

				// For smart transactions, street type "2" gets the off-street time icon and hides
				// the SMS button; any other type restores both.
				if (transaction.transactionType.equals("smart")) {
					if (zone != null) {
						if (zone.streetTypeId.equals("2")) {
							time.setImageResource(R.drawable.time_menu_off_street_selector);
							sms.setVisibility(View.INVISIBLE);
						} else {
							time.setImageResource(R.drawable.menu_time_button_selector);
							sms.setVisibility(View.VISIBLE);
						}
					}
					//bendroju atveju, bandysime atnaujinti laika tik tiems kurie yra smart.
					if (NetworkUtils.isNetworkAvailable(getContext())) {
						// Offline, the time button keeps its previous state here; updateButtons,
						// which runs afterwards, sets it again when AppData.isSmart is true.
						time.setEnabled(true);
					}
				} else {
					time.setEnabled(false);
				}

				// The listener captures the transaction and zone found now, so every tick
				// re-renders that transaction even if currentTransaction is later replaced.
				ServiceController.getService(getContext()).setTimerListener(new Timer2.TimeListener() {
					@Override
					public void onTick(long time) {
						showTransaction(transaction, zone);
					}
				});

				if (zone != null) {
					final CityInfo city = ParkingData.getCityById(getContext(), zone.cityId);

					if (city != null) {
						// Selecting the transaction's city and saving it keeps the city label and
						// later Vilnius/Palanga checks in line with the active parking.
						AppData.lastSelectedCity = city.cityName;
						AppData.lastSelectedCityID = city.cityId;
						showCities();
						AppData.saveAppData(getContext());
					}
				} else {
					Log.e("Debug", "Zone is null");
				}
			}
		}


		SmartSmsView payView = (SmartSmsView) findView(R.id.pay_type_view);
		// Runs after the transaction-specific setup, so the SMS and time button states chosen
		// above are overwritten according to AppData.isSmart.
		updateButtons(payView, time, sms, smsCheck);
		bindPayButton(payView, time, sms, smsCheck);

        animator.setupTouch();
    }

	/**
	 * Sets the SMS and time buttons from AppData.isSmart. In smart mode the SMS button is enabled
	 * and its check mark hidden. The time button is enabled only for a smart transaction outside
	 * street type "2". In SMS mode both are disabled. Without an order zone the time button is
	 * left as it is.
	 */
	private void updateButtons(final ImageView payView, final ImageView time, final ImageView sms, final ImageView smsCheck){
		 if (AppData.isSmart) {

	            if (order.getZone() != null) {

	                if (order.getZone().streetTypeId.equals("2")) {
	                    time.setImageResource(R.drawable.time_menu_off_street_selector);
	                } else {
	                	//tikriname ar pats transactionas buvo smart
	                	if (currentTransaction != null && currentTransaction.transactionType.equals("smart")) {
	                		time.setImageResource(R.drawable.menu_time_button_selector);
	                		time.setClickable(true);
	                		time.setEnabled(true);	
						} else {
							time.setImageResource(R.drawable.main_time_icon_disabled);
	                		time.setClickable(false);
	                		time.setEnabled(false);
						}
	                }
	            }
	            
	            smsCheck.setVisibility(View.INVISIBLE);
				sms.setClickable(true);
				sms.setEnabled(true);

	        } else {
				sms.setClickable(false);
				sms.setEnabled(false);
				time.setClickable(false);
				time.setEnabled(false);
	        }
	}

	
	/**
	 * Installs the pay-view handler that flips AppData.isSmart, asks the user where needed, logs
	 * the new mode to analytics, saves it and redraws the buttons. The handler reads
	 * currentTransaction.transactionType, so it expects onAttached to have loaded an active
	 * transaction.
	 */
	private void bindPayButton(final ImageView payView, final ImageView timeView, final ImageView sms, final ImageView smsCheck){
		
        payView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// In tutorial mode the click does nothing at all.
				if (!AppFlags.tutorialMode) {				
					if (AppData.isSmart) {	
						
						// Returning here skips the mode change, the save and the analytics event,
						// so smart mode stays on.
						if (!DeviceUtils.isSmsAvailable(getContext())) {							
							FinishDialog.showFinishable(getContext(), getContext().getString(R.string.message_sms_feature_unavailable), false);
							return;
						} else if (currentTransaction.transactionType.equals("smart") && NetworkUtils.isNetworkAvailable(getContext()) && ParkingData.isVilniusOrPalanga(getContext(), AppData.lastSelectedCity)){
							DialogHelper.showWithNeutral(getContext(), getContext().getString(R.string.warning_smart_parking_active_turn_sms_mode),
									 getContext().getString(R.string.d_title_info), 
									 getContext().getString(R.string.BUTTON_CANCEL_LEAVE_SMART_MODE), 
									 getContext().getString(R.string.BUTTON_TURN_ON_SMS_MODE), 
									 getContext().getString(R.string.BUTTON_MORE_INFO_ABOUT_SMART_SMS),
									 new DialogHelper.ButtonIndexListener() {
								
										@Override
										public void onButton(int buttonID) {
						
											 // Both the neutral and positive answers put smart
											 // mode back and save it; the neutral one also calls
											 // listener.onWindow239. Any other answer leaves the
											 // SMS mode set below.
											 if (buttonID == DialogInterface.BUTTON_NEUTRAL) {
												 AppData.isSmart = true;
												 AppData.saveAppData(getContext());	
												 updateButtons(payView, timeView, sms, smsCheck);
												 listener.onWindow239();
												 
											 } else if (buttonID == DialogInterface.BUTTON_POSITIVE) {
												 AppData.isSmart = true;
												 AppData.saveAppData(getContext());	
												 updateButtons(payView, timeView, sms, smsCheck);
												 
											 }
											
										}
									});
							
						}						
						
						// The handler itself always ends smart mode here, whether or not the
						// dialog was shown.
						AppData.isSmart = false;
						
					} else {//Nėra SMART
												
						// Switching to smart while an SMS transaction runs offline asks first; a
						// negative answer turns smart mode off again and calls
						// listener.onWindow239, and either answer is logged.
						if (currentTransaction.transactionType.equals("sms") && !NetworkUtils.isNetworkAvailable(getContext())) {
							DialogHelper.showWithButtons(getContext(), 
									 getContext().getString(R.string.warning_smart_parking_needs_connection),
									 getContext().getString(R.string.d_title_info), 
									 getContext().getString(R.string.d_button_text_ok), 
									 getContext().getString(R.string.BUTTON_MORE_INFO_ABOUT_SMART_SMS), 
									 new DialogHelper.BooleanListener() {	
										@Override
										public void onResult(boolean agree) {	
											if (!agree) {
												AppData.isSmart = false;
												AppData.saveAppData(getContext());	
												updateButtons(payView, timeView, sms, smsCheck);
												listener.onWindow239();
												 
											}
											
											MyApplication.getAnalytics().trackToggle("Main Screen",
													"User Inputs",
													"Alert",
													"Switch From SMS To SMART With No Connection",
													agree);
											
										}
									});							
							
						} else if (currentTransaction.transactionType.equals("sms") && ParkingData.isVilniusOrPalanga(getContext(), AppData.lastSelectedCity)){
							
							// In the supported cities an SMS transaction asks the listener to sync
							// once smart mode is on.
							AppData.isSmart = true;
							listener.onSyncRequested(true);

						} 
						
						// The handler itself always turns smart mode on, whichever branch ran.
						AppData.isSmart = true;					
					}

					MyApplication.getAnalytics().trackToggle("Main Screen",
							"User Inputs",
							"Change",
							"Parking Mode Button",
							AppData.isSmart);
							
					AppData.saveAppData(getContext());				
					updateButtons(payView, timeView, sms, smsCheck);
				}
			}
		}); 
	}
    
    private void showCities() {
    	((ResizableTextView) findView(R.id.m_cities)).setText(AppData.lastSelectedCity);
    }

    private String formatTime(long startTime) {
        return TimePickerUtils.formatTime(startTime);
    }

    public void onForwardEnd() {
    	busy = false;
        animator.stepForward();
    }

    /**
     * Fills the duration, cost and time views. When the transaction is a tutorial or needsUpdate
     * is true, it shows the values; otherwise it hides them and shows the waiting indicators. The
     * start and stop fields then follow the zone's street type.
     */
    private void showTransaction(Transaction transaction, Zone zone) {

    	if (transaction.isTutorial() || transaction.needsUpdate(getContext())) {
			((TextView) findView(R.id.m_duration_big)).setText(transaction.durationText);
			((TextView) findView(R.id.m_duration_small)).setText(transaction.secondsText);
	        ((TextView) findView(R.id.m_cost)).setText(transaction.priceText);
        
	        // Under a day the separate seconds label appears and the small duration text uses the
	        // small size; longer durations hide the label and use the big size.
	        if (transaction.isUnderDay) {
	            findView(R.id.seconds_text).setVisibility(View.VISIBLE);
	            ((TextView) findView(R.id.m_duration_small)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.main_window_duration_text_small_size));
	        } else {
	            ((TextView) findView(R.id.m_duration_small)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.main_window_duration_text_big_size));
	            findView(R.id.seconds_text).setVisibility(View.GONE);
	        }

			findView(R.id.m_duration_layout).setVisibility(View.VISIBLE);
			findView(R.id.m_cost_layout).setVisibility(View.VISIBLE);

			findView(R.id.m_error_img1).setVisibility(View.GONE);
			findView(R.id.m_error_img2).setVisibility(View.GONE);
			
			findView(R.id.m_error_waiting1).setVisibility(View.GONE);
			findView(R.id.m_error_waiting2).setVisibility(View.GONE);
		} else {

			findView(R.id.m_duration_layout).setVisibility(View.GONE);
			findView(R.id.m_cost_layout).setVisibility(View.GONE);

			findView(R.id.m_error_img1).setVisibility(View.GONE);
			findView(R.id.m_error_img2).setVisibility(View.GONE);
			
			findView(R.id.m_error_waiting1).setVisibility(View.VISIBLE);
			findView(R.id.m_error_waiting2).setVisibility(View.VISIBLE);
			
		}
    	
    	
    	// A null zone is laid out like street type "1", with start and end dates and times.
    	if (zone == null || zone.streetTypeId.equals("1")) {
    		
    		showOnStreetTimes();

            ((TextView) findView(R.id.m_start_date)).setText(transaction.startDate);
            ((TextView) findView(R.id.m_start_time)).setText(transaction.startTime);

            ((TextView) findView(R.id.m_stop_date)).setText(transaction.endDate);
            ((TextView) findView(R.id.m_stop_time)).setText(transaction.endTime);
            
            
    	} else {

    		// Off-street shows "today" and a start time formatted from startTimeSeconds times
    		// 1000L; the long literal makes the multiplication run in long, so a start of 3600
    		// seconds becomes 3,600,000 ms with no int overflow.
    		showOffStreetTimes();

            ((TextView) findView(R.id.m_start_date)).setText(getContext().getText(R.string.m_time_today));
            ((TextView) findView(R.id.m_start_time)).setText(formatTime(transaction.startTimeSeconds * 1000L));
            
            ((TextView) findView(R.id.m_stop_time)).setText(transaction.endTime);
                    
    	}

    }
    
    /**
     * Each layout sets the size, colour and visibility of the time fields, so moving between zone
     * types leaves no values from the other layout behind.
     */
    private void showOnStreetTimes() {
    	

        ((TextView) findView(R.id.m_stop_time)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.main_window_on_street_time_value_size));
        ((TextView) findView(R.id.m_start_time)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.main_window_on_street_time_value_size));

        
        ((TextView) findView(R.id.m_start_date)).setTextColor(getContext().getResources().getColor(R.color.gray_time_color));
        ((TextView) findView(R.id.m_stop_date)).setTextColor(getContext().getResources().getColor(R.color.gray_time_color));
        
        ((TextView) findView(R.id.m_stop_date)).setVisibility(View.VISIBLE);


    }

    private void showOffStreetTimes() {


        ((TextView) findView(R.id.m_stop_date)).setVisibility(View.GONE);
        
        ((TextView) findView(R.id.m_start_date)).setTextColor(getContext().getResources().getColor(R.color.black_color));
        ((TextView) findView(R.id.m_stop_date)).setTextColor(getContext().getResources().getColor(R.color.black_color));
        
        ((TextView) findView(R.id.m_start_time)).setTextSize(TypedValue.COMPLEX_UNIT_PX,  getContext().getResources().getDimension(R.dimen.main_window_off_street_start_time_text_size));
        ((TextView) findView(R.id.m_stop_time)).setTextSize(TypedValue.COMPLEX_UNIT_PX,  getContext().getResources().getDimension(R.dimen.main_window_off_street_end_time_text_size));

	}

	/**
	 * A null zone leaves the zone views unchanged; Color.parseColor throws
	 * IllegalArgumentException when zone.color is not a colour it can parse.
	 */
	private void showZone(Zone zone) {
        if (zone != null) {
        	TextView zoneText = (TextView) findView(R.id.m_zone);
        	TextView zoneSubnameText = (TextView) findView(R.id.m_zone_subname);

			findView(R.id.m_zone_background).setBackgroundColor(Color.parseColor(zone.color));
            zoneText.setText(zone.name);
            zoneSubnameText.setText(zone.description);
        }
    }

    @Override
    public void onBackwardEnd() {
        requestStop();
    }

    /**
     * Handles a stop request after the gear animation ends backwards. It reloads
     * currentTransaction from the service, then either offers a stop SMS when offline in smart
     * mode or, when not busy, chooses off-street payment, a controller stop or an SMS
     * confirmation.
     */
    public void requestStop() {
    	
    	currentTransaction = ServiceController.getService(getContext()).getCurrentTransaction();

        // The offline check runs before the busy check, so this dialog can appear even while
        // another stop is in progress.
        if (!NetworkUtils.isNetworkAvailable(getContext()) && !MainActivity.skipOfflineWarning && AppData.isSmart) {
            
			DialogHelper.showWithButtons(getContext(), 
										 String.format(getContext().getResources().getString(R.string.warning_no_internet_while_stoping), currentTransaction.plateNumber),
										 null, 
										 getContext().getString(R.string.d_button_send_text), 
										 getContext().getString(R.string.d_button_cancel_text), 
										 new DialogHelper.BooleanListener() {
								
										 @Override
										 public void onResult(boolean agree) {
											 if (agree) {
												 sendStopSms();
											 }
										 }
			});
			
			// The animation steps forward at once; the SMS is sent later, and only if the user
			// agrees.
			animator.stepForward();

    	} else if (!busy) {
    	       	
        	
    		if (order.getZone().streetTypeId.equals("2") && !AppFlags.tutorialMode) {
    			
    			// Street type "2" outside tutorial mode goes to payment instead of a stop, and
    			// busy stays set until cancelPending or onForwardEnd clears it.
    			busy = true;
    			
    			//Tikrinam ar kortele yra priskirta transporto priemone
            	if (order.getVehicle().autoPayment != 1 && !AppData.preferredBank.equals("")){
            		
            		// With autoPayment other than 1 and a non-empty preferred bank, the stored
            		// bank and payment type are used directly; otherwise the payment window opens.
            		listener.onPaymentConfirmed(AppData.preferredBank, AppData.preferredPaymentTypeId);
            		
            	} else {
            		
            		listener.onPaymentWindowRequested();
            		
            	}
            			
            } else if (AppData.isSmart && currentTransaction.transactionType.equals("smart")) {

                // A refused stop resets busy and steps the animation forward right away.
                if (!controller.stopTransaction()) {
                    cancelPending();
                } else {

                	busy = true;

					// Cost is logged in hundredths and truncated by the int cast: 1.5 becomes 150.
					MyApplication.getAnalytics().trackParkingStop("Main Screen",
												   TimePickerUtils.secondsSinceStart(getContext(), currentTransaction.startTimeSeconds),
												   (int) (currentTransaction.parkingCost * 100));

                    if (AppFlags.tutorialMode) {
                        // Tutorial mode reports the result straight to the controller with code
                        // 202 and the current transaction.
                        controller.onResult(202, currentTransaction);
                    }
                }

            } else if (getContext() instanceof FragmentActivity) {
            	
            	//Surenkame duomenis parkavimo sustabdymo SMS
            	showStopConfirmDialog();
            	
            }
               		
    	}
    }

	/**
     * Mygtuko bandyti dar kartą EXE
     */
	public void retryRequest() {
        // Sends the controller the same 202 result used by tutorial stops and forced stops, for
        // the transaction last loaded.
        controller.onResult(202, currentTransaction);
    }

	private void sendStopSms() {
		//Parodome dialogą išlaukimo
		startSmsWait();

		// Sends the zone's stop SMS body with every "%VAN%" replaced by the vehicle label, so
		// "STOP %VAN%" with label "ABC123" becomes "STOP ABC123", to the zone's short number.
		MyApplication.getInstance().parkingService.sendSms(order.getZone().shortNumber, 
													 order.getZone().stopSmsBody.replace("%VAN%", order.getVehicle().label),
													 -1);
	}
	
	private void showStopConfirmDialog(){
		
        // Shows the stop SMS text, its number and a warning in a dialog that cannot be dismissed
        // without an answer; confirming sends the SMS, and cancelling resets the stop state.
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setSmsText(order.getZone().stopSmsBody.replace("%VAN%", order.getVehicle().label));

        dialog.setTitle(getContext().getString(R.string.send_sms));//pavadinimas SMS siuntimui
        dialog.setWarning(getContext().getString(R.string.send_sms_stop_warning));
        dialog.setPositiveText(getContext().getString(R.string.yes));
        dialog.setNegativeText(getContext().getString(R.string.no));
        dialog.setCancelable(false);

        final String smsConfirmationText = getContext().getString(R.string.send_sms_confirm, 
        									order.getZone().stopSmsBody.replace("%VAN%", order.getVehicle().label),
        									order.getZone().shortNumber);
        
        dialog.setConfirmationText(smsConfirmationText);

        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

        	@Override
            public void onConfirm() {
        		
        		sendStopSms();
        	}
        });

        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
        		
			@Override
			public void onCancel() {
    			cancelPending();
    		}
		});
        
        // This is only reached when the context is a FragmentActivity, which the check in
        // requestStop ensures.
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "");
	}
	
    /**
     * Clears busy and steps the animation forward, so the next backward end can make a new stop
     * request.
     */
    private void cancelPending() {
    	busy = false;
        animator.stepForward();
    }

    /**
     * Only resets the pending stop.
     */
    public void refreshOrderState() {
        cancelPending();
    }

    @Override
    public void onStopFailed() {
        cancelPending();
    }

    @Override
    public void onSmsError(String message, boolean forceStop) {

        // A forced stop marks the transaction as status 7 and paid and reports it with result 202;
        // without force only the pending stop is reset. The message dialog and the wait hiding
        // follow in both cases.
        if (forceStop) {

            if (currentTransaction == null) {
                currentTransaction = ServiceController.getService(getContext()).getCurrentTransaction();
            }

            Transaction t = currentTransaction;

            t.status = 7;
            t.paid = true;

            controller.onResult(202, t);

        } else {

            cancelPending();
        }

        FinishDialog.showFinishable(getContext(), message, false);

        //Pasleptame dialogą išlaukimo
        stopWait();
    }

    @Override
    public void onCancelled() {
        // After the inherited cancel handling, the transaction is set to status 7, without setting
        // paid as onSmsError does, reported with result 202, and the stop is logged with its cost
        // in hundredths.
        super.onCancelled();
        
        
        if (currentTransaction == null) {
            currentTransaction = ServiceController.getService(getContext()).getCurrentTransaction();
        }
        
        Transaction t = currentTransaction;
        
        t.status = 7;

        controller.onResult(202, t);

		MyApplication.getAnalytics().trackParkingStop("Main Screen",
				TimePickerUtils.secondsSinceStart(getContext(), t.startTimeSeconds),
				(int) (t.parkingCost * 100));
    }
    
    @Override
    public void onTimeChanged(long time){
    	super.onTimeChanged(time);
    }
    
    
}
