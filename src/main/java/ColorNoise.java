/** A noise volume that TextureSetup builds: the colour layers of TextureAtlas. */
final class ColorNoise {
	static byte[] data;
}
