import java.io.File;

/** Loads the native libraries that ArchiveDownloader.ensureCached has written to disk. */
final class NativeHolder {
	static NativeHolder loader = new NativeHolder();

	final void initMisc(int check) {
		load("jagmisc");
	}

	final void initJaclib(byte check) {
		load("jaclib");
	}

	private static void load(String name) {
		File file = (File) TerrainLighter.cacheTable.get(name);
		if (file != null) {
			System.load(file.getAbsolutePath());
		}
	}
}
