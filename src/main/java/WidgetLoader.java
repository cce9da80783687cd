// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class WidgetLoader {
	static IntCache intCache;
	// Per rotation, the z step of a diagonal wall decoration; PlaneUtil.diagonalX is the x step.
	static final int[] diagonalZ = {-1, -1, 1, 1};
}
