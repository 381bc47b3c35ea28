/*
 * Draws an on/off switch as a horizontal scroll view over a body twice its own width, where the
 * scroll position decides which half shows. The first layout pass builds the body from getBody()
 * and sizes it from this view's measured size. A posted task then moves it to the stored state and
 * makes it visible. Touch release, fling, click and switchTo all end in slideOn or slideOff, which
 * animate, update the label and notify the listener. setSwitch jumps straight to a state without
 * notifying.
 */
package lt.renvobex.mcity.palanga.switchers;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

public abstract class BaseSwitch extends HorizontalScrollView {
    public BaseSwitch(Context context) {
        super(context);
        setup();
    }

    public BaseSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BaseSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public void setOnSwitchListener(OnSwitchListener l){
        this.switchListener=l;
    }

    /**
     * Returns the tracker to its pool and clears the field so the next touch obtains a new one;
     * when no touch has arrived the field is null and the resulting exception is swallowed.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            velocityTracker.recycle();
            velocityTracker=null;
        } catch (Exception e) {
        }
        super.onDetachedFromWindow();
    }

    /**
     * Keeps the scroll between the on position (height/2) and the off position (width - height/2);
     * with width 200 and height 60 any x below 30 is pulled to 30 and any x above 170 to 170.
     */
    @Override
    protected void onScrollChanged(int xCurrent, int yCurrent, int xOld, int yOld){
        if(xCurrent<scrollOffset/2)
            scrollTo(scrollOffset/2, 0);
        else if(xCurrent>getMeasuredWidth()-scrollOffset/2)
            scrollTo(getMeasuredWidth()-scrollOffset/2, 0);
        else
            super.onScrollChanged(xCurrent, yCurrent, xOld, yOld);
    }

    /**
     * While disabled, every touch is ignored and reported as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(enabled){
            if(velocityTracker==null)
                velocityTracker=VelocityTracker.obtain();
            velocityTracker.addMovement(event);

            if(event.getAction()== MotionEvent.ACTION_UP||
                    event.getAction()==MotionEvent.ACTION_CANCEL||
                    event.getAction()==MotionEvent.ACTION_OUTSIDE||
                    event.getAction()== MotionEvent.ACTION_OUTSIDE||
                    event.getAction()== MotionEvent.ACTION_SCROLL) {
                // Units are pixels per 100 ms, so the threshold of 30 below means 300 pixels per
                // second.
                velocityTracker.computeCurrentVelocity(100);
                // slow release: snap to the nearer side
                if(Math.abs(velocityTracker.getXVelocity())<30) {
                    fling(0);
                    return false;
                }
            }
            // Errors from the scroll view's own handling are swallowed and the event reported as
            // unhandled.
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Speeds beyond ±100 choose a side by sign, with negative turning on, toward the lower scroll
     * position; anything between, including the 0 from a slow release, picks the nearer side, so
     * with width 200 a scrollX of 80 is below 100 and turns on.
     */
    @Override
    public void fling(int velocityX){
            if(velocityX<-100)
                switchTo(true);
            else if(velocityX>100)
                switchTo(false);
            else {
                if(getScrollX()<getMeasuredWidth()/2)
                    switchTo(true);
                else
                    switchTo(false);
            }
    }

    /**
     * Needs the body to be built already; it sets the label, animates, and notifies the listener.
     */
    public void switchTo(boolean onOrOff){
        if(onOrOff){
            body.setSwitcherText("|");
            slideOn(true);
        }
        else {
            body.setSwitcherText("O");
            slideOff(true);
        }
    }



    private void slideOn(boolean invokeListener){
        smoothScrollTo(scrollOffset/2, 0);
        switched=true;
        if(switchListener!=null&&invokeListener)
            switchListener.onSwitch(true);
    }

    private void slideOff(boolean invokeListener){
        smoothScrollTo(getMeasuredWidth()-scrollOffset/2, 0);
        switched=false;
        if(switchListener!=null&&invokeListener)
            switchListener.onSwitch(false);
    }

    /**
     * Jumps without animation or a listener call, and may run before the body exists, because the
     * posted layout task reapplies the stored state.
     */
    public void setSwitch(boolean on){
        if(on)
            scrollTo(scrollOffset/2, 0);
        else
            scrollTo(getMeasuredWidth()-scrollOffset/2, 0);
        if(body!=null)
            if(on)
                body.setSwitcherText("|");
            else
                body.setSwitcherText("O");
        switched=on;
    }

    /**
     * The overlay is only changed once the body exists; before that, the layout callback applies
     * the stored flag.
     */
    @Override
    public void setEnabled(boolean enabled){
        this.enabled=enabled;
        if(body!=null){
            body.setClickable(enabled);
            body.requestLayout();
            if(enabled)
                body.getDisablerView().setVisibility(View.INVISIBLE);
            else
                body.getDisablerView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every constructor calls this, so the layout listener is registered exactly once per
     * instance.
     */
    public void setup(){
        setFocusable(false);
        setClickable(false);
        enabled=true;
        setBackgroundColor(Color.parseColor("#666666"));
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setFadingEdgeLength(0);
        enableOverScroll();
        getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener());
    }

    public void setSwitcherIconImageResource(int iconResourceId){
        switcherIcon=iconResourceId;
        if(body!=null)
            body.setSwitcherIconImageResource(iconResourceId);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void enableOverScroll(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD)
            this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

        @Override
        public void onGlobalLayout() {
            BaseSwitch me=BaseSwitch.this;
            // Removed first so the body is built and added only once, even when later layout
            // passes occur.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                me.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else
                me.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            me.invalidate();

            body=getBody();
            body.build(me);
            body.setOnClickListener(clickListener);
            body.setClickable(enabled);
            // Kept hidden until the posted task has scrolled it to the stored state, so it never
            // shows at the wrong offset.
            body.setVisibility(INVISIBLE);

            LayoutParams holderLayout=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            me.addView(body, holderLayout);

            if(!enabled)
                body.getDisablerView().setVisibility(View.VISIBLE);
            if(switcherIcon!=0)
                body.setSwitcherIconImageResource(switcherIcon);

            // The knob is square with side equal to the height, so half of it (height/2) is the
            // margin kept at each end of the scroll.
            scrollOffset=me.getMeasuredHeight();

            // Deferred to the next message so the newly added body has been laid out before
            // setSwitch scrolls over it.
            Handler handler=new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(switched)
                        body.setSwitcherText("|");
                    else
                        body.setSwitcherText("O");
                    setSwitch(switched);
                    body.setVisibility(VISIBLE);
                }
            });
        }
    }

    /**
     * Starts false, so the switch shows off until setSwitch or a user action changes it.
     */
    private boolean switched;
    /**
     * Zero until the first layout pass, so clamping and slide targets before then use the full
     * width only.
     */
    private int scrollOffset;
    private boolean enabled;
    /**
     * Zero means no icon; the value is kept so it can be applied once the body is built.
     */
    private int switcherIcon;
    /**
     * Toggles the current state through switchTo, so a click animates and notifies like a swipe.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(switched)
                switchTo(false);
            else
                switchTo(true);
        }
    };


    private VelocityTracker velocityTracker;

    /**
     * Called once, from the first layout pass; each call returns a new body.
     */
    public abstract SwitchBody getBody();

    private SwitchBody body;
    private OnSwitchListener switchListener;

    public interface OnSwitchListener{
        void onSwitch(boolean isOn);
    }
}
