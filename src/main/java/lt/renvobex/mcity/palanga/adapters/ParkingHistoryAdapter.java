/*
 * Shows a list of past parking sessions, one row per ListItem, grouped under the section titles
 * that each item's getSectionTitle returns. The adapter and an ItemSectionIndexer share the same
 * history list. The constructor and rebuildSections work out the distinct titles and build the
 * indexer. getView, bindSectionHeader, getHeaderState and configureHeader then ask that indexer
 * which section a row is in and where each section starts. A row shows its own header only when it
 * is the first row of its section, while onScroll keeps a PinnedHeaderListView's floating header
 * in step, so any change to the rows must go through setHistory so that the indexer is rebuilt
 * before the list redraws.
 */
package lt.renvobex.mcity.palanga.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.model.ListItem;
import lt.renvobex.mcity.palanga.sections.ItemSectionIndexer;
import lt.renvobex.mcity.palanga.sections.PinnedHeaderListView;
import lt.renvobex.mcity.palanga.views.FontableTextView;
import lt.renvobex.mcity.palanga.views.ResizableTextView;

public class ParkingHistoryAdapter extends ArrayAdapter<ListItem>
	implements View.OnClickListener,
	AbsListView.OnScrollListener,
	SectionIndexer,
	PinnedHeaderListView.PinnedHeaderAdapter
	{
	private ArrayList<String> headerNames = new ArrayList<String>();
	private Context context;
	/**
	 * This is the same list object passed to ArrayAdapter's constructor, so edits made through
	 * setHistory also change what getCount reports.
	 */
	private ArrayList<ListItem> history;
	private LayoutInflater inflater;
	/**
	 * Maps row positions to section indexes and back. It is built from history and headerNames, so
	 * it is out of date whenever history changes without a call to rebuildSections.
	 */
	private ItemSectionIndexer sectionIndex;
	
	public ParkingHistoryAdapter(
		Context context,
		ArrayList<ListItem> historyData) {
		super(context, 0, historyData);
		this.context = context;
		this.history = historyData;
		// Section names are taken from the list given here, in first-seen order; setHistory takes
		// them again from the new rows.
		headerNames = collectSectionHeaders(history);
		inflater = (LayoutInflater) context.getSystemService(
	        Context.LAYOUT_INFLATER_SERVICE);
		sectionIndex = new ItemSectionIndexer(history, headerNames);
	}
	
	static class HistoryHolder {
		ImageView zoneColorImage;
		FontableTextView cityName;
		ResizableTextView startTime;
		FontableTextView plateText;
		FontableTextView headerText;
		RelativeLayout sectionHolder;
		View listDivider;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListItem currentHistoryItem = history.get(position);
		HistoryHolder holder;
		// Views are recycled: the row is inflated and its children are looked up into the holder
		// only once per view. The click listener does not depend on the row, so it is attached
		// only at that point.
		if (convertView == null) {
			holder = new HistoryHolder();
			convertView = inflater.inflate(R.layout.park_history_row_holder, null);
			holder.zoneColorImage = (ImageView)convertView.findViewById(R.id.zone_color_image);
			holder.cityName = (FontableTextView)convertView.findViewById(R.id.city_name);
			holder.startTime = (ResizableTextView)convertView.findViewById(R.id.start_time);
			holder.plateText = (FontableTextView)convertView.findViewById(R.id.plate_text);
			holder.headerText = (FontableTextView)convertView.findViewById(R.id.header_text);
			holder.sectionHolder = (RelativeLayout) convertView.findViewById(R.id.section_holder);
			holder.listDivider = (View) convertView.findViewById(R.id.list_divider);
			convertView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (HistoryHolder)convertView.getTag();
		}
		
		// The row content and the header state are both set on every call, because a recycled view
		// would otherwise keep the previous row's header and divider.
		bindRow(holder, currentHistoryItem);
		bindSectionHeader(holder, position);
		return convertView;
	}
	
	public void bindRow(HistoryHolder holder, ListItem currentHistoryItem) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			holder.zoneColorImage.setBackgroundDrawable(createColorDrawable(currentHistoryItem.getZoneColor()));
		} else {
			holder.zoneColorImage.setBackground(createColorDrawable(currentHistoryItem.getZoneColor()));
		}
		
		holder.cityName.setText(currentHistoryItem.getCityName());
		// getStartTime is multiplied by 1000, so it is treated as seconds and passed on as
		// milliseconds. The L makes the product long, so 1,700,000,000 becomes 1,700,000,000,000
		// without int overflow.
		holder.startTime.setText(TimePickerUtils.formatWeekdayDateTime(currentHistoryItem.getStartTime() * 1000L));
		holder.plateText.setText(currentHistoryItem.getPlateNumber());
		
	}
	
	private Drawable createColorDrawable(String colorHex){
		// A row without a zone colour (empty or null) gets a transparent square.
		int color = TextUtils.isEmpty(colorHex) ? Color.TRANSPARENT : Color.parseColor(colorHex);
		// Both gradient stops use the same colour, so the drawable is a flat fill with corners
		// rounded to pl_icon_corner_size.
		GradientDrawable prefixBackground = new GradientDrawable(
	            GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
	                        color, color });
	    int corner = (int)context.getResources().getDimension(R.dimen.pl_icon_corner_size);
		prefixBackground.setCornerRadius(corner);
		return prefixBackground;
	}
	/**
	 * Replaces the rows in place. Sections are rebuilt before notifyDataSetChanged so that the
	 * redraw that follows reads an indexer built for the new rows.
	 */
	public void setHistory(ArrayList<ListItem> historyData) {
		history.clear();
		history.addAll(historyData);
		rebuildSections();
		notifyDataSetChanged();
	}
	
	public void rebuildSections(){
		headerNames = collectSectionHeaders(history);
		sectionIndex = new ItemSectionIndexer(history, headerNames);
	}
	
	@Override
	public void onClick(View v) {
		MyApplication.getAnalytics().trackEvent("Parkings History Screen", "User Inputs", "Non Button Click", "Parking History Cell");
		
	}
	private void bindSectionHeader(HistoryHolder holder, int position) {
		// The header shows only on the row where its section starts; with sections starting at 0
		// and 3, rows 0 and 3 show it.
		int section = getSectionForPosition(position);
		
		if (getPositionForSection(section) == position){
			String headerText = (String) sectionIndex.getSections()[section];
			holder.headerText.setText(headerText);
			holder.sectionHolder.setVisibility(View.VISIBLE);
			holder.listDivider.setVisibility(View.GONE);
		} else {
			holder.sectionHolder.setVisibility(View.GONE);
			holder.listDivider.setVisibility(View.VISIBLE);
		}
		
		// This check decides the divider by itself and overrides the value set above. The divider
		// is hidden only on the last row of a section, the row just before the next section
		// starts, for example row 2 when the next section starts at 3.
		if (getPositionForSection(section+1) - 1 == position) {
			holder.listDivider.setVisibility(View.GONE);
		} else {
			holder.listDivider.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Without an indexer, -1 is returned to mean no section.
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
		// Only a PinnedHeaderListView has a floating header to move; other list types are left
		// alone.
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
		int state = 0;
		if (sectionIndex != null && getCount() != 0) {
			if (position < 0) {
				return state;
			}
			// Example: with sections starting at rows 0 and 3, position 2 finds the next section
			// at 3, and since 2 equals 3 - 1 it returns 2, while position 1 returns 1. When the
			// indexer reports -1 for the next section, the state stays 1.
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
		String headerText = (String) getSections()[section]; 
		
		header.setText(headerText);
	}
	
	/**
	 * Keeps each distinct section title once, in the order first seen: titles A, A, B, A give [A,
	 * B]. The HashSet only records which titles have been seen, and the list keeps their order. An
	 * empty row list gives no sections.
	 */
	private ArrayList<String> collectSectionHeaders(
			ArrayList<ListItem> rows) {
		String[] headers;
		int rowCount = rows.size();
		ArrayList<String> headerNames = new ArrayList<String>();
		headers = new String[rowCount];

		for (int i = 0; i < rowCount; i++) {
			headers[i] = rows.get(i).getSectionTitle();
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
