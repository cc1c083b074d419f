package biz.talronix.android.common;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Reusable utility class to simplify Http interactions.
 */
public class HttpUtils {

	/**
	 * Sends a Http POST request and returns a response.
	 * 
	 * @param url
	 *            URL to send the Http POST request to.
	 * @param parameters
	 *            Parameters to be sent with the request.
	 * @return {@link HttpResponse} or {@code null}.
	 */
	public static HttpResponse executePost(String url,
			List<NameValuePair> parameters) {
		
		final HttpResponse response;
		
		final HttpClient client = new DefaultHttpClient();
		final HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(parameters));
			response = client.execute(post);
		} catch (Exception e) {
			return null;
		}
		
		return response;
	}
	
	/**
	 * Converts a {@link HttpResponse} to a String.
	 * 
	 * @param response
	 *            {@link HttpResponse}
	 * @return {@link String} or empty string if the response was not valid.
	 */
	public static String readResponseBody(HttpResponse response) {
		String body = ""; //$NON-NLS-1$
		
		final HttpEntity entity = response.getEntity();
		if (entity != null) {
			try {
				final InputStream stream = entity.getContent();
				body = StreamUtils.readStream(stream);
				stream.close();
			} catch (Exception e) {
				// empty string returned
			}
		}
		
		return body;
	}

}
