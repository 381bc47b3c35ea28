// Stand-in for a wheel adapter of the android-wheel widget library (see the class comment).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stands in for the text adapter of the android-wheel widget library
 * (kankan.wheel.widget.adapters.AbstractWheelTextAdapter): makes a row view from an item layout and
 * puts the item's text into its text view (the root view itself when no text view id is set).
 */
public abstract class AbstractWheelTextAdapter {

    private final Context adapterContext;
    private int itemResourceId;
    private int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        adapterContext = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
    }

    /** Sets the item layout. */
    public void setItemResource(int itemResource) {
        itemResourceId = itemResource;
    }

    /** Sets the id of the text view inside the item layout. */
    public void setItemTextResource(int itemTextResource) {
        itemTextResourceId = itemTextResource;
    }

    /** Returns the row view for the item at index. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Any index gives a view here, and item resource 0 a plain TextView; the library gives
        // null for both.
        View view = convertView;
        if (view == null) {
            view = itemResourceId == 0 ? new TextView(adapterContext)
                    : LayoutInflater.from(adapterContext).inflate(itemResourceId, parent, false);
        }
        TextView text = textView(view);
        if (text != null) {
            text.setText(getItemText(index));
        }
        return view;
    }

    TextView textView(View view) {
        View text = itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId);
        return text instanceof TextView ? (TextView) text : null;
    }

    /** Item count. */
    public abstract int getItemsCount();

    /** Item text. */
    protected abstract CharSequence getItemText(int index);
}
