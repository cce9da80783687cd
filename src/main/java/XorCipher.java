final class XorCipher {

	/**
	 * Puts the command that the console's history index (TextureBuffer2.flag) picks into the input
	 * line: 1 is the newest command in the output, 0 an empty line.
	 */
	static final void loadHistory(int check) {
		PendingName.text = "";
		int seen = 0;
		for (int index = 0; index < ConsoleBuffer.sentinel && TextureBuffer2.flag > 0; index++) {
			String line = CacheEntry.lines[index];
			if (line != null && line.startsWith("--> ") && ++seen == TextureBuffer2.flag) {
				PendingName.text = line.substring(4);
				return;
			}
		}
	}

	// A byte of a cache response, unmasked with the connection's key.
	static final int apply(int value, int key) {
		return value ^ key;
	}

	static final int xor(int value, int key) {
		return value ^ key;
	}
}
