/*
 * Extends the kankan WheelView with a tracked selected index, the last scroll direction and an
 * allowed index range. A changing listener records how far the index has gone past either limit.
 * When scrolling stops, the wheel scrolls back by that amount, shows a wrong-time dialog if
 * enabled, and then tells its WheelMovedListener. Other code reads selectedValue and direction
 * straight from the public fields.
 */
package lt.renvobex.mcity.palanga.TimePicker;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.dialogs.FinishDialog;

public class MyWheelView extends WheelView {

    private WheelMovedListener listener;

    private final int visibleItemsCount = 5;
    private final int defaultValue = 0;
    private final int defaultMaxValue = 100;
    private final int scrollDurationMillis = 200;

    /**
     * Mirrors the current item; kept up to date by the changing listener, by setCurrentItem and by
     * the snap-back.
     */
    public int selectedValue;
    /**
     * 1 after a move to a higher index, -1 otherwise.
     */
    public int direction;

    private int minValue = 0;
    /**
     * The range is 0 to 100 until setMinValue or setMaxValue narrow it.
     */
    private int maxValue = defaultMaxValue;

    /**
     * Signed distance past the nearer limit, e.g. index 6 with a max of 4 gives 2, and index -1
     * with a min of 0 gives -1; 0 inside the range.
     */
    private int outOfRangeOffset = 0;

    private Context context;
    private boolean dialogEnabled = false;

    public MyWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyWheelView(Context context) {
        this(context, null);
    }

    public MyWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        dialogEnabled = false;

        initWheel();
    }

    public void setDialogEnabled(boolean dialogEnabled) {
        this.dialogEnabled = dialogEnabled;
    }

    private void initWheel() {

        addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedValue = newValue;
                if(oldValue < newValue) {
                    direction = 1;
                } else {
                    direction = -1;
                }

                if(selectedValue < minValue) {
                    outOfRangeOffset = selectedValue - minValue;
                } else if(selectedValue > maxValue) {
                    outOfRangeOffset = selectedValue - maxValue;
                } else {
                    outOfRangeOffset = 0;
                }
            }
        });

        addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

                // scroll back into the allowed range when released outside of it
                if(selectedValue < minValue || selectedValue > maxValue) {
                    if(dialogEnabled) {
                        FinishDialog.showFinishable(context
                                , context.getResources().getString(R.string.message_wrong_time)
                                , false);
                    }
                    // Scrolls back by the overshoot; e.g. released at 6 with a max of 4, it
                    // scrolls -2 to 4.
                    MyWheelView.this.scroll(-outOfRangeOffset, scrollDurationMillis);
                    // Corrected at once, before the animation ends, so the listener below already
                    // sees the in-range index.
                    selectedValue -= outOfRangeOffset;
                }
                // Called after every stop, whether or not the wheel had to snap back.
                if(listener != null) {
                    listener.onWheelMoved(MyWheelView.this);
                }
            }
        });

        // Small screens show four items, others five.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            setVisibleItems(4);
        } else {
            setVisibleItems(visibleItemsCount);
        }
    }

    @Override
    public void setCurrentItem(int index) {
        super.setCurrentItem(index);
        // Set directly so that selectedValue follows moves made in code.
        selectedValue = index;
    }

    public void setOnWheelMovedListener(WheelMovedListener l) {
        this.listener = l;
    }

    public void setMinValue(int value) {
        minValue = value;
    }

    public void setMaxValue(int value) {
        maxValue = value;
    }
}
