/*
 * Lists payment options as clickable rows and reports the chosen one to a MainListener. Two flags
 * decide which rows are enabled: setBanksDisabled restricts the list and enableBanks lifts the
 * restriction, and each of them redraws the rows. bindPayment applies the flags on every getView.
 * A click reads the row's position from its holder to find the option, and any option other than
 * id "-1" is saved as the preferred bank before the listener is told.
 */
package lt.renvobex.mcity.palanga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import syrelix.Parking.R;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.PaymentOption;
import lt.renvobex.mcity.palanga.views.FontableTextView;

public class PaymentAdapter extends ArrayAdapter<PaymentOption> 
	implements 
		View.OnClickListener
	{
	/**
	 * Has effect only while unrestricted is false; enableBanks leaves this flag as it was.
	 */
	private boolean banksDisabled = false;
	/**
	 * Starts unrestricted, which enables every row until setBanksDisabled is called.
	 */
	private boolean unrestricted = true;
	private Context context;
	private ArrayList<PaymentOption> payments;
	private MainListener listener;
	private LayoutInflater inflater;

	
	public PaymentAdapter(
		Context context, 
		int resourse,  
		ArrayList<PaymentOption> payments,
		ParkingSession order,
		MainListener listener
		){
		super(context, resourse, payments);
		this.context = context;
		this.payments = payments;
		this.listener = listener;
		inflater = (LayoutInflater) context.getSystemService(
	        Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	static class PaymentHolder {
		FontableTextView paymentName;
		int position = -1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PaymentOption currentPayment = payments.get(position);
		PaymentHolder holder;
		if (convertView == null) {
			holder = new PaymentHolder();
			convertView = inflater.inflate(R.layout.bank_item, null);
			holder.paymentName = (FontableTextView)convertView.findViewById(R.id.payment_name);
			convertView.setTag(holder);
			convertView.setOnClickListener(this);
		} else {
			holder = (PaymentHolder)convertView.getTag();
		}
		// Set on every bind and not only when the view is created, because a recycled view may now
		// show a different position and onClick looks the option up by it.
		holder.position = position;
		bindPayment(holder, currentPayment, convertView);
		return convertView;	
	}
	
	public void bindPayment(PaymentHolder holder, PaymentOption payment, View converView){
		holder.paymentName.setText(payment.title);
		// Unrestricted, or restricted with banks allowed, every row is enabled. Otherwise only the
		// "-1" option stays enabled.
		if(!banksDisabled || unrestricted) {
			converView.setEnabled(true);
			holder.paymentName.setEnabled(true);
		} else {
			if(payment.id.equals("-1") && !unrestricted){
				converView.setEnabled(true);
				holder.paymentName.setEnabled(true);
			} else {
				converView.setEnabled(false);
				holder.paymentName.setEnabled(false);
			}
		}	
	}
	/**
	 * Example: setBanksDisabled(true) disables every row except id "-1". setBanksDisabled(false)
	 * enables all rows again but still leaves the adapter restricted until enableBanks is called.
	 */
	public void setBanksDisabled(boolean disableBanks) {
		banksDisabled = disableBanks;
		unrestricted = false;
		notifyDataSetChanged();
	}
	
	public void enableBanks() {
		unrestricted = true;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		PaymentHolder holder = (PaymentHolder) v.getTag();
		PaymentOption selectedPayment = payments.get(holder.position);
		// The "-1" option reports an empty id and leaves the stored preference unchanged. Any
		// other option is saved to AppData before the listener is told about it.
		if (!selectedPayment.id.equals("-1")) {
			AppData.preferredBank = selectedPayment.id;
			AppData.preferredPaymentTypeId = selectedPayment.paymentTypeId;
			AppData.saveAppData(context);
			listener.onPaymentConfirmed(selectedPayment.id, selectedPayment.paymentTypeId);
		} else {
			listener.onPaymentConfirmed("", selectedPayment.paymentTypeId);
		}
	}	
}
