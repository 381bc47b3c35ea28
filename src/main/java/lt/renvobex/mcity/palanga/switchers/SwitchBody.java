/*
 * Builds the scrolling content of a switch in a relative layout sized from the hosting view: two
 * coloured halves, an icon over each half, a square knob straddling their join, a text label on
 * the knob, and a translucent overlay for the disabled state. Subclasses supply colours and image
 * resources through the abstract getters. build must run before setSwitcherText, getDisablerView
 * or setSwitcherIconImageResource, because those use views it creates.
 */
package lt.renvobex.mcity.palanga.switchers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class SwitchBody extends RelativeLayout {
    public SwitchBody(Context context) {
        super(context);
    }


    /**
     * The parent must already be measured; with width 200 and height 60, the halves are 200×60
     * each, the knob is 60×60 at left 169, icons get 12 px padding, and the label text is 20 px.
     */
    @SuppressLint("NewApi")
	public void build(View parent){
        LayoutParams holderLayout;

        holder=new LinearLayout(getContext());
        // Twice the parent's width, so scrolling the parent by about one width moves from one half
        // to the other.
        holderLayout=new LayoutParams(parent.getMeasuredWidth()*2,
                parent.getHeight());
        addView(holder, holderLayout);

        LayoutParams sideLayout=new LayoutParams(parent.getMeasuredWidth(),
                parent.getHeight());
        // Both halves share one params object, and the linear layout places them side by side,
        // left half first.
        holder.addView(createSideView(getLeftColor()), sideLayout);
        holder.addView(createSideView(getRightColor()), sideLayout);

        int dimension=parent.getMeasuredHeight();

        sideLayout=new LayoutParams(parent.getMeasuredWidth(),
                parent.getHeight());
        View left=createIconView(getLeftImage(), parent.getHeight()/5);
        addView(left, sideLayout);

        sideLayout=new LayoutParams(parent.getMeasuredWidth(),
                parent.getHeight());
        // Offset by one parent width so the right icon sits over the right half.
        sideLayout.leftMargin=parent.getMeasuredWidth();
        View right=createIconView(getRightImage(), parent.getHeight()/5);
        addView(right, sideLayout);

        View switchCircle=createSideView(getSwitcherColor());
        sideLayout=new LayoutParams(dimension,
                dimension);
        // Centres the knob on the join between the halves, shifted one pixel left: 200 - 30 - 1 =
        // 169.
        sideLayout.leftMargin=parent.getMeasuredWidth()-dimension/2-1;
        addView(switchCircle, sideLayout);

        label=new TextView(getContext());
        GradientDrawable shade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                Color.parseColor("#7B7B7B"), Color.parseColor("#333333"),
                Color.parseColor("#7B7B7B")});
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            label.setBackground(shade);
        else
            label.setBackgroundDrawable(shade);
        // A third of the height, set in raw pixels so it scales with the view instead of the font
        // setting.
        int textSize=dimension/3;
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(Color.WHITE);
        // Uses the knob's params, so the label lies exactly over the knob.
        addView(label, sideLayout);

        LayoutParams disabledLayout=new LayoutParams(parent.getMeasuredWidth()*2,
                parent.getMeasuredHeight());
        disabler=getDisabler();

        addView(disabler, disabledLayout);
        // Brought to the front so that, when visible, it covers every other child; it stays hidden
        // until the owner disables the switch.
        disabler.bringToFront();
        disabler.setVisibility(INVISIBLE);

    }

    private View getDisabler(){
        View result=new View(getContext());
        result.setBackgroundColor(Color.parseColor("#A0FFFFFF"));
        return result;
    }

    public void setSwitcherText(String text){
        label.setText(text);
    }

    public View getDisablerView(){
        return disabler;
    }

    /**
     * Replaces the label's gradient background with the given resource.
     */
    public void setSwitcherIconImageResource(int iconResourceId){
        label.setBackgroundResource(iconResourceId);
    }

    /**
     * The solid colour is the background, and a translucent white vertical gradient is drawn on
     * top as the image to give a light shading.
     */
    private ImageView createSideView(int color){
        ImageView result=new ImageView(getContext());
        GradientDrawable rounder=new GradientDrawable();
        rounder.setColor(color);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            result.setBackground(rounder);
        else
            result.setBackgroundDrawable(rounder);

        GradientDrawable shader=new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int []{
                Color.parseColor("#40FFFFFF"), Color.parseColor("#10FFFFFF"),
                Color.parseColor("#00FFFFFF")
        });

        result.setImageDrawable(shader);
        return result;
    }

    private ImageView createIconView(int resourceid, int paddings){
        ImageView result=new ImageView(getContext());
        result.setImageResource(resourceid);
        result.setScaleType(ImageView.ScaleType.FIT_CENTER);
        result.setPadding(paddings, paddings, paddings, paddings);
        return result;
    }

    public abstract int getLeftColor();
    public abstract int getRightColor();
    public abstract int getLeftImage();
    public abstract int getRightImage();
    public abstract int getSwitcherColor();
    public abstract int getSwitcherImage();

    private TextView label;

    private LinearLayout holder;

    private View disabler;

}
