/*
 * Fits single-line text to the view's width by stepping the paint size down one pixel at a time.
 * It starts from the size read at construction and stops once the text measures no wider than the
 * space inside the compound padding, or at the 8sp floor. Fitting reruns when the text changes and
 * when the width changes.
 */
package lt.renvobex.mcity.palanga.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line text view that shrinks its text size until the text fits its width, down to a
 * minimum size; the size given in the layout is the largest it uses.
 */
public class ResizableTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float maxTextSize;

    public ResizableTextView(Context context) {
        super(context);
        init();
    }

    public ResizableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResizableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Must run before any fit, since fitting overwrites the text size read here.
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before layout the width is 0, so fitText returns at once and onSizeChanged fits later.
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fitText(w);
        }
    }

    private void fitText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        String text = getText().toString();
        float size = maxTextSize;
        getPaint().setTextSize(size);
        // Example: with a 20px maximum and a 16px floor (8sp at density 2), a text too wide at
        // every size is tried at 20, 19, 18 and 17, then stops at 16.
        while (size > minSize && getPaint().measureText(text) > available) {
            size = Math.max(minSize, size - 1);
            getPaint().setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
