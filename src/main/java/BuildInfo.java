/** The client build. */
final class BuildInfo {
	/** The client build. */
	static int version = 1;

	/** The build as scripts show it (3344), with the shell's major.minor version when full. */
	static final String describe(boolean full) {
		if (!full) {
			return String.valueOf(version);
		}
		return version + " (" + GameShell.majorVersion + "." + GameShell.minorVersion + ")";
	}
}
