/**
 * Called by GameStateUpdater with archive 8 once every weighted archive is in: reads the ids of
 * the sprite groups that GlTexture2.countFlags waits for, SpriteLoader.loadSprites builds and the
 * menu (RenderPipeline.drawPanel) loads, each by its group name in archive 8 (this project's
 * choice; the stand-in's data names them the same). The chat icons' group is the one countFlags
 * waits for first (EnvironmentMapEffect.mode), as loadSprites builds it first. The fonts that
 * DefaultsInit.init found are from now on held ready for each toolkit (DataTables.modelIds, read
 * by VboBuffer.loadModelTable), their glyphs now in archive 8.
 */
final class CacheSetup {
	static final void prepare(boolean check, GroupCache sprites) {
		MarkerSprites.tagGroupId = EnvironmentMapEffect.mode = sprites.getGroupId("chat icons", (byte) -108);
		FlagSpriteIds.groupId = sprites.getGroupId("map flag", (byte) -108);
		MinimapDotIds.groupId = sprites.getGroupId("minimap dots", (byte) -108);
		CrossSpriteIds.groupId = sprites.getGroupId("click cross", (byte) -108);
		HitsplatIds.groupId = sprites.getGroupId("hitsplats", (byte) -108);
		HintIconIds.groupId = sprites.getGroupId("hint icons", (byte) -108);
		HeadIconIds.groupId = sprites.getGroupId("head icons", (byte) -108);
		ArmorIconIds.groupId = sprites.getGroupId("armor icons", (byte) -108);
		WeatherIconIds.groupId = sprites.getGroupId("weather icons", (byte) -108);
		MapTextureIds.groupId = sprites.getGroupId("map textures", (byte) -108);
		CombatIconIds.groupId = sprites.getGroupId("combat icons", (byte) -108);
		CardIconIds.groupId = sprites.getGroupId("card icons", (byte) -108);
		CompassIds.groupId = sprites.getGroupId("compass", (byte) -108);
		MenuArrowIds.groupId = sprites.getGroupId("menu arrow", (byte) -108);
		TerrainTextureIds.groupId = sprites.getGroupId("terrain textures", (byte) -108);
		SequenceCounter.sequence = sprites.getGroupId("loading sprites", (byte) -108);
		Canvas3.headerFillSpriteId = sprites.getGroupId("menu header", (byte) -108);
		IndexTracker.lastIndex = sprites.getGroupId("menu header cap", (byte) -108);
		ColorShader.footerSpriteId = sprites.getGroupId("menu footer", (byte) -108);
		SpriteIds.pixelCount = sprites.getGroupId("menu side", (byte) -108);
		CornerSpriteIds.cornerSpriteId = sprites.getGroupId("menu corner", (byte) -108);
		DataTables.modelIds = TerrainRenderer2.getTextureIds(1);
	}
}
