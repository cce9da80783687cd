import java.io.IOException;

/**
 * A connection to the server as the client reads and writes it: game, account request and cache
 * download connections all go through one. SocketStream is the one kind there is.
 */
abstract class NetworkStream {
	/** Copies at most length buffered bytes to buffer at offset; returns how many it copied. */
	abstract int read(byte[] buffer, int length, int check, int offset) throws IOException;

	/** Queues length bytes of buffer from offset for sending. */
	abstract void write(byte[] buffer, int offset, int check, int length) throws IOException;

	abstract void close(int mode);

	/** Cuts the stream off: reads end, and with output set, writes fail. */
	abstract void flushOutput(boolean output);

	/** True once count bytes can be read without waiting. */
	abstract boolean isAvailable(byte check, int count) throws IOException;

	/** The number of bytes that can be read without waiting. */
	abstract int available(int check) throws IOException;

	/** Throws the failure the writer met, if any. */
	abstract void checkError(int check) throws IOException;
}
