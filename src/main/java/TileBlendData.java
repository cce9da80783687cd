/** Texture of the overlay blended into each of the 13 tile shape points (see LandscapeGrid). */
final class TileBlendData {
	static int[] neighbourTexture = new int[13];
}
