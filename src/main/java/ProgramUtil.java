final class ProgramUtil {
	// The interface group shown at the root, -1 for none (WaterProgram.reloadPrograms).
	static int activeGroupId = -1;

	// An ARB program of the given target from its source text from offset on; null when the
	// source is missing or does not load.
	static final BrowserLauncher2 loadProgram(RenderContext context, byte[] source, int offset, int target) {
		if (source == null)
			return null;
		char[] text = new char[source.length - offset];
		for (int i = 0; i < text.length; i++)
			text[i] = (char) (source[offset + i] & 0xff);
		return NodeCache.createArbProgram(target, new String(text), context, false);
	}
}
