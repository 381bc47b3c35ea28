/*
 * Builds alert dialogs from a custom inflated layout instead of the stock alert views. The
 * constructor inflates the layout once and keeps references to its title panel, icon, title,
 * subtitle, divider, tip, message and custom-view container. Every setter writes into one of those
 * views. The standard setTitle, setMessage and setIcon overrides forward to the custom setters, so
 * code written against a plain AlertDialog.Builder still fills the custom layout.
 */
package lt.renvobex.mcity.palanga.Parking.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import syrelix.Parking.R;

public class ParkingDialogBuilder extends AlertDialog.Builder {

    private Context context;

    private View dialogView;
    private View topPanel;
    private ImageView iconView;
    private TextView titleView, subtitleView;
    private View titleDivider;
    private TextView messageView, tipView;
    private ViewGroup customViewContainer;

    /**
     * The inflated layout is handed to setView before any setter runs, so all later setters change
     * views that are already part of the dialog.
     */
    public ParkingDialogBuilder(Context ctx) {
        super(ctx);
        this.context = ctx;

        dialogView = View.inflate(context, R.layout.qustom_dialog_layout, null);
        setView(dialogView);

        topPanel = dialogView.findViewById(R.id.top_panel);

        iconView = (ImageView) dialogView.findViewById(R.id.icon);

        titleView = (TextView) dialogView.findViewById(R.id.alert_title);
        subtitleView = (TextView) dialogView.findViewById(R.id.alert_subtitle);
        titleDivider = dialogView.findViewById(R.id.title_divider);

        tipView = (TextView) dialogView.findViewById(R.id.tip);
        messageView = (TextView) dialogView.findViewById(R.id.message);

        customViewContainer = (ViewGroup) dialogView.findViewById(R.id.custom_view_container);

    }

    /**
     * Title, message, icon and tip setters make their view visible before filling it, so a part
     * only shows once something is set on it.
     */
    public ParkingDialogBuilder setTitleResource(int titleId) {
        topPanel.setVisibility(View.VISIBLE);
        titleView.setText(titleId);
        return this;
    }

    public ParkingDialogBuilder setTitleText(CharSequence text) {
        topPanel.setVisibility(View.VISIBLE);
        titleView.setText(text);
        return this;
    }

    /**
     * These overrides return the AlertDialog.Builder type, so a chain that starts with them loses
     * access to the custom setters unless the result is cast back.
     */
    @Override
    public AlertDialog.Builder setTitle(int titleId) {
        return setTitleResource(titleId);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence text) {
        return setTitleText(text);
    }

    /**
     * The argument goes straight to TextView.setTextColor, which takes an ARGB color value, so a
     * caller holding a resource id must resolve it first. Unlike the title setters, this does not
     * make the title panel visible.
     */
    public ParkingDialogBuilder setTitleColor(int colorResId) {
        titleView.setTextColor(colorResId);
        return this;
    }

    /**
     * Passed to setBackgroundColor, so this also expects a resolved color value, and it leaves the
     * panel's visibility unchanged.
     */
    public ParkingDialogBuilder setTitleBarColor(int colorResId) {
        topPanel.setBackgroundColor(colorResId);
        return this;
    }

    /**
     * Returns void, so it cannot be chained like the other setters.
     */
    public void setTip(String tip) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
    }

    public ParkingDialogBuilder setMessageResource(int textResId) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(textResId);
        return this;
    }

    public ParkingDialogBuilder setMessageText(CharSequence text) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(text);
        return this;
    }

    @Override
    public AlertDialog.Builder setMessage(int textResId) {
        return setMessageResource(textResId);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence text) {
        return setMessageText(text);
    }

    public ParkingDialogBuilder setIconResource(int drawableResId) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(drawableResId);
        return this;
    }

    public ParkingDialogBuilder setIconDrawable(Drawable icon) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageDrawable(icon);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(int drawableResId) {
        return setIconResource(drawableResId);
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        return setIconDrawable(icon);
    }

    /**
     * Hands out the container so callers can add views themselves; unlike addCustomView, this does
     * not make the container visible.
     */
    public View getCustomViewContainer() {
        return customViewContainer;
    }

    /**
     * Each call appends another inflated view. The layout is inflated with a null parent, so the
     * layout params of its root element are dropped when it is added to the container.
     */
    public ParkingDialogBuilder addCustomView(int resId) {

        customViewContainer.setVisibility(View.VISIBLE);
        View customView = View.inflate(context, resId, null);
        customViewContainer.addView(customView);
        return this;

    }

}
