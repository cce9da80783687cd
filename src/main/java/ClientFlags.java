/** Client memory mode. */
final class ClientFlags {
	/** Whether the client runs with little memory: less than 96 MB of heap (6144). */
	static boolean lowMemory = Platform.maxMemory < 96;
}
