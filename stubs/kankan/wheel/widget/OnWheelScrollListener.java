package kankan.wheel.widget;

/**
 * Stand-in for the scrolling listener of the android-wheel widget library
 * (kankan.wheel.widget.OnWheelScrollListener): onScrollingStarted(wheel) when a scroll starts,
 * onScrollingFinished(wheel) when it has stopped on a row.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
