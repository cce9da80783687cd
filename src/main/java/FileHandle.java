import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random-access file the platform opens for the cache and the preference files. Writes past
 * maxLength are refused with EOFException.
 */
final class FileHandle {
	/** A status that scripts read (6910). */
	static int statusCode;
	private RandomAccessFile file;
	private File path;
	private long position;
	private long maxLength;

	FileHandle(File path, String mode, long maxLength) throws IOException {
		if (maxLength == -1L) {
			maxLength = Long.MAX_VALUE;
		}
		if (path.length() > maxLength) {
			path.delete();
		}
		this.file = new RandomAccessFile(path, mode);
		this.path = path;
		this.maxLength = maxLength;
		this.position = 0L;
	}

	final void seek(long position, int check) throws IOException {
		file.seek(position);
		this.position = position;
	}

	final void write(byte[] data, int offset, int check, int length) throws IOException {
		if (position + length > maxLength) {
			file.seek(maxLength + 1L);
			file.write(1);
			throw new EOFException();
		}
		file.write(data, offset, length);
		position += length;
	}

	/** read with the offset before the check, as ScriptInterpreter calls it. */
	final int read(byte[] data, int offset, int check, int length) throws IOException {
		return read(data, (byte) 0, offset, length);
	}

	final int read(byte[] data, byte check, int offset, int length) throws IOException {
		int count = file.read(data, offset, length);
		if (count > 0) {
			position += count;
		}
		return count;
	}

	final long getLength(int check) throws IOException {
		return file.length();
	}

	final File getFile(byte check) {
		return path;
	}

	final void flush(byte check) throws IOException {
		file.getFD().sync();
	}

	final void close(byte check) throws IOException {
		if (file != null) {
			file.close();
			file = null;
		}
	}

	protected final void finalize() throws Throwable {
		if (file != null) {
			close((byte) 106);
		}
	}
}
