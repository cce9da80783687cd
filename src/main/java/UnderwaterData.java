/** Underwater loc files (ul) of the loaded regions, null until fetched. */
final class UnderwaterData {
	static byte[][] tableBanks;
}
