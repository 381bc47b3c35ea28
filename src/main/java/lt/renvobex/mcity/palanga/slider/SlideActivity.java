/*
 * Hosts two SlideWindows in a horizontal slider. onCreate puts a SlideScrollView into the holder
 * layout and creates two full-size containers. setWindows fills them and calls layoutWindows,
 * which hands both containers to the scroll view with an AnchorSizer that narrows the first one.
 * The scroll view reports swipes back through ScrollListener, and showSideWindow and
 * showMainWindow scroll and flip the windows' open flags. showWindow swaps the window in
 * mainContainer, optionally sliding the new one in, while the animating flag drops overlapping
 * swaps; lifecycle callbacks are forwarded to the windows, and onDestroy tears down the view tree.
 */
package lt.renvobex.mcity.palanga.slider;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.util.Logger;

public class SlideActivity extends BaseActivity implements ScrollListener {

	/**
	 * Sizes the slider's children: the first child is the full width minus the anchor view's
	 * scaled width, and the second is full size. The first child's width is also stored in offsetX
	 * for showWindow's slide-in animation.
	 */
	protected class AnchorSizer implements SlideScrollView.SizeCallback{
		
		private View anchorView;
		private int anchorWidth;
		private float scale;
		
		public AnchorSizer(View anchor){
			anchorView = anchor;
			scale = 1.0f;
		}
		
		public float getScale(){
			return scale;
		}
		
		public void setScale(float s){
			scale = s;
		}		

		@Override
		public void prepareLayout(){
			// Must run after the anchor has been measured. For example, an 80 px anchor at scale
			// 0.5 gives anchorWidth 40, and a missing anchor gives 0, so the first child takes the
			// full width.
			if(anchorView != null) anchorWidth = (int)(anchorView.getMeasuredWidth()*scale);
			else anchorWidth = 0;
		}
		
		@Override
		public void computeDims(int index, int width, int height, int[] dims) {
			dims[0] = width;
			dims[1] = height;
			
			if(index == 0){
				// With width 480 and anchorWidth 80, the first child is 400 px wide and offsetX
				// becomes 400.
				dims[0] = width-anchorWidth;
				offsetX = dims[0];
			}
		}
	}
	
	
	private RelativeLayout sideContainer;
	private RelativeLayout mainContainer;
	
    /**
     * Pixel offset that slide-in animations start from; set by AnchorSizer when the first child is
     * sized, so it stays 0 until the first layout.
     */
    private int offsetX;
    private boolean gesturesEnabled = true;
    private SlideWindow mainWindow;
    private SlideWindow sideWindow;
	private SlideScrollView scrollView;
	private RelativeLayout holder_lay;
	AnchorSizer anchorSizer; 
	/**
	 * Set by showSideWindow and showMainWindow, and read by each new SlideWindow as its initial
	 * open state.
	 */
	private boolean sideOpen = false;
	Animation animation;
	
	
	/**
	 * Clears the scroll view's listener so swipes no longer reach this activity, and removes the
	 * side container's touch listener; the gesturesEnabled flag is not changed.
	 */
	public void detachListeners(){
		scrollView.setScrollListener(null);
		sideContainer.setOnTouchListener(null);
	}
	
	@Override
	protected void onPause() {
		if(mainWindow!=null) mainWindow.onPause();
		sideWindow.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if(mainWindow!=null) mainWindow.onResume();
		if(sideWindow!=null) sideWindow.onResume();		
		super.onResume();
	}
	

    @Override
    protected void onDestroy() {
    	mainWindow.onDestroy();
    	sideWindow.onDestroy();
    	super.onDestroy();
    	
    // Runs after both windows are destroyed and the activity's own onDestroy, stripping drawable
    // callbacks and children from the whole holder tree.
    clearViewTree(findViewById(R.id.holder));
    }
    
	/**
	 * Walks the tree depth-first, clearing each background drawable's callback so the drawable no
	 * longer refers to its view, and empties each ViewGroup only after its children have been
	 * cleared.
	 */
	private void clearViewTree(View view){
    	if(view.getBackground() != null)  view.getBackground().setCallback(null);
    	if(view instanceof ViewGroup){
    		for(int i=0; i<((ViewGroup)view).getChildCount(); ++i){
    			clearViewTree(((ViewGroup)view).getChildAt(i));
    		}
    		
   			((ViewGroup)view).removeAllViews();
    	}
    }

    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blank);
		
		// The blank layout must contain a RelativeLayout with id holder. The scroll view goes into
		// it here, and each later layout re-adds the first slider child and the scroll view to it.
		holder_lay = (RelativeLayout) findViewById(R.id.holder); 
		
		scrollView = new SlideScrollView(this);
		holder_lay.addView(scrollView);
		
		scrollView.setScrollListener(this);
		
        scrollView.requestDisallowInterceptTouchEvent(false);
	        
        mainContainer = new RelativeLayout(this);
        sideContainer = new RelativeLayout(this);
        // Never consumes a touch, so events pass on to normal dispatch.
        sideContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
        
        // Both containers fill their parent here; the scroll view later re-adds them with explicit
        // sizes from AnchorSizer.
        mainContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sideContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    
    public boolean isAnimating(){
    	return animating;
    }
    
    /**
     * True from the start of a window swap until the new window replaces mainWindow; while set,
     * showWindow ignores calls.
     */
    private boolean animating;

	/**
	 * Adds newWindow's view above the current one in mainContainer. Once the new view has been
	 * laid out, it becomes mainWindow and the old window is destroyed, with its open flag carried
	 * over. With animate, the view stays hidden until its first layout and then slides in from
	 * offsetX over 200 ms; without it, openAfter posts showSideWindow after the swap.
	 */
	public void showWindow(final SlideWindow newWindow, boolean animate, boolean openAfter) {
		
		
		if(!animating){
			if(animate){
				newWindow.getView().setVisibility(View.INVISIBLE);
				newWindow.setReadyListener(new SlideWindow.OnWindowReadyListener() {
					
					@Override
					public void onWindowReady(SlideWindow window) {
						window.getView().startAnimation(animation);
						window.getView().setVisibility(View.VISIBLE);
					}
				});
				mainContainer.addView(newWindow.getView());
				newWindow.onAttached();
							
				// Assigned before the new view's first layout can occur, so the ready listener's
				// startAnimation picks up this instance.
				animation = new TranslateAnimation(offsetX, 0, 0, 0);
				animation.setDuration(200);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						animating = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						try{
						// The swap runs in a posted runnable, so the old window's view is removed
						// after the animation callback returns rather than inside it.
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								if(mainWindow != null){
									newWindow.setOpen(mainWindow.isOpen());
									mainWindow.onDestroy();
								}
								mainWindow = newWindow;								
								animating = false;
							}
						});
						}
						catch(Exception e){
							e.printStackTrace();
						}

					}
				});
			}
			else{
				// Set before attaching, since the swap completes only in the ready callback after
				// layout.
				animating = true;
				newWindow.setReadyListener(new SlideWindow.OnWindowReadyListener() {
					
					@Override
					public void onWindowReady(SlideWindow window) {
						if(mainWindow != null){
							newWindow.setOpen(mainWindow.isOpen());
							mainWindow.onDestroy();
						}
						mainWindow = window;								
						animating = false;
						
						if(openAfter){
							// Posted to the view so the scroll happens after the current layout
							// pass, once the swapped window is in place.
							newWindow.getView().post( new Runnable(){
								@Override
								public void run(){
									showSideWindow();
								}
							});

							
						}
					}
				});
				mainContainer.addView(newWindow.getView());
				newWindow.onAttached();
			}
		}
	}
	
	
	/**
	 * onDestroy here only detaches mainWindow's view from its parent; the view is then added back
	 * on top of mainContainer and the window is notified again.
	 */
	public void reattachMain(){
		if(mainWindow!=null){    		
    		mainWindow.onDestroy();    		
		    this.mainContainer.addView(mainWindow.getView());
		    mainWindow.onAttached();
    	}
	}

	
	/**
	 * Passes the current side window back into setSideWindow, which detaches it and adds it to
	 * sideContainer again.
	 */
	public void reattachSide(){
    	this.setSideWindow(this.sideWindow);
    }
	
	/**
	 * The slider is laid out again only when the scale changes; for example, setting 0.5 after 1.0
	 * halves the anchor strip and rebuilds the slider.
	 */
	public void setAnchorScale(float f, boolean openAfter){
		if(anchorSizer.getScale() != f){
			anchorSizer.setScale(f);
			layoutWindows(openAfter);
		}
	}
	
	
	/**
	 * Must be called after onCreate and before layoutWindows, setAnchorScale or the show methods,
	 * since those read anchorSizer and both window fields.
	 */
	public void setWindows(SlideWindow main, SlideWindow side, View anchor){
	    setSideWindow(main);
	    
	    setMainWindow(side);
	    
	    anchorSizer = new AnchorSizer(anchor);
	    layoutWindows(false);
	}

	
	
	/**
	 * Hands mainContainer (sized by AnchorSizer as the first child) and sideContainer to the
	 * scroll view, then syncs the open flags to the target position. With openAfter, mainWindow
	 * ends open and sideWindow closed; otherwise the reverse. The flags change only when
	 * mainWindow's flag differs from that target.
	 */
	public void layoutWindows(boolean openAfter){
		View[] children = {mainContainer, sideContainer};
        scrollView.attachViews(children, anchorSizer, openAfter);
        if(openAfter){
        	if(!mainWindow.isOpen()){
            	mainWindow.open();
    	        sideWindow.close();
        	}
        }
        else{
	    	if(mainWindow.isOpen()){
		    	mainWindow.close();
		        sideWindow.open();
	    	}
        }
	}
	
	/**
	 * Only adds the view; unlike setSideWindow, it neither destroys a previous window nor calls
	 * onAttached.
	 */
	private void setMainWindow(SlideWindow w){
		mainContainer.addView(w.getView());
		mainWindow = w;
	}
	
	/**
	 * Does nothing when the state is unchanged. Disabling clears the scroll listener, so
	 * onTouchEvent skips all swipe handling and fling reports nothing.
	 */
	public void setGesturesEnabled(boolean b) {
		if(gesturesEnabled != b){
			gesturesEnabled = b;
			if(gesturesEnabled){
				scrollView.requestDisallowInterceptTouchEvent(false);
				scrollView.setScrollListener(SlideActivity.this);
			}
			else
			{
				scrollView.requestDisallowInterceptTouchEvent(true);
				scrollView.setScrollListener(null);
			}
		}
	}
	
	
	/**
	 * Scrolls to the width of mainWindow's view, which equals the first child's width when that
	 * view fills mainContainer, so the second child covers it.
	 */
	public void showMainWindow(){
		scrollView.smoothScrollTo(mainWindow.getView().getMeasuredWidth(), 0);
		
		this.sideOpen = false;
		mainWindow.close();
        sideWindow.open();
	}
	
	/**
	 * Scroll position 0 uncovers the first child, mainContainer; the flags are set at once, not
	 * after the smooth scroll ends.
	 */
	public void showSideWindow(){
		scrollView.smoothScrollTo(0, 0);	
		
		this.sideOpen = true;    	
		sideWindow.close();
        mainWindow.open();
	}

	/**
	 * Unlike setGesturesEnabled, this only stops the scroll view from intercepting touches; the
	 * listener stays set.
	 */
	public void setGesturesDisabled(boolean b) {
		scrollView.setGesturesDisabled(b);
	}
	
	public AnchorSizer getAnchorSizer(){
		return anchorSizer;
	}
	
	public SlideWindow getMainWindow(){
		return mainWindow;
	}
	
	/**
	 * Destroying the previous side window removes its view, so sideContainer then holds only the
	 * new one; side must not be null.
	 */
	public void setSideWindow(SlideWindow side){
		if(this.sideWindow != null){
			Logger.warning("debug", "Destroying window");
			sideWindow.onDestroy();
		}
		
		this.sideWindow = side;
		this.sideContainer.addView(side.getView());
		side.onAttached();
	}
	
	public boolean isSideOpen(){
		return sideOpen;
	}

	@Override
	public void onSwipeToSide() {
		showSideWindow();
	}

	@Override
	public void onSwipeToMain() {
		showMainWindow();
	}
}
