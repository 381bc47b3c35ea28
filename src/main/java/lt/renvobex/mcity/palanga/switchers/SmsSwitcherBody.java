/*
 * Gives SwitchBody its own on colour, the same off and knob colours as the other bodies, and
 * separate on and off icons from app resources. getSwitcherImage returns 0.
 */
package lt.renvobex.mcity.palanga.switchers;

import android.content.Context;
import android.graphics.Color;

import syrelix.Parking.R;

public class SmsSwitcherBody extends SwitchBody {
    public SmsSwitcherBody(Context context) {
        super(context);
    }

    @Override
    public int getLeftColor() {
        return Color.parseColor("#008745");
    }

    @Override
    public int getRightColor() {
        return Color.parseColor("#CCCCCC");
    }

    @Override
    public int getSwitcherColor() {
        return Color.parseColor("#CCCC00");
    }

    @Override
    public int getLeftImage() {
        return R.drawable.switch_sms_icon_on;
    }

    @Override
    public int getRightImage() {
        return R.drawable.switch_sms_icon_off;
    }

    @Override
    public int getSwitcherImage() {
        return 0;
    }
}
