/** Per player slot, a counter that the player list decode clears for every slot. */
final class PathCounters {
	static int[] values = new int[2048];
}
