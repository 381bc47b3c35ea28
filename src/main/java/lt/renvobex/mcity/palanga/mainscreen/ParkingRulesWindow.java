/*
 * When attached, loads the rules page into the web_holder WebView and wires the back control to
 * the host's onHelpRequested.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.web.ExternalLinkClient;

/**
 * Slide window that shows the parking rules in a WebView: the online page with a network, the
 * bundled copy without one.
 */
public class ParkingRulesWindow extends SlideWindow {

	MainListener callback;

	public ParkingRulesWindow(Context context, int resourseId, MainListener callback) {
		super(context, resourseId);
		this.callback = callback;
	}

	@Override
	public void onAttached() {
		super.onAttached();
		WebView mWebView = (WebView) findView(R.id.web_holder);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new ExternalLinkClient(getContext()));
		// Connectivity is checked once per attach; a page already loaded does not switch source if
		// the network changes later.
		if (NetworkUtils.isConnected(getContext())) {
			mWebView.loadUrl("https://parking-info.example/files/parkavimo_taisykles.html");
		} else {
			mWebView.loadUrl("file:///android_asset/parkavimo_taisykles.html");
		}
		findView(R.id.info_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// MainActivity shows the info window here; ActivityMain passes the call on to
				// onInfoRequested.
				callback.onHelpRequested();
			}
		});
	}
}
