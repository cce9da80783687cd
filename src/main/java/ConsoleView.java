/** The first output line the console shows above its input line; 0 shows the newest. */
final class ConsoleView {
	static int scrollOffset;
}
