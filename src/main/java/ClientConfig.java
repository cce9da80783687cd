/** A loc model as ObjectDefinition4.getWorldModel builds it: the renderer and its extra render node. */
final class ClientConfig {
	/** How many player slots MapSceneLoader.decodeTile queued in CacheEntry2.buffer for an update. */
	static int pendingCount;
	SceneRenderer renderer;
	/** Built only when asked for (flag 0x40000), otherwise null. */
	RenderNode node;

	// The client's option switches (ActionController, CameraScroller, the chat code), kept under
	// this name too.
	static ClientConfig current = new ClientConfig();
	boolean customCursors = true;
	boolean cameraLocked;
	boolean cameraFrozen;
}
