/** Four-int keys of the loc files of the loaded regions. */
final class RegionKeys {
	static int[][] gridCache;
}
