/** A file of archive 7 that loading waits for after the config files, or -1. */
final class StartupState {
	static int pendingId = -1;
}
