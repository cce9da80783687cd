/**
 * Statics: the scratch vector that Canvas4.R rotates an effector's direction into
 * (ComponentLayout), and a server packet type of TextureLoader.getLookupTable whose opcode and
 * size no code names.
 */
final class ViewPort {
	static int[] coords = new int[3];
	static IntCache intCache;
}
