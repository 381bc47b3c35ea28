/*
 * Lists the stored parking history with a pinned section header and shows a placeholder text when
 * the history is empty. A back button and an info button are wired to the MainListener. Each
 * attach reloads the history from ParkingData.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.adapters.ParkingHistoryAdapter;
import lt.renvobex.mcity.palanga.model.ListItem;
import lt.renvobex.mcity.palanga.sections.PinnedHeaderListView;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.views.FontableTextView;

public class ParkHistoryScreen extends SlideWindow {

	private FontableTextView emptyText;
	private ParkingHistoryAdapter historyAdapter;
	private PinnedHeaderListView historyList;
	private MainListener callbacks;

	public ParkHistoryScreen(Context context, int resourseId,
			MainListener listener) {
		super(context, resourseId);
		callbacks = listener;
	}

	
	@Override
	public void onAttached() {
		super.onAttached();

		historyList = (PinnedHeaderListView) findView(R.id.history_list);
		// The header is inflated against the list for its layout parameters but not attached to
		// it, since attachToRoot is false; the list then shows it as the pinned header.
		historyList.setPinnedHeaderView(LayoutInflater.from(getContext())
				.inflate(R.layout.park_history_row_header, historyList, false));

		emptyText = (FontableTextView) findView(R.id.no_park_text);

		loadHistory();

		bindButtons();
	}


	private void bindButtons() {
		findView(R.id.history_back).setOnClickListener(
				new android.view.View.OnClickListener() {

					
					public void onClick(View v) {
						
						MyApplication.getAnalytics().trackEvent("Parkings History Screen", "Buttons", "Click", "Back");
						callbacks.onSideClosed();
					}
				});

		findView(R.id.m_info).setOnClickListener(
				new android.view.View.OnClickListener() {

					
					public void onClick(View v) {

						MyApplication.getAnalytics().trackEvent(" Cities Screen", "Buttons", "Click", "Info Button");
						callbacks.onWindow242();
					}

				});
	}

	private void showEmptyText() {
		emptyText.setVisibility(View.VISIBLE);
	}

	private void hideEmptyText() {
		emptyText.setVisibility(View.GONE);
	}

	/**
	 * An empty list shows the placeholder; any entry hides it.
	 */
	private void updateEmptyState(ArrayList<ListItem> parkHistory) {
		if (parkHistory.isEmpty()) {
			showEmptyText();
		} else {
			hideEmptyText();
		}
	}

	/**
	 * Reads the history on every attach. The first call creates the adapter, and later attaches
	 * hand the new list to the existing adapter through setHistory. The adapter also receives the
	 * list's scroll events.
	 */
	private void loadHistory() {
		ArrayList<ListItem> parkHistory = ParkingData.getParkHistory(getContext());
		updateEmptyState(parkHistory);
		if (historyAdapter == null) {
			historyAdapter = new ParkingHistoryAdapter(getContext(),
					parkHistory);
		} else {
			historyAdapter.setHistory(parkHistory);
		}
		historyList.setAdapter(historyAdapter);
		if (historyAdapter != null) {

			historyList.setOnScrollListener(historyAdapter);

		}

	}
}
