/*
 * Shows a slide-in window for choosing a car plate, and hands the list and its input to a
 * PlateList that is built on each attach. onAttached finds the scroll holder and creates the list,
 * and it routes the modify button's clicks through this window to the list. open refills the list
 * and raises the keyboard once the list reports ready, while close and destroy hide the keyboard.
 * The session and MainListener given to the constructor are passed unchanged to PlateList.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.controllers.PlateList;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.UiUtils;

public class PlateWindow extends SlideWindow implements View.OnClickListener{
	
	/**
	 * Null until onAttached runs; open checks for null before using it.
	 */
	PlateList plateList;
	private MainListener callback;
	private LinearLayout scrollHolder;
	private ParkingSession order;
	public PlateWindow(Context context, int resourseId, MainListener callback, ParkingSession order) {
		super(context, resourseId);
	
		this.callback = callback;
		this.order = order;
	}
	
	@Override
	public void onClick(View v) {
		
		plateList.onClick(v);
	}
	
	@Override
	public void onAttached() {
		super.onAttached();
		Logger.warning("debug", "On Plate Window attached");
		scrollHolder = (LinearLayout) findView(R.id.an_scroll);
		plateList = new PlateList(getContext(), this, scrollHolder, callback, order);
		if(plateList.isReady() && isOpen()) {
			
		}
		findView(R.id.an_button_modify).setOnClickListener(this);
	}
	
	@Override
	public void open() {
		Logger.warning("debug", "Acttached to main window");
		if (this.plateList!=null && plateList.isReady()){
			// Shown again without a new attach: plates added since are listed too.
			plateList.fill();
			UiUtils.showKeyboard(getContext(), plateList.getInputView());
		}
		super.open();
	}
	
	@Override
	public void onDestroy() {
		Logger.warning("debug", "On Plate destroy");
		UiUtils.hideKeyboard(getContext());
		super.onDestroy();
	}
	@Override
	public void close() {
		Logger.warning("debug", "On Plate close");
		UiUtils.hideKeyboard(getContext());
		super.close();
	}
}
