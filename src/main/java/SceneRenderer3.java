/**
 * Draws one frame of the 3D scene into a viewport rectangle, or leaves it opaque black when no
 * level is loaded or the position in MipmapGenerator.lastTexture (colorValue, frameIndex) lies
 * outside the loaded area. Otherwise it updates widgets and the side panel and places the camera
 * according to FrameTransform.iterationCount. It then adds per-axis shake to five static camera
 * values, clamps the position, hands camera and projection to the active renderer and draws
 * through SceneRenderer2. Overlays follow when SphereMapEffect.pendingState is 10. The camera
 * statics are saved before shaking and restored after drawing, so shake never accumulates across
 * frames.
 */
final class SceneRenderer3 {

	static ObjectDefinition activeScene = null;
	/**
	 * Counts renderScene calls, including those that stop at the black fill.
	 */
	static int frameCount = 0;
	static int drawCount = 0;

	/**
	 * Takes the viewport as x, y, width and height, though drawPanel's shared state replaces all
	 * four below; keepState true skips ViewState.update.
	 */
	static final void renderScene(int viewportX, int viewportY, int viewportHeight, int viewportWidth, boolean keepState, byte j) {
		frameCount++;
		if (ValueResolver.levelData == null) {
			// -16777216 is 0xFF000000, opaque black in ARGB.
			LocationSpawn.activeRenderer.fillRect(viewportWidth, viewportHeight, viewportX, viewportY, -16777216, 29);
			return;
		}
		// fineX must lie in [0, 512 * MapSize.areaWidth) and fineZ in [0, 512 *
		// SpriteData.areaLength). For example, areaWidth 104 allows fineX from 0 to 53247.
		if (MipmapGenerator.lastTexture.colorValue < 0
			|| (512 * MapSize.areaWidth) <= MipmapGenerator.lastTexture.colorValue
			|| MipmapGenerator.lastTexture.frameIndex < 0
			|| (MipmapGenerator.lastTexture.frameIndex >= SpriteData.areaLength * 512)) {
			LocationSpawn.activeRenderer.fillRect(viewportWidth, viewportHeight, viewportX, viewportY, -16777216, 101);
			return;
		}
		int divisor = (j + 61) / 44;
		j = (byte) (-55 % (divisor));
		// Advances once per frame that passes the checks; it becomes the shade mode below when the
		// preference value is 2.
		SmoothFilter.mode++;
		// Java keeps only the low five bits of a shift count, so both shifts are by 9 and turn
		// fine coordinates (512 per tile) offset by getSize * 256 into tiles. When both match
		// NodeCache.noIndex and AlphaMaskBuilder.timeout, the pair is set to -1 and resetAndNotify
		// runs, so it fires once per match.
		if (MipmapGenerator.lastTexture != null
			&& (MipmapGenerator.lastTexture.colorValue - -256 - (MipmapGenerator.lastTexture.getSize(-25747) * 256))
				>> -916460919 == NodeCache.noIndex
			&& (MipmapGenerator.lastTexture.frameIndex - (MipmapGenerator.lastTexture.getSize(-25747) * 256 - 256))
				>> 128336425 == AlphaMaskBuilder.timeout) {
			NodeCache.noIndex = -1;
			AlphaMaskBuilder.timeout = -1;
			ViewportBase.resetAndNotify(30787);
		}
		BaseState.prepareScene((byte) 96);
		if (!keepState)
			ViewState.update(-126);
		MouseHandler.processWidgetQueue(30540);
		AssetCache.drawPanel(true, viewportY, viewportWidth, viewportHeight, (byte) -112, viewportX);
		// the panel may have moved or resized the scene area
		viewportY = IdleState.idleTicks;
		viewportX = PageState.pageCount;
		viewportWidth = SortState.sortKey;
		viewportHeight = InitFlags.initFlag;
		// Mode 1 follows lastTexture: zoom is held at least zoomFloor >> 8, and at least
		// shakeAmplitude[4] + 128 while axis 4 shakes. Height is the terrain there minus 200 and
		// distance ((zoom >> 3) * 3 + 600) << 2; zoom 512 gives (64 * 3 + 600) * 4 = 3168.
		if (FrameTransform.iterationCount == 1) {
			int cameraZoom = (int) (SpriteDefinition.scale);
			if (cameraZoom < InputState.zoomFloor >> -859546712)
				cameraZoom = InputState.zoomFloor >> 2117645544;
			if (Npc.flags[4] && cameraZoom < TerrainCamera.shakeAmplitude[4] + 128)
				cameraZoom = TerrainCamera.shakeAmplitude[4] + 128;
			// Angles run 0 to 16383, so & 16383 wraps the sum, e.g. 16000 + 1000 gives 617.
			int pitch = (StatTracker.sharedFlag + (int) RenderCacheEntry.fade & 16383);
			ClientStub.setMapFromSubWindow(viewportX, ComponentFactory.cameraX, TerrainCamera.getHeight(MipmapGenerator.lastTexture.colorValue, -1, ConfigEntry.createCount, MipmapGenerator.lastTexture.frameIndex) - 200, (cameraZoom >> -2032606013) * 3 + 600 << 1638737410,
					WidgetUtil.cameraY, (byte) -6, pitch, cameraZoom);
		} else if (FrameTransform.iterationCount == 4 || FrameTransform.iterationCount == 5) {
			// Mode 4 always repositions the camera; mode 5 first applies interpolation and
			// repositions only when client.controlFlag is nonzero, sampling height at
			// DefinitionCache.flagIndex and CameraTarget.targetZ.
			boolean moveCamera = FrameTransform.iterationCount == 4 || client.controlFlag != 0;
			if (FrameTransform.iterationCount == 5)
				ModelData2.applyInterpolation(viewportX, false);
			if (moveCamera) {
				int cameraZoom = (int) (SpriteDefinition.scale);
				if (InputState.zoomFloor >> 1296739560 > cameraZoom)
					cameraZoom = InputState.zoomFloor >> 1065568360;
				if (Npc.flags[4] && cameraZoom < TerrainCamera.shakeAmplitude[4] + 128)
					cameraZoom = TerrainCamera.shakeAmplitude[4] + 128;
				int pitch = (int) RenderCacheEntry.fade & 16383;
				ClientStub.setMapFromSubWindow(viewportX, ComponentFactory.cameraX, (TerrainCamera.getHeight(DefinitionCache.flagIndex, -1, ConfigEntry.createCount, CameraTarget.targetZ) - 200), (cameraZoom >> 59477091) * 3 + 600 << 365029858, WidgetUtil.cameraY, (byte) -6, pitch, cameraZoom);
			}
		}
		// Saved so the shake offsets added below are undone after drawing.
		int cameraX = ModelHeader.loadCount;
		int cameraZ = AppearanceSpec.counterO;
		int cameraY = TileRenderer2.resetValue;
		int cameraPitch = NullInputStream.mode;
		int cameraYaw = CameraYaw.value;
		for (int axis = 0; axis < 5; axis++) {
			if (Npc.flags[axis]) {
				// The random term spans [-r, r + 1) for r = randomRange[axis], the sine term
				// swings by up to shakeAmplitude[axis], and the sum is truncated toward zero; with
				// r = 2 and zero amplitude the result is a whole number from -2 to 2.
				int offset = (int) ((Math.random() * (2 * CameraShake.randomRange[axis] - -1)) + (-CameraShake.randomRange[axis]) + (Math
						.sin(((TerrainShader2.bufferArray[axis]) / 100.0) * (AsyncOutputBuffer.pool[axis])) * TerrainCamera.shakeAmplitude[axis]));
				// Position axes 0 to 2 are scaled by 4, each shift count reducing to 2.
				if (axis == 0)
					ModelHeader.loadCount += offset << -940982366;
				if (axis == 1)
					AppearanceSpec.counterO += offset << 595212802;
				if (axis == 2)
					TileRenderer2.resetValue += offset << -1290103806;
				// Yaw wraps into 0..16383, e.g. 16380 + 10 becomes 6.
				if (axis == 3)
					CameraYaw.value = CameraYaw.value - -offset & 16383;
				// Pitch is clamped to 1024..3072; after raising it to 1024 the loop may skip the
				// upper check, which cannot apply then.
				if (axis == 4) {
					NullInputStream.mode += offset;
					if (NullInputStream.mode < 1024) {
						NullInputStream.mode = 1024;
						if (client.controlFlag == 0)
							continue;
					}
					if (NullInputStream.mode > 3072)
						NullInputStream.mode = 3072;
				}
			}
		}
		// The shifts reduce to 9, clamping one axis to [0, width * 512 - 1] and the other to [0,
		// sceneLength * 512 - 1]; width 104 allows up to 53247. AppearanceSpec.counterO is not
		// clamped.
		if (ModelHeader.loadCount < 0)
			ModelHeader.loadCount = 0;
		if (ModelHeader.loadCount > -1 + (MapSize.width << -311299223))
			ModelHeader.loadCount = (MapSize.width << 1643619177) - 1;
		if (TileRenderer2.resetValue < 0)
			TileRenderer2.resetValue = 0;
		if (TileRenderer2.resetValue > (ObjectDefinition2.sceneLength << -1510597847) - 1)
			TileRenderer2.resetValue = (ObjectDefinition2.sceneLength << 2122976233) - 1;
		FileCache.moveTowardTarget(3);
		Interpolator.step((byte) 79);
		LocationSpawn.activeRenderer.setClip(viewportY, viewportWidth, viewportY + viewportHeight, viewportWidth + viewportX);
		LocationSpawn.activeRenderer.beginFrame();
		// Used as the background fill both with and without WidgetUtil.config.
		int viewportDepth = SceneBackground.color;
		if (WidgetUtil.config != null) {
			// Zoom is passed as ZoomLevel.level << 3.
			WidgetUtil.config.render(viewportDepth, viewportHeight, viewportY, LocationSpawn.activeRenderer, viewportX, 0, CameraYaw.value, ZoomLevel.level << -2075049437, NullInputStream.mode, viewportWidth);
			if (client.controlFlag != 0)
				LocationSpawn.activeRenderer.fillBackground(viewportDepth);
		} else
			LocationSpawn.activeRenderer.fillBackground(viewportDepth);
		SceneHelper.flushPending(-128);
		// Angles are negated and masked into 0..16383, e.g. yaw 100 becomes 16284.
		MainView.context.place(ModelHeader.loadCount, AppearanceSpec.counterO, TileRenderer2.resetValue, -NullInputStream.mode & 16383, -CameraYaw.value & 16383, 16383 & -Output.roll);
		LocationSpawn.activeRenderer.setCamera(MainView.context);
		// Both projection scales are scaledWidth doubled, the shift counts reducing to 1.
		LocationSpawn.activeRenderer.setProjection(viewportHeight / 2 + viewportY, viewportX / 2 + viewportWidth,
				ViewScale.scaledWidth << -376058399, ViewScale.scaledWidth << -1536569311);
		LinkedNode3.setDisplayParams(viewportWidth + viewportX / 2, -103, viewportY + viewportHeight / 2, ViewScale.scaledWidth << 1057286081, ViewScale.scaledWidth << -1825444959);
		ArchiveDownloader.setConfig(16383 & -CameraYaw.value, (byte) -126, TileRenderer2.resetValue, AppearanceSpec.counterO, ModelHeader.loadCount, 16383 & -Output.roll, 16383 & -NullInputStream.mode);
		// Shade mode is 1 unless the preference value is 2, in which case the frame counter
		// SmoothFilter.mode, cut to a byte, is used.
		byte shadeMode = ((Preferences.instance.getValue(28869, TerrainLightmap.lastRegion) != 2) ? (byte) 1 : (byte) SmoothFilter.mode);
		// The plane passed is layerType + 1, and the position is given in tiles, the fine
		// coordinates shifted right by 9.
		SceneRenderer2.renderScene(LocationSpawn.activeRenderer, GameClock.sceneData, ActorLink.links, MainView.context, ModelHeader.loadCount, AppearanceSpec.counterO, TileRenderer2.resetValue, NodeList2.tileData,
				ResourceCache7.scratch, WidgetPanel.scratch, SceneLayers.overlays, StaticElementLoader.cachedRegions, AnimationFrame.pairBuffer, MipmapGenerator.lastTexture.layerType - -1, shadeMode,
				MipmapGenerator.lastTexture.colorValue >> -1089614871, MipmapGenerator.lastTexture.frameIndex >> 1918192873, !Preferences.instance.simpleMode);
		SceneHelper.flushPending(-114);
		if (SphereMapEffect.pendingState == 10) {
			ArchiveLoader.drawSprites(256, 256, viewportHeight, 23, viewportY, viewportX, viewportWidth);
			Npc.drawAll(viewportX, true, viewportHeight, viewportWidth, viewportY, 256, 256);
			OverlayPainter.paint(viewportWidth, viewportX, viewportY, 0, 256, viewportHeight, 256);
			ResourceCache3.drawCompass(viewportWidth, viewportX, viewportHeight, (byte) -117, viewportY);
		}
		client.finishScene();
		// Restores the saved camera values so the next frame starts unshaken.
		TileRenderer2.resetValue = cameraY;
		ModelHeader.loadCount = cameraX;
		CameraYaw.value = cameraYaw;
		NullInputStream.mode = cameraPitch;
		AppearanceSpec.counterO = cameraZ;
		// The message overlay lasts only while currentSprite.getState(6) is nonzero; once it reads
		// 0 the flag is cleared. While it is on, the viewport is blacked out and the
		// overlayMessage text is drawn over it.
		if (SoundState.enabled && SpriteCache2.currentSprite.getState(6) == 0)
			SoundState.enabled = false;
		if (SoundState.enabled) {
			LocationSpawn.activeRenderer.fillRect(viewportWidth, viewportHeight, viewportX, viewportY, -16777216, 69);
			String dialogText = ComponentFactory.overlayMessage.getText(DialogManager.dialogId, (byte) 127);
			LoadingMessage.draw(dialogText, SpriteHolder.spriteCache, 53, false);
		}
	}

	public static void reset(boolean keepScene) {
		activeScene = null;
		if (!keepScene)
			reset(false);
	}
}
