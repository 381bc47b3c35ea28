/*
 * Shows HTML taken from the intent's "html" extra in a WebView with JavaScript and automatic
 * window opening enabled. The inner client intercepts every navigation. A URL starting with the
 * callback scheme finishes the activity with RESULT_OK and the transaction id taken from the URL.
 * Any other URL is loaded in the same view, and an SSL error cancels the load.
 */
package syrelix.Parking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lt.renvobex.mcity.palanga.api.TaskListener;
import lt.renvobex.mcity.palanga.util.Logger;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity implements TaskListener {

	WebView webView;
	String html;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
        Intent i = getIntent();
        if(i.hasExtra("html")){
        	// Without the extra, html stays null and is passed unchanged to loadDataWithBaseURL.
        	html = i.getExtras().getString("html");
        }
				
		webView = (WebView) this.findViewById(R.id.w_webView);
		webView.getSettings().setJavaScriptEnabled(true); // enable javascript
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebViewClient(new SslRedirectWebViewClient());

		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		if(webView != null){
			webView.saveState(outstate);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(webView != null){
			webView.restoreState(savedInstanceState);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The caller receives the id under the "transaction_id" extra in its activity result.
	 */
	private void finishWithTransaction(String transactionID) {
		Intent transaction = new Intent();
		transaction.putExtra("transaction_id", transactionID);
        setResult(RESULT_OK, transaction);
		finish();
	}

	class SslRedirectWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Logger.warning("WebActivity", "Got redirected error ");
			// Cancelling stops the page load instead of continuing past the certificate error.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.warning("WebActivity", "Got redirected to MainActivity! " + url);
			// Matches the marker only as the URL's scheme.
			if (url.startsWith("unipark.parking://")) {
				Logger.warning("WebActivity", "Got redirected to MainActivity! " + url);
				String transactionID = extractTransactionId(url);
				finishWithTransaction(transactionID);
			} else {
				// Because true is returned for every URL, the WebView never navigates on its own;
				// every other URL is loaded explicitly here.
				webView.loadUrl(url);
			}  
			return true;
		}

		// The transaction id is everything after the first '=' in the callback URL.
		private String extractTransactionId(final String url) {
			String transactionID = "";
			int startIndex = url.indexOf("=");
			if(startIndex>-1){
				transactionID = url.substring(startIndex + 1);
			}
			return transactionID;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.warning("WebActivity", "onReceivedError, descriptiption " + description + " failing url: " + failingUrl+" errorCode: "+errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	
	/**
	 * Both TaskListener callbacks are empty, so action results and messages are ignored.
	 */
	@Override
	public void onActionComplete(int actionType) {
		
		
	}

	@Override
	public void onMessage(String message, boolean isError) {
		
		
	}
}
