/*
 * Gives SwitchBody the same three fixed colours as GpsSwitcherBody and returns 0 for all three
 * images, so its side icon views are created with resource 0.
 */
package lt.renvobex.mcity.palanga.switchers;

import android.content.Context;
import android.graphics.Color;

public class NotificationSwitcherBody extends SwitchBody {
    public NotificationSwitcherBody(Context context) {
        super(context);
    }

    @Override
    public int getLeftColor() {
        return Color.parseColor("#13a6dd");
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
        return 0;
    }

    @Override
    public int getRightImage() {
        return 0;
    }

    @Override
    public int getSwitcherImage() {
        return 0;
    }
}
