final class MiscUtils {
	/** Writes chat text the way ChatText.encodedLength counts it: the string and its terminator. */
	static final void writeString(PacketBuffer stream, String text, boolean check) {
		stream.writeString(text, -128);
	}

	// Texture-stage tokens: the adding combine operation, and the source-alpha blend factor.
	static CharConverter buffer = new CharConverter();
	static CharConverter sourceFactor = new CharConverter();
}
