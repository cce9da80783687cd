/**
 * Texture operation 12 (TypeFactory.createType). The client's code says nothing more of what it
 * reads or draws: no file reads a setting or instance field of it, and its name says nothing of
 * it; so it keeps BaseTerrain's plain behaviour: it reads no settings and gives black. No job runs
 * it: the stand-in serves no texture (archives 9 and 26 hold nothing), so no program is read.
 */
final class Counters2 extends BaseTerrain {
	/** How many walks ImageDecoder.writeOutput sent from a click on the scene (flag 0). */
	static int messageCount;

	/**
	 * How many slots of the inventory, from slot start on, hold item id (3331, 3332); Input2.count
	 * sums their counts instead.
	 */
	static final int compute(int start, boolean check, int inventory, int id, boolean alternate) {
		FrameSet2 items = DefinitionStore.lookup(inventory, alternate, 27628);
		if (items == null) {
			return 0;
		}
		int total = 0;
		for (int slot = start; slot < items.frameIds.length; slot++) {
			if (items.frameIds[slot] == id) {
				total++;
			}
		}
		return total;
	}

	Counters2() {
		super(0, true);
	}
}
