/*
 * Fills the zone picker list for the selected city and applies the user's choice to the current
 * parking session. The constructor loads zones from ParkingData. When there are none, it runs a
 * visible UpdateManager with itself as the listener, and onAllUpdatesDone reloads the zones and
 * redraws the list. Choosing a zone turns off automatic GPS zone detection, saves AppData, sets
 * the zone on the order, notifies the MainListener and closes the dialog. The update step
 * callbacks reset version values after a failure and clear a selected zone that no longer exists
 * after a zones update.
 */
package lt.renvobex.mcity.palanga.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Switch;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.adapters.ZoneAdapter;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.dialogs.DialogHelper;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.mainscreen.ZoneSelectDialog;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.sections.PinnedHeaderListView;
import lt.renvobex.mcity.palanga.switchers.GPSSwitch;
import lt.renvobex.mcity.palanga.update.UpdateListener;
import lt.renvobex.mcity.palanga.update.UpdateManager;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.ParkingData;

public class ZonesController implements UpdateListener
{
	Context context;
	PinnedHeaderListView zonesList;
	private ZoneSelectDialog window;
	private GPSSwitch autoGpsSwitch;
	ArrayList<Zone> zones;

	public MainListener selector;
	
	private ParkingSession order;
	private Switch gpsSwitchView;
	
	public ZonesController(Context context, PinnedHeaderListView zonesHolder, ParkingSession order, MainListener selector, GPSSwitch autoGps, Switch gpsSwitch, ZoneSelectDialog myWindow)
	{
		this.context = context;
		this.zonesList = zonesHolder;
		this.autoGpsSwitch = autoGps;
		this.window = myWindow;
		this.gpsSwitchView = gpsSwitch;
		
		zones = ParkingData.getZonesForSelectedCity(context);

		this.selector = selector;
		this.order = order;	
		
		zonesHolder.setDivider(null);
		zonesHolder.setDividerHeight(0);
		
		if ( zones == null || zones.isEmpty() )
		{
			UpdateManager upMngr = new UpdateManager(context, this);
			// Not silent, so the user sees the update that the empty list triggers.
			upMngr.setSilent(false);
			upMngr.runUpdates();
		}
		else
		{
			refreshList();
		}
	}
	
	public void refreshList()
	{
		// Only root zones are handed to the adapter; zones for which isRoot is false are left out
		// of this list.
		ZoneAdapter zoneAdapter = new ZoneAdapter(context, R.layout.my_events_row_layout,
                R.id.header_text, getParentZones(zones), order, this);
		
		zonesList.setPinnedHeaderView(LayoutInflater.from(context).inflate(R.layout.park_history_row_header, zonesList, false));
		zonesList.setAdapter(zoneAdapter);		
		
        if (zoneAdapter != null)
        {
        	// The adapter also serves as the scroll listener, which lets the pinned header view
        	// follow the list.
        	zonesList.setOnScrollListener(zoneAdapter);
        }
	}
	
	private ArrayList<Zone> getParentZones(ArrayList<Zone> zones)
	{
		ArrayList<Zone> parentZones = new ArrayList<Zone>();
		for (Zone zone : zones) 
		{
			if (zone.isRoot())
			{
				parentZones.add(zone);
			}
		}

		return parentZones;
	}

	/**
	 * Asks before selecting, because selecting turns off auto detection. The zone is selected only
	 * on agreement, but the toggle event is tracked for either answer.
	 */
	public void askTurnOffAutoDetection(final Zone zone)
	{
		DialogHelper.showConfirm(context, context.getResources().getString(R.string.gps_off_dialog), new DialogHelper.BooleanListener() {
			
			@Override
			public void onResult(boolean agree) {
				
				if (agree)
				{
					selectZone(zone);	
					MyApplication.getAnalytics().trackUserInput("Zones Screen", "Zone Select List");
				}
				
				MyApplication.getAnalytics().trackToggle("Zones Screen", "User Inputs", "Alert", "Turn Off Auto Zone Detection", agree);
			}
		});
	}
	
	public void selectZone(Zone zone)
	{
		// The custom GPSSwitch takes precedence; the plain Switch is changed only when no
		// GPSSwitch was given.
		if (autoGpsSwitch!=null)
			autoGpsSwitch.setSwitch(false);
		else if (gpsSwitchView!=null)
		{
			gpsSwitchView.setChecked(false);
		}
		
		// Saved right away so the disabled auto-GPS setting survives a restart.
		AppData.autoGps = false;

		AppData.saveAppData(context);
		
		order.setZoneWithoutUpdate(zone);
		selector.onZoneSelected(zone, true);

		window.close();
		refreshList();
	}
	
	@Override
	public void onAllUpdatesDone() {
		
		zones = ParkingData.getZonesForSelectedCity(context);
		refreshList();
	}

	@Override
	public void onStepFailed(int what) {
		// Step 1 is the map update and step 3 the zones update. Resetting their version to "-1"
		// makes StaticData.loadFromAppData skip it. AppData is saved for every code, including
		// ones not handled here.
		switch (what) {
		case 1:
			Logger.error("ZonesController", "Map update failed");
			AppData.mapVersion = "-1";
			break;
		case 3:
			Logger.error("ZonesController", "Zones info update failed");
			AppData.zonesVersion = "-1";
			break;
		default:
			break;
		}
		
		AppData.saveAppData(context);
	}

	@Override
	public void onStepCompleted(int what) {
		switch (what) {
		case 1:
			Logger.warning("StartActivity", "Map update complete");
			break;
		case 3:
			Logger.warning("StartActivity", "Zones info update complete");
			
			// patikrinam ar po update'o egzistuoja ta zona
			if (order.getZone()!=null)
			{
				// After a zones update the current zone is looked up by id; if it is gone, the
				// selection is cleared with a null zone.
				boolean zoneExists = ParkingData.getZoneById(context, order.getZone().id)!=null;
				
				if (!zoneExists)
				{
					Logger.error("MainActivity", "Zone "+order.getZone().name+" does not exist after update!");
					selector.onZoneSelected(null, false);
				}
			}
			break;
		case 5:
			Logger.warning("StartActivity", "Cities info update complete");
			break;
		default:
			break;
		}
	}
}
