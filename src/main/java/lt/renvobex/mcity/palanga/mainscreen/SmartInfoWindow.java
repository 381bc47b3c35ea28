/*
 * Shows a help page in a WebView with JavaScript enabled and links handled by ExternalLinkClient.
 * The page loads from the web when a network is connected and from a bundled asset otherwise. When
 * the window was opened with parent 232, the back button returns to help; otherwise it asks the
 * listener to close the side window.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.web.ExternalLinkClient;

public class SmartInfoWindow extends SlideWindow {
	
	MainListener callback;
	/**
	 * Compared with 232 in the back handler to decide where back leads.
	 */
	private int parentWindow;
	public SmartInfoWindow(Context context, int resourseId, int parentWindow, MainListener callback) {
		super(context, resourseId);
		this.callback = callback;
		this.parentWindow = parentWindow;
	}
	
	@Override
	public void onAttached() {
		super.onAttached();
		loadInstructions();
		findView(R.id.info_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (parentWindow==232) {
					callback.onHelpRequested();
				}else{
				callback.onSideClosed();
			}
			}
		});
	}
	
	private void loadInstructions() {
		
		WebView mWebView = (WebView) findView(R.id.web_holder); 
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new ExternalLinkClient(getContext()));
		if(NetworkUtils.isConnected(getContext())) {
			mWebView.loadUrl("https://www.parking-info.example/files/parkavimas_smart_budu.html");
		}else {
			mWebView.loadUrl("file:///android_asset/parkavimas_smart_budu.html");
		}
	}
}
