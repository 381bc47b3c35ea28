package lt.renvobex.mcity.palanga.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for the app's labels; the app ships no font files, so it shows the default typeface.
 */
public class FontableTextView extends TextView {

    /**
     * The constructors match TextView's three so that layouts can inflate this view.
     */
    public FontableTextView(Context context) {
        super(context);
    }

    public FontableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
