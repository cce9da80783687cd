/** Loc files (l) of the loaded regions, decrypted with RegionKeys.gridCache, null until fetched. */
final class LocationFiles {
	static byte[][] tileFlags;
}
