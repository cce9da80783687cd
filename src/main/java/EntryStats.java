/** The friends' ranks, by friend index (DisplayNames.primary). */
final class EntryStats {
	static int[] values = new int[200];
}
