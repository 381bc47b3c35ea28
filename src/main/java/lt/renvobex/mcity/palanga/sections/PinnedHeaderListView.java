package lt.renvobex.mcity.palanga.sections;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 
 * ListView class that has always visible (pinned) header view. Pinned header view must be
 * updated by adapter as scrolling changes.
 */
public class PinnedHeaderListView extends ListView {
	
	//Record pinned state
	private boolean headerVisible;
	//Specified adapter should implement PinnedHeaderAdapter interface.
	private PinnedHeaderAdapter adapter;
	// Pinned view that is static on the screen
	private View headerView;
	// Measured size of the header view
	private int headerWidth;
	private int headerHeight;

	/**
	 * 
	 * Adapter interface. The list adapter must implement this interface.
	 */
	public static interface PinnedHeaderAdapter {
		/**
		 * Returns header state for the view that corresponds to a given
		 * position. <br>
		 * <br>
		 * 0 - do not draw pinned header. <br>
		 * 1 - draw header in its default position. <br>
		 * 2 - draw header pushed up if necessary.
		 */
		int getHeaderState(int position);

		/*
		 * Configures pinned header view to reflect the state of the view that
		 * corresponds to the given position.
		 */
		void configureHeader(View header, int position, int alpha);
	}

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must implement PinnedHeaderAdapter, or this cast throws ClassCastException.
		this.adapter = (PinnedHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not a real child, so it is measured and laid out here by hand.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			// Refreshes the header after every layout so it matches the first visible row.
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}

	public void updatePinnedHeader(int firstVisibleItem) {
		if (headerView != null && adapter != null) {
			switch (adapter.getHeaderState(firstVisibleItem)) {

			case 0:
				headerVisible = false;
				break;
			case 1:
				adapter.configureHeader(headerView, firstVisibleItem, 255);
				if (headerView.getTop() != 0) {
					headerView.layout(0, 0, headerWidth, headerHeight);
				}
				headerVisible = true;
				break;
			case 2:
				// With no child views, the state is left as it was, so headerVisible keeps its
				// previous value.
				View firstView = getChildAt(0);
				if (firstView != null) {
					int bottom = firstView.getBottom();
					// This shadows the measured field; the current laid-out height drives the
					// offset, while the layout call below uses the measured height.
					int headerHeight = headerView.getHeight();
					int y;
					int alpha;
					// The first row's bottom has moved above the header's lower edge, so the
					// header slides up by the overlap and fades. For example, a 40 px header with
					// bottom 30 gives y = -10 and alpha = 255 * 30 / 40 = 191.
					if (bottom < headerHeight) {
						y = (bottom - headerHeight);
						alpha = 255 * (headerHeight + y) / headerHeight;
					} else {
						y = 0;
						alpha = 255;
					}
					adapter.configureHeader(headerView, firstVisibleItem, alpha);
					if (headerView.getTop() != y) {
						headerView.layout(0, y, headerWidth, this.headerHeight + y);
					}
					headerVisible = true;
				}
				break;
			}
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// The header is drawn last, so it paints over the list rows.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

}
