/*
 * Shows a help page in a WebView with JavaScript enabled and links handled by ExternalLinkClient,
 * loaded online when connected and from a bundled asset otherwise; the back button always returns
 * to the help screen through the listener.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.web.ExternalLinkClient;

public class SmsInfoWindow extends SlideWindow {
	
	MainListener callback;
	public SmsInfoWindow(Context context, int resourseId, MainListener callback) {
		super(context, resourseId);
		this.callback = callback;
	}
	
	@Override
	public void onAttached() {
		super.onAttached();
		loadInstructions();
		findView(R.id.info_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.onHelpRequested();
			}
		});
	}
	
	private void loadInstructions() {
		
		WebView mWebView = (WebView) findView(R.id.web_holder); 
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new ExternalLinkClient(getContext()));
		// The asset copy lets the page open without a network; connectivity is checked only once,
		// when the window is attached.
		if(NetworkUtils.isConnected(getContext())) {
			mWebView.loadUrl("https://parking-info.example/files/parkavimas_sms_zinutemis.html");
		}else {
			mWebView.loadUrl("file:///android_asset/parkavimas_sms_zinutemis.html");
		}
	}
}
