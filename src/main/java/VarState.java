/**
 * The player's variables as the definitions read them: a varp is FractalRenderer.palette[id], and
 * a varbit is the bit range of its varp that the varbit definition (ResourceCache4.sharedLoader)
 * names.
 */
final class VarState implements VarProvider {
	static VarState instance = new VarState();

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
}
