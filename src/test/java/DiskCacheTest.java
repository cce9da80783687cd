import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Test;

/** The disk cache: groups in 520-byte sectors of one data file, found through an index file per archive. */
public class DiskCacheTest {
	private static byte[] bytes(int length, int seed) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (i * 31 + seed);
		}
		return data;
	}

	private static FileStore store(int archive) {
		return new FileStore(archive, ArchiveDownloader.loader, ArchiveFactory.indexFiles[archive], 16777215);
	}

	@Test
	public void groupsAreKeptAcrossSectorsAndReopening() throws IOException {
		File dir = Files.createTempDirectory("cache").toFile();
		ArchiveFactory.openFiles(dir);
		byte[] large = bytes(1300, 1);
		byte[] small = bytes(40, 2);
		store(2).write(true, large, large.length, 7);
		store(3).write(true, small, small.length, 7);
		assertArrayEquals(large, store(2).read((byte) 0, 7));
		assertArrayEquals(small, store(3).read((byte) 0, 7));
		assertNull(store(2).read((byte) 0, 8));

		byte[] shorter = bytes(600, 3);
		store(2).write(true, shorter, shorter.length, 7);
		assertArrayEquals(shorter, store(2).read((byte) 0, 7));

		ArchiveDownloader.loader.sync(0);
		ArchiveFactory.indexFiles[2].sync(0);
		ArchiveFactory.indexFiles[3].sync(0);
		ArchiveFactory.openFiles(dir);
		assertArrayEquals(shorter, store(2).read((byte) 0, 7));
		assertArrayEquals(small, store(3).read((byte) 0, 7));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aGroupAboveTheLimitIsRefused() throws IOException {
		ArchiveFactory.openFiles(Files.createTempDirectory("cache").toFile());
		new FileStore(2, ArchiveDownloader.loader, ArchiveFactory.indexFiles[2], 100).write(true, new byte[101], 101, 1);
	}
}
