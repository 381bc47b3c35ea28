/*
 * Gives SwitchBody a fixed on colour, off colour and knob colour, and uses the same pointer
 * drawable as both the left and right icon. getSwitcherImage returns 0.
 */
package lt.renvobex.mcity.palanga.switchers;

import android.content.Context;
import android.graphics.Color;

import syrelix.Parking.R;

public class GpsSwitcherBody extends SwitchBody {
    public GpsSwitcherBody(Context context) {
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
        return R.drawable.main_menu_pointer;
    }

    @Override
    public int getRightImage() {
        return R.drawable.main_menu_pointer;
    }

    @Override
    public int getSwitcherImage() {
        return 0;
    }
}
