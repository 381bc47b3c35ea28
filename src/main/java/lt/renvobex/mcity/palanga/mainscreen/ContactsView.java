/*
 * Slide-in page that shows the contacts page in a WebView. Its back button leads to the help
 * screen rather than closing the panel.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.web.ExternalLinkClient;

public class ContactsView extends SlideWindow {

    MainListener listener;

    public ContactsView(Context context, int resourseId, MainListener l) {
        super(context, resourseId);
        listener = l;
    }

    @Override
    public void onAttached() {
        super.onAttached();
        setupWebView();
        setHeaderTitle();
        findView(R.id.info_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onHelpRequested, not onSideClosed, so the user returns to the
                // help screen this page was opened from.
                listener.onHelpRequested();
            }
        });
    }

    private void setHeaderTitle() {
        ((TextView) findView(R.id.header_text)).setText(getContext().getString(R.string.i_contacts));
    }

    private void setupWebView() {
        WebView mWebView = (WebView) findView(R.id.web_holder);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new ExternalLinkClient(getContext()));
        // Online, the page is fetched from the server; offline, the copy bundled in the app's
        // assets is loaded, so the screen still has content without a connection. Link handling is
        // left to ExternalLinkClient.
        if (NetworkUtils.isOnline(getContext())) {
            mWebView.loadUrl("https://vendor.example/files/kontaktai.html");
        } else {
            mWebView.loadUrl("file:///android_asset/kontaktai.html");
        }
    }

}
