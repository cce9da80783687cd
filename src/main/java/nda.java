// Counters that SpriteTile.resetWorldState sets to 0, and the world list's status block that
// SpriteTile.decodeSettings reads after the definitions.
final class nda {
	static int D;
	static int J;
	static int F;
	static int C;
	static int I;

	/**
	 * The status block: to the end of the stream, a world's slot (relative to er.n, as in the
	 * definitions) and its population. Slots the definitions left empty are skipped.
	 */
	static final void a(ByteStream in, int check) {
		while (in.position < in.data.length) {
			int slot = in.k(check);
			int population = in.k(check);
			if (slot < WorldList.worlds.length && WorldList.worlds[slot] != null) {
				WorldList.worlds[slot].population = population;
			}
		}
	}
}
