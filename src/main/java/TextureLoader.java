/**
 * Wraps one Texture2D built from raw bytes, and also holds static state: a ready flag, a 100-entry
 * boolean array, and a builder that gathers many classes' static IntCache references into one
 * array. The constructor passes the width, height and bytes to AlphaTextureBuilder.create, with
 * OpenGL's alpha format 6406 given as both format arguments. It then calls setWrap with both
 * booleans false.
 */
final class TextureLoader extends ClipShape {
	
	
	static boolean ready = false;
	/**
	 * getLookupTable(false) and clearStatics both set this to null, so it cannot be indexed after
	 * either runs.
	 */
	static boolean[] flags = new boolean[100];
	static int buildCount;
	
	/**
	 * Each call allocates a new array whose elements are read from the named static fields at that
	 * moment, so any field still null, or already nulled by a clear method, appears as a null
	 * entry; entries come back in the order listed.
	 */
	static final IntCache[] getLookupTable(boolean arg0) {
		if (!arg0)
			flags = null;
		buildCount++;
		return new IntCache[] { AngleTable.intCache, GlTexture.scratchBuffer, ActionEvent2.intCache, CacheEntry.intCache,
				TriangleRasterizer2.intCache, OverlayPanel.animationCache, ArchiveLoader.sharedCache,
				ResponseCodes.intCache, ByteBlock.buffer, EnvironmentMapEffect.lookupTable, SharedCaches.intCache,
				TerrainRenderer2.cachedVector, WidgetFactory.spriteTable, ObjectPool.intCache, ConfigStore.buffer,
				ArchiveSource.intCache, EntityDefinition.modelCache, Rasterizer.cache, CharTable.intCache,
				UiUtil.defaultStyle, GameViewport.tileCache, DebugFlags.intCache, CacheConstants.intCache,
				HslColor.sharedCache, ActorState.intCheckIntCache, FrameArchive.smallCache, RenderUtil.textureCache,
				TerrainShader.cache, Settings2.intCache, ComponentLayout.cursorCache, FrameConfig.intCache,
				WorldView.gridTable, GradientPalette.cache, Interpolator.intCache, SceneState2.cache,
				GameClock.intCache, CacheReference.intCache, SphereMapEffect.tableCache, ScreenNode.pixelBuffer,
				Stats.intCache, WidgetLoader.intCache, TerrainRenderer2.scratchBuffer, SceneRenderer.intCache,
				ConfigDecoder.defaults, CacheSlots.intCache, TileGrid3.lookupTable, ViewPort.intCache,
				FrameHolder.intCache, PathFlag.intCache, ArchiveDownloader.cache, PingWorker.cache,
				LandscapeGrid.stateTable, NativeMemory.bufferPool, CurveTable.intCache, client.intCache,
				Texture2D.lookupTable, DefinitionStore.intCache, TerrainRenderer.intCache, TextureBuffer.cache4,
				RenderContext3.intCache, TileCache.cache6, AnimationFrame.spriteCache, TerrainRenderer2.sharedBuffer,
				PoolKey.registry, RenderState.sceneCache, AppearanceSpec.sharedCache, ConfigRecord.lookup,
				GameClock.altIntCache, Npc.cache, ActionController.config, StreamBuffer2.tablePool,
				RenderContext3.altIntCache, LandscapeLoader.tileCache, SceneHelper.cache, RenderBatch.frameCache,
				Comparator.intCache, CameraYaw.intCache, DefinitionCache.slotTable, FrameArchive.largeCache,
				Canvas4.defaultCanvasOps2, SineTable.intCache, CharTable.altIntCache, CachePool.intCache,
				ModelLoader6.intCache, GlTexture2.pixelFormatTable, CacheDefaults.intCache, AlphaMaskBuilder.palette,
				ModelDecoder.buffer, CharTable.extraIntCache, TriangleRasterizer.buffer, ScrollWidget.spanCache,
				CacheStore.intCache, FrameRenderer.levelTable, ScrollBarWidget.sprites, TriangleRaster.sharedInstance,
				CubeMapTexture2.queue, client.altIntCache, CacheBank.intCache, CacheArchive.intCache,
				ObjectDefinition4.lookupCache, StreamSource.sceneCache, Counters2.intCache, BaseTerrain.intCache,
				CacheRegistry.intCache, CacheSlots.altIntCache, Canvas2.intCache, SoundSettings.lookup,
				Blender.intCache, RenderContext2.intCache, ObjectDefinition4.cacheB, TextureCache.bufferPool,
				ModelHeader.decoderTable, WorldView.menuTable, RangeTracker.slotCache, TileLoader.palette,
				CacheSet.intCache, RenderContext2.altIntCache };
	}
	Texture2D texture;
	
	/**
	 * ready is set only when arg0 is 33 or less, while flags is dropped on every call.
	 */
	public static void clearStatics(byte arg0) {
		if (arg0 <= 33)
			ready = true;
		flags = null;
	}
	
	/**
	 * The texture field is assigned only here within this class, right before its wrap mode is
	 * set.
	 */
	TextureLoader(RenderContext context, int width, int height, byte[] data) {
		texture = AlphaTextureBuilder.create(6406, width, false, 6406, height, context, -2709, data);
		texture.setWrap(-109, false, false);
	}
}
