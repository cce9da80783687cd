// A server packet type of TextureLoader.getLookupTable whose opcode and size no code names.
final class CacheReference {
	static IntCache intCache;
	// The scene's reference data of the frame being drawn (SceneRenderer2.renderScene).
	static int[] sceneData;
}
