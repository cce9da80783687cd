import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.Test;

/** Cache containers: a kind byte, the stored length and, when packed, the unpacked size. */
public class ContainerTest {
	private static final byte[] TEXT = "a group of the cache, a group of the cache, a group".getBytes();

	private static byte[] container(int kind, byte[] stored, int size) {
		ByteBuffer out = ByteBuffer.allocate(9 + stored.length);
		out.put((byte) kind).putInt(stored.length);
		if (kind != 0) {
			out.putInt(size);
		}
		out.put(stored);
		return Arrays.copyOf(out.array(), out.position());
	}

	@Test
	public void rawGzipAndBzip2ContainersUnpack() throws IOException {
		assertArrayEquals(TEXT, SoundFilter.decode((byte) 39, container(0, TEXT, 0)));

		ByteArrayOutputStream gzip = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
			out.write(TEXT);
		}
		assertArrayEquals(TEXT, SoundFilter.decode((byte) 39, container(2, gzip.toByteArray(), TEXT.length)));

		ByteArrayOutputStream bzip2 = new ByteArrayOutputStream();
		try (BZip2CompressorOutputStream out = new BZip2CompressorOutputStream(bzip2, 1)) {
			out.write(TEXT);
		}
		// the cache stores bzip2 data without its "BZh1" header
		byte[] headless = Arrays.copyOfRange(bzip2.toByteArray(), 4, bzip2.size());
		assertArrayEquals(TEXT, SoundFilter.decode((byte) 39, container(1, headless, TEXT.length)));
	}

	@Test(expected = RuntimeException.class)
	public void aNegativeLengthIsRefused() {
		SoundFilter.decode((byte) 39, new byte[] {0, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe, 0, 0, 0, 0});
	}
}
