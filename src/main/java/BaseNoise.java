/** A noise volume that TextureSetup builds: the base water layers of LandscapeLoader. */
final class BaseNoise {
	static byte[] data;
}
