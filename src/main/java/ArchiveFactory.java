import java.io.File;
import java.io.IOException;

/**
 * Makes the archive (GroupCache) of one js5 index: its store in the disk cache, its loader from
 * the master index (SocketConnector.cache) and the cache over it. The disk cache is one data
 * file (ArchiveDownloader.loader) with an index file per archive and one for the reference
 * tables (archive 255).
 */
final class ArchiveFactory {
	static CacheFile[] indexFiles = new CacheFile[37];
	static CacheFile masterIndexFile;

	/** Opens (or creates) the disk cache files in dir. */
	static final void openFiles(File dir) throws IOException {
		dir.mkdirs();
		ArchiveDownloader.loader = new CacheFile(new FileHandle(new File(dir, "main_file_cache.dat2"), "rw", 1048576000L), 5200, 0);
		for (int i = 0; i < indexFiles.length; i++)
			indexFiles[i] = new CacheFile(new FileHandle(new File(dir, "main_file_cache.idx" + i), "rw", 1048576L), 6000, 0);
		masterIndexFile = new CacheFile(new FileHandle(new File(dir, "main_file_cache.idx255"), "rw", 1048576L), 6000, 0);
	}

	/**
	 * Without open cache files the archive is fetched from the server alone. The second flag is
	 * passed by every caller but has no use here.
	 */
	static final GroupCache loadFile(int archiveId, int check, boolean discardUnpacked, boolean unused, int discardMode) {
		FileStore dataStore = null;
		FileStore indexStore = null;
		if (ArchiveDownloader.loader != null) {
			if (indexFiles[archiveId] != null)
				dataStore = new FileStore(archiveId, ArchiveDownloader.loader, indexFiles[archiveId], 16777215);
			if (masterIndexFile != null)
				indexStore = new FileStore(255, ArchiveDownloader.loader, masterIndexFile, 16777215);
		}
		ArchiveStatus.entries[archiveId] = SocketConnector.cache.getModel(indexStore, dataStore, archiveId, 0);
		return new GroupCache(ArchiveStatus.entries[archiveId], discardUnpacked, discardMode);
	}
}
