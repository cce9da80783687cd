/**
 * Called by GameStateUpdater with archive 32, the loading screen's, once it is in: reads the ids
 * of the fonts, each a group of one id in archives 13 (metrics), 32 and 8 (glyphs), by their group
 * names in archive 32, "small font", "plain font" and "bold font" (this project's choice; the
 * stand-in's data names them the same). TerrainRenderer2.getTextureIds hands them on to the font
 * loaders (ModelData3.setSharedState), ErrorReporter.loadArchives builds them, and the toolkit's
 * loading message is drawn in the plain one (LoadingFont).
 */
final class DefaultsInit {
	static final void init(byte check, GroupCache defaults) {
		PacketHandler.lastValue = defaults.getGroupId("small font", (byte) -108);
		ResourceKind.value = defaults.getGroupId("plain font", (byte) -108);
		Utf8Decoder.value = defaults.getGroupId("bold font", (byte) -108);
		LoadingFont.id = ResourceKind.value;
	}
}
