/** The window mode. */
final class ViewState {
	/** The height, in map units, of the main world-map view that the overview outlines (GradientPalette). */
	static int viewHeight;

	/**
	 * Called by SceneRenderer3 before a frame that does not keep its state: the actors of the last
	 * frame leave the scene's tiles, then the local player, the other players and the NPCs in
	 * view, and the projectiles that have started on the player's plane, are linked in at their
	 * ground height (ModelIndex.markRegion records them in AnimationFrames.frames).
	 */
	static final void update(int check) {
		for (int i = 0; i < PoolState.frameCount; i++) {
			MenuManager.removeLocation(AnimationFrames.frames[i]);
			AnimationFrames.frames[i] = null;
		}
		PoolState.frameCount = 0;
		ActorEntity local = MipmapGenerator.lastTexture;
		if (local != null && local.hasModel((byte) -119))
			add(local);
		for (int i = 0; i < PlayerList.count; i++) {
			ActorEntity player = PlayerList.players[PlayerList.indices[i]];
			if (player != null && player != local && player.hasModel((byte) -119))
				add(player);
		}
		for (int i = 0; i < NpcList.count; i++) {
			ActorLink link = (ActorLink) SoundState.bufferPool.get(18, NpcList.inView[i]);
			if (link != null && link.npc.definition != null)
				add(link.npc);
		}
		for (ProjectileNode node = (ProjectileNode) WorldQueues.sharedPool.first((byte) 51); node != null; node = (ProjectileNode) WorldQueues.sharedPool.next(-20740)) {
			Projectile2 projectile = node.projectile;
			if (projectile.layerType == WorldState.plane && GameClock.cycle >= projectile.baseId)
				ModelIndex.markRegion(projectile, true);
		}
	}

	private static final void add(MobileEntity entity) {
		entity.brightness = InputController.resolveTileTarget(entity.frameIndex, entity.layerType, -31023, entity.colorValue >> 9, entity.frameIndex >> 9, entity.colorValue);
		ModelIndex.markRegion(entity, true);
	}

	/**
	 * The line height of the third font (SizedHolder.sharedHandle), set by NodeSearch.clearStringTable
	 * with the console; the console's input bar (InputBar.height) is as high.
	 */
	static int lineHeight;
	/**
	 * The window mode in use (5306): 3 with a fullscreen frame, 2 while the layout is a resizable
	 * one, otherwise 1 (fixed), as FrameTransform.typeOf tells them apart.
	 */
	static final int getWindowMode(int check) {
		if (TileDefinition.frame != null) {
			return 3;
		}
		return ResizableMode.enabled ? 2 : 1;
	}
}
