/** One of the build types that TickQueue.getDefaultLayers lists. */
final class GuiResources {
	static ResourceFile frameFile = new ResourceFile("WTWIP", 3);
}
