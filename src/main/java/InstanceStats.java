/** The menu's header and body colour (RenderPipeline.drawPanel); no file sets it, so it keeps a plain dark brown. */
final class InstanceStats {
	static int instanceCount = 0x5d5447;
}
