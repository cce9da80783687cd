/** A noise volume that TextureSetup builds: the light layers of TextureAtlas. */
final class LightNoise {
	static byte[] data;
}
