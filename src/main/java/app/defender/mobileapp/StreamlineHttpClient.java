/*
 * The HTTP client of every server call: an Apache DefaultHttpClient whose responseHandler gives
 * the reply body as a String. Trust comes from the platform's default trust store.
 */
package app.defender.mobileapp;

import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class StreamlineHttpClient extends DefaultHttpClient {
	public final ResponseHandler<String> responseHandler = new BasicResponseHandler();

	public StreamlineHttpClient(String port, String password) {
		super();
	}
}
