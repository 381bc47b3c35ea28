package kankan.wheel.widget;

/**
 * Stand-in for the changing listener of the android-wheel widget library
 * (kankan.wheel.widget.OnWheelChangedListener): told of every row change of a {@link WheelView}.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
