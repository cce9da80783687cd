/** One of the build types that TickQueue.getDefaultLayers lists. */
final class HudResources {
	static ResourceFile baseFile = new ResourceFile("LIVE", 0);
}
