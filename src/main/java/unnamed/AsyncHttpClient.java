package unnamed;

import java.io.InputStream;

/**
 * Runs a request of its HttpConnection on a background thread and hands the outcome to the
 * callback on that thread.
 */
public class AsyncHttpClient {
	private final HttpConnection connection;

	public AsyncHttpClient(HttpConnection connection) {
		this.connection = connection;
	}

	public void postAsync(final String url, final String method,
			final OrderedStore params, final ResponseCallback callback) {
		new Thread("AsyncHttpClient") {
			@Override
			public void run() {
				InputStream in;
				try {
					in = connection.open(url, method, params);
				} catch (Exception e) {
					callback.onError(e);
					return;
				}
				try {
					callback.onSuccess(in);
				} finally {
					connection.close();
				}
			}
		}.start();
	}
}
