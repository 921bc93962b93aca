package unnamed;

import java.io.InputStream;

/**
 * Result of an AsyncHttpClient request, called on its background thread.
 */
public interface ResponseCallback {
	/**
	 * The response body; it is closed after this returns.
	 */
	void onSuccess(InputStream s);

	void onError(Exception e);
}
