package lt.renvobex.mcity.palanga.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that swaps animation frames without asking for a new layout; all frames have the
 * same size, so only a redraw is needed.
 */
public class AnimationSurface extends ImageView {

    private boolean skipLayout;

    public AnimationSurface(Context context) {
        super(context);
    }

    public AnimationSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * setImageResource would otherwise request a layout. The flag drops that request, and
     * invalidate still redraws the new frame.
     */
    public void setImageResourceNoRequestLayout(int resId) {
        skipLayout = true;
        setImageResource(resId);
        // The flag is cleared before returning so that later layout requests go through.
        skipLayout = false;
        invalidate();
    }

    public void setImageDrawableNoRequestLayout(Drawable drawable) {
        skipLayout = true;
        setImageDrawable(drawable);
        skipLayout = false;
        invalidate();
    }

    @Override
    public void requestLayout() {
        // Requests are dropped only while one of the two setters is running.
        if (!skipLayout) {
            super.requestLayout();
        }
    }
}
