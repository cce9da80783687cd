/** Hands a noise volume (TextureSetup) to a 3D texture. */
final class NoiseUtil {
	// The layers already lie one after another as a 3D texture reads them, so this is a copy that
	// the texture may keep.
	static final byte[] expand(boolean check, byte[] data, boolean flag) {
		byte[] copy = new byte[data.length];
		ArrayUtil.copy(data, 0, copy, 0, data.length);
		return copy;
	}
}
