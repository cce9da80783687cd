/** Group ids of the underwater loc files (ul) of the loaded regions, -1 for none. */
final class LocationFileIds {
	static int[] buffer;
}
