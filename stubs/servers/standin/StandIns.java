/*
 * Starts the stand-in servers of stubs/ once per JVM: the forum servers (ForumServer, port 80),
 * the counting server (CountServer, port 8081) and the payment verify server (PayVerifyServer).
 */
package standin;

public class StandIns {
	private static boolean started = false;

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			ForumServer.start();
			CountServer.start();
			PayVerifyServer.start();
		} catch (Exception e) {
			throw new IllegalStateException("stand-in servers", e);
		}
		started = true;
	}
}
