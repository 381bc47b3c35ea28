/*
 * Displays a parking-history help page in a WebView. It loads the online copy when the network is
 * connected and the copy bundled in the app assets otherwise. The back button reports to the
 * MainListener through onWindow241.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.web.ExternalLinkClient;

public class ParkingHistoryInfo extends SlideWindow{
	MainListener callbacks;
	
	public ParkingHistoryInfo(Context context, int resourseId,MainListener listener){
		super(context,resourseId);
		callbacks=listener;
	}
	
	@Override
	public void onAttached() {
		super.onAttached();
		
		loadHistoryPage();
		
		findView(R.id.info_back).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				callbacks.onWindow241();
				
			}
		});
		
	}

	private void loadHistoryPage() {
		WebView mWebView = (WebView) findView(R.id.web_holder);
		// JavaScript is enabled for the page, and link handling goes through ExternalLinkClient.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new ExternalLinkClient(getContext()));
		
		// Both sources serve a file of the same name, so the page is still available offline.
		if (NetworkUtils.isConnected(getContext())) {
			mWebView.loadUrl("https://parking-app.example/files/parkavimo_istorija.html");
		} else {
			mWebView.loadUrl("file:///android_asset/parkavimo_istorija.html");
		}
	}

	
}
