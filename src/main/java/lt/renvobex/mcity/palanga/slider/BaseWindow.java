/*
 * Holds a window's context and root view. Subclasses supply the view through setView, which makes
 * it fill its container, and the constructor also derives an integer tag from the clock.
 */
package lt.renvobex.mcity.palanga.slider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

public abstract class BaseWindow {
    private Context context;
    private View view;
    private int windowTag;

    protected void setView(View v){
    	
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	v.setLayoutParams(params);

		view = v;
    }
    
    
    public BaseWindow(Context context) {    	
    	this.context = context;
    	// tag from the leading digits of the current time in milliseconds
    	String tag = String.valueOf(new Date().getTime());
    	int len = tag.length();
    	// A 13-digit millisecond time gives len 8, so only the first eight digits are parsed, a
    	// value that fits in an int.
    	if(len>9) len = 8;
		windowTag = Integer.parseInt(tag.substring(0, len));
    }

    
    public Context getContext() {
        return context;
    } 
    
    public View getView(){
    	return view;
    }
    
}
