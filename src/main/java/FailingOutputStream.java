/*
 * An OutputStream whose every write counts the call and then throws IOException. reset nulls the
 * shared static tables, recursing once when passed false.
 */
import java.io.IOException;
import java.io.OutputStream;

final class FailingOutputStream extends OutputStream {

	static CharConverter store = new CharConverter();
	static int writeCount = 0;
	static int spareCount = 0;
	static TypeFactory keyTable = new TypeFactory(48, 8);
	static ResourceFile nameTable = new ResourceFile("WTI", 5);
	static String tag = null;

	@Override
	public final void write(int b) throws IOException {
		// The count rises before the throw, so it records failed attempts.
		writeCount++;
		throw new IOException();
	}

	public static void reset(boolean done) {
		store = null;
		tag = null;
		nameTable = null;
		keyTable = null;
		if(!done) {
			reset(true);
		}
	}

}
