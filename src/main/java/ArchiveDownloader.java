/*
 * Copies a named file out of the archive folder held in libraryDir into a local file, and writes
 * it only when its bytes differ from what is already there. The file is then registered through
 * MenuWidget.cacheFile. ensureCached returns 100 when the name is already cached or the copy is
 * done, -1 when anything is missing or fails, and getFileId's result when hasFileNamed is false.
 * setConfig copies seven values into static fields of other classes.
 */
import java.io.File;

abstract class ArchiveDownloader extends PaletteHolder {

	static CacheFile loader;

	// The archive that holds the native libraries, and their folder in it, e.g. "linux/x86_64/".
	static GroupCache archive;

	static String libraryDir;

	static int setCount;

	static IntCache cache = new IntCache(49, -2);

	static int retries = 0;

	static int requestCount;

	static final void setConfig(int v1, byte v2, int v3, int v4, int v5,
			int v6, int v7) {
		NoiseGenerator.markCount = v4;
		if (v2 > -125)
			ArchiveDownloader.setConfig(93, (byte) -97, 124, 25, -103, 12, 3);
		RenderException.setting = v5;
		ArchiveDownloader.setCount++;
		ConfigState.value = v1;
		Tile.setting = v6;
		CubeMapTexture2.unbindCount = v7;
		SoundTables.spareCount = v3;
	}

	static final int ensureCached(String name, byte seed) {
		int flag = client.flowFlag;
		// Every call is counted, including the ones that return -1.
		ArchiveDownloader.requestCount++;
		if (!MipmapGenerator.textureTarget.enabled) return -1;
		// A name already in cacheTable needs no archive access.
		if (TerrainLighter.cacheTable.containsKey(name)) return 100;
		String fileName = BrowserLauncher2.toFileName(false, name);
		// Throws ArithmeticException when (-13 - seed) / 43 is zero, that is for seed from -55 to
		// 29; with 39 it gives -1 and passes.
		int i = 122 % ((-13 - seed) / 43);
		if (fileName == null) return -1;
		// The archive path is the folder followed by the file name, e.g. "linux/x86_64/" plus the
		// name.
		String path = (new StringBuffer(String.valueOf(ArchiveDownloader.libraryDir)))
				.append(fileName).toString();
		if (!ArchiveDownloader.archive.hasFile("", path, (byte) -120)) return -1;
		if (!ArchiveDownloader.archive.hasFileNamed(-76, path))
			return ArchiveDownloader.archive.getFileId(0, path);
		byte[] data = ArchiveDownloader.archive.getFile(path, "", -127);
		File file = Platform.getFile(-3, fileName);
		if (data != null && file != null) {
			boolean same = true;
			byte[] existing = ActorEntity.readFile((byte) 101, file);
			// An unreadable local file or one of another length is always rewritten.
			if (existing == null || existing.length != data.length) same = false;
			else {
				// with the flow flag set the file always counts as changed
				int index = 0;
				// The loop alternates between a bound check and one byte comparison. With flag 0
				// it stops at the first mismatch or after the last byte.
				boolean atCheck = flag == 0;
				for (;;) {
					if (atCheck) {
						if (index >= existing.length) {
							if (flag != 0) same = false;
							break;
						}
						atCheck = false;
					} else {
						if (~data[index] != ~existing[index]) {
							same = false;
							if (flag == 0) break;
						}
						index++;
						atCheck = true;
					}
				}
			}
			// A failed write returns -1, and the file is then not registered.
			try {
				if (!same) MipmapGenerator.textureTarget.writeFile(data,
						file, 8239);
			} catch (Throwable throwable) {
				return -1;
			}
			// Reached only when the bytes matched or the write succeeded.
			MenuWidget.cacheFile(name, 2, file);
			return 100;
		}
		return -1;
	}

	public static void clearCache(byte b) {
		ArchiveDownloader.cache = null;
		ArchiveDownloader.loader = null;
		if (b >= -67) ArchiveDownloader.ensureCached(null, (byte) 39);
	}

	abstract CubeTexture createLayer(int i);

}
