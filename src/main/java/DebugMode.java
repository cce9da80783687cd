/** Debug mode: chat goes out even in client mode 0. */
final class DebugMode {
	static boolean enabled;
}
