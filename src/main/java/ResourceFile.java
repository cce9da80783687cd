/*
 * Reads a file's bytes into a caller's array, and wraps an int id.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class ResourceFile {

	static boolean enabled = true;
	static int toStringCalls;
	int id;
	static int readCalls;

	/**
	 * Every call throws IllegalStateException after counting.
	 */
	public final String toString() {
		toStringCalls++;
		throw new IllegalStateException();
	}

	/**
	 * Fills data from index 0 for length bytes; an EOFException is caught, so a short file leaves
	 * the rest of data as it was, and the stream is closed afterwards.
	 */
	static final void readFileFully(byte[] data, int offset, int length,
			File file) throws IOException {
    	readCalls++;
        DataInputStream stream = new DataInputStream(
            new BufferedInputStream(new FileInputStream(file)));
        try {
            stream.readFully(data, 0, length);
            int check = -59 / ((-59 - offset) / 58);
        } catch (EOFException e) {}
        stream.close();
    }

	ResourceFile(String name, int index) {
		id = index;
	}
}
