/**
 * An inventory (DefinitionStore.lookup): the item id in each slot, -1 when empty, and the count in
 * each slot. Its statics hold the frame's first script event queue.
 */
final class FrameSet2 extends CacheNode2 {
	/** How many key packets the game tick has sent. */
	static int keyPacketCount;
	/** Last tile column of the scene (SceneBase.initScene). */
	static int lastTileX;
	/** The third server environment, after CubeMapTexture2.liveState and GlTexture.resourceTag. */
	static LiveState fallbackState = new LiveState("WIP", 2);
	int[] frameIds = {-1};
	int[] values = {0};
	/** The first of the three script event queues that the frame runs (GlVertexBuffer). */
	static ActorUpdater widgetEvents = new ActorUpdater();
}
