/** Underwater terrain files (um) of the loaded regions, null until fetched. */
final class UnderwaterFiles {
	static byte[][] terrainData;
}
