/**
 * The console's output: CacheEntry.lines holds the lines, newest first, and ConsoleBuffer.sentinel
 * how many of them are in use.
 */
final class ChatLog {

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
}
