import java.io.ByteArrayInputStream;
import java.io.IOException;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * Unpacks the bzip2 data of a cache container (kind 1), which is stored without the "BZh1"
 * stream header.
 */
final class Decompressor {
	static final int decompress(byte[] out, int size, byte[] in, int length, int offset) {
		byte[] stream = new byte[length + 4];
		stream[0] = 'B';
		stream[1] = 'Z';
		stream[2] = 'h';
		stream[3] = '1';
		System.arraycopy(in, offset, stream, 4, length);
		try (BZip2CompressorInputStream bzip2 = new BZip2CompressorInputStream(new ByteArrayInputStream(stream))) {
			int done = 0;
			while (done < size) {
				int read = bzip2.read(out, done, size - done);
				if (read < 0)
					break;
				done += read;
			}
			return done;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
