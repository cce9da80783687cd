/**
 * The player's variables as the definitions read them: a varp is FractalRenderer.palette[id], and
 * a varbit is the bit range of its varp that the varbit definition (ResourceCache4.sharedLoader)
 * names.
 */
final class VarState implements VarProvider {
	static VarState instance = new VarState();
	/** Varp ids changed since the last poll, in change order; changedFlags marks those listed. */
	private int[] changed = new int[32];
	private int changedCount;
	private int pollIndex;
	private boolean[] changedFlags;

	public int getVarp(int check, int id) {
		return FractalRenderer.palette[id];
	}

	public int getVarbit(int id, int check) {
		ConfigEntry varbit = ResourceCache4.sharedLoader.loadEntry(id, true);
		int low = varbit.type;
		int high = varbit.value;
		int mask = high - low == 31 ? -1 : (1 << high - low + 1) - 1;
		return FractalRenderer.palette[varbit.level] >> low & mask;
	}

	/** Sets varp id and queues it for poll. */
	final void writeSlot(int value, int id, int check) {
		FractalRenderer.palette[id] = value;
		markChanged(id);
	}

	/** Reads varbit id. */
	final int readSlot(int id, int check) {
		return getVarbit(id, check);
	}

	/** Writes value into the bits of its varp that varbit id names, and queues that varp. */
	final void writeSlotWithKey(int check, int id, int value) {
		ConfigEntry varbit = ResourceCache4.sharedLoader.loadEntry(id, true);
		int low = varbit.type;
		int high = varbit.value;
		int mask = high - low == 31 ? -1 : (1 << high - low + 1) - 1;
		int varp = varbit.level;
		FractalRenderer.palette[varp] = FractalRenderer.palette[varp] & ~(mask << low) | (value & mask) << low;
		markChanged(varp);
	}

	private final void markChanged(int varp) {
		if (changedFlags == null || changedFlags.length < FractalRenderer.palette.length) {
			changedFlags = new boolean[FractalRenderer.palette.length];
		}
		if (changedFlags[varp]) {
			return;
		}
		changedFlags[varp] = true;
		if (changedCount == changed.length) {
			int[] grown = new int[changedCount * 2];
			System.arraycopy(changed, 0, grown, 0, changedCount);
			changed = grown;
		}
		changed[changedCount++] = varp;
	}

	/**
	 * The next changed varp id, or -1 when all were handed out (the list is then cleared). first
	 * starts a new pass over the list.
	 */
	final int poll(boolean unused, boolean first) {
		if (first) {
			pollIndex = 0;
		}
		if (pollIndex < changedCount) {
			int varp = changed[pollIndex++];
			changedFlags[varp] = false;
			return varp;
		}
		changedCount = 0;
		pollIndex = 0;
		return -1;
	}
}
