/*
 * Window whose view is inflated from a layout resource for a SlideActivity, taking its initial
 * open flag from the activity's isSideOpen. setReadyListener registers a one-shot global-layout
 * listener, so SlideActivity learns when the view has been laid out. The lifecycle hooks mostly
 * log, and onDestroy detaches the view from its parent. updateCities shows the last selected city
 * name from AppData in the m_cities view.
 */
package lt.renvobex.mcity.palanga.slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.views.ResizableTextView;
import lt.renvobex.mcity.palanga.util.Logger;

public class SlideWindow extends BaseWindow{
	 public interface OnWindowReadyListener{
	    public void onWindowReady(SlideWindow window);
	}

	SlideActivity activity;
    private boolean open;
	private OnWindowReadyListener readyListener;
	
    public SlideWindow(Context context, int resId) {
        super(context);
        inflateWindow(context, resId);
    }

    public void inflateWindow(Context context, int res){
    	// The context passed to the constructor must be a SlideActivity, or this cast throws.
    	activity = (SlideActivity) getContext();
    	// Inflated without a parent, so setView supplies MATCH_PARENT layout params.
    	View view = this.activity.getLayoutInflater().inflate(res, null);
    	open = this.getActivity().isSideOpen();
    	setView(view);
    }
    
    public SlideActivity getActivity(){
    	return activity;
    }
    
    public boolean isOpen(){
    	return open;
    }
    
    protected void setOpen(boolean b){
    	open = b;
    }
    
    // notifies the ready listener once after the first layout pass
    class WindowReadyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    	SlideWindow window;
    	
        @Override
        @SuppressLint("NewApi")
		public void onGlobalLayout() {        
            if(readyListener !=null) readyListener.onWindowReady(window);
            
            // removeOnGlobalLayoutListener exists from Jelly Bean on; older versions use the
            // deprecated name.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) window.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
    		 else window.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        
        public WindowReadyLayoutListener(SlideWindow w){
        	window = w;
        }
    }
    
	/**
	 * Each call adds another observer, and all pending ones report to the latest listener stored
	 * here.
	 */
	public void setReadyListener(OnWindowReadyListener listener){
		readyListener = listener;
		
		getView().getViewTreeObserver().addOnGlobalLayoutListener(new WindowReadyLayoutListener(this));
	}

	
	
	public View findView(int resId){
		return getView().findViewById(resId);
	}
	
	public void onAttached(){
    	Logger.warning("debug", "Acttached to main window");
	}
	
	public void onResume(){
		Logger.warning("debug", "onResume to main window");
	}
	
	public void onPause(){
		Logger.warning("debug", "onPause to main window");
	}
	
	/**
	 * Only detaches the view, so the window can be attached again, as reattachMain and
	 * reattachSide do.
	 */
	public void onDestroy(){
		Logger.warning("debug", "onDestroy to main window");
		if(getView()!=null){
			ViewGroup parent = (ViewGroup)getView().getParent();
			if(parent!=null) parent.removeView(getView());
		}
	}
	
	public void open(){
    	open = true;
	}
	
	public void close(){
    	open = false;
	}
	
	public void updateCities(){
        // AppData.lastSelectedCity must not be null; an empty name hides the view while keeping
        // its space.
        if(AppData.lastSelectedCity.equals("")) findView(R.id.m_cities).setVisibility(View.INVISIBLE);
        else{
        	ResizableTextView cities = (ResizableTextView) findView(R.id.m_cities);
        	cities.setText(AppData.lastSelectedCity);
        	findView(R.id.m_cities).setVisibility(View.VISIBLE);
        }
	}
	
}
