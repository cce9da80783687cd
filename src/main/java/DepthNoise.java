/** A noise volume that TextureSetup builds: the depth layers of TextureAtlas. */
final class DepthNoise {
	static byte[] data;
}
