/**
 * Scene drawing holders: the pick tables (MatchTable) of the entities drawn this frame, the
 * visible tile indices of the ground pass, the projection centre x of the scene and the animated texture
 * cache that actor models use.
 */
final class CodecWrapper {
	static NodeList2 pending = new NodeList2();
	static int[] tileIndexBuffer = new int[0];
	static int viewportX;
	static FileCache2 textureCache;
	// A noise volume (PixelBuffer3) kept as DataWrapper.wrap keeps a cache file (ActorEntity.loadSpriteCaches).
	static Object primaryTexture;
}
