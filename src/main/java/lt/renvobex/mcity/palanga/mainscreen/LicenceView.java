/*
 * Slide-in page that shows the terms of use in a WebView. Its back button leads to the help screen
 * rather than closing the side panel.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.web.ExternalLinkClient;

public class LicenceView extends SlideWindow {

    MainListener listener;

    public LicenceView(Context context, int resourseId, MainListener l) {
        super(context, resourseId);
        listener = l;
    }

    @Override
    public void onAttached() {
        super.onAttached();
        setupWebView();
        findView(R.id.licence_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onHelpRequested, so closing this page returns to the help
                // screen.
                listener.onHelpRequested();
            }
        });
    }

    private void setupWebView() {
        WebView mWebView = (WebView) findView(R.id.web_holder);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new ExternalLinkClient(getContext()));
        // When a connection is available the page is loaded from the server; otherwise the copy
        // bundled in assets is shown. JavaScript is on and links go through ExternalLinkClient.
        if (NetworkUtils.isOnline(getContext())) {
            mWebView.loadUrl("https://vendor.example/files/naudojimosi_salygos.html");
        } else {
            mWebView.loadUrl("file:///android_asset/naudojimosi_salygos.html");
        }
    }

}
