final class MiscUtils {
	// Texture-stage tokens: the adding combine operation, and the source-alpha blend factor.
	static CharConverter buffer = new CharConverter();
	static CharConverter sourceFactor = new CharConverter();
}
