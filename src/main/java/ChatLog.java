/**
 * The console: CacheEntry.lines holds its output lines, newest first, and ConsoleBuffer.sentinel
 * how many of them are in use; BufferState.loaded is set while it is open (SoundState.initClipboard
 * opens it).
 */
final class ChatLog {
	/**
	 * The key that opens and closes the console. No file gives one: the back quote, which the
	 * console never types into its line (InputController.handleTextInput), is this project's choice.
	 */
	static final char KEY = '`';

	static final void add(String line, int check) {
		String[] lines = CacheEntry.lines;
		for (int index = lines.length - 1; index > 0; index--) {
			lines[index] = lines[index - 1];
		}
		lines[0] = line;
		if (ConsoleBuffer.sentinel < lines.length) {
			ConsoleBuffer.sentinel++;
		}
	}

	/**
	 * Each tick, once the fonts are loaded: the console key among the frame's key presses opens the
	 * console or closes it. While it is open, and in the tick of the key, the console takes the
	 * frame's key presses, so the game gets none of them.
	 */
	static final void update() {
		boolean toggle = false;
		for (int index = 0; index < ViewCell.eventCount; index++) {
			if (SpriteCache.objectPool[index].getKeyChar(17220) == KEY) {
				toggle = true;
			}
		}
		if (toggle) {
			if (BufferState.loaded) {
				BufferState.loaded = false;
			} else {
				SoundState.initClipboard((byte) -117);
			}
		}
		if (toggle || BufferState.loaded) {
			InputController.handleTextInput(352805641);
		}
	}
}
