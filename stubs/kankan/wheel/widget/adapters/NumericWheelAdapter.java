// Stand-in for a wheel adapter of the android-wheel widget library (see the class comment).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stands in for the numeric adapter of the android-wheel widget library
 * (kankan.wheel.widget.adapters.NumericWheelAdapter), in the form the code uses with an allowed
 * range, inverted and wrap, which no package registry serves: items min, min+step, ... up to max,
 * formatted with fmt. Rows whose index lies outside [minAllowed, maxAllowed] are greyed; with
 * inverted and wrap set and minAllowed above maxAllowed (hours across midnight) the allowed rows
 * are those from minAllowed on and up to maxAllowed.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final int minAllowed;
    private final int maxAllowed;
    private final String format;
    private final int step;
    private final boolean inverted;
    private final boolean wrap;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, int minAllowed, int maxAllowed, String format, int step, Boolean inverted, boolean wrap) {
        super(context, 0, 0);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.minAllowed = minAllowed;
        this.maxAllowed = maxAllowed;
        this.format = format;
        this.step = step;
        this.inverted = Boolean.TRUE.equals(inverted);
        this.wrap = wrap;
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, Boolean inverted, boolean wrap) {
        this(context, minValue, maxValue, 0, maxValue - minValue, format, 1, inverted, wrap);
    }

    @Override
    public int getItemsCount() {
        return (maxValue - minValue) / step + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A null format throws here; the library's numeric adapter prints the plain number, and
        // gives null for an index out of range.
        return String.format(format, minValue + index * step);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = super.getItem(index, convertView, parent);
        TextView text = textView(view);
        if (text != null) {
            text.setTextColor(isAllowed(index) ? 0xFF111111 : 0x50000000);
        }
        return view;
    }

    private boolean isAllowed(int index) {
        if (inverted && wrap && minAllowed > maxAllowed) {
            return index >= minAllowed || index <= maxAllowed;
        }
        return index >= minAllowed && index <= maxAllowed;
    }
}
