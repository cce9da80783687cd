/** How many lines of the console's output (CacheEntry.lines) are in use. */
final class ConsoleBuffer {
	static int sentinel;
}
