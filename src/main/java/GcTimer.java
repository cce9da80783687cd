/** Time of the last garbage collection the loading sequence asked for. */
final class GcTimer {
	static long lastCollect;
}
