/**
 * The client's local error log.
 */
final class FrameConfig {
	static final void logError(int check, String text) {
		System.out.println("Error: " + text);
	}
}
