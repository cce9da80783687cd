/**
 * One drawing context of the pure-Java toolkit (SoftwareRenderer2.sprites): the toolkit finds
 * the context of the calling thread by its owner (submitTask).
 */
abstract class AppletHost {
	static int counter;
	// The shared cache that SizedHolder.releaseHandle resets under its lock; no file of the first
	// commit fills it.
	static LruCache instance = new LruCache(64);
	SoftwareRenderer2 renderer;
	Runnable owner;
	// The matrix that getCurrentCamera hands to the thread drawing on this context.
	TileSettings camera = new TileSettings();
	// The bound pass's viewport, as the models drawn on this context test against it: the
	// largest x that needs no clipping and the screen position of the view centre.
	int maxX;
	int originX;
	int originY;
	// Scratch models that the models drawn on this context build into.
	Model4 sharedModel;
	Model4 shadowModel;
	Model4 linkedModel;
	Model4 mergeModel;
	Model4 copyModel;
	Model4 lastModel;
	Model4 tempModel;
	Model4 animModel;
	Model4 litModel;
	Model4 boundsModel;

	// Scratch arrays of the models drawn on this context: per vertex, per face, per particle
	// sprite, the eight corners of a bounding box and the corners of a face cut at the near plane.
	int[] vertexWorldY = new int[Model4.vertexLimit];
	int[] viewX = new int[Model4.vertexLimit];
	int[] viewY = new int[Model4.vertexLimit];
	int[] viewZ = new int[Model4.vertexLimit];
	int[] screenXCache = new int[Model4.vertexLimit];
	int[] screenYCache = new int[Model4.vertexLimit];
	int[] screenDepth = new int[Model4.vertexLimit];
	int[] vertexStamp = new int[Model4.vertexLimit];
	int[] edgeStamp = new int[Model4.vertexLimit];
	boolean[] clipFlags = new boolean[Model4.faceLimit];
	boolean[] faceVisible = new boolean[Model4.faceLimit];
	int[] faceSpriteIndex = new int[Model4.faceLimit];
	int[] spriteScreenX = new int[Model4.faceLimit];
	int[] spriteScreenY = new int[Model4.faceLimit];
	int[] spriteDepth = new int[Model4.faceLimit];
	ZoomLevels[] sprites = new ZoomLevels[Model4.faceLimit];
	int[] cornerX = new int[8];
	int[] cornerY = new int[8];
	int[] cornerZ = new int[8];
	int[] faceMaterial = new int[10];
	int[] vertexLight = new int[10];
	int[] cornerScratch = new int[10];
	int[] faceOrder = new int[10];

	AppletHost(SoftwareRenderer2 renderer) {
		this.renderer = renderer;
		// -1: no face has a textured appearance until a model's drawFaces lists its own
		// (SoftwareRasterizer.rasterTriangle), and each such draw puts its entries back to -1.
		java.util.Arrays.fill(this.faceSpriteIndex, -1);
	}

	// Binds the context to a thread, or frees it with null.
	final void setOwner(Runnable owner, boolean guard) {
		this.owner = owner;
	}

	// Rebuilds the per-context buffers after the toolkit's surface changed size.
	abstract void resetStream(int guard);
}
