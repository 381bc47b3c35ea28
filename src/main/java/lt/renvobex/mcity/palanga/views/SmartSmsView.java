package lt.renvobex.mcity.palanga.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.config.AppData;

/**
 * The SMART/SMS mode button. Callers flip AppData.isSmart without touching the image, so the view
 * picks its image from AppData.isSmart each time it draws.
 */
public class SmartSmsView extends ImageView {

    /**
     * The field is null until the first image is set, so the first showMode always sets one.
     */
    private Boolean shownSmart;

    public SmartSmsView(Context context) {
        super(context);
    }

    public SmartSmsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartSmsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showMode();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mode is refreshed before super.onDraw so that this frame already shows the current
        // mode.
        showMode();
        super.onDraw(canvas);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // The click listener may have flipped the mode.
        showMode();
        return handled;
    }

    private void showMode() {
        // The image is reloaded only when the mode differs from the one shown, not on every draw.
        if (shownSmart == null || shownSmart != AppData.isSmart) {
            shownSmart = AppData.isSmart;
            setImageResource(AppData.isSmart ? R.drawable.pay_type_smart : R.drawable.pay_type_sms);
        }
    }
}
