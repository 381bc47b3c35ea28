package lt.renvobex.mcity.palanga.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for the info pages: the page given to loadUrl is shown in the WebView, while a
 * link the user follows from it (web, phone, mail) opens outside the app.
 */
public class ExternalLinkClient extends WebViewClient {

	private final Context context;

	public ExternalLinkClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Pages bundled in assets stay in the WebView, and every other URL is handed to another
		// app.
		if (url.startsWith("file:///android_asset/")) {
			return false;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		// This returns true even when no app can open the link, so the WebView never loads an
		// outside URL itself.
		return true;
	}
}
