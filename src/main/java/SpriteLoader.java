/**
 * Builds sprites from cache groups and wraps raw pixels into textures. loadSprites walks a fixed
 * series of groups and turns every frame of each into a canvas sprite, stored in a static array
 * held by another class, so the canvas and group cache it is given must be ready.
 * resetSpriteFrames blanks a frame set fetched from the definition store. The two constructors
 * build an indexed or an RGB texture from pixel data and pass false for both of its wrap flags.
 */
final class SpriteLoader extends ClipShape {
	
	TextureObject	sprite;
	
	static int	loadCount;
	
	static int initCount;
	/** The cache download connection (js5). */
	static ServerConnection currentSprite;
	
	/**
	 * This is cleared by clearFont, and by loadSprites when b is not 81.
	 */
	static ErrorToken	fontCache	= new ErrorToken("", 14);

	static final void loadSprites(Canvas3 canvas, GroupCache groups, byte b) {
		int flag = client.controlFlag;
		loadCount++;
		// with the control flag set, each loop stores its first element before checking the bound
		IndexedSprite sprites[] = IndexedSprite.loadFramesFromGroup(groups, MarkerSprites.tagGroupId, 0);
		GlyphSet.current = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			GlyphSet.current[i] = canvas.createSprite(sprites[i], true);
		sprites = IndexedSprite.loadFramesFromGroup(groups, FlagSpriteIds.groupId, 0);
		FlagSprites.sprites = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			FlagSprites.sprites[i] = canvas.createSprite(sprites[i], true);
		sprites = IndexedSprite.loadFramesFromGroup(groups, MinimapDotIds.groupId, 0);
		MinimapSprites.dots = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			MinimapSprites.dots[i] = canvas.createSprite(sprites[i], true);
		sprites = IndexedSprite.loadFramesFromGroup(groups, CrossSpriteIds.groupId, 0);
		NullOutputStream.cacheArray = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			NullOutputStream.cacheArray[i] = canvas.createSprite(sprites[i], true);
		sprites = IndexedSprite.loadFramesFromGroup(groups, HitsplatIds.groupId, 0);
		HitsplatSprites.sprites = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			HitsplatSprites.sprites[i] = canvas.createSprite(sprites[i], true);
		sprites = IndexedSprite.loadFramesFromGroup(groups, HintIconIds.groupId, 0);
		HintArrowDrawer.sprites = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			HintArrowDrawer.sprites[i] = canvas.createSprite(sprites[i], true);
		sprites = IndexedSprite.loadFramesFromGroup(groups, HeadIconIds.groupId, 0);
		HeadIcons.sprites = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			HeadIcons.sprites[i] = canvas.createSprite(sprites[i], true);
		sprites = IndexedSprite.loadFramesFromGroup(groups, ArmorIconIds.groupId, 0);
		ArmorIcons.sprites = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			ArmorIcons.sprites[i] = canvas.createSprite(sprites[i], true);
		sprites = IndexedSprite.loadFramesFromGroup(groups, WeatherIconIds.groupId, 0);
		WeatherIcons.sprites = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			WeatherIcons.sprites[i] = canvas.createSprite(sprites[i], true);
		sprites = IndexedSprite.loadFramesFromGroup(groups, MapTextureIds.groupId, 0);
		GroundItem.mapTextures = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			GroundItem.mapTextures[i] = canvas.createSprite(sprites[i], true);
		sprites = IndexedSprite.loadFramesFromGroup(groups, CombatIconIds.groupId, 0);
		CombatIcons.sprites = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			CombatIcons.sprites[i] = canvas.createSprite(sprites[i], true);
		sprites = IndexedSprite.loadFramesFromGroup(groups, CardIconIds.groupId, 0);
		CardIcons.sprites = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			CardIcons.sprites[i] = canvas.createSprite(sprites[i], true);
		// These two take only frame 0 of their group and keep a single sprite instead of an array.
		SplatSprite.sprite = canvas.createSprite(IndexedSprite.loadFrameFromGroup(groups, CompassIds.groupId, 0), true);
		MenuIcons.arrow = canvas.createSprite(IndexedSprite.loadFrameFromGroup(groups, MenuArrowIds.groupId, 0), true);
		sprites = IndexedSprite.loadFramesFromGroup(groups, TerrainTextureIds.groupId, 0);
		// This clear sits between fetching and converting the last group; it does not stop that
		// group from loading.
		if (b != 81)
			fontCache = null;
		TerrainTextures.sprites = new ColorTexture[sprites.length];
		for (int i = 0; (flag != 0 && i == 0) || i < sprites.length; i++)
			TerrainTextures.sprites[i] = canvas.createSprite(sprites[i], true);
	}

	static final void resetSpriteFrames(int archiveId, boolean forced, byte b) {
		int flag = client.controlFlag;
		initCount++;
		FrameSet2 frameSet = DefinitionStore.lookup(archiveId, forced, 27628);
		int unusedValue = 120 / ((b - -47) / 37);
		// A null lookup leaves nothing to reset.
		if (frameSet == null)
			return;
		// Each slot gets id -1 and value 0, so values must be at least as long as frameIds.
		for (int i = 0; (flag != 0 && i == 0) || i < frameSet.frameIds.length; i++) {
			frameSet.frameIds[i] = -1;
			frameSet.values[i] = 0;
		}
	}

	public static void clearFont(int b) {
		// Whatever b is, fontCache ends up null.
		if (b != 8716)
			fontCache = null;
		fontCache = null;
	}

	SpriteLoader(RenderContext2 context, int width, int height, byte pixels[]) {
		// Byte pixels go through the indexed path using the scene graph's sprite format, with
		// width and height passed in a different argument order than the RGB constructor uses.
		sprite = context.createIndexedSprite((byte) 55, width, pixels, height, false, SceneGraph.spriteFormat);
		sprite.setWrap(false, (byte) -68, false);
	}

	SpriteLoader(RenderContext2 context, int width, int height, int pixels[]) {
		// Int pixels become an RGB sprite, and both constructors then call setWrap with both flags
		// false.
		sprite = context.createRgbSprite(width, height, false, pixels, false);
		sprite.setWrap(false, (byte) -68, false);		
	}
}
