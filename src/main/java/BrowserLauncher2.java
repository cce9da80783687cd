/**
 * A GL ARB program that NodeCache.createArbProgram loaded (its target and id); also names the
 * native library files that ArchiveDownloader fetches for this platform.
 */
final class BrowserLauncher2 {
	RenderContext context;
	int target;
	int id;

	BrowserLauncher2(RenderContext context, int target, int id) {
		this.context = context;
		this.target = target;
		this.id = id;
	}

	/** The file name of native library name on this system, null on a system without one. */
	static final String toFileName(boolean check, String name) {
		if(Platform.osName.startsWith("win")) {
			return name + ".dll";
		} else if(Platform.osName.startsWith("linux")) {
			return "lib" + name + ".so";
		} else if(Platform.osName.startsWith("mac")) {
			return "lib" + name + ".dylib";
		}
		return null;
	}
}
