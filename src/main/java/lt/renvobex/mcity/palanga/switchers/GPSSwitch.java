/*
 * Makes BaseSwitch build a GpsSwitcherBody, and keeps the three standard view constructors so it
 * can be created from code or inflated from layout XML.
 */
package lt.renvobex.mcity.palanga.switchers;

import android.content.Context;
import android.util.AttributeSet;

public class GPSSwitch extends BaseSwitch {
    public GPSSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GPSSwitch(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public GPSSwitch(Context context) {
        super(context);
    }

    @Override
    public SwitchBody getBody() {
        return new GpsSwitcherBody(getContext());
    }
}
