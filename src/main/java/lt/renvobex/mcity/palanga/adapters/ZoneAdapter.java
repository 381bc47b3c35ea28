/*
 * Lists parking zones sorted by ZoneNameComparator. Each row shows the zone's colour, name, and
 * price or description, marks the zone held by the current ParkingSession, and passes taps to a
 * ZonesController. Sections are the zones' distinct streetTypeId values, built once in the
 * constructor into a NamedSectionIndexer over the sorted list. In-row section headers are always
 * hidden; the title appears only in a PinnedHeaderListView's floating header, which onScroll moves
 * and configureHeader fills by turning the section id into an on-street or off-street title.
 */
package lt.renvobex.mcity.palanga.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.controllers.ZonesController;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.sections.NamedSectionIndexer;
import lt.renvobex.mcity.palanga.sections.PinnedHeaderListView;
import lt.renvobex.mcity.palanga.sort.ZoneNameComparator;
import lt.renvobex.mcity.palanga.views.FontableTextView;

@SuppressLint("NewApi") public class ZoneAdapter extends ArrayAdapter<Zone> 
	implements
		AbsListView.OnScrollListener,
		SectionIndexer,
		PinnedHeaderListView.PinnedHeaderAdapter
	{
	private ArrayList<String> headerNames = new ArrayList<String>();
	private Context context;
	/**
	 * This is the same list object given to ArrayAdapter, and the constructor sorts it in place,
	 * so the caller's list is reordered too.
	 */
	private ArrayList<Zone> zones;
	private ParkingSession order;
	private ZonesController controller;
	private LayoutInflater inflater;
	private int headerColor;
	private int headerTextColor;
	private String onStreetTitle;
	private String offStreetTitle;
	private NamedSectionIndexer sectionIndex;
	
	public ZoneAdapter(
		Context context, 
		int resourceId, 
		int textViewResourceId, 
		ArrayList<Zone> zones,
		ParkingSession order,
		ZonesController controller) {
		super(context, resourceId, textViewResourceId, zones);
		this.context = context;
		this.zones = zones;
		// Sorting must come before collectSectionHeaders and the indexer, because both read
		// positions and first-seen order from this list.
		Collections.sort(this.zones, new ZoneNameComparator());
		headerNames = collectSectionHeaders(this.zones);
		this.order = order;
		this.controller = controller;
		inflater = (LayoutInflater) context.getSystemService(
	        Context.LAYOUT_INFLATER_SERVICE);
		// The colours and the two street titles are read once here and reused for every pinned
		// header.
		headerColor = context.getResources().getColor(R.color.section_header_color);
		headerTextColor = context.getResources().getColor(R.color.zone_section_text_color);
		
		onStreetTitle = context.getText(R.string.z_on_street_title).toString();
		offStreetTitle =  context.getText(R.string.z_off_street_title).toString();
		
		sectionIndex = new NamedSectionIndexer(this.zones, headerNames);
	}
	
	
	static class ZoneHolder {
		ImageView zoneIcon;
		TextView zoneName;
		TextView zoneCost;
		ImageView pointerIcon;
		ImageView infoButton;
		LinearLayout zoneBackground;
		FontableTextView headerText;
		RelativeLayout sectionHolder;
		View listDivider;
		int position = -1;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final Zone currentZone = zones.get(position);
		ZoneHolder holder;
		if (convertView == null) {
			holder = new ZoneHolder();
			convertView = inflater.inflate(R.layout.my_events_row_layout, null);
			holder.zoneIcon = (ImageView)convertView.findViewById(R.id.z_zone_prefix);
			holder.zoneName = (TextView)convertView.findViewById(R.id.z_name);
			holder.zoneCost = (TextView)convertView.findViewById(R.id.z_cost);
			holder.pointerIcon = (ImageView)convertView.findViewById(R.id.z_pointer);
			holder.infoButton = (ImageView)convertView.findViewById(R.id.z_info_small);
			holder.zoneBackground = (LinearLayout)convertView.findViewById(R.id.z_background);
			holder.headerText = (FontableTextView)convertView.findViewById(R.id.header_text);
			holder.sectionHolder = (RelativeLayout) convertView.findViewById(R.id.section_holder);
			holder.listDivider = (View) convertView.findViewById(R.id.list_divider);
			convertView.setTag(holder);
		} else {
			holder = (ZoneHolder)convertView.getTag();
		}
		holder.position = position;
		bindZone(holder, currentZone, convertView);
		// Each row's own section header is hidden on every bind, for new and recycled views alike,
		// so titles appear only in the pinned header.
		hideSectionHeader(holder, position);
		
		return convertView;	
	}
	
	private void hideSectionHeader(ZoneHolder holder, int position) {
		holder.sectionHolder.setVisibility(View.GONE);
	}
	
	/**
	 * Turns a section id into its title: "1" gives the on-street title, "2" the off-street title,
	 * and any other value an empty string.
	 */
	private String getStreetTitle(String streetID){
		if(streetID.equals("1")) {
			return onStreetTitle;
		} else if (streetID.equals("2")){
			return offStreetTitle;
		}
		return "";
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return (this.sectionIndex == null) ? -1 : this.sectionIndex.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return (sectionIndex == null) ? -1 : sectionIndex.getSectionForPosition(position);
		
	}

	@Override
	public Object[] getSections() {
		return (sectionIndex == null) ? new String[] { " " } : sectionIndex.getSections();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}
	
	// Header states: 0 = gone, 1 = visible, 2 = pushed up by the next section
	@Override
	public int getHeaderState(int position) {
		// Example: with sections starting at 0 and 5, position 4 returns 2 so the pinned header is
		// pushed up, and position 2 returns 1. An empty adapter or a negative position returns 0.
		int state = 0;
		if (sectionIndex != null && getCount() != 0) {
			if (position < 0) {
				return state;
			}
			int section = getSectionForPosition(position);
			int nextSectionPosition = getPositionForSection(section + 1);
			if (nextSectionPosition != -1
					&& position == nextSectionPosition - 1) {
				return 2;
			} else {
				return 1;
			}
		}
		return state;
	}
	
	
	@Override
	public void configureHeader(View v, int position, int alpha) {
		TextView header = (TextView) v.findViewById(R.id.header_text);
		int section = getSectionForPosition(position);
		// Section names are street type ids rather than display text, so they go through
		// getStreetTitle before being shown.
		String sectionID = (String) getSections()[section];
		
		header.setText(getStreetTitle(sectionID));
		header.setBackgroundColor(headerColor);
		header.setTextColor(headerTextColor);
	}
	
	public void bindZone(ZoneHolder holder, final Zone zone, View v) {
		String currency = AppData.currency;
		String minute = context.getResources().getString(R.string.g_minute);
		// Example: priceText "0.60", currency "EUR", interval 15 and minute "min" give "0.60
		// EUR/15 min".
		String price = String.format("%s %s/%d %s",
				zone.priceText, 
				currency, 
				zone.interval,
				minute);
		GradientDrawable prefixBackground = new GradientDrawable();
		int corner = (int)context.getResources().getDimension(R.dimen.pl_icon_corner_size);
		prefixBackground.setCornerRadius(corner);
		prefixBackground.setFilterBitmap(true);
		prefixBackground.setDither(true);
		// Color.parseColor throws IllegalArgumentException when zone.color is not a colour string
		// it recognises.
		prefixBackground.setColor(Color.parseColor(zone.color));
		
			   
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			holder.zoneIcon.setBackground(prefixBackground);
		} else {
			holder.zoneIcon.setBackgroundDrawable(prefixBackground);
		}
		holder.zoneName.setText(zone.name);
		// Rows of street type "2" show the description instead of a price. Other rows show the
		// free-time text when the price is exactly 0, and the formatted price otherwise.
		if(zone.streetTypeId.equals("2")){
			holder.zoneCost.setText(zone.description);
		} else {
			if(zone.price == 0.0F){ 
				holder.zoneCost.setText(context.getString(R.string.zd_free_time));
			} else {
				holder.zoneCost.setText(price);
			}
		}
		// A row is highlighted when the session's zone is this zone, or a child of it whose
		// parentId equals this zone's id.
		if(order.getZone() != null && 
				(order.getZone().id.equals(zone.id) ||
				order.getZone().parentId.equals(zone.id))) {
			holder.zoneBackground.setBackgroundResource(R.drawable.list_item_hover);
		} else {
			holder.zoneBackground.setBackgroundResource(R.drawable.list_item_selector);
		}
		
		if(order.matchesZone(zone)){
			holder.pointerIcon.setVisibility(View.VISIBLE);
		} else {
			holder.pointerIcon.setVisibility(View.GONE);
		}
		
		// Listeners are replaced on every bind because they capture this row's zone; keeping the
		// first one would act on whichever zone the view showed first.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With automatic GPS detection on, a tap asks the controller about turning
				// detection off instead of selecting the zone.
				if(AppData.autoGps){
					controller.askTurnOffAutoDetection(zone);
				} else {
					MyApplication.getAnalytics().trackUserInput("Zones Screen", "Zone Select List");
					controller.selectZone(zone);
				}
			}
		});
		holder.infoButton.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// When the session's zone is a child of this row's zone, the info shown is for
				// that child instead of this row's zone.
				if(order.getZone() != null && zone.id.equals(order.getZone().parentId)) {
					controller.selector.onZoneChanged(order.getZone());
				} else {
					controller.selector.onZoneChanged(zone);
				}
				MyApplication.getAnalytics().trackEvent("Zones Screen", "Buttons", "Click", "Zone Info Button");
			}
		});
	}
	
	/**
	 * Collects each distinct streetTypeId once, in the order first seen in the sorted list: ids 1,
	 * 1, 2, 1 give [1, 2].
	 */
	private ArrayList<String> collectSectionHeaders(ArrayList<Zone> currentZones) {
		String[] headers;
		int zoneCount = currentZones.size();
		ArrayList<String> headerNames = new ArrayList<String>();
		headers = new String[zoneCount];

		for (int i = 0; i < zoneCount; i++) {
			headers[i] = currentZones.get(i).streetTypeId;
		}

		headerNames.clear();
		Set<String> titles = new HashSet<String>();
		for (String s : headers) {
			if (titles.add(s)) {
				headerNames.add(s);
			}
		}
		return headerNames;
	}
}
