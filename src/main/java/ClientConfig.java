/** A loc model as ObjectDefinition4.getWorldModel builds it: the renderer and its extra render node. */
final class ClientConfig {
	SceneRenderer renderer;
	/** Built only when asked for (flag 0x40000), otherwise null. */
	RenderNode node;
}
