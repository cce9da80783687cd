/** The share of the Java heap limit in use, as a percentage. */
final class MemoryMonitor {
	static final int usagePercent(int check) {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		return (int) (used * 100L / runtime.maxMemory());
	}
}
