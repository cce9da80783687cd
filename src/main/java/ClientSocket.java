/*
 * Opens a connection through the inherited openSocket only when createSocket is asked for port
 * 21974, and returns null for any other port.
 */
import java.io.IOException;
import java.net.Socket;

final class ClientSocket extends SocketConnector {
    final Socket createSocket(int port) throws IOException {
        if(port != 21974) {
            return null;
        } else {
            return openSocket((byte)62);
        }
    }

    public ClientSocket() {
    }
}
