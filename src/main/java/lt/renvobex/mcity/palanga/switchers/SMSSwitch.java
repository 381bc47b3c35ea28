/*
 * Makes BaseSwitch build an SmsSwitcherBody, and keeps the three standard view constructors so it
 * can be created from code or inflated from layout XML.
 */
package lt.renvobex.mcity.palanga.switchers;

import android.content.Context;
import android.util.AttributeSet;

public class SMSSwitch extends BaseSwitch {
    public SMSSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SMSSwitch(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SMSSwitch(Context context) {
        super(context);
    }

    @Override
    public SwitchBody getBody() {
        return new SmsSwitcherBody(getContext());
    }
}
