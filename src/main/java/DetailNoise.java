/** A noise volume that TextureSetup builds: the detail water layers of LandscapeLoader. */
final class DetailNoise {
	static byte[] data;
}
