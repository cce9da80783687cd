/*
 * Stores a host and port for subclasses, which supply createSocket; openSocket opens a TCP Socket
 * to them, or returns null when arg1 is 53 or less.
 */
import java.io.IOException;
import java.net.Socket;

abstract class SocketConnector {
	int port;
	static int connectCount;
	static short retryDelay = 205;
	static int connectAttempts;
	String host;
	final Socket openSocket(byte arg1) throws IOException {
		if (arg1 <= 53)
			return null;
		connectAttempts++;
		return new Socket(host, port);
	}
	abstract Socket createSocket(int arg0) throws IOException;
	static ModelIndex cache;
	public static void release(boolean arg0) {
		if (arg0)
			retryDelay = 66;
		cache = null;
	}
	public SocketConnector() {
	}
}
