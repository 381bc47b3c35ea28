/*
 * Sends requests through a PostClient and keeps the outcome in fields for the caller to read
 * afterwards. fetch posts an empty parameter list through sendRequest, which copies the
 * connector's response body into this object, and on failure also its error message. openStream
 * instead returns a stream directly, resolving the path with ServerUrls.server and choosing the
 * HTTPS or HTTP opener by protocol. Service names passed in are recorded as analytics events.
 */
package lt.renvobex.mcity.palanga.api;

import android.content.Context;

import lt.renvobex.mcity.palanga.config.ServerUrls;
import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class WebServiceClient {

	private String response;
	private PostClient connector;
	private String errorMessage;
	private Context context;

	public WebServiceClient(Context context) {
		// Starts as the localized unknown-error text, and getErrorMessage returns that until a
		// failed request replaces it.
		this.errorMessage = context.getResources().getString(R.string.error_unknown_error);
		connector = new PostClient(context);
		this.context = context;
	}

	public boolean fetch(String url) {
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		return sendRequest(data, url);
	}

	/**
	 * Returns whether the post succeeded. On failure the error message is set and the response
	 * keeps the server's reply, if there was one (an errorCode reply).
	 */
	public boolean sendRequest(ArrayList<NameValuePair> data, String url) {
		if (!connector.post(data, url)) {
			setErrorMessage(connector.errorMessage);
			setResponse(connector.responseBody);
			return false;
		} else {
			setResponse(connector.responseBody);
			return true;
		}
	}

	public InputStream openStream(ArrayList<NameValuePair> data, String urlString) throws MalformedURLException {
		URL url = new URL(ServerUrls.server(urlString));
		// Only an https URL goes to the HTTPS opener; any other protocol uses the plain HTTP one.
		if (url.getProtocol().equals("https")) 
			return connector.openHttpsConnection(data, url, false);
		else 
			return connector.openHttpConnection(data, url);
	}

	public Context getContext() {
		return context;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setRequired(boolean value) {
		connector.setSessionEnabled(value);
	}

	public void setServiceName(String name) {
		// Nothing is stored; the name only becomes an analytics event.
		logWebServiceCall(name);
	}

	public void logWebServiceCall(String serviceName) {
		// Without a context no event is sent.
		if(context!=null){
		@SuppressWarnings("unused")
		MyApplication app = (MyApplication)context.getApplicationContext();
		
        MyApplication.getAnalytics().trackEvent(null, "Web Services", "Call", serviceName);
        }
	}
}
