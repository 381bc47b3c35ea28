/*
 * Horizontal scroll view that stacks two views as a slider. attachViews moves them into its
 * content layout. A one-shot global-layout listener then places the first child in the host layout
 * behind the scroll view, and the second, with a shade strip, in the scrolling content, padded so
 * scroll 0 shows the first child and scrolling by its width covers it. Touches feed a velocity
 * tracker, and releases end in fling, which reports onSwipeToSide or onSwipeToMain to the
 * ScrollListener by speed or position. onInterceptTouchEvent blocks swipes that start left of the
 * second child's edge when scrolled fully left.
 */
package lt.renvobex.mcity.palanga.slider;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.UiUtils;

public class SlideScrollView extends HorizontalScrollView {
  
	private final int shadowWidth=8;
	/**
	 * Width in pixels of the shade strip; the content padding is reduced by the same amount so the
	 * shade sits just left of the second child.
	 */
	private final int shadeWidth=10;
	
	private GestureDetector gestureDetector;

	private ScrollListener scrollListener;
	private LinearLayout contentLayout;
	/**
	 * Parent of this scroll view, captured on the first layout; once it is non-null, attachViews
	 * knows a layout has already happened.
	 */
	private ViewGroup hostView;
    /**
     * Decided on each ACTION_DOWN in onInterceptTouchEvent and read by onTouchEvent for the rest
     * of the gesture.
     */
    private boolean swipeBlocked;
    private boolean gesturesDisabled;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private VelocityTracker velocityTracker;
    /**
     * Reset at the start of each touch event and set by fling, so the gesture detector's onFling
     * does not fling again when the scroll view's own handling already did.
     */
    private boolean flinged = false;
    private RelativeLayout sideLayout;
    /**
     * First child's width from the previous layout, 0 before the first one; used to shift the
     * scroll position when that width changes.
     */
    private int sideWidth;
    private int savedScrollX;
    private int edgeMargin;

	public interface SizeCallback{
		public void prepareLayout();
		void computeDims(int index, int width, int height, int dims[]);
	}
	
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener{
		
		@Override
		public boolean onDown(MotionEvent e) {
			Logger.info("Gestures", "onDown: " + e.toString());
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
			Logger.info("Gestures", "onFling: " + e1.toString()+e2.toString()); 
			
			if(!flinged){
			  // The velocity is negated, so a rightward finger motion (positive velocityX) reaches
			  // fling as a negative value and reports onSwipeToSide.
			  SlideScrollView.this.fling(-(int)velocityX);
			  return true;
			}
			return false;
		}
	}
	

	public SlideScrollView(Context context) {
		super(context);
		init(context);
	}

	void init(Context context){
			
			contentLayout = new LinearLayout(getContext());
			
			gestureDetector = new GestureDetector(context, new GestureListener());
			
			
			// contentLayout is the single child a HorizontalScrollView allows; all scrolling
			// content goes into it.
			addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        
			setFadingEdgeLength(0);
			setHorizontalFadingEdgeEnabled(false);
	        setVerticalFadingEdgeEnabled(false);	 
	        setHorizontalScrollBarEnabled(false);
	        setVerticalScrollBarEnabled(false);
		                
		    enableOverScroll();
		    
		    // 8dp converted to pixels
		    float scale = context.getResources().getDisplayMetrics().density;
		    edgeMargin = (int) (8.0f*scale + 0.5f);
	}
	
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void enableOverScroll(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			// Turns overscroll effects off; the mode setter exists only from Gingerbread on.
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	protected void setGesturesDisabled(boolean b){
		gesturesDisabled = b;
	}
	
	/**
	 * Removes everything from the host, including this scroll view, and from contentLayout, so
	 * LayoutListener can re-add them in drawing order.
	 */
	private void clearContent(){
    	hostView.removeAllViewsInLayout();
        
        if (contentLayout != null) contentLayout.removeAllViews();
    }

    public void setScrollListener(ScrollListener l){
    	scrollListener = l;
    }
    
    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
    	
    	return onTouchEvent(event);
    }
    
    /**
     * Children are hidden and moved into contentLayout, each detached from any earlier parent
     * first since a view can have only one parent; LayoutListener later sizes and shows them.
     * children must hold at least two views, the second a RelativeLayout.
     */
    public void attachViews(View[] children, SizeCallback sizeCallback, boolean openAfter){
        
        // Kept so LayoutListener can adjust the position when the first child's width changes.
        savedScrollX = this.getScrollX();
        
        for(int i=0; i<children.length; ++i){
        	children[i].setVisibility(View.INVISIBLE);
        	
        	ViewGroup vg = (ViewGroup)children[i].getParent();
        	if(vg != null){
        		vg.removeView(children[i]);
        	}   
            contentLayout.addView(children[i]);
            
        }
         
        layoutListener = new LayoutListener(contentLayout, children, sizeCallback, openAfter);
        this.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        
        // Drops any tracker from an earlier gesture; onTouchEvent obtains a fresh one on the next
        // touch.
        if(velocityTracker != null){
        	try{
        		velocityTracker.recycle();
        		velocityTracker = null;
        	}
        	catch (Exception e){
        		
        	}
        }
        
        // already laid out once: apply the new layout right away
        if(hostView!= null){
        	layoutListener.onGlobalLayout();
        }
    }
    
    
	class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
		ViewGroup container;
		View[] children;
	    SizeCallback sizeCallback;
	    boolean openAfter;
	    int scrollTarget;
	    
	    public LayoutListener(ViewGroup parent, View[] children, SizeCallback sizeCallback, boolean openAfter){
	    	this.container = parent;
	    	this.children = children;
	    	this.sizeCallback = sizeCallback;
	    	this.openAfter = openAfter;
	    	
	    	// The cast requires the second child to be a RelativeLayout.
	    	sideLayout = (RelativeLayout) children[1];
	    }

	    @Override
	    public void onGlobalLayout() {
	    	final HorizontalScrollView me = SlideScrollView.this;
	        // Removed first, so this listener runs once per attachViews.
	        UiUtils.removeGlobalLayoutListenerCompat(me, this);
	        
	        sizeCallback.prepareLayout();   
	        
	        hostView = (ViewGroup)getParent();
	    	// clearContent needs hostView, so the parent is captured before it is called.
	    	clearContent();
	    	
	    	int totalContentWidth = 0;
	    	
	    	int pwidth  = me.getMeasuredWidth();
	    	int pheight = me.getMeasuredHeight();
	    	int[] dims = new int[2];
	    	
	        for(int i=0; i<children.length; ++i){
	        	sizeCallback.computeDims(i, pwidth, pheight, dims);
	        	children[i].setVisibility(View.VISIBLE);	 
	        	
	        	// first child sits in the host behind the scroll view
	        	if(i == 0){
	        		// Added to the host before the scroll view is re-added, so it is drawn
	        		// underneath the scrolling content.
	        		hostView.addView(children[i], dims[0], dims[1]);
	        		totalContentWidth = dims[0];
	        		
	        		// Without openAfter the target is scroll X equal to the first child's width,
	        		// with the second child covering it; with openAfter it is 0.
	        		if(!this.openAfter) scrollTarget = totalContentWidth;
	        		else scrollTarget = 0;
	        	}
	        	// second child scrolls over it, with a shade on its left edge
	        	if(i == 1){
	        		View shade = new View(SlideScrollView.this.getContext());
	        		shade.setBackgroundResource(R.drawable.shade);
	        		
	        		container.addView(shade, shadeWidth, dims[1]);
	        		container.addView(children[i], dims[0], dims[1]);
	        		// Left padding of the first child's width minus the shade puts the shade just
	        		// before the second child. With a 400 px first child, the second child starts
	        		// at 400, and scroll 0 leaves the first child visible.
	        		container.setPadding(totalContentWidth-shadeWidth, 0, 0, 0);
	        		
                    hostView.addView(me);
	        	}
	        }
	        
	    	
	        // Adds the change in first-child width to the saved position. On the first layout
	        // sideWidth is 0, so a 400 px first child with savedScrollX 0 gives lastScroll 400.
	        int lastScroll = savedScrollX + (totalContentWidth - sideWidth); 
	        
	        
	        // The jump happens only when the view was at scroll 0. Both scrolls are posted, so
	        // they run after the current layout pass, when the new content width is in place.
	        if(savedScrollX == 0) new Handler().post(new Runnable(){public void run(){me.scrollTo(lastScroll, 0);}});
	        sideWidth = totalContentWidth;
	        
	        // Ends at scrollTarget with a smooth scroll, after any jump posted above.
	        new Handler().post(new Runnable(){public void run(){me.smoothScrollTo(scrollTarget, 0);}});
	    }
	}

	
	/**
	 * Handles touches only while a listener is set and the gesture was not blocked on ACTION_DOWN,
	 * returning false otherwise. Each event is fed to the velocity tracker, to the scroll view's
	 * own handling and to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res = false;
		
		flinged = false;
		
		if(scrollListener != null && !swipeBlocked){
			
			if(velocityTracker == null){
				velocityTracker = VelocityTracker.obtain();
	    	}
			 velocityTracker.addMovement(ev);
			 
			 if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_OUTSIDE
					 || ev.getAction() == MotionEvent.ACTION_OUTSIDE || ev.getAction() == MotionEvent.ACTION_SCROLL){
				 
				 VelocityTracker vt = velocityTracker;
				 // Units of 1000 give pixels per second; for example, a release at 150 px/s is
				 // under the 200 threshold and calls fling(0), which decides by position.
				 vt.computeCurrentVelocity(1000);
				 float xVel = vt.getXVelocity();
				 // slow release: snap to the nearer side
				 if(Math.abs(xVel) < 200){
					 fling(0);
					 // Returns early, so super.onTouchEvent and the gesture detector never see
					 // this release.
					 return res;
				 }
			 }
			try{
	  		    // Exceptions from the framework's handling are swallowed, and res stays false.
	  		    res = super.onTouchEvent(ev);
			} catch(Exception e){
			}
		    gestureDetector.onTouchEvent(ev);		    
		}
		return res;
	}
	
	/**
	 * Replaces the scroll view's fling: instead of scrolling, it asks the listener to settle on a
	 * side. Velocities at or beyond ±200 pick by direction, and slower ones pick by position; for
	 * example, with width 480 a scroll X of 100 is under 120 and reports onSwipeToSide. With no
	 * listener, nothing happens.
	 */
	@Override
	public void fling(int velocityX) {
		
		flinged = true;
		
		if(scrollListener != null){
			
			if(velocityX <= -200) scrollListener.onSwipeToSide();
			else if(velocityX >= 200) scrollListener.onSwipeToMain();
			else{
				if(getScrollX() < getMeasuredWidth()/4){
					scrollListener.onSwipeToSide();
				}else {
					scrollListener.onSwipeToMain();
				}
			}
		}
	}
	

	
    /**
     * Intercepts only when gestures are enabled, the gesture is not blocked and at least two
     * pointers are down; otherwise touches go to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	
    	boolean doIntercept = false;
    	
    	if(!gesturesDisabled){
 
    		// when fully scrolled left, touches left of the side layout's edge do not swipe
    		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	    	    Rect r = new Rect();
	    	    if (getScrollX() < 10) {
	    	        sideLayout.getHitRect(r);
	    	        // At 2x density edgeMargin is 16 px, so for a side layout edge at 400, a down
	    	        // at x 300 is blocked and one at 390 is not.
	    	        if (r.left > ev.getX()+edgeMargin){
	    	        	swipeBlocked = true; 
	    	        }
	    	        else {
	    	        	swipeBlocked = false;
	    	        }
	    	    } else {
	    	    	swipeBlocked = false;
	    	    }
	    	}

	    	if(!swipeBlocked && ev.getPointerCount() >= 2) 
	    	try{
	    		doIntercept = super.onInterceptTouchEvent(ev);
	    	} catch(IllegalArgumentException e){
	  		   // An IllegalArgumentException from the framework's intercept goes to ACRA's error
	  		   // reporter, and doIntercept stays false.
	  		   org.acra.ACRA.getErrorReporter().handleException(e);
	  	    }   		
    	}
        return doIntercept;
    }
}
