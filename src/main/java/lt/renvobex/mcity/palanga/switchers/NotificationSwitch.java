/*
 * Makes BaseSwitch build a NotificationSwitcherBody, and keeps the three standard view
 * constructors so it can be created from code or inflated from layout XML.
 */
package lt.renvobex.mcity.palanga.switchers;

import android.content.Context;
import android.util.AttributeSet;

public class NotificationSwitch extends BaseSwitch {
    public NotificationSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NotificationSwitch(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public NotificationSwitch(Context context) {
        super(context);
    }

    @Override
    public SwitchBody getBody() {
        return new NotificationSwitcherBody(getContext());
    }
}
